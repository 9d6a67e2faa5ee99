/*
 * Wraps a private SharedPreferences file named by the caller: a missing key reads as 0 from both
 * getLong and getInt. Each put commits synchronously, so the value is on disk before the call
 * returns, which matters when another object reads the same file right after.
 */
package com.alvato.andtool;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public final int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
