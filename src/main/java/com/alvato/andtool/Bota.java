/*
 * Builds the common query string of the stat requests from the app's package name, Android release
 * and device model, each percent-encoded so that a model such as "Pixel 5" becomes "Pixel%205";
 * QConnect.ctx must be set first.
 */
package com.alvato.andtool;

import android.net.Uri;
import android.os.Build;

public final class Bota {
    public static String getBaseParams() {
        return "package_name=" + Uri.encode(QConnect.ctx.getPackageName())
                + "&os_version=" + Uri.encode(Build.VERSION.RELEASE)
                + "&model=" + Uri.encode(Build.MODEL);
    }
}
