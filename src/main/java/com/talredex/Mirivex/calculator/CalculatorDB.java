/*
 * Looks up fitness-test scoring rows in a local SQLite database, and saves and reads back the
 * user's score records. Each query method builds its own DatabaseHelper and runs a parameterized
 * query against the calculator, altitude_correction or scores table. It copies the cursor rows
 * into ScoreData or MyScore objects and closes the database in a finally block. Times arrive as
 * "m:ss" text and are rewritten as "m.ss" so they compare against the REAL low, high and WalkTime
 * columns. On first open the helper creates the three tables and fills two of them from JSON raw
 * resources. In the query methods, failures are printed and end as null, false, 0 or an empty
 * string rather than being thrown.
 */
package com.talredex.Mirivex.calculator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.model.MyScore;
import com.talredex.Mirivex.calculator.model.ScoreData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalculatorDB {
    private String TAG = getClass().getSimpleName();

    /**
     * Held for every DatabaseHelper the methods create; the inner helper also uses it to open the
     * raw JSON resources when the tables are first built.
     */
    private Context context;

    public CalculatorDB(Context context) {
        this.context = context;
    }

    /**
     * Returns every calculator row whose age band holds _age and whose low..high range holds the
     * performance value. It returns null when nothing matched, when the inputs are placeholders,
     * or when the query failed before any row was copied.
     */
    public List<ScoreData> getEventScore(String Gender, String _age, String Event, String data) {
        List<ScoreData> eventScoreDataList = null;

        // A gender of "Select", or an empty age or value, means the form is incomplete, so null is
        // returned without opening the database.
        if (Gender.equalsIgnoreCase("Select") || _age.isEmpty() || data.isEmpty())
            return null;
        // Colons become dots, so "12:45" is bound as "12.45". SQLite applies the REAL column's
        // numeric affinity to the bound text, so the range test compares numbers.
        if (data != null)
            data = data.replace(":", ".");

        // The first getWritableDatabase call on a device runs the helper's onCreate, which builds
        // and fills the tables before this query runs.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            Cursor c;

            // The age is bound twice for the band test and the value twice for the range test.
            // With age "27" and value "40", a row with AgeLow 25, AgeHigh 29, low 38 and high 41
            // matches.
            c = db.query(DatabaseHelper.TABLE_CALCULATOR, null, "Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?) and (low <=? and high >=?)",
                    new String[]{Event, Gender, _age, _age, data, data}, null, null, null);

            // Push-ups and sit-ups outside the table range fall back to the first scoring row
            if (c.getCount() == 0) {
                // Only these two events get the fallback; any other event with no range match
                // returns null. The subquery picks the smallest _id with Score>0 for the event,
                // gender and age band. The join back on _id returns that one full row, so the
                // column lookups below still find every name.
                if (Event.equalsIgnoreCase("Push-ups") || Event.equalsIgnoreCase("Sit-ups"))
                    c = db.rawQuery("SELECT * FROM calculator T JOIN (SELECT min(_id) as _id FROM calculator WHERE Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?) and Score>0) A ON T._id==A._id",
                            new String[]{Event, Gender, _age, _age});
            }

            if (c.getCount() > 0) {
                eventScoreDataList = new ArrayList<>();
                // Rows are copied in cursor order. WalkTime is not read here, unlike getEventsList
                // and getMaxWalkTime.
                while (c.moveToNext()) {
                    ScoreData eventData = new ScoreData();
                    eventData.setGender(c.getString(c.getColumnIndex("Gender")));
                    eventData.setAgeLow(c.getDouble(c.getColumnIndex("AgeLow")));
                    eventData.setAgeHigh(c.getDouble(c.getColumnIndex("AgeHigh")));
                    eventData.setEvent(c.getString(c.getColumnIndex("Event")));
                    eventData.setLow(c.getDouble(c.getColumnIndex("low")));
                    eventData.setHigh(c.getDouble(c.getColumnIndex("high")));
                    eventData.setScore(c.getDouble(c.getColumnIndex("Score")));
                    eventData.setRisk(c.getString(c.getColumnIndex("Risk")));
                    eventData.setIsPassed(c.getInt(c.getColumnIndex("isPassed")));
                    eventData.setIsMinimum(c.getString(c.getColumnIndex("isMinimum")));
                    eventScoreDataList.add(eventData);
                }
            }

        } catch (Exception e) {
            // If the loop fails part way, the rows copied so far are still returned.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return eventScoreDataList;

    }

    /**
     * Returns true when at least one row for the event, gender, age band and group has a WalkTime
     * at or above the given time. For example, "15:30" becomes 15.30 and passes against a row with
     * WalkTime 16.0, but not against one with 15.0.
     */
    public boolean isWalkTimePassed(String Gender, String _age, String Event, String walkTime, int flag) {
        boolean isEventPassed = false;
        if (Gender.equalsIgnoreCase("Select") || _age.isEmpty() || walkTime.isEmpty())
            return false;
        if (walkTime != null)
            walkTime = walkTime.replace(":", ".");

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            Cursor c;
            c = db.query(DatabaseHelper.TABLE_CALCULATOR, null, "Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?) and WalkTime>=? and groupId=?",
                    new String[]{Event, Gender, _age, _age, walkTime, String.valueOf(flag)}, null, null, null);

            // Only the existence of a row matters; none of its columns are read.
            if (c.getCount() > 0 && c.moveToNext()) {
                isEventPassed = true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isEventPassed;
    }

    /**
     * Returns the score for a run time after taking off the altitude correction for the group, or
     * 0 when the inputs are placeholders, no row matched, or an error occurred. For example, with
     * "13:40" and a correction of 0.25, 13:40 minus 0:25 gives 13:15, and that is looked up
     * through getEventScore.
     */
    public double getRunTimeScoreWithAltitude(String Gender, String _age, String Event, String data, int flag) {
        if (Gender.equalsIgnoreCase("Select") || _age.isEmpty() || TextUtils.isEmpty(data))
            return 0;
        data = data.replace(":", ".");

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            double correction = 0;
            db = dbHelper.getWritableDatabase();

            Cursor c;
            // The altitude rows are matched only on the time range and GroupId, not on Event.
            c = db.query(DatabaseHelper.TABLE_ALTITUDE_CORRECTION, null, "(low <=? and high >=?) and GroupId=?",
                    new String[]{data, data, String.valueOf(flag)}, null, null, null);

            // The first matching row's correction is used. With no match the correction stays 0
            // and the time is passed through unchanged.
            if (c.getCount() > 0) {
                c.moveToFirst();
                correction = c.getDouble(c.getColumnIndex("correction"));
            }
            // Subtract the altitude correction (mm.ss) from the run time
            if (correction > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                // Both times are parsed on the same base date, so their millisecond difference is
                // the corrected time. For 13:40 minus 0:25, the difference is 795000 ms, which
                // gives 13 minutes and 795 % 60 = 15 seconds, so the result is "13:15".
                Date date1 = sdf.parse(String.valueOf(data).replace(".", ":"));
                Date date2 = sdf.parse(String.valueOf(correction).replace(".", ":"));

                long difference = date1.getTime() - date2.getTime();
                data = String.valueOf(difference / (60 * 1000)) + ":" + String.format("%02d", difference / 1000 % 60);
            }

            // getEventScore opens its own helper and database, and turns the colon back into a dot
            // itself.
            List<ScoreData> eventScoreDataList = getEventScore(Gender, _age, Event, data);
            if (eventScoreDataList != null) {
                // Only the first row's score is used; with the push-up or sit-up fallback there is
                // just that one row.
                return eventScoreDataList.get(0).getScore();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * Returns the WalkTime of the first row for the event, gender, age band and group. It is
     * formatted to two decimals with the dot turned into a colon, so 16.5 becomes "16.50" and then
     * "16:50". An empty string means placeholder input, no row, or an error.
     */
    public String getMaxWalkTime(String Event, String Gender, String _age, int flag) {
        ScoreData item = null;

        if (Gender.equalsIgnoreCase("Select") || _age.isEmpty())
            return "";

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            Cursor c;
            c = db.query(DatabaseHelper.TABLE_CALCULATOR, null, "Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?) and groupId=?",
                    new String[]{Event, Gender, _age, _age, String.valueOf(flag)}, null, null, null);

            if (c.getCount() > 0) {
                // The loop stops after its first pass, so item always holds the first row in
                // cursor order.
                while (c.moveToNext()) {
                    ScoreData eventData = new ScoreData();
                    item = eventData;
                    eventData.setGender(c.getString(c.getColumnIndex("Gender")));
                    eventData.setAgeLow(c.getDouble(c.getColumnIndex("AgeLow")));
                    eventData.setAgeHigh(c.getDouble(c.getColumnIndex("AgeHigh")));
                    eventData.setEvent(c.getString(c.getColumnIndex("Event")));
                    eventData.setLow(c.getDouble(c.getColumnIndex("low")));
                    eventData.setHigh(c.getDouble(c.getColumnIndex("high")));
                    eventData.setScore(c.getDouble(c.getColumnIndex("Score")));
                    eventData.setRisk(c.getString(c.getColumnIndex("Risk")));
                    eventData.setIsPassed(c.getInt(c.getColumnIndex("isPassed")));
                    eventData.setWalkTime(c.getDouble(c.getColumnIndex("WalkTime")));
                    eventData.setIsMinimum(c.getString(c.getColumnIndex("isMinimum")));
                    break;
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return item != null
                ? String.format(Locale.getDefault(), "%.2f", item.getWalkTime()).replace(".", ":")
                : "";


    }

    /**
     * Returns one row per event: among rows with Score>0 for the gender and age band, the one with
     * the largest _id. The GROUP BY Event subquery yields one _id for each event, and the join
     * brings back the full row. Returns null when no event has a scoring row.
     */
    public List<ScoreData> getEventsMinMax(String Gender, String age) {
        List<ScoreData> eventData = null;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            Cursor c = db.rawQuery("Select * from calculator C " +
                    " JOIN (Select Max(_id) as _id from calculator WHERE Gender=? and Score>0 and (AgeLow <=? and AgeHigh>=?) GROUP BY Event ) as t ON C._id=t._id",
                    new String[]{Gender, age, age});
            if (c.getCount() > 0) {
                eventData = new ArrayList<>();
                while (c.moveToNext()) {
                    ScoreData item = new ScoreData();
                    item.setGender(c.getString(c.getColumnIndex("Gender")));
                    item.setAgeLow(c.getDouble(c.getColumnIndex("AgeLow")));
                    item.setAgeHigh(c.getDouble(c.getColumnIndex("AgeHigh")));
                    item.setEvent(c.getString(c.getColumnIndex("Event")));
                    item.setLow(c.getDouble(c.getColumnIndex("low")));
                    item.setHigh(c.getDouble(c.getColumnIndex("high")));
                    item.setScore(c.getDouble(c.getColumnIndex("Score")));
                    item.setRisk(c.getString(c.getColumnIndex("Risk")));
                    item.setIsPassed(c.getInt(c.getColumnIndex("isPassed")));
                    item.setIsMinimum(c.getString(c.getColumnIndex("isMinimum")));
                    eventData.add(item);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return eventData;
    }

    /**
     * Joins the event's calculator rows for the gender and age band to the altitude rows of the
     * group that share the same high value. Each row's low and high are then moved later by the
     * correction's seconds. The inner join leaves out calculator rows that have no matching high.
     */
    public List<ScoreData> getEventsWithAltitudeCorrection(String Event, String Gender, String age, int GroupId) {
        List<ScoreData> eventData = null;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            // The columns below are read by position, so they must stay in this SELECT order: 0
            // Gender through 6 score, then 7 correction. SQLite column names are case-insensitive,
            // so t.score reads the Score column.
            Cursor c = db.rawQuery("SELECT t.Gender,t.AgeLow,t.AgeHigh,t.Event,t.low,t.high,t.score,t1.correction FROM (SELECT * FROM calculator where Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?)) t inner join altitude_correction t1 ON t.high=t1.high AND t1.GroupId=?",
                    new String[]{Event, Gender, age, age, String.valueOf(GroupId)});

            if (c.getCount() > 0) {
                eventData = new ArrayList<>();
                while (c.moveToNext()) {
                    ScoreData item = new ScoreData();
                    item.setGender(c.getString(0));
                    item.setAgeLow(c.getDouble(1));
                    item.setAgeHigh(c.getDouble(2));
                    item.setEvent(c.getString(3));
                    item.setLow(c.getDouble(4));
                    item.setHigh(c.getDouble(5));
                    item.setScore(c.getDouble(6));
                    item.setCorrection(c.getDouble(7));
                    double low = item.getLow();
                    double high = item.getHigh();
                    if (item.getCorrection() > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

                        // The digits after the decimal point of the correction are seconds
                        String temp = item.getCorrection() + "";
                        // The seconds are the digits after the decimal point in the double's text
                        // form. A correction of 0.25 prints as "0.25", which gives 25 seconds.
                        int correctionSeconds = Integer.parseInt(temp.substring(temp.indexOf('.') + 1));
                        // A low of 12.41 is read as 12:41. Adding 25 seconds gives 13:06, which is
                        // stored back as 13.06.
                        String start = low + "";
                        start = start.replace(".", ":");
                        Date d = sdf.parse(start);

                        // Adding through Calendar carries the extra seconds into the minutes, as
                        // in the 12:41 to 13:06 example.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(d);
                        cal.add(Calendar.SECOND, correctionSeconds);
                        start = sdf.format(cal.getTime());
                        start = start.replace(":", ".");
                        low = Double.parseDouble(start);

                        String end = high + "";
                        end = end.replace(".", ":");
                        d = sdf.parse(end);
                        cal = Calendar.getInstance();
                        cal.setTime(d);
                        cal.add(Calendar.SECOND, correctionSeconds);
                        end = sdf.format(cal.getTime());
                        end = end.replace(":", ".");
                        high = Double.parseDouble(end);
                        item.setLow(low);
                        item.setHigh(high);
                    }
                    eventData.add(item);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return eventData;
    }

    /**
     * Walk Time rows are chosen by group regardless of age; every other event is chosen by age
     * band regardless of group. For events other than Walk Time, the list ends with the first
     * zero-score row in cursor order, including that row.
     */
    public List<ScoreData> getEventsList(String Event, String Gender, String _age, int GroupId) {
        List<ScoreData> eventData = null;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            Cursor c;

            if (Event.equalsIgnoreCase("Walk Time"))
                c = db.rawQuery("SELECT * FROM calculator where Event=? and Gender=? and GroupId=?",
                        new String[]{Event, Gender, String.valueOf(GroupId)});
            else
                c = db.rawQuery("SELECT * FROM calculator where Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?)",
                        new String[]{Event, Gender, _age, _age});

            if (c.getCount() > 0) {
                eventData = new ArrayList<>();
                while (c.moveToNext()) {
                    ScoreData item = new ScoreData();
                    item.setGender(c.getString(c.getColumnIndex("Gender")));
                    item.setAgeLow(c.getDouble(c.getColumnIndex("AgeLow")));
                    item.setAgeHigh(c.getDouble(c.getColumnIndex("AgeHigh")));
                    item.setEvent(c.getString(c.getColumnIndex("Event")));
                    item.setLow(c.getDouble(c.getColumnIndex("low")));
                    item.setHigh(c.getDouble(c.getColumnIndex("high")));
                    item.setScore(c.getDouble(c.getColumnIndex("Score")));
                    item.setRisk(c.getString(c.getColumnIndex("Risk")));
                    item.setIsPassed(c.getInt(c.getColumnIndex("isPassed")));
                    item.setWalkTime(c.getDouble(c.getColumnIndex("WalkTime")));
                    item.setIsMinimum(c.getString(c.getColumnIndex("isMinimum")));
                    eventData.add(item);
                    // Walk Time rows are kept even at score 0, so the whole group's walk table is
                    // returned.
                    if (!item.getEvent().equalsIgnoreCase("Walk Time") && item.getScore() == 0)
                        break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return eventData;
    }

    /**
     * Works like getEventsList, except that Walk Time rows always come from group 0 instead of the
     * passed group.
     */
    public List<ScoreData> getAlternativeWalkList(String Event, String Gender, String _age, int GroupId) {
        List<ScoreData> eventData = null;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            Cursor c;

            if (Event.equalsIgnoreCase("Walk Time"))
                c = db.rawQuery("SELECT * FROM calculator where Event=? and Gender=? and GroupId='0'",
                        new String[]{Event, Gender});
            else
                c = db.rawQuery("SELECT * FROM calculator where Event=? and Gender=? and (AgeLow <=? and AgeHigh>=?)",
                        new String[]{Event, Gender, _age, _age});

            if (c.getCount() > 0) {
                eventData = new ArrayList<>();
                while (c.moveToNext()) {
                    ScoreData item = new ScoreData();
                    item.setGender(c.getString(c.getColumnIndex("Gender")));
                    item.setAgeLow(c.getDouble(c.getColumnIndex("AgeLow")));
                    item.setAgeHigh(c.getDouble(c.getColumnIndex("AgeHigh")));
                    item.setEvent(c.getString(c.getColumnIndex("Event")));
                    item.setLow(c.getDouble(c.getColumnIndex("low")));
                    item.setHigh(c.getDouble(c.getColumnIndex("high")));
                    item.setScore(c.getDouble(c.getColumnIndex("Score")));
                    item.setRisk(c.getString(c.getColumnIndex("Risk")));
                    item.setIsPassed(c.getInt(c.getColumnIndex("isPassed")));
                    item.setWalkTime(c.getDouble(c.getColumnIndex("WalkTime")));
                    item.setIsMinimum(c.getString(c.getColumnIndex("isMinimum")));
                    eventData.add(item);
                    if (!item.getEvent().equalsIgnoreCase("Walk Time") && item.getScore() == 0)
                        break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return eventData;
    }


    /**
     * Inserts one scores row stamped with the current local time. An input of "EX" for body
     * composition, run time, push-ups or sit-ups is stored as -1, and a run time such as "13:15"
     * is stored as 13.15.
     */
    public void saveRecord(String _age, String _gender, String _bodyComp, String _runTime, String _pushUps, String _sitUps, String _walkEnabled, int _groupId, String _score) {
        // The pattern ends in a space, which is kept in the stored text. The month abbreviation
        // follows the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm ");
        String date = format.format(new Date());
        _runTime = _runTime.replace(":", ".");

        // Exempt events are stored as -1
        if (_bodyComp.equalsIgnoreCase("EX"))
            _bodyComp = "-1";
        if (_runTime.equalsIgnoreCase("EX"))
            _runTime = "-1";
        if (_pushUps.equalsIgnoreCase("EX"))
            _pushUps = "-1";
        if (_sitUps.equalsIgnoreCase("EX"))
            _sitUps = "-1";

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The values are bound as text; the column affinities store numeric text as REAL or
        // INTEGER. getSavedRecords reads WalkEnabled back as an int and counts only 1 as enabled.
        db.execSQL("INSERT INTO scores (Gender, age, body_comp, run_time , push_ups, sit_ups, score, WalkEnabled, GroupId, dated)" +
                " VALUES(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{_gender, _age, _bodyComp, _runTime, _pushUps, _sitUps, _score, _walkEnabled, String.valueOf(_groupId), date});
        db.close();

    }

    /**
     * Removes the saved record whose _id matches; the id string is compared with the integer key
     * through column affinity.
     */
    public void deleteScore(String id) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete(DatabaseHelper.TABLE_SCORES, "_id=?", new String[]{id});
    }

    /**
     * Returns every saved record, newest first by descending _id, or null when the table is empty
     * or the query failed before the list was made. Exempt fields come back as -1.0, and run times
     * come back in m.ss form, such as 13.15 for 13:15.
     */
    public List<MyScore> getSavedRecords() {
        List<MyScore> myScoreList = null;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor c = db.query(DatabaseHelper.TABLE_SCORES, null, null, null, null, null, "_id desc");
            if (c.getCount() > 0) {
                myScoreList = new ArrayList<>();
                while (c.moveToNext()) {
                    MyScore item = new MyScore();
                    item.setId(c.getInt(c.getColumnIndex("_id")));
                    item.setGender(c.getString(c.getColumnIndex("Gender")));
                    item.setAge(c.getDouble(c.getColumnIndex("age")));
                    item.setBodyComp(c.getDouble(c.getColumnIndex("body_comp")));
                    item.setRunTime(c.getDouble(c.getColumnIndex("run_time")));
                    item.setPushUps(c.getDouble(c.getColumnIndex("push_ups")));
                    item.setSitUps(c.getDouble(c.getColumnIndex("sit_ups")));
                    item.setTotalScore(c.getDouble(c.getColumnIndex("score")));
                    int isEnabled = c.getInt(c.getColumnIndex("WalkEnabled"));
                    item.setWalkEnabled(isEnabled == 1);
                    item.setGroupId(c.getInt(c.getColumnIndex("GroupId")));
                    item.setDated(c.getString(c.getColumnIndex("dated")));
                    myScoreList.add(item);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return myScoreList;
    }


    /**
     * An inner class, so its loaders can reach the outer context's raw resources. Tables are built
     * only when the database file is new or its version changes.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "u360mobile.sqlite.calculator.db";
        public static final String TABLE_CALCULATOR = "calculator";
        public static final String TABLE_SCORES = "scores";
        public static final String TABLE_ALTITUDE_CORRECTION = "altitude_correction";
        /**
         * Raising this value makes existing installs run onUpgrade. That drops and rebuilds every
         * table, including the user's saved scores.
         */
        private static final int DB_VERSION = 4;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These column names must match the names read through getColumnIndex above. isPassed
            // is declared REAL but is read with getInt.
            String table1 = "CREATE TABLE " + TABLE_CALCULATOR + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,Gender VARCHAR,AgeLow REAL,AgeHigh REAL,Event VARCHAR,low REAL,high REAL,Score REAL,Risk VARCHAR,WalkTime REAL,GroupId INTEGER,isPassed REAL, isMinimum VARCHAR)";
            db.execSQL(table1);

            String table2 = "CREATE TABLE " + TABLE_SCORES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,Gender VARCHAR,age REAL,body_comp REAL,run_time REAL,push_ups REAL,sit_ups REAL,score REAL,WalkEnabled INTEGER,GroupId INTEGER,dated VARCHAR)";
            db.execSQL(table2);

            String table3 = "CREATE TABLE " + TABLE_ALTITUDE_CORRECTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,Event VARCHAR,low REAL,high REAL,correction REAL,GroupId INTEGER)";
            db.execSQL(table3);

            // The loaders run after all three CREATE statements, because they insert into tables
            // that must already exist.
            loadScores(db);
            loadAltitudeCorrection(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The scores table is dropped as well, so saved records do not survive a version
            // change.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALCULATOR);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCORES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALTITUDE_CORRECTION);
            onCreate(db);
        }

        /**
         * Reads the whole scores raw resource into a string in 1024-character chunks and parses it
         * with Gson into ScoreData objects. Each object is inserted as one calculator row. Any
         * exception is only printed, so a bad resource leaves the table partly or wholly empty
         * without stopping onCreate.
         */
        private void loadScores(SQLiteDatabase db) {
            InputStream is = context.getResources()
                    .openRawResource(R.raw.scores);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while (-1 != (n = reader.read(buffer))) {
                    writer.write(buffer, 0, n);
                }
                is.close();
                String json = writer.toString();

                Gson gson = new Gson();
                // Gson maps the JSON field names onto ScoreData fields; JSON that parses to null
                // skips the insert loop.
                ScoreData[] scores = gson.fromJson(json, ScoreData[].class);

                if (scores != null) {
                    for (ScoreData score : scores) {
                        // Each value is written as a quoted literal, and the column affinity turns
                        // numeric text into REAL or INTEGER values.
                        db.execSQL("INSERT INTO " + TABLE_CALCULATOR + "  (Gender,AgeLow,AgeHigh,Event,low,high,Score,Risk,isPassed,WalkTime,GroupId,isMinimum)" +
                                " VALUES('" + score.getGender() + "','" + score.getAgeLow() + "','" + score.getAgeHigh() + "','" + score.getEvent() + "','" + score.getLow() + "','" + score.getHigh() + "','" + score.getScore() + "','" + score.getRisk() + "','" + score.getIsPassed() + "','" + score.getWalkTime() + "','" + score.getGroupId() + "','" + score.getIsMinimum() + "')");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the altitude_correction raw resource the same way. From each parsed ScoreData it
         * keeps only the event, low, high, correction and GroupId values for the altitude table.
         */
        private void loadAltitudeCorrection(SQLiteDatabase db) {
            InputStream is = context.getResources()
                    .openRawResource(R.raw.altitude_correction);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while (-1 != (n = reader.read(buffer))) {
                    writer.write(buffer, 0, n);
                }
                is.close();
                String json = writer.toString();

                Gson gson = new Gson();
                ScoreData[] alCor = gson.fromJson(json, ScoreData[].class);

                if (alCor != null) {
                    for (ScoreData score : alCor) {
                        db.execSQL("INSERT INTO " + TABLE_ALTITUDE_CORRECTION + "  (Event,low,high,correction,GroupId)" +
                                " VALUES('" + score.getEvent() + "','" + score.getLow() + "','" + score.getHigh() + "','" + score.getCorrection() + "','" + score.getGroupId() + "')");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
