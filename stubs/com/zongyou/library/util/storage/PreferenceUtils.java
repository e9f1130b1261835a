// Working replacement of the outside library com.zongyou.library, written from the app's callers: settings and objects kept in the default SharedPreferences.
package com.zongyou.library.util.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Plain values are stored under their key; an object is stored as JSON under its class name, so
 * setObject(ctx, user) and getObject(ctx, UserInfo.class) meet, and
 * clearSettings(ctx, UserInfo.class.getName()) removes it.
 */
public class PreferenceUtils {
    private static final Gson GSON = new Gson();

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getValue(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static void setValue(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static void setValue(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }

    /** Stores the object as JSON under its class name; a null object removes nothing and stores nothing. */
    public static void setObject(Context context, Object object) {
        if (object != null) {
            preferences(context).edit().putString(object.getClass().getName(), GSON.toJson(object)).commit();
        }
    }

    /** The object stored by setObject for this class; an empty one (fields at their defaults) when there is none or its JSON is unreadable. */
    public static <T> T getObject(Context context, Class<T> clazz) {
        // Nothing stored gives an empty object, never null: callers read its fields directly
        // (e.g. a city whose id is 0 means "none chosen").
        String json = preferences(context).getString(clazz.getName(), "{}");
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return GSON.fromJson("{}", clazz);
        }
    }

    public static void clearSettings(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }
}
