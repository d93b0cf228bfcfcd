/*
 * Parcelable wrapper around a list of image strings, passed between Android components as a string
 * list.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupImages implements Parcelable {

    private List<String> result;

    public GroupImages() {
    }

    /**
     * createStringArrayList is the counterpart of writeStringList in writeToParcel; a null list
     * written there comes back as null.
     */
    protected GroupImages(Parcel in) {
        result = in.createStringArrayList();
    }

    public static final Creator<GroupImages> CREATOR = new Creator<GroupImages>() {
        @Override
        public GroupImages createFromParcel(Parcel in) {
            return new GroupImages(in);
        }

        @Override
        public GroupImages[] newArray(int size) {
            return new GroupImages[size];
        }
    };

    public List<String> getResult() {
        return result;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getResult.
     */
    public void setResult(List<String> result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
