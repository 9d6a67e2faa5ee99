/*
 * Entry point for the whole process: start keeps the application context in ctx, which Bota,
 * Cpmethod, NetManager and DotsAnimator's callers read, and then starts loading the ads, so it
 * must run before any of them is used.
 */
package com.alvato.andtool;

import android.app.Dialog;
import android.content.Context;

import com.alvato.pritools.AdFetcher;

public final class QConnect {
    public static Context ctx;
    /** the ad dialog that the app shows; canceldialog closes it */
    public static Dialog dialog;

    public static void start(Context context) {
        // The application context lives as long as the process, so keeping it in a static field
        // holds on to no activity.
        ctx = context.getApplicationContext();
        new AdFetcher().fetch();
    }

    public static void canceldialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so a second call does
        // nothing.
        dialog = null;
    }
}
