/*
 * Models the Bible feed as a tree in which testaments hold book groups, book groups hold books and
 * books hold chapters. Gson fills the fields from the JSON keys named in the SerializedName
 * annotations. Each level can also be written to and rebuilt from an Android Parcel. A node writes
 * its title, if it has one, and then its child list with writeTypedList, and its Parcel
 * constructor reads them back in that order through the child type's CREATOR. In this way a whole
 * Bible travels as one nested parcel.
 */
package com.talredex.Mirivex.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bible feed: testaments, their book groups, books and chapter links.
 * {"testaments":[{"Title","BookGroups":[{"Title","Books":[{"Title","Chapters":[{"Title","Link"}]}]}]}]}
 */
public class Bible implements Parcelable {

    /**
     * Both constructors create this list, so a Bible built in code, or by Gson through the no-arg
     * constructor when the JSON lacks the key, starts with an empty list.
     */
    @SerializedName("testaments")
    private List<Testament> testaments;

    public Bible() {
        testaments = new ArrayList<Testament>();
    }

    /**
     * Returns the list the Bible holds, not a copy.
     */
    public List<Testament> getTestaments() {
        return testaments;
    }

    /**
     * One testament: a title and its book groups.
     */
    public static class Testament implements Parcelable {
        @SerializedName("Title")
        private String title;
        /**
         * Created at declaration so the Parcel constructor has a list for readTypedList to fill.
         */
        @SerializedName("BookGroups")
        private List<BookGroup> bookGroups = new ArrayList<BookGroup>();

        public Testament() {
        }

        /**
         * Reads the title and then the book groups, the same order writeToParcel uses.
         */
        public Testament(Parcel in) {
            title = in.readString();
            in.readTypedList(bookGroups, BookGroup.CREATOR);
        }

        public String getTitle() {
            return title;
        }

        public List<BookGroup> getBookGroups() {
            return bookGroups;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(bookGroups);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by Bible's Parcel constructor to rebuild each testament.
         */
        public static final Parcelable.Creator<Testament> CREATOR = new Parcelable.Creator<Testament>() {
            public Testament createFromParcel(Parcel in) {
                return new Testament(in);
            }

            public Testament[] newArray(int size) {
                return new Testament[size];
            }
        };
    }

    /**
     * A named group of books inside a testament.
     */
    public static class BookGroup implements Parcelable {
        @SerializedName("Title")
        private String title;
        @SerializedName("Books")
        private List<Book> books = new ArrayList<Book>();

        public BookGroup() {
        }

        /**
         * Reads the title and then the books, matching writeToParcel.
         */
        public BookGroup(Parcel in) {
            title = in.readString();
            in.readTypedList(books, Book.CREATOR);
        }

        public String getTitle() {
            return title;
        }

        public List<Book> getBooks() {
            return books;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(books);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by Testament's Parcel constructor to rebuild each book group.
         */
        public static final Parcelable.Creator<BookGroup> CREATOR = new Parcelable.Creator<BookGroup>() {
            public BookGroup createFromParcel(Parcel in) {
                return new BookGroup(in);
            }

            public BookGroup[] newArray(int size) {
                return new BookGroup[size];
            }
        };
    }

    /**
     * One book: a title and its chapters.
     */
    public static class Book implements Parcelable {
        @SerializedName("Title")
        private String title;
        @SerializedName("Chapters")
        private List<Chapter> chapters = new ArrayList<Chapter>();

        public Book() {
        }

        /**
         * Reads the title and then the chapters, matching writeToParcel.
         */
        public Book(Parcel in) {
            title = in.readString();
            in.readTypedList(chapters, Chapter.CREATOR);
        }

        public String getTitle() {
            return title;
        }

        public List<Chapter> getChapters() {
            return chapters;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(chapters);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by BookGroup's Parcel constructor to rebuild each book.
         */
        public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
            public Book createFromParcel(Parcel in) {
                return new Book(in);
            }

            public Book[] newArray(int size) {
                return new Book[size];
            }
        };
    }

    /**
     * Leaf of the tree: a chapter title and the link string given for it in the feed.
     */
    public static class Chapter implements Parcelable {
        @SerializedName("Title")
        private String title;
        @SerializedName("Link")
        private String link;

        public Chapter() {
        }

        /**
         * Reads the title and then the link, the order writeToParcel uses.
         */
        public Chapter(Parcel in) {
            title = in.readString();
            link = in.readString();
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(link);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by Book's Parcel constructor to rebuild each chapter.
         */
        public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
            public Chapter createFromParcel(Parcel in) {
                return new Chapter(in);
            }

            public Chapter[] newArray(int size) {
                return new Chapter[size];
            }
        };
    }

    /**
     * Rebuilds the whole tree. Each level's CREATOR reads its children in turn, so the parcel must
     * come from writeToParcel below.
     */
    public Bible(Parcel in) {
        testaments = new ArrayList<Testament>();
        in.readTypedList(testaments, Testament.CREATOR);
    }

    /**
     * Writing the testaments also writes every book group, book and chapter beneath them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(testaments);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a Bible from a parcel, for example from Intent extras.
     */
    public static final Parcelable.Creator<Bible> CREATOR = new Parcelable.Creator<Bible>() {
        public Bible createFromParcel(Parcel in) {
            return new Bible(in);
        }

        public Bible[] newArray(int size) {
            return new Bible[size];
        }
    };
}
