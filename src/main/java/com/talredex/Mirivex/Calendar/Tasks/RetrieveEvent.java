/*
 * Caches and serves one module's calendar events: each request first reads the local SQLite tables
 * and falls back to an XML feed, fetched either by a background download task or by a blocking
 * HTTP call. Parsed events go to the "event" table, or to "event_category" when the instance was
 * built for one category. Categories go to "event_categories", and feed metadata plus a
 * last-update timestamp go to shared preferences under keys that start with event_ and the module
 * id. The async paths finish in onFeedRetrevied, which stores the results and reports them through
 * setData. The stored timestamp, checked by isUpdateRequired, decides when the cached rows for
 * page 1 are dropped and fetched again.
 */
package com.talredex.Mirivex.Calendar.Tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Parser.CalendarFeedParser;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import timber.log.Timber;

/**
 * Helper class for Event Module
 */
public class RetrieveEvent implements OnFeedRetreivedListener {

    public static int INITIAL_FETCH = 1;
    public static int PROGRESSIVE_FETCH = 2;
    public static int MONTH_FETCH = 3;
    public static int HARD_REQUEST = 4;
    /**
     * Rows per page, used both for local cursor paging and as the pageSize sent to the server, so
     * a server page and a database page line up.
     */
    public static int PAGE_SIZE = 25;
    private static final String TAG = "RetrieveEvent";

    //Members
    private DatabaseHelper dbHelper;
    private DownloadOrRetreiveTask downloadTask;
    private CalendarFeedParser parser;
    private Context context;
    private String moduleID;
    private String dbTablePrefsID;
    private CalendarFeedRetreivedListener listener;
    private EventMetadata metadata;
    private int mode;
    private String categoryId;
    private int currentPageCount;
    private int totalEventsFetchedSoFar;
    /**
     * Day-only format shared by database columns, preference values and query parameters;
     * yyyy-MM-dd strings sort the same way as the dates, which the range queries rely on.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat timezoneDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat timezoneTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
    private boolean isQueryMode;
    private ArrayList<Category> categories;
    private boolean isCategoryMode;
    /**
     * Starts at -1 so the first category-mode request never matches it and always reads the
     * database.
     */
    private int lastRetreivedPageCount;

    /**
     * A non-null categoryId switches the instance to category mode for its whole life: reads and
     * writes then use "event_category" instead of "event".
     */
    public RetrieveEvent(Context context, String moduleId, String categoryId) {
        this.isQueryMode = false;
        this.categories = new ArrayList<>();
        this.isCategoryMode = false;
        this.lastRetreivedPageCount = -1;
        this.context = context;
        this.moduleID = moduleId;
        // Prefix for every shared-preferences key this class reads or writes, keeping each
        // module's metadata separate.
        this.dbTablePrefsID = "event_" + moduleID;
        dbHelper = new DatabaseHelper(context);
        totalEventsFetchedSoFar = 0;
        currentPageCount = 1;

        if (categoryId != null) {
            // Must be assigned before adjustCategoryTable runs, because writeEventsToDB picks its
            // target table from this field.
            this.categoryId = categoryId;
            isCategoryMode = true;
            adjustCategoryTable();
        }
    }

