/*
 * Saves and reads one push token string in a private preferences file, through a single instance
 * built on the application context.
 */
package com.valteria.suveechivehicletracking.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device's push token in its own preferences file.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "fcmsharedpref";
    private static final String TAG_TOKEN = "tagtoken";

    private static SharedPrefManager mInstance;
    private Context mContext;

    private SharedPrefManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot build two instances at once; a new instance replaces the
     * old when the application context differs.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        // Made again only when the application changes (each Robolectric test has its own).
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    public void saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but a following getDeviceToken already sees
        // the new value.
        sharedPreferences.edit().putString(TAG_TOKEN, token).apply();
    }

    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Null when no token has been saved yet.
        return sharedPreferences.getString(TAG_TOKEN, null);
    }
}
