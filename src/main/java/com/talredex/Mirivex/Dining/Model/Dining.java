/*
 * Models dining menus as a tree: Dining holds DiningPlace entries, each place holds Folders, and
 * each Folder holds nested Folders and RecipeItem leaves. Every class implements Parcelable, and
 * each writeToParcel writes its child lists with writeTypedList, so flattening the root flattens
 * the whole tree and the Parcel constructors rebuild it through each class's CREATOR. Each Parcel
 * constructor reads fields in exactly the order its writeToParcel writes them; changing one side
 * without the other corrupts every later field. Lists start empty and are filled through the add
 * methods or replaced by setters.
 */
package com.talredex.Mirivex.Dining.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Dining implements Parcelable {

    /**
     * Initialised at declaration so readTypedList in the Parcel constructor has a non-null list to
     * fill, and getPlaces returns a list unless setPlaces is given null.
     */
    private ArrayList<DiningPlace> places = new ArrayList<DiningPlace>();

    public Dining() {
        super();
    }

    //parcel construction
    public Dining(Parcel parcel) {
        super();
        // Fills the existing empty list, building each entry with DiningPlace.CREATOR.
        parcel.readTypedList(places, DiningPlace.CREATOR);
    }

    public void setPlaces(ArrayList<DiningPlace> places) {
        this.places = places;
    }

    public ArrayList<DiningPlace> getPlaces() {
        return places;
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.getPlaces());
    }

    public void addPlace(DiningPlace place) {
        places.add(place);
    }

    public void removePlace(DiningPlace place) {
        // DiningPlace does not override equals, so this removes only the very instance that was
        // added, not an equal-looking copy.
        places.remove(place);
    }

    public static final Creator<Dining> CREATOR = new Creator<Dining>() {
        public Dining createFromParcel(Parcel parcel) {
            return new Dining(parcel);
        }

        public Dining[] newArray(int size) {
            return new Dining[size];
        }
    };

    //Folder
    public static class Folder implements Parcelable {
        /**
         * hasSubFolder and hasItems are separate flags that addFolder and addItem do not change,
         * so they can differ from the list contents unless set explicitly.
         */
        private boolean hasSubFolder = false;
        private ArrayList<Folder> subfolders = new ArrayList<Folder>();
        private boolean hasItems = false;
        private ArrayList<RecipeItem> items = new ArrayList<RecipeItem>();
        private String folderName = "";
        /**
         * Has no initialiser, so it is 0 until set.
         */
        private int folderSort;
        private String folderLink = "";
        private String iServGuid = "";

        public Folder() {
            super();
        }

        //parcel construction
        public Folder(Parcel parcel) {
            super();
            // The array length must match the two flags written by writeToParcel; readBooleanArray
            // throws when the Parcel holds an array of a different length.
            boolean[] bools = new boolean[2];
            parcel.readBooleanArray(bools);
            this.hasSubFolder = bools[0];
            this.hasItems = bools[1];

            // Inside Folder, CREATOR is Folder.CREATOR, so nested folders are rebuilt recursively,
            // each reading its own flags, lists and fields in turn.
            parcel.readTypedList(subfolders, CREATOR);
            parcel.readTypedList(items, RecipeItem.CREATOR);
            this.setFolderName(parcel.readString());
            this.setFolderLink(parcel.readString());
            this.setiServGuid(parcel.readString());
            // folderSort is read last because writeToParcel writes it after the three strings.
            this.setFolderSort(parcel.readInt());
        }


        public boolean isHasSubFolder() {
            return hasSubFolder;
        }

        public void setHasSubFolder(boolean hasSubFolder) {
            this.hasSubFolder = hasSubFolder;
        }

        public ArrayList<Folder> getSubfolders() {
            return subfolders;
        }

        public void setSubfolders(ArrayList<Folder> subfolders) {
            this.subfolders = subfolders;
        }

        public boolean isHasItems() {
            return hasItems;
        }

        public void setHasItems(boolean hasItems) {
            this.hasItems = hasItems;
        }

        public ArrayList<RecipeItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<RecipeItem> items) {
            this.items = items;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public int getFolderSort() {
            return folderSort;
        }

        public void setFolderSort(int folderSort) {
            this.folderSort = folderSort;
        }


        public String getFolderLink() {
            return folderLink;
        }

        public void setFolderLink(String folderLink) {
            this.folderLink = folderLink;
        }

        public void setiServGuid(String iServGuid) {
            this.iServGuid = iServGuid;
        }

        public String getiServGuid() {
            return iServGuid;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // Both flags travel in one boolean array, written first so the Parcel constructor can
            // read them before the lists.
            boolean[] bools = {this.isHasSubFolder(), this.isHasItems()};
            dest.writeBooleanArray(bools);

            // Subfolders go before items to match the read order; in a deep tree every nested
            // folder is written here before this folder's own strings.
            dest.writeTypedList(this.getSubfolders());
            dest.writeTypedList(this.getItems());
            dest.writeString(this.getFolderName());
            dest.writeString(this.getFolderLink());
            dest.writeString(this.getiServGuid());
            dest.writeInt(this.getFolderSort());
        }

        public static final Creator<Folder> CREATOR = new Creator<Folder>() {
            public Folder createFromParcel(Parcel parcel) {
                return new Folder(parcel);
            }

            public Folder[] newArray(int size) {
                return new Folder[size];
            }
        };

        public void addItem(RecipeItem item) {
            items.add(item);
        }

        public void addFolder(Folder folder) {
            subfolders.add(folder);
        }

        /**
         * Returns the folder name, so converting a Folder to a string shows its name; with the
         * default constructor that is an empty string.
         */
        public String toString() {
            return this.getFolderName();
        }
    }

    //DiningPlace
    public static class DiningPlace implements Parcelable {
        /**
         * Initialised empty so the Parcel constructor can fill it in place.
         */
        private ArrayList<Folder> folders = new ArrayList<Folder>();
        private String name = "";
        private String iServGuid = "";


        public DiningPlace() {
            super();
        }

        //parcel construction
        public DiningPlace(Parcel parcel) {
            super();
            // Folders are read first, then name and iServGuid, the same order writeToParcel uses.
            parcel.readTypedList(folders, Folder.CREATOR);
            this.setName(parcel.readString());
            this.setiServGuid(parcel.readString());
        }


        public void setFolders(ArrayList<Folder> folders) {
            this.folders = folders;
        }

        public ArrayList<Folder> getFolders() {
            return folders;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setiServGuid(String iServGuid) {
            this.iServGuid = iServGuid;
        }

        public String getiServGuid() {
            return iServGuid;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.getFolders());
            dest.writeString(this.getName());
            dest.writeString(this.getiServGuid());
        }

        public static final Creator<DiningPlace> CREATOR = new Creator<DiningPlace>() {
            public DiningPlace createFromParcel(Parcel parcel) {
                return new DiningPlace(parcel);
            }

            public DiningPlace[] newArray(int size) {
                return new DiningPlace[size];
            }
        };

        public void addFolder(Folder item) {
            folders.add(item);
        }
    }


    //RecipeItem
    public static class RecipeItem implements Parcelable {
        /**
         * The no-argument constructor sets all five fields to empty strings; the Parcel
         * constructor takes whatever readString returns, which is null for a field that was
         * written as null.
         */
        private String name;
        private String cost;
        private String description;
        private String category;
        private String iServGuid;

        //usual construction of object
        public RecipeItem() {
            super();
            iServGuid = "";
            name = "";
            cost = "";
            description = "";
            category = "";
        }

        //parcel construction
        public RecipeItem(Parcel parcel) {
            super();
            // The read order name, cost, description, category, iServGuid matches writeToParcel;
            // all five are strings, so a mismatch would swap values without any error.
            this.setName(parcel.readString());
            this.setCost(parcel.readString());
            this.setDescription(parcel.readString());
            this.setCategory(parcel.readString());
            this.setiServGuid(parcel.readString());
        }

        public String getiServGuid() {
            return iServGuid;
        }

        public void setiServGuid(String iServGuid) {
            this.iServGuid = iServGuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Cost is kept as text exactly as it was set; nothing here parses it as a number.
         */
        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }


        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.getName());
            dest.writeString(this.getCost());
            dest.writeString(this.getDescription());
            dest.writeString(this.getCategory());
            dest.writeString(this.getiServGuid());
        }

        /**
         * Used by Folder's Parcel constructor through readTypedList to rebuild each item.
         */
        public static final Creator<RecipeItem> CREATOR = new Creator<RecipeItem>() {
            public RecipeItem createFromParcel(Parcel parcel) {
                return new RecipeItem(parcel);
            }

            public RecipeItem[] newArray(int size) {
                return new RecipeItem[size];
            }
        };
    }

}