    /**
     * Serves page newPageCount of events starting at startDate, from the database when possible,
     * otherwise from the server through onFeedRetrevied.
     */
    public void retreiveEventsAsync(Date startDate,int newPageCount, CalendarFeedRetreivedListener listener) {

        int eventsReadFromDB;
        List<Event> results = new ArrayList<Event>();

        if (isCategoryMode) {
            // Asking again for the same page in category mode skips the database, so the zero
            // count below forces a server fetch for that page.
            if (lastRetreivedPageCount != newPageCount) {
                eventsReadFromDB = retreiveEventsFromDB(startDate, newPageCount, results);
                lastRetreivedPageCount = newPageCount;
            } else {
                eventsReadFromDB = 0;
            }
        } else {
            eventsReadFromDB = retreiveEventsFromDB(startDate, newPageCount, results);
        }
        // Only rows read from the database are counted; rows that arrive later from the server are
        // not added here.
        totalEventsFetchedSoFar += eventsReadFromDB;

        this.listener = listener;
        // Preferences hold the metadata of the last full feed; null means the stored dates could
        // not be parsed, and then no staleness check is made.
        metadata = parseMetaDataFromPreferences();

        if (metadata != null) {
            boolean updateRequired = isUpdateRequired(metadata.getLastInternalUpdatedTime());
            // Only a request for the first page clears stale data, so paging further through an
            // already loaded list does not wipe rows that earlier pages depend on.
            if (updateRequired && newPageCount == 1) {
                clearDB();
                eventsReadFromDB = 0;
            }
        }

        if (eventsReadFromDB == 0) {
            parser = new CalendarFeedParser();
            fetchFromServer(startDate, newPageCount);
        } else {
            metadata = parseMetaDataFromPreferences();
            this.categories = new ArrayList<>();
            int recordCount = retreiveCategoriesFromDB(this.categories);
            Timber.d("category count " + recordCount);
            // A short page in category mode moves the page counter back one. Example: page 3
            // returning 10 rows stores 2 as the current page, so the next request for page 3 hits
            // the repeat check above and goes to the server.
            if (eventsReadFromDB < PAGE_SIZE && isCategoryMode) {
                newPageCount--;
            }
            // The first argument lands in setData's mode parameter; the listener gets the rows
            // together with the categories just reloaded from the database.
            setData(eventsReadFromDB, results, categories, listener);
        }
        currentPageCount = newPageCount;
    }

    /**
     * Serves the events of one single day; the server is asked whenever the database has fewer
     * than limitCount rows for that day, even if it has some.
     */
    public void retreiveEventsAsync(Date startDate, CalendarFeedRetreivedListener listener, int limitCount) {
        int eventsReadFromDB;
        List<Event> results = new ArrayList<Event>();
        // Passing the same date as start and end makes the inclusive range cover exactly that day.
        eventsReadFromDB = retreiveEventsFromDB(startDate, startDate, results);
        this.listener = listener;
        Timber.d("Requesting date " + startDate + " " + eventsReadFromDB);
        if (eventsReadFromDB == 0 || eventsReadFromDB < limitCount) {
            parser = new CalendarFeedParser();
            fetchFromServer(startDate);
        } else {
            metadata = parseMetaDataFromPreferences();
            this.categories = new ArrayList<>();
            retreiveCategoriesFromDB(this.categories);
            setData(eventsReadFromDB, results, categories, listener);
        }
    }

    /**
     * Runs a server-side text search; query mode makes onFeedRetrevied hand results to the
     * listener without writing them to the database or preferences.
     */
    public void searchEvents(String strQuery, CalendarFeedRetreivedListener listener) {
        this.listener = listener;
        parser = new CalendarFeedParser();
        isQueryMode = true;
        fetchFromServer("search", strQuery);
    }

    /**
     * Blocking version of the paged read: it may open a network connection on the calling thread,
     * so on Android it cannot run on the main thread. Returns true when any events were found,
     * locally or on the server.
     */
    public boolean retreiveEvents(Date startDate, int newPageCount, List<Event> results) {
        int eventsReadFromDB;

        if (isCategoryMode) {
            if (lastRetreivedPageCount != newPageCount) {
                eventsReadFromDB = retreiveEventsFromDB(startDate, newPageCount, results);
                lastRetreivedPageCount = newPageCount;
            } else {
                eventsReadFromDB = 0;
            }
        } else {
            eventsReadFromDB = retreiveEventsFromDB(startDate, newPageCount, results);
        }

        totalEventsFetchedSoFar += eventsReadFromDB;
        currentPageCount = newPageCount;

        if (eventsReadFromDB == 0) {
            parser = new CalendarFeedParser();
            // The parser field is filled by this call; its data is read right after, so this must
            // be a fresh parser for the request.
            fetchFromServerSync(startDate, newPageCount);

            List<Event> parsedResults = parser.getData();
            for (Event e : parsedResults) {
                results.add(e);
            }

            // Metadata comes straight from the parser; if the download failed inside
            // fetchFromServerSync, the parser's state is what gets returned here.
            metadata = parser.getMetaData();
            eventsReadFromDB = results.size();
        }
        return eventsReadFromDB > 0;
    }

