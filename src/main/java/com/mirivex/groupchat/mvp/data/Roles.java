/*
 * Pairs a role string with an int selected marker and makes the pair Parcelable. The role is
 * written first and the int second, and the Parcel constructor reads them back in that order.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Roles implements Parcelable {

    private String role ;
    private int selected ;
    public Roles (){}
    /**
     * Sets both fields at once. The no-argument form leaves role null and selected at 0.
     */
    public Roles (String role ,int selected){
        this.role=role;
        this.selected=selected;
    }
    public static Parcelable.Creator<Roles> CREATOR = new Parcelable.Creator<Roles>() {
        @Override
        public Roles createFromParcel(Parcel source) {
            return new Roles(source);
        }

        @Override
        public Roles[] newArray(int size) {
            return new Roles[size];
        }
    };
    public Roles(Parcel source) {
        role=source.readString();
        selected=source.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(role);
        dest.writeInt(selected);
    }
    public String getRole() {
        return role;
    }
    public void setRole(String role) {
        this.role = role;
    }
    public int getSelected() {
        return selected;
    }
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
