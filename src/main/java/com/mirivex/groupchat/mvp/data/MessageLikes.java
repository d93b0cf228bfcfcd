package com.mirivex.groupchat.mvp.data;

import java.util.List;

public class MessageLikes {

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
