/*
 * Parcelable model used both for a checklist and for each of its items, since items is itself a
 * list of CheckList. writeToParcel and the Parcel constructor handle the fields in the same fixed
 * order, so changing one requires changing the other. The has-items flag travels as a
 * "true"/"false" string, and nested items are written with writeTypedList and restored through
 * this class's CREATOR.
 */
package com.talredex.Mirivex.Checklist.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CheckList implements Parcelable {
    private String name = "";
    private String desc = "";
    /**
     * ChecklistAdapter uses this guid as the key for tick states.
     */
    private String iServGuid = "";
    private int itemId = -1;
    private String itemLink = "";
    private String itemDueDate = "";
    private boolean isChecked;
    private List<CheckList> items = new ArrayList<>();
    /**
     * hasItems returns this flag, which is set on its own and is not derived from whether items is
     * empty.
     */
    private boolean hasCheckLisItems = false;

    public CheckList() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, and matches the flag to "true"
     * case-insensitively.
     */
    public CheckList(Parcel in) {
        setCheckListName(in.readString());
        setCheckListDesc(in.readString());
        setCheckListServGuid(in.readString());
        setItemId(in.readInt());
        setItemLink(in.readString());
        setItemDueDate(in.readString());
        setCheckItems(in.readString().equalsIgnoreCase("true"));
        // Nested items are read into the list created at the field declaration, recursing through
        // CREATOR.
        in.readTypedList(items, CREATOR);
    }

    public void setCheckListServGuid(String iServGuid){
        this.iServGuid = iServGuid;
    }

    public void setCheckItems(boolean hasCheckItems){
        this.hasCheckLisItems = hasCheckItems;
    }

    public String getCheckListName() {
        return name;
    }

    public void setCheckListName(String name) {
        this.name = name;
    }

    public String getCheckListDesc() {
        return this.desc;
    }

    public void setCheckListDesc(String desc) {
        this.desc = desc;
    }

    public String getCheckListGuid(){
        return this.iServGuid;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemLink() {
        return itemLink;
    }

    public void setItemLink(String itemLink) {
        this.itemLink = itemLink;
    }

    public String getItemDueDate() {
        return itemDueDate;
    }

    public void setItemDueDate(String itemDueDate) {
        this.itemDueDate = itemDueDate;
    }

    public boolean hasItems(){
        return hasCheckLisItems;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public List<CheckList> getCheckListItems(){
            return this.items;
    }

    /**
     * Keeps the given list reference itself.
     */
    public void setCheckListItems(ArrayList<CheckList> items){
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.desc);
        parcel.writeString(this.iServGuid);
        parcel.writeInt(this.itemId);
        parcel.writeString(this.itemLink);
        parcel.writeString(this.itemDueDate);
        parcel.writeString(this.hasItems()? "true":"false");
        parcel.writeTypedList(this.items);
    }

    /**
     * Android uses CREATOR to rebuild instances, and so does readTypedList for the nested items.
     */
    public static final Creator<CheckList> CREATOR = new Creator<CheckList>() {
        @Override
        public CheckList createFromParcel(Parcel parcel) {
            return new CheckList(parcel);
        }

        @Override
        public CheckList[] newArray(int i) {
            return new CheckList[i];
        }
    };
}
