/*
 * Wraps one SharedPreferences store behind typed get, set and remove calls, reached through a
 * single eagerly built instance. The constructor runs during class initialization and copies the
 * application controller and its preferences into static fields, so every later call reads and
 * writes that same store. Each write goes through edit() and then apply(), so the in-memory value
 * changes at once while the disk write happens in the background.
 */
package com.mirivex.groupchat.mvp;

import android.content.SharedPreferences;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

public class DataManager {
    private static ApplicationController applicationController;

    /**
     * Assigned once, in the constructor; if getPrefs later returns a different object, this class
     * keeps using the first one.
     */
    private static SharedPreferences prefs;

    /**
     * Built during class initialization, before getInstance can run, so getInstance needs no null
     * check or locking.
     */
    private static DataManager singleton = new DataManager();

    /* A private Constructor prevents any other
     * class from instantiating.
     */
    private DataManager() {
        applicationController = ApplicationController.getInstance();
        prefs = ApplicationController.getPrefs();
    }

    /* Static 'instance' method */
    public static DataManager getInstance() {
        return singleton;
    }


    /**
     * A missing key reads as null here.
     */
    public String getString(String strSessionKey) {
        return prefs.getString(strSessionKey, null);
    }

    public void removeKey(String strSessionKey) {
         prefs.edit().remove(strSessionKey).apply();
    }

    public String getString(String strSessionKey, String defaultValue) {
        return prefs.getString(strSessionKey, defaultValue);
    }

    public void setString(String strSessionKey, String valueString) {
        prefs.edit().putString(strSessionKey, valueString).apply();
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key look alike; use the two-argument
     * form with a distinct default to tell them apart.
     */
    public int getInt(String strSessionKey) {
        return prefs.getInt(strSessionKey, 0);
    }
    public int getInt(String strSessionKey, int defaultValue) {
        return prefs.getInt(strSessionKey, defaultValue);
    }
    public void setInt(String strSessionKey, int vIntValue) {
        prefs.edit().putInt(strSessionKey, vIntValue).apply();
    }

    public long getLong(String strSessionKey) {
        return prefs.getLong(strSessionKey, 0);
    }
    public long getLong(String strSessionKey, long defaultValue) {
        return prefs.getLong(strSessionKey, defaultValue);
    }
    public void setLong(String strSessionKey, long vIntValue) {
        prefs.edit().putLong(strSessionKey, vIntValue).apply();
    }

    /**
     * A missing key reads as false, so this cannot tell an unset flag from one set to false.
     */
    public boolean getBoolean(String strSessionKey) {
        return prefs.getBoolean(strSessionKey, false);
    }

    public boolean getBoolean(String strSessionKey, boolean defaultValue) {
        return prefs.getBoolean(strSessionKey, defaultValue);
    }

    public void setBoolean(String strSessionKey, boolean booleanValue) {
        prefs.edit().putBoolean(strSessionKey, booleanValue).apply();
    }


}
