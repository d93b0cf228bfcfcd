/*
 * Streams a JSON bulletin feed into a BulletinsData, reading each object of the "Items" array into
 * a NewsItem and gathering each distinct category on the way. For every item it also inserts the
 * decoded description and the guid as a news_item row. The database is opened for each item and
 * closed after that row is written. getData returns an empty BulletinsData until readJsonStream
 * has run. The category set lives on the instance, so a second stream read by the same parser adds
 * to the first stream's categories.
 */
package com.talredex.Mirivex.Bulletins.Parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.talredex.Mirivex.Bulletins.Model.BulletinsData;
import com.talredex.Mirivex.Common.Parser.BaseJSONReader;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;
import com.talredex.Mirivex.Utils.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BulletinFeedParser extends BaseJSONReader<BulletinsData> {

    private BulletinsData data;
    /**
     * A set, so a category shared by many items is kept once: items with "A", "B", "A" give two
     * entries, in no fixed order.
     */
    private Set<String> categories = new HashSet<String>();
    private DatabaseHelper dbHelper;
    
    private static final String TAG = "BulletinFeedParser";

    public BulletinFeedParser(Context context) {
        data = new BulletinsData();
        dbHelper = new DatabaseHelper(context);
    }

    @Override
    public void readJsonStream(InputStream inputStream) throws Exception {
        JsonReader jReader = new JsonReader(new InputStreamReader(inputStream));
        jReader.setLenient(true);

        // News items are replaced only when findArray returns true; categories are set either way,
        // so a feed without the array yields an empty category list on first use.
        if (findArray(jReader, "Items")) {
            data.getItem().setNewsItems(readNewsItemArray(jReader));
        }
        ArrayList<String> cats = new ArrayList(categories);
        data.getItem().setCategories(cats);

        jReader.close();
    }

    private List<NewsItem> readNewsItemArray(JsonReader jReader) throws IOException {
        List<NewsItem> items = new ArrayList<NewsItem>();
        jReader.beginArray();
        JsonToken nextToken = jReader.peek();
        // The closing bracket is never consumed here; readJsonStream closes the reader straight
        // after, so nothing more is read.
        while (nextToken != JsonToken.END_ARRAY) {
            items.add(readNewsItem(jReader));
            nextToken = jReader.peek();
        }
        return items;
    }

    private List<NewsItem.Attachment> readNewsCategoriesArray(JsonReader jReader) throws IOException {
        List<NewsItem.Attachment> attachmentList = new ArrayList<NewsItem.Attachment>();
        jReader.beginArray();
        // A null first element is skipped and the array treated as having no attachments;
        // otherwise each element is read as an attachment object.
        if(jReader.peek() == JsonToken.NULL)
            jReader.skipValue();
        else {
            while (jReader.hasNext()) {
                attachmentList.add(readAttachmentItem(jReader));
            }
        }
        jReader.endArray();
        return attachmentList;
    }

    private NewsItem.Attachment readAttachmentItem(JsonReader jReader) throws IOException {
        NewsItem.Attachment attachment = new NewsItem.Attachment();

        jReader.beginObject();
        JsonToken nextToken = jReader.peek();
        while(nextToken != JsonToken.END_OBJECT) {
            String name = jReader.nextName();
            // A null value is skipped for every key, leaving name or url unset when the feed sends
            // null.
            if(jReader.peek() != JsonToken.NULL) {
                if(name.equals("name"))
                    attachment.setName(jReader.nextString());
                else if(name.equals("url"))
                    attachment.setUrl(jReader.nextString());
                else
                    jReader.skipValue();
            }
            else {
                jReader.skipValue();
            }
            nextToken = jReader.peek();
        }
        jReader.endObject();
        return attachment;
    }

    private NewsItem readNewsItem(JsonReader jReader) throws IOException {
        NewsItem item = new NewsItem();

        jReader.beginObject();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Kept outside the item so writeToDB gets them; either stays null when its key is missing
        // or null, and is then passed on as null.
        String description = null;
        String guid = null;

        JsonToken nextToken = jReader.peek();
        while(nextToken != JsonToken.END_OBJECT) {
            String name = jReader.nextName();
            if(jReader.peek() != JsonToken.NULL) {
                if (name.equals("title"))
                    item.setTitle(jReader.nextString());
                else if (name.equals("pubdate"))
                    item.setPubDate(jReader.nextString());
                else if (name.equals("description")) {
                    // Base64-encoded markup using [ ] in place of < >
                    String err = jReader.nextString();
                    byte[] decodeValue = Base64.decode(err, Base64.DEFAULT);
                    // Decoding the bytes as UTF-8 and then swapping brackets turns, for example,
                    // "[p]Hi[/p] " into "<p>Hi</p>" once trimmed.
                    description = new String(decodeValue, "UTF-8").replace("[", "<").replace("]", ">").trim();
                    item.setDescription(description);

                } else if (name.equals("attachment"))
                    item.setAttachment(readNewsCategoriesArray(jReader));
                else if (name.equalsIgnoreCase("descriptionisempty"))
                    item.setDescriptionEmpty(jReader.nextString().equals("1") ? true : false);
                else if (name.equals("shortdescription"))
                    item.setShortdescription(jReader.nextString());
                else if (name.equals("category")){
                    String cat = jReader.nextString();
                    // Each category both tags the item and goes into the shared set that
                    // readJsonStream copies into the result.
                    categories.add(cat);
                    item.setCategory(cat);
                }
                else if (name.equals("iservguid")){
                    guid = jReader.nextString();
                    item.setiservGUID(guid);

                }
                else
                    jReader.skipValue();
            }
            else {
                jReader.skipValue();
            }
            nextToken = jReader.peek();
        }
        writeToDB(db, description, guid);
        db.close();
        jReader.endObject();
        return item;
    }

    /**
     * Inserts one news_item row per parsed item; any exception is caught and ignored, so parsing
     * carries on.
     */
    private void writeToDB(SQLiteDatabase db, String desc, String guid) {
        Log.d("Writing to DB","Writing");
        try {
            ContentValues cv = new ContentValues();
            cv.put("description", desc);
            cv.put("guid", guid);

            db.insert("news_item", null, cv);
        } catch (Exception e) {
        }
    }

    private void clearDB() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("event_category", null, null);
            db.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception at clearDB");
        }

    }

    @Override
    public BulletinsData getData() {
        return data;
    }
}
