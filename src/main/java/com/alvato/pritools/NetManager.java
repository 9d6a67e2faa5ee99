/*
 * Says whether the device has an active network that is connected, read through QConnect.ctx,
 * which must be set first; no active network gives false.
 */
package com.alvato.pritools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvato.andtool.QConnect;

final class NetManager {
    static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) QConnect.ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
