/*
 * The library's example: it does an app's part and no more, in Robolectric (the Android host here),
 * against the stand-in ad server, which must already run (java stubs/AdServer.java 8088).
 * Run it: mvn -q -Pexample test   (another port: add -Dad.port=PORT)
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alvato.andtool.QConnect;
import com.alvato.andtool.StringCrypt;
import com.alvato.pritools.AdDownloader;
import com.alvato.pritools.AdInfo;
import com.alvato.pritools.AdManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's part: a connected network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        QConnect.start(app);
        // Each pass idles the main looper and sleeps 100 ms, so 300 passes is about the 30 s that
        // the message names; loading runs on other threads, so this loop only waits for it.
        for (int wait = 0; !AdManager.getInstance().isLoaded(); wait++) {
            if (wait == 300) {
                throw new IllegalStateException("30 秒内没有广告: 替身广告服务器在运行吗?");
            }
            idle();
        }
        // getAds yields plain Objects here, hence the cast to AdInfo.
        for (Object each : AdManager.getInstance().getAds()) {
            AdInfo ad = (AdInfo) each;
            System.out.println("广告 " + ad.getAdId() + " " + ad.getAppName() + " " + ad.getPackageName()
                    + " " + ad.getInstallState());
        }

        // Nothing is installed in this host, so clicking the first ad starts its download, as
        // AdJobsTest checks, with the progress shown in a notification whose id is the ad id.
        AdInfo ad = (AdInfo) AdManager.getInstance().getAds().get(0);
        AdDownloader.onAdClick(ad.getAdId(), ad.getAppName(), ad.getPackageName(), ad.getTargetUrl(), ad.getTrackId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String said = "";
        // The loop ends when an activity starts, which is the installer that DotsAnimator's
        // handler opens after the download; idling is what runs that handler on this thread.
        while (shadowOf(app).getNextStartedActivity() == null) {
            idle();
            // DotsAnimator posts the notification under the ad id as an int, so the id string is
            // parsed back.
            Notification notification = shadowOf(nm).getNotification(Integer.parseInt(ad.getAdId()));
            String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Printing only on change keeps each progress text to one line while the loop passes
            // every 100 ms.
            if (!text.equals(said)) {
                System.out.println("通知 " + text);
                said = text;
            }
        }
        // The APK is looked for under getFilesDir, which AdUtils.storageDir uses when external
        // storage isn't mounted, the case AdJobsTest also expects.
        System.out.println("已下载 " + new File(app.getFilesDir(), ad.getAppName() + ".apk").length() + " 字节");

        // A second click on the downloaded app opens the installer again instead of downloading,
        // as AdJobsTest checks.
        AdDownloader.onAdClick(ad.getAdId(), ad.getAppName(), ad.getPackageName(), ad.getTargetUrl(), ad.getTrackId());
        Intent installer = shadowOf(app).getNextStartedActivity();
        System.out.println("安装 " + installer + " " + installer.getData());

        System.out.println("加密 " + StringCrypt.encrypt("示例 example", "key"));
    }

    /**
     * Runs the queued main-looper messages and then sleeps 100 ms so the background threads can
     * move on between passes.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }
}
