/*
 * Runs one APK download for an ad across three threads. start runs download on a new thread and
 * schedules a LoadingTask on the timer; the handler, bound to the main looper, turns each message
 * into a notification update. download writes the file to AdUtils.storageDir as appName + ".apk"
 * and publishes its percentage in progress. A message whose what is 1 also marks the package in
 * the qumipopid CacheStore and opens the installer through AdDownloader.openInstaller. A failed
 * download cancels the timer and removes the notification.
 */
package com.alvato.pritools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvato.andtool.AdUtils;
import com.alvato.andtool.CacheStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/** downloads an ad's APK, with its progress in the notification, then opens the installer */
final class DotsAnimator {
    private final Context context;
    private final String downloadUrl;
    /**
     * It is used both as the notification id, unboxed, and, turned into a string, as the ad id
     * passed to openInstaller.
     */
    private final Integer adId;
    private final String appName;
    private final String packageName;
    private final String trackId;
    private final Notification notification;
    private final PendingIntent pendingIntent;
    boolean flag;
    /**
     * The download thread writes this; volatile makes each write visible to any other thread that
     * reads it.
     */
    volatile int progress;
    /**
     * The handler is bound to the main looper, so handleMessage runs there whatever thread sends
     * the message.
     */
    final Handler handler;
    final Timer timer = new Timer();

    DotsAnimator(Context context, String downloadUrl, Integer adId, String appName, String packageName,
                 String trackId, Notification notification, PendingIntent pendingIntent) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.adId = adId;
        this.appName = appName;
        this.packageName = packageName;
        this.trackId = trackId;
        this.notification = notification;
        this.pendingIntent = pendingIntent;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what 0 shows the progress text carried in obj; any other what shows the finished
                // text, but only 1 goes on to the installer.
                String text = msg.what == 0 ? "下载进度 " + msg.obj : "下载完成";
                notification.setLatestEventInfo(DotsAnimator.this.context, appName, text, pendingIntent);
                // Each update uses the same id, so it replaces the earlier notification instead of
                // adding one.
                notificationManager().notify(adId, notification);
                if (msg.what == 1) {
                    // The key is "pop" plus the package, e.g. "popcom.example.notes"; it is
                    // written before the installer opens, and AdJobsTest waits on it as the sign
                    // that the download is done.
                    new CacheStore(DotsAnimator.this.context, "qumipopid").put("pop" + packageName, packageName);
                    AdDownloader.openInstaller(String.valueOf(adId), appName, packageName, trackId);
                }
            }
        };
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    final void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
        // With delay 0 and period 500 the first run is at once and then every half second.
        timer.schedule(new LoadingTask(this), 0, 500);
    }

    private void download() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(10 * 1000);
            // getContentLength gives -1 when the server sends no length; progress then stays where
            // it was until the end sets 100.
            long length = conn.getContentLength();
            try (InputStream in = conn.getInputStream();
                 FileOutputStream out = new FileOutputStream(new File(AdUtils.storageDir(context), appName + ".apk"))) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // The long product avoids int overflow, and the cap keeps 100 for after
                        // the close: for a 1,048,576-byte file, 524,288 bytes done gives 50, and
                        // the last chunk gives min(99, 100) = 99.
                        progress = (int) Math.min(99, done * 100 / length);
                    }
                }
            } finally {
                conn.disconnect();
            }
            progress = 100;
        } catch (IOException e) {
            // On failure progress stays below 100; the timer stops and the notification is
            // removed.
            timer.cancel();
            notificationManager().cancel(adId);
        }
    }
}
