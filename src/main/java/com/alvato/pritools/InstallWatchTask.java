/*
 * Checks for one package each time a timer runs it: runs before the package is installed do
 * nothing, and the first run that finds it sends the installed stat for adId and trackId and
 * cancels the timer it was given. Canceling from inside a task lets the current run finish and
 * starts no further run, so the stat goes out once.
 */
package com.alvato.pritools;

import android.content.Context;

import com.alvato.andtool.AdUtils;

import java.util.Timer;
import java.util.TimerTask;

/** reports the install of packageName once it is there, then stops its timer */
final class InstallWatchTask extends TimerTask {
    private final Context context;
    private final String adId;
    private final String trackId;
    private final Timer timer;
    private final String packageName;

    InstallWatchTask(Context context, String appName, String adId, String trackId, Timer timer, String packageName) {
        this.context = context;
        this.adId = adId;
        this.trackId = trackId;
        this.timer = timer;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        if (AdUtils.isPackageInstalled(context, packageName)) {
            AdUtils.reportInstalled(adId, trackId);
            timer.cancel();
        }
    }
}
