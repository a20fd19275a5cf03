/*
 * Thin static wrappers over one private SharedPreferences file named by prefsName, each looking
 * the file up through the Context on every call. Writes use commit, which blocks until the change
 * is on disk and returns whether it succeeded. The plain getters default to null for strings and 0
 * for longs, so a stored 0 reads the same as a missing key.
 */
package com.solvatro.app.ejianlian.coach.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference 数据存取类
 */
public class SpUtils {
    /**
     * Every helper reads this name on each call, so reassigning it sends later reads and writes to
     * a different file.
     */
    public static String prefsName = "EnterpriseStore";

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean containsKey(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sf.contains(key);
    }

    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defValue) {
        SharedPreferences sf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sf.getString(key, defValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences sf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLongOrDefault(context, key, 0);
    }

    public static long getLongOrDefault(Context context, String key, long defValue) {
        SharedPreferences sf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return sf.getLong(key, defValue);
    }

}
