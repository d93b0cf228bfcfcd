/*
 * Reaction summary for one message: a total, a count for each of six emoji slots and a list of who
 * reacted with which icon. It parcels itself as one JSON string via Gson, so the nested
 * MessageLikesInfo needs no parcel code of its own.
 */
package com.mirivex.groupchat.mvp.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class MessageLikes implements Parcelable {

    /** Parcelled as its JSON, the keys the server sends. */
    public static final Creator<MessageLikes> CREATOR = new Creator<MessageLikes>() {
        @Override
        public MessageLikes createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MessageLikes.class);
        }

        @Override
        public MessageLikes[] newArray(int size) {
            return new MessageLikes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes every field, including the nested list, into a single string; the creator
        // above parses it back with the same Gson field naming.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Counts are 0 when the JSON omits them.
     */
    private int EmojiAllCount, Emoji1Count, Emoji2Count, Emoji3Count, Emoji4Count, Emoji5Count, Emoji6Count;
    private List<MessageLikesInfo> MessageLikesInfo;

    public int getEmojiAllCount() {
        return EmojiAllCount;
    }

    public int getEmoji1Count() {
        return Emoji1Count;
    }

    public int getEmoji2Count() {
        return Emoji2Count;
    }

    public int getEmoji3Count() {
        return Emoji3Count;
    }

    public int getEmoji4Count() {
        return Emoji4Count;
    }

    public int getEmoji5Count() {
        return Emoji5Count;
    }

    public int getEmoji6Count() {
        return Emoji6Count;
    }

    public List<MessageLikesInfo> getMessageLikesInfo() {
        return MessageLikesInfo;
    }

    /**
     * Has no setters or constructor arguments, so its fields are filled by Gson reflection.
     */
    public static class MessageLikesInfo {
        private String FirstName;
        private String LastName;
        private String EmojiIconId;

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getEmojiIconId() {
            return EmojiIconId;
        }
    }
}
