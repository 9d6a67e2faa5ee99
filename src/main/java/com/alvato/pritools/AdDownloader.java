/*
 * Handles a tap on an app ad. It reports the click and then launches the app if installed, starts
 * a download, or opens the installer on an APK already saved. The APK is stored as <appName>.apk
 * in external storage when mounted, otherwise in the app's files directory, and must resolve
 * inside that folder. A per-package start time in qumipAppStats blocks a second download within a
 * minute. After the installer opens, the install is reported at once or later by a timer-driven
 * InstallWatchTask.
 */
package com.alvato.pritools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.alvato.andtool.AdUtils;
import com.alvato.andtool.CacheStore;
import com.alvato.andtool.PrefStore;
import com.alvato.andtool.QConnect;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class AdDownloader {
    /**
     * Holds the manager from the most recent download start. That start posts the preparing
     * notification keyed by the numeric ad ID.
     */
    private static NotificationManager notificationManager;

    /**
     * Compares canonical paths, so a name whose '..' segments resolve outside the folder returns
     * false. The added trailing separator keeps a sibling such as /sdcard2 from matching /sdcard.
     * Also returns false if either path cannot be resolved.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void onAdClick(String adId, String appName, String packageName, String downloadUrl, String trackId) {
        boolean installed = AdUtils.isPackageInstalled(QConnect.ctx,
                packageName);
        // The click is reported on its own thread before any branch, so it is sent whether the app
        // launches, downloads or installs.
        new Thread(new ClickedStatTask(adId, trackId)).start();
        if (installed) {
            Intent launchIntent = QConnect.ctx.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // A package with no launch activity yields null. Then nothing starts and no activation
            // is reported, but the dialog is still closed.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                QConnect.ctx.startActivity(launchIntent);
                new Thread(new ActivatedStatTask(adId, trackId)).start();
            }
            QConnect.canceldialog();
        } else {
            // The recorded time of this package's last download start, used below to throttle
            // repeat downloads.
            long downloadStart = new PrefStore(QConnect.ctx, "qumipAppStats").getLong(packageName + "pdStart");
            File apkFile = null;
            File baseDir = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                baseDir = Environment.getExternalStorageDirectory();
                apkFile = new File(baseDir, "/"
                        + appName + ".apk");
            } else {
                String filesPath = QConnect.ctx.getFilesDir().getPath();
                baseDir = new File(filesPath);
                apkFile = new File(filesPath, File.separator + appName + ".apk");
            }
            // An app name that resolves outside the base folder makes the click return without any
            // action.
            if (!isInsideFolder(baseDir, apkFile)) {
                return;
            }
            // A download is needed when the APK is missing, or when the qumipopid cache has no pop
            // entry for the package even though the file exists.
            boolean needsDownload = (!apkFile.exists() || new CacheStore(QConnect.ctx,
                    "qumipopid").get("pop" + packageName) == null);

            if (needsDownload) {
                // A download starts only when more than 60 s have passed since the last recorded
                // start. A tap 45 s after the previous one shows the repeat-download toast
                // instead.
                if (System.currentTimeMillis() - downloadStart > 60 * 1000) {
                    AdUtils.showToast(QConnect.ctx, "应用开始下载");
                    if (downloadUrl != null) {
                        Handler handler = new Handler();
                        PrefStore appStats = new PrefStore(QConnect.ctx,
                                "qumipAppStats");
                        // The start time is stored before the download begins, so a rapid second
                        // tap already hits the 60-second guard.
                        appStats.putLong(packageName + "pdStart",
                                System.currentTimeMillis());

                        Notification notification = new Notification();
                        notification.icon = android.R.drawable.stat_sys_download_done;
                        notification.tickerText = "下载";
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                QConnect.ctx, 0, intent, 0);
                        notification.setLatestEventInfo(QConnect.ctx, "准备下载",
                                "接收数据中,即将下载" + appName, pendingIntent);
                        notificationManager = (NotificationManager) QConnect.ctx
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // The ad ID is parsed as the notification ID. A non-numeric ID throws
                        // NumberFormatException out of onAdClick after the start time has been
                        // stored.
                        notificationManager.notify(
                                Integer.parseInt(adId), notification);
                        // DotsAnimator receives the same notification and PendingIntent, so it can
                        // update this notification.
                        DotsAnimator da = new DotsAnimator(QConnect.ctx, downloadUrl,
                                Integer.valueOf(adId), appName, packageName, trackId,
                                notification, pendingIntent);
                        da.start();
                    }
                    QConnect.canceldialog();
                } else {
                    AdUtils.showToast(QConnect.ctx, "不需要重复下载");
                }
            } else {
                openInstaller(adId, appName, packageName, trackId);
            }
        }
    }

    /** opens the installer on the downloaded APK and reports the install, at once or when InstallWatchTask sees it */
    static void openInstaller(String adId, String appName, String packageName, String trackId) {
        String storagePathTarget = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storagePathTarget = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            storagePathTarget = QConnect.ctx.getFilesDir().getPath();
        }
        // Rebuilds the same folder choice onAdClick used, so both methods must agree on where the
        // APK lives.
        File targetFile = new File(storagePathTarget + File.separator
                + appName + ".apk");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(targetFile),
                "application/vnd.android.package-archive");
        QConnect.ctx.startActivity(intent);
        // If the package already appears installed right after the installer opens, the install is
        // reported at once. Otherwise the watch task first runs after 10 s and then every 20 s,
        // and it receives its own Timer.
        if (AdUtils.isPackageInstalled(QConnect.ctx, packageName)) {
            AdUtils.reportInstalled(adId, trackId);
        } else {
            Timer t = new Timer();
            TimerTask task = new InstallWatchTask(QConnect.ctx, appName, adId, trackId, t, packageName);
            t.schedule(task, 10 * 1000, 20 * 1000);
        }
    }
}
