/*
 * Radio station record of title, stream URL, image name and guid, carried through a Parcel as four
 * strings in that order. writeToParcel and the Parcel constructor must keep that order, or values
 * land in the wrong fields. RadioFeedParser fills these from the feed, and PlaybackService reads
 * the title and URL when it builds its notification. imageName has a setter but no getter in this
 * class.
 */
package com.talredex.Mirivex.Radio.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A radio station of the radio feed.
 */
public class RadioDetails implements Parcelable {

    private String title;
    private String url;
    private String imageName;
    private String guid;

    public RadioDetails() {
    }

    /**
     * Reads title, url, imageName and guid in the order writeToParcel writes them.
     */
    public RadioDetails(Parcel in) {
        title = in.readString();
        url = in.readString();
        imageName = in.readString();
        guid = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(imageName);
        dest.writeString(guid);
    }

    public static final Parcelable.Creator<RadioDetails> CREATOR = new Parcelable.Creator<RadioDetails>() {
        public RadioDetails createFromParcel(Parcel in) {
            return new RadioDetails(in);
        }

        public RadioDetails[] newArray(int size) {
            return new RadioDetails[size];
        }
    };
}