    /**
     * Paged feed request. Common parameters are the module id, start date, page number and size,
     * and the device's default time-zone id; the district settings pick the school or category
     * filter.
     */
    private void fetchFromServer(Date startDate, int newPageCount) {
        List<NameValuePair> nvpairs = new ArrayList<NameValuePair>();
        nvpairs.add(new BasicNameValuePair("mid", moduleID + ""));
        nvpairs.add(new BasicNameValuePair("dateStart", sdf.format(startDate)));
        nvpairs.add(new BasicNameValuePair("pageNumber", newPageCount + ""));
        nvpairs.add(new BasicNameValuePair("pageSize", PAGE_SIZE + ""));
        String timeZoneHandle = TimeZone.getDefault().getID();
        nvpairs.add(new BasicNameValuePair("tz", timeZoneHandle));
        // In district event mode the school/category filter from addDistrictNVPairs replaces this
        // instance's own categoryId.
        if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict) {
            NameValuePair nvPair = addDistrictNVPairs();
            if (nvPair != null) {
                nvpairs.add(nvPair);
            }
        } else if (categoryId != null) {
            nvpairs.add(new BasicNameValuePair("categoryId", categoryId));
        }
        // The task reports back through onFeedRetrevied on this object, which reads the parser
        // passed in here; the cache key is per module.
        downloadTask = new DownloadOrRetreiveTask(context, "EVENTS_" + moduleID, null, Utils.buildFeedUrl(context, R.string.calendarFeed, nvpairs), parser, true, this);
        downloadTask.execute();
    }

    /**
     * Search request: mode is used as the parameter name and query as its value, with no date or
     * paging parameters.
     */
    private void fetchFromServer(String mode, String query) {
        List<NameValuePair> nvpairs = new ArrayList<NameValuePair>();
        nvpairs.add(new BasicNameValuePair("mid", moduleID + ""));
        nvpairs.add(new BasicNameValuePair(mode, query + ""));
        String timeZoneHandle = TimeZone.getDefault().getID();
        nvpairs.add(new BasicNameValuePair("tz", timeZoneHandle));
        if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict) {
            NameValuePair nvPair = addDistrictNVPairs();
            if (nvPair != null) {
                nvpairs.add(nvPair);
            }
        } else if (categoryId != null) {
            nvpairs.add(new BasicNameValuePair("categoryId", categoryId));
        }
        downloadTask = new DownloadOrRetreiveTask(context, "EVENTS_" + moduleID, null, Utils.buildFeedUrl(context, R.string.calendarFeed, nvpairs), parser, true, this);
        downloadTask.execute();
    }

    /**
     * Single-day request: dateStart and dateEnd are the same day, matching the inclusive one-day
     * database read that falls back to it.
     */
    private void fetchFromServer(Date fetchDate) {
        List<NameValuePair> nvpairs = new ArrayList<NameValuePair>();
        nvpairs.add(new BasicNameValuePair("mid", moduleID + ""));
        nvpairs.add(new BasicNameValuePair("dateStart", sdf.format(fetchDate)));
        nvpairs.add(new BasicNameValuePair("dateEnd", sdf.format(fetchDate)));
        String timeZoneHandle = TimeZone.getDefault().getID();
        nvpairs.add(new BasicNameValuePair("tz", timeZoneHandle));
        if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict) {
            NameValuePair nvPair = addDistrictNVPairs();
            if (nvPair != null) {
                nvpairs.add(nvPair);
            }
        } else if (categoryId != null) {
            nvpairs.add(new BasicNameValuePair("categoryId", categoryId));
        }
        downloadTask = new DownloadOrRetreiveTask(context, "EVENTS_" + moduleID, null, Utils.buildFeedUrl(context, R.string.calendarFeed, nvpairs), parser, true, this);
        downloadTask.execute();
    }

    private void fetchFromServerSync(Date startDate, int newPageCount) {
        try {
            List<NameValuePair> nvpairs = new ArrayList<NameValuePair>();
            nvpairs.add(new BasicNameValuePair("mid", moduleID + ""));
            nvpairs.add(new BasicNameValuePair("dateStart", sdf.format(startDate)));
            nvpairs.add(new BasicNameValuePair("pageNumber", newPageCount + ""));
            nvpairs.add(new BasicNameValuePair("pageSize", PAGE_SIZE + ""));
            String timeZoneHandle = TimeZone.getDefault().getID();
            nvpairs.add(new BasicNameValuePair("tz", timeZoneHandle));
            if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict) {
                NameValuePair nvPair = addDistrictNVPairs();
                if (nvPair != null) {
                    nvpairs.add(nvPair);
                }
            } else if (categoryId != null) {
                nvpairs.add(new BasicNameValuePair("categoryId", categoryId));
            }
            // The feed is downloaded directly below with HttpURLConnection; this task is created
            // here but not executed.
            downloadTask = new DownloadOrRetreiveTask(context, "EVENTS", null, Utils.buildFeedUrl(context, R.string.calendarFeed, nvpairs), parser, true, this);
            String url = Utils.buildFeedUrl(context, R.string.calendarFeed, nvpairs);
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            Timber.d("EVENTS PARSING FIRED" + url);
            InputStream is = c.getInputStream();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The parser receives SAX callbacks and collects the events, categories and metadata
            // read back afterwards.
            xr.setContentHandler(parser);
            // external entities in the feed are never resolved
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            // The whole response is copied into memory in 16 KB chunks before parsing starts; the
            // loop ends when read returns -1 at end of stream.
            byte[] buffer = new byte[16384];

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int readed;
            while ((readed = is.read(buffer)) > 0) {
                baos.write(buffer, 0, readed);
            }

            xr.parse(new InputSource(new ByteArrayInputStream(baos.toByteArray())));
            Timber.d("EVENTS PARSING COMPLETE");
            // Only a full, uncategorised feed refreshes the category cache file and the stored
            // metadata, which also resets the last-update timestamp.
            if (categoryId == null) {
                Utils.writeToCache(ApplicationController.cacheDir, parser.getCategories(), "event_categories");
                metadata = parser.getMetaData();
                writeMetaDataToPreferences(parser.getMetaData());
            }
            writeEventsToDB(parser.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends this module's categories, ordered by categoryId, to the given list and returns the
     * number of rows; any exception closes the database and returns 0.
     */
    public int retreiveCategoriesFromDB(List<Category> categories) {
        int recordCount = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("event_categories", new String[]{"_id", "categoryId", "count", "categoryName", "mid"}, "mid = ? ", new String[]{moduleID}, null, null, "categoryId");
            int count = cursor.getCount();
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                while (!cursor.isAfterLast()) {
                    Category c = new Category();
                    c.setName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    c.setId(cursor.getString(cursor.getColumnIndex("categoryId")));
                    c.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    categories.add(c);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
            recordCount = count;
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
        }
        return recordCount;
    }

    /**
     * Appends events whose date lies in the inclusive range startDate to endDate to results and
     * returns the row count, or 0 if anything fails while reading.
     */
    public int retreiveEventsFromDB(Date startDate, Date endDate, List<Event> results) {
        int recordCount = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            if (categoryId == null) {
                // Dates are compared as yyyy-MM-dd strings, which gives the same order as the
                // calendar dates.
                cursor = db.query("event", new String[]{"_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "eventutctime", "location", "eventtimeoverride", "categoryId", "guid", "mid"}, "eventdate >= ? AND eventdate <= ? AND mid = ? ", new String[]{sdf.format(startDate), sdf.format(endDate), moduleID}, null, null, "eventdate");
            } else {
                cursor = db.query("event_category", new String[]{"_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "eventutctime", "location", "eventtimeoverride", "categoryId", "guid", "mid"}, "eventdate >= ? AND eventdate <= ? AND mid = ? AND categoryId = ?", new String[]{sdf.format(startDate), sdf.format(endDate), moduleID, categoryId}, null, null, "eventdate");
            }
            recordCount = cursor.getCount();
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                while (!cursor.isAfterLast()) {
                    Event e = new Event();
                    e.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    e.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    e.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("eventdate"))));
                    e.setEventTime(cursor.getString(cursor.getColumnIndex("eventtime")));
                    e.setUTCTime(cursor.getString(cursor.getColumnIndex("eventutctime")));
                    e.setUrl(cursor.getString(cursor.getColumnIndex("link")));
                    e.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                    e.setEventTimeOverride(cursor.getString(cursor.getColumnIndex("eventtimeoverride")));
                    e.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    results.add(e);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
            recordCount = 0;
        }

        return recordCount;
    }

    /**
     * Returns up to PAGE_SIZE events on or after startDate for page newPageCount, counting pages
     * from 1, and appends them to results.
     */
    public int retreiveEventsFromDB(Date startDate, int newPageCount, List<Event> results) {
        SQLiteDatabase db;
        Cursor cursor;
        int recordCount = 0;
        db = dbHelper.getWritableDatabase();
        if (categoryId == null) {
            cursor = db.query("event", new String[]{"_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "eventutctime", "location", "eventtimeoverride", "categoryId", "guid", "mid"}, "eventdate >= ? AND mid = ?", new String[]{sdf.format(startDate), moduleID}, null, null, "eventdate");
        } else {
            cursor = db.query("event_category", new String[]{"_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "eventutctime", "location", "eventtimeoverride", "categoryId", "guid", "mid"}, "eventdate >= ? AND mid = ? AND categoryId = ?", new String[]{sdf.format(startDate), moduleID, categoryId}, null, null, "eventdate");
        }
        // Skips the rows of earlier pages. Example: 60 matching rows and page 3 start at position
        // 50 and give 10 events; for page 4 the target 75 is past the end, the cursor sits after
        // the last row and the loop adds nothing.
        cursor.moveToPosition((newPageCount - 1) * PAGE_SIZE);
        if (cursor.getCount() != 0) {
            try {
                while (!cursor.isAfterLast()) {
                    Event e = new Event();
                    e.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    e.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    e.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("eventdate"))));
                    e.setEventTime(cursor.getString(cursor.getColumnIndex("eventtime")));
                    e.setUTCTime(cursor.getString(cursor.getColumnIndex("eventutctime")));
                    e.setUrl(cursor.getString(cursor.getColumnIndex("link")));
                    e.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                    e.setEventTimeOverride(cursor.getString(cursor.getColumnIndex("eventtimeoverride")));
                    e.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
                    e.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    results.add(e);
                    recordCount = recordCount + 1;
                    // Stops at exactly one page instead of reading to the end of the cursor.
                    if (recordCount == PAGE_SIZE) {
                        break;
                    } else {
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Read From DB", ex);
                db.close();
            }
        }

        cursor.close();
        db.close();
        Timber.d("Read DB Completed" + newPageCount + " " + recordCount);
        return recordCount;
    }

    /**
     * Copies this category's events already cached in "event" into "event_category", so a category
     * view can start from local data before any server fetch.
     */
    private void adjustCategoryTable() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("event", new String[]{"_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "eventutctime", "location", "eventtimeoverride", "categoryId", "guid", "mid"}, "mid = ? AND categoryId = ?", new String[]{moduleID, categoryId}, null, null, "eventdate");
        cursor.moveToFirst();
        List<Event> events = new ArrayList<Event>();
        if (cursor.getCount() != 0) {
            try {
                while (!cursor.isAfterLast()) {
                    Event e = new Event();
                    e.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    e.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    e.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("eventdate"))));
                    e.setPubDate(sdf.parse(cursor.getString(cursor.getColumnIndex("pubdate"))));
                    e.setEventTime(cursor.getString(cursor.getColumnIndex("eventtime")));
                    e.setUTCTime(cursor.getString(cursor.getColumnIndex("eventutctime")));
                    e.setUrl(cursor.getString(cursor.getColumnIndex("link")));
                    e.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                    e.setEventTimeOverride(cursor.getString(cursor.getColumnIndex("eventtimeoverride")));
                    e.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
                    e.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    events.add(e);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Read From DB", ex);
                db.close();
            }
        }

        cursor.close();
        db.close();
        Timber.d("Category Table Readjusted" + events.size());
        if (!events.isEmpty()) {
            // Goes to "event_category" because categoryId is already set; rows that hit a
            // constraint conflict are skipped rather than failing the insert.
            writeEventsToDB(events);
        }
    }

    /**
     * Deletes this module's events from both event tables; the categories table and the stored
     * metadata are left as they are.
     */
    public void clearDB() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("event", "mid = ?", new String[]{moduleID});
            db.delete("event_category", "mid = ?", new String[]{moduleID});
            db.close();
            Timber.d("DB cleared");
        } catch (Exception ex) {
            Log.e(TAG, "Exception at clearDB");
        }
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        if (statusCode == 200) {
            if (parser.getData().size() > 0) {
                if (!isQueryMode) {
                    metadata = parser.getMetaData();
                    // Only a full, uncategorised feed replaces stored categories and metadata; a
                    // category-filtered feed would otherwise overwrite them with partial data.
                    if (!isCategoryMode) {
                        // District event feeds are filtered by school, so their categories are not
                        // written to the database.
                        if (!ApplicationController.isDistrictApp || !ApplicationController.isEventDistrict) {
                            writeCategoriesToDB(parser.getCategories());
                        }
                        writeMetaDataToPreferences(parser.getMetaData());
                    }
                    // writeEventsToDB picks "event" or "event_category" from categoryId, so
                    // category results stay out of the main table.
                    writeEventsToDB(parser.getData());
                }
                setData(mode, parser.getData(), parser.getCategories(), this.listener);
                isQueryMode = false;
            } else {
                listener.onFeedEmpty();
            }
        } else {
            listener.onError("No Internet");
        }
    }

    /**
     * Inserts each category for this module; a row that hits a constraint conflict is skipped, so
     * an existing entry keeps its old name and count.
     */
    private void writeCategoriesToDB(List<Category> categories) {
        Timber.d("Writing to DB " + categories.size());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values;
        for (Category cat : categories) {
            values = new ContentValues();
            values.put("categoryId", cat.getId());
            values.put("categoryName", cat.getName());
            values.put("mid", moduleID);
            values.put("count", cat.getCount());
            db.insertWithOnConflict("event_categories", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.close();
    }

    /**
     * Event and publish dates are stored as yyyy-MM-dd, so any time of day in those Date values is
     * dropped; the time itself lives in the separate time columns.
     */
    private void writeEventsToDB(List<Event> events) {
        Timber.d("Writing" + events.size());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values;
        for (Event e : events) {
            values = new ContentValues();
            values.put("title", e.getTitle());
            values.put("link", e.getUrl());
            values.put("description", e.getDescription());
            values.put("pubdate", e.getPubDate() != null ? sdf.format(e.getPubDate()) : null);
            values.put("eventdate", e.getDate() != null ? sdf.format(e.getDate()) : null);
            values.put("eventtime", e.getEventTime());
            values.put("eventutctime", e.getUTCTime());
            values.put("location", e.getLocation());
            values.put("eventtimeoverride", e.getEventTimeOverride());
            values.put("categoryId", e.getCategoryId());
            values.put("guid", e.getGuid());
            values.put("mid", moduleID);
            db.insertWithOnConflict(categoryId == null ? "event" : "event_category", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.close();
    }

    /**
     * The listener is only called when metadata is present; with null metadata nothing is
     * delivered.
     */
    private void setData(int mode, List<Event> events, ArrayList<Category> categories, CalendarFeedRetreivedListener listener) {
        if (metadata != null) {
            listener.onDataRetreived(metadata, events, categories);
        }
    }

    public EventMetadata getEventMetadata() {
        return metadata;
    }

    public int getTotalEventsFetched() {
        return totalEventsFetchedSoFar;
    }

    public int getCurrentPageCount() {
        return currentPageCount;
    }

    /**
     * Checks whether the stored date window covers the requested one. inputDates needs at least
     * two entries, start then end, and stored strings that fail to parse throw ParseException, as
     * the "none" default does.
     */
    protected boolean isPreferencesContainEvents(ArrayList<Date> inputDates, ArrayList<Date> outputDates, ArrayList<Boolean> boolValues) throws ParseException {
        SharedPreferences prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
        String eventLastModifiedStartDate = prefs.getString(dbTablePrefsID + "_StartDate", "none");
        String eventLastModifiedEndDate = prefs.getString(dbTablePrefsID + "_EndDate", "none");

        Log.e(TAG, "StartDate " + eventLastModifiedStartDate + " " + inputDates.get(0));
        Log.e(TAG, "endDate " + eventLastModifiedEndDate + " " + inputDates.get(1));

        if (outputDates != null) {
            outputDates.add(sdf.parse(eventLastModifiedStartDate));
            outputDates.add(sdf.parse(eventLastModifiedEndDate));
        }

        // Both comparisons are strict. Example: stored 2 to 20 and requested 5 to 15 gives true; a
        // requested start equal to the stored start gives false.
        boolean isStartDateMatch = outputDates.get(0).before(inputDates.get(0));
        boolean isEndDateMatch = outputDates.get(1).after(inputDates.get(1));

        boolean isPresent = isStartDateMatch && isEndDateMatch;

        if (boolValues != null) {
            boolValues.add(isStartDateMatch);
            boolValues.add(isEndDateMatch);
        }

        return isPresent;
    }

    /**
     * Rebuilds metadata from preferences. Missing keys give a record count of -1, showTime false
     * and a last-update time of 0, which isUpdateRequired treats as very old on both connection
     * types it checks.
     */
    private EventMetadata parseMetaDataFromPreferences() {
        SharedPreferences prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
        EventMetadata eventMetadata = new EventMetadata();
        eventMetadata.setRecordCount(prefs.getInt(dbTablePrefsID + "_RECORDCOUNT", -1));
        eventMetadata.setShowTime(prefs.getBoolean(dbTablePrefsID + "_SHOWTIME", false));
        eventMetadata.setLastInternalUpdatedTime(prefs.getLong(dbTablePrefsID + "_LASTUPDATEDTIME", 0));
        try {
            eventMetadata.setMaxDate(sdf.parse(prefs.getString(dbTablePrefsID + "_MAXDATE", "0000-00-00")));
            eventMetadata.setMinDate(sdf.parse(prefs.getString(dbTablePrefsID + "_MINDATE", "0000-00-00")));
        } catch (ParseException e) {
            // Returns null instead of partial metadata; callers then skip the staleness check and
            // setData stays silent.
            return null;
        }
        return eventMetadata;
    }

    private void writeMetaDataToPreferences(EventMetadata metaData) {
        SharedPreferences prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(dbTablePrefsID + "_RECORDCOUNT", metaData.getRecordCount());
        editor.putBoolean(dbTablePrefsID + "_SHOWTIME", metaData.isShowTime());
        // Stores the local time of the write rather than a value from the feed, so staleness is
        // measured from when this device last saved data.
        editor.putLong(dbTablePrefsID + "_LASTUPDATEDTIME", System.currentTimeMillis());
        editor.putString(dbTablePrefsID + "_MAXDATE", sdf.format(metaData.getMaxDate()));
        editor.putString(dbTablePrefsID + "_MINDATE", sdf.format(metaData.getMinDate()));
        // commit writes synchronously, so the new timestamp is in place before the method returns.
        editor.commit();
    }

    /**
     * Decides staleness from the connection type: type 1 allows 10 minutes and type 2 allows 2
     * hours; any other value never asks for an update.
     */
    private boolean isUpdateRequired(long lastUpdatedTime) {
        boolean updateRequired = false;
        long currentTime = System.currentTimeMillis();
        int connectionType = Utils.getConnectionStatus(context);
        long diff1;
        long diff2;
        switch (connectionType) {
            case 1:
                diff1 = currentTime - lastUpdatedTime;
                // Example: a last update 15 minutes ago gives 900,000 ms, above the 600,000 ms
                // limit, so an update is required.
                if (diff1 > DateUtils.MINUTE_IN_MILLIS * 10) {
                    updateRequired = true;
                }
                // A stored time more than the limit in the future means the clock moved backwards
                // since the last save; this also forces an update.
                diff2 = lastUpdatedTime - currentTime;
                if (diff2 > DateUtils.MINUTE_IN_MILLIS * 10) {
                    Timber.d("Erroneous System Clock, Force update");
                    updateRequired = true;
                }
                break;
            case 2:
                diff1 = currentTime - lastUpdatedTime;
                if (diff1 > DateUtils.HOUR_IN_MILLIS * 2) {
                    updateRequired = true;
                }
                diff2 = lastUpdatedTime - currentTime;
                if (diff2 > DateUtils.HOUR_IN_MILLIS * 2) {
                    Timber.d("Erroneous System Clock, Force update");
                    updateRequired = true;
                }
                break;
        }
        return updateRequired;
    }

    /**
     * Builds the single district filter: the selected category when one is set, otherwise the
     * comma-joined school ids, for example 12 and 15 become "12,15". With no schools it sends
     * "schools" = "0", even if a category is set.
     */
    private NameValuePair addDistrictNVPairs() {
        BasicNameValuePair nvpair = null;
        SchoolDataReader schoolDataReader = new SchoolDataReader(context);
        List<String> schools = schoolDataReader.getSchoolIds();
        String categorySelected = SchoolDataReader.getActiveCategorisId(context, moduleID);
        if (schools != null && !schools.isEmpty()) {
            if (!TextUtils.isEmpty(categorySelected)) {
                nvpair = new BasicNameValuePair("categoryId", categorySelected);
            } else {
                nvpair = new BasicNameValuePair("schools", TextUtils.join(",", schools));
            }
        } else {
            nvpair = new BasicNameValuePair("schools", "0");
        }
        return nvpair;
    }
}
