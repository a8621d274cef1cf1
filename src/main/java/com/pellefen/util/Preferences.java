/*
 * Static wrappers around one private SharedPreferences file, looked up through the application
 * object on every call. Each store method commits at once, and each getter returns a fixed default
 * when the key is missing. The token, device-id, user-id and table-timestamp helpers are thin
 * layers over the generic string and long methods.
 */
package com.pellefen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellefen.BlinkApplication;

/**
 * Utility class to read from and write data to preferences
 *
 */
public class Preferences {

    /**
     * Every key lives in this one file, so renaming it leaves earlier values unreachable.
     */
    protected static final String PREFERENCES_FILE = "blink_preferences";

    protected static BlinkApplication app() {
        return BlinkApplication.app();
    }

    protected static SharedPreferences getPreferences() {
        return app().getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(){
        // The editor is returned without a commit; the caller must commit or apply it, or the
        // changes are lost.
        return getPreferences().edit();
    }

    public static void storeString(String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is discarded.
        getPreferences().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key and a stored empty string both come back as ""; use contains to tell them
        // apart.
        return getPreferences().getString(key, "");
    }

    public static void storeInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }


    public static void storeLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static long getLong(String key) {
        // The default of -1 makes getTableLastUpdate return -1 for a table that was never stored.
        return getPreferences().getLong(key, -1);
    }

    public static void storeFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).commit();
    }

    public static float getFloat(String key) {
        return getPreferences().getFloat(key, 0f);
    }

    public static void storeBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        // A missing boolean reads as true, not false.
        return getPreferences().getBoolean(key, true);
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void storeAuthToken(String token) {
        storeString(Constants.AUTH_TOKEN, token);
    }

    public static String getAuthToken() {
        return getString(Constants.AUTH_TOKEN);
    }

    public static void storeRefreshToken(String token) {
        storeString(Constants.REFRESH_TOKEN, token);
    }

    public static String getRefreshToken() {
        return getString(Constants.REFRESH_TOKEN);
    }

    public static long getTableLastUpdate(String TableName){

       // The table name itself is the key, so it shares the namespace with every other key in the
       // file.
       return  getLong(TableName);
    }

    public static void storeTableUpdate(String TableName){

        // Stores wall-clock milliseconds since the epoch.
        storeLong(
                TableName,
                System.currentTimeMillis());
    }




    public static void storeDeviceId(String id) {
        storeString(Constants.DEVICE_ID, id);
    }

    public static String getDeviceId() {
        return getString(Constants.DEVICE_ID);
    }

    public static void deleteLoginData() {
        // All three removals go through one editor and one commit, so they are written together;
        // the device id is kept.
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.remove(Constants.AUTH_TOKEN);
        ed.remove(Constants.REFRESH_TOKEN);
        ed.remove(Constants.USER_ID);
        ed.commit();
    }

    public static void storeUserId(String id) {
        storeString(Constants.USER_ID, id);
    }

    public static String getUserId() {
        return getString(Constants.USER_ID);
    }

}
