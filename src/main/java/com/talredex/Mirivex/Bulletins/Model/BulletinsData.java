/*
 * Holds a parsed bulletin feed as one BulletinItem, which carries the news items and the category
 * names, and lets both pass between Android components through a Parcel. The Gson names tie the
 * outer object to a "Bulletins" key and the item list to "Items".
 */
package com.talredex.Mirivex.Bulletins.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class BulletinsData implements Parcelable {

    @SerializedName("Bulletins")
    public BulletinItem item = new BulletinItem();

    public BulletinsData() {

    }
    /**
     * Reads back the nested item that writeToParcel stored with writeParcelable, using this
     * class's loader to find BulletinItem's CREATOR.
     */
    public BulletinsData(Parcel source) {
        this.item = source.readParcelable(getClass().getClassLoader());
    }


    public BulletinItem getItem() {
        return item;
    }

    public void setItem(BulletinItem item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(item, flags);
    }

    public static final Parcelable.Creator<BulletinsData> CREATOR = new Parcelable.Creator<BulletinsData>() {
        public BulletinsData createFromParcel(Parcel source) {
            return new BulletinsData(source);
        }

        public BulletinsData[] newArray(int size) {
            return new BulletinsData[size];
        }
    };

    public static class BulletinItem implements Parcelable {

        @SerializedName("Items")
        private List<NewsItem> newsItems;
        private List<String> categories;

        /**
         * Both constructors start the lists empty rather than null, so callers can add to them at
         * once; only the setters can put a null list in.
         */
        public BulletinItem() {
            newsItems = new ArrayList<>();
            categories = new ArrayList<>();
        }

        public BulletinItem(Parcel source) {
            newsItems = new ArrayList<>();
            categories = new ArrayList<>();

            // These reads must follow writeToParcel's order, news items first and then categories;
            // swapping either side would misread the parcel.
            source.readTypedList(newsItems, NewsItem.CREATOR);
            source.readStringList(categories);
        }

        public List<NewsItem> getNewsItems() {
            return newsItems;
        }

        public void setNewsItems(List<NewsItem> newsItems) {
            this.newsItems = newsItems;
        }

        public List<String> getCategories() {
            return categories;
        }

        public void setCategories(List<String> categories) {
            this.categories = categories;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(newsItems);
            dest.writeStringList(categories);
        }

        public static final Creator<BulletinItem> CREATOR = new Creator<BulletinItem>() {
            public BulletinItem createFromParcel(Parcel source) {
                return new BulletinItem(source);
            }

            public BulletinItem[] newArray(int size) {
                return new BulletinItem[size];
            }
        };
    }
}
