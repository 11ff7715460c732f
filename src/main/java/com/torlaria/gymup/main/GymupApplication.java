/*
 * Gives the rest of the app static access to the running Application and reads boolean settings
 * from its default shared preferences.
 */
package com.torlaria.gymup.main;

import android.app.Application;
import android.preference.PreferenceManager;

/**
 * The application class that this tree's activities and receivers reach through getInstance().
 * The static instance is set in the constructor, so getInstance() works before onCreate runs.
 * Preferences are the default shared preferences of the app.
 */
public class GymupApplication extends Application {
    private static GymupApplication instance;

    public GymupApplication() {
        instance = this;
    }

    public static GymupApplication getInstance() {
        return instance;
    }

    /**
     * Returns defValue when the key has never been written.
     */
    public boolean getBooleanPref(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, defValue);
    }
}
