package com.example.josh.chuangxing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Small key-value store over the app's default SharedPreferences. Lists of strings are kept as one
 * JSON text per key.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context context) {
        // Every TinyDB reads the same default preferences file, so two instances see each other's
        // keys.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key that was never written reads as an empty list, so callers can add to it directly.
     */
    public ArrayList<String> getListString(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<String>();
        }
        // If null was written through putListString, the stored text is "null" and Gson returns
        // null here. Only a key that was never written is sure to give a list.
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void putListString(String key, ArrayList<String> list) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new list.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * A key that was never written reads as null; MainActivity checks for that to store its
     * defaults.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A key that was never written reads as false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
