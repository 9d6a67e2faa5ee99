/*
 * Keeps strings in a private SharedPreferences file named by the caller: get gives null for a
 * missing key, and put writes with commit, so the value is on disk before it returns. DotsAnimator
 * marks finished downloads in the file named qumipopid.
 */
package com.alvato.andtool;

import android.content.Context;
import android.content.SharedPreferences;

public final class CacheStore {
    private final SharedPreferences prefs;

    public CacheStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final String get(String key) {
        return prefs.getString(key, null);
    }

    public final void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
