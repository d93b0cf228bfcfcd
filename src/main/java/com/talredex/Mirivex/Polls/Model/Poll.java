/*
 * Holds one poll question (its text, publication date, iServGUID, answer options and vote results)
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the three
 * strings and then the two typed lists. The Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must change together. Both lists start empty, which
 * lets the parsers append to them and gives the Parcel constructor a list to read into.
 */
package com.talredex.Mirivex.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Poll implements Parcelable{

    private String text;
    private String pubDate;
    private String iServGUID;
    private ArrayList<Option> options = new ArrayList<Option>();
    private ArrayList<Result> results = new ArrayList<Result>();


    public Poll(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch would misalign
     * every later value.
     */
    public Poll(Parcel in){
        setText(in.readString());
        setPubDate(in.readString());
        setiServGUID(in.readString());
        in.readTypedList(options, Option.CREATOR);
        in.readTypedList(results, Result.CREATOR);
    }

    public void setText(String text){
        this.text = text;
    }

    public String getText(){
        return text;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setiServGUID(String iServGUID){
        this.iServGUID = iServGUID;
    }

    public String getiServGUID(){
        return iServGUID;
    }
    /**
     * Replaces the list reference instead of adding to it, so later insertOption calls append to
     * the caller's list.
     */
    public void setOptions(ArrayList<Option> options){
        this.options = options;
    }

    public void insertOption(Option option){
        options.add(option);
    }

    /**
     * Returns the live list, so a caller's changes show in this poll and in anything it later
     * writes to a Parcel.
     */
    public ArrayList<Option> getOptions(){
        return this.options;
    }

    public void setResults(ArrayList<Result> results){
        this.results = results;
    }

    public ArrayList<Result> getResults(){
        return this.results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getText());
        dest.writeString(getPubDate());
        dest.writeString(getiServGUID());
        dest.writeTypedList(getOptions());
        dest.writeTypedList(getResults());

    }

    /**
     * Android uses this to rebuild a Poll, and Polls uses it to rebuild each element of its
     * question list.
     */
    public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>(){
        @Override
        public Poll createFromParcel(Parcel source) {
            return new Poll(source);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
}
