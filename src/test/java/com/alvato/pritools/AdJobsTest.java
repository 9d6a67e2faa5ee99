package com.alvato.pritools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alvato.andtool.CacheStore;
import com.alvato.andtool.PrefStore;
import com.alvato.andtool.QConnect;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** the library's jobs, against the stand-in ad server in stubs/ */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private static AdServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which port() then reports for the proxy
        // setting.
        server = AdServer.start(0);
        // HttpURLConnection reads these system properties for plain HTTP, so the library's
        // absolute URLs reach the server with no name lookup, and the server still sees the usual
        // paths.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Setting ctx directly, instead of calling QConnect.start, gives the static helpers their
        // context without starting an ad fetch.
        QConnect.ctx = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // AdManager is a process-wide singleton and stats is shared by all tests, so both are
        // emptied to keep one test's ads and stats out of the next.
        AdManager.getInstance().reset();
        server.stats.clear();
    }

    @Test
    public void startLoadsTheAds() throws Exception {
        QConnect.start(app);
        await(() -> AdManager.getInstance().isLoaded());
        // stubs/ads.json gives three ads; the third is checked field by field to pin how each is
        // parsed.
        assertEquals(3, AdManager.getInstance().getAds().size());
        AdInfo ad = (AdInfo) AdManager.getInstance().getAds().get(2);
        assertEquals("103", ad.getAdId());
        assertEquals("计算器", ad.getAppName());
        assertEquals("com.example.calculator", ad.getPackageName());
        assertEquals("http://ads.example/apk/calculator.apk", ad.getTargetUrl());
        assertEquals(2, ad.getClickEvent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadParsesTheAdsAndCachesTheirPictures() throws Exception {
        // Installing weather before the load makes its InstallState Install, while notes stays
        // noInstall.
        install("com.example.weather");
        Recorder recorder = new Recorder();
        // A Recorder takes the place of the callback that start uses, so the outcome can be
        // checked directly.
        new InterstitialLoader().load(recorder);
        await(() -> recorder.heard);
        assertNull(recorder.error);
        AdInfo weather = (AdInfo) AdManager.getInstance().getAds().get(0);
        AdInfo notes = (AdInfo) AdManager.getInstance().getAds().get(1);
        assertEquals(InstallState.Install, weather.getInstallState());
        assertEquals(InstallState.noInstall, notes.getInstallState());
        // the first ad to show is the first one not installed, cached before the callback hears
        assertTrue(new File(app.getFilesDir(), "qumi/notes.png").length() > 0);
        // The other pictures may still be downloading after the callback, so they are awaited.
        await(() -> new File(app.getFilesDir(), "qumi/weather.png").exists()
                && new File(app.getFilesDir(), "qumi/calculator.png").exists());

        // data that is no picture leaves nothing in the cache
        assertNull(InterstitialLoader.downloadBitmap("http://ads.example/apk/notes.apk"));
        assertFalse(new File(app.getFilesDir(), "qumi/notes.apk").exists());
    }

    @Test
    public void aFailedAnswerIsHeardAsAnError() throws Exception {
        // Binding port 0 and closing the socket at once gives a port where nothing listens, so
        // each proxied request is refused with an IOException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            InterstitialLoader loader = new InterstitialLoader();
            Recorder recorder = new Recorder();
            // FetchAdsTask is run directly rather than through load, so the callback is set on the
            // loader by hand.
            loader.callback = recorder;
            // run executes on the test thread, so the error is there as soon as it returns, with
            // no await.
            new FetchAdsTask(loader, new PollCallback(new PollTask(loader))).run();
            assertNotNull(recorder.error);

            // an answer whose state is not success is heard as an error too
            recorder.error = null;
            new PollCallback(new PollTask(loader)).onSuccess("{\"state\":\"fail\"}");
            assertNotNull(recorder.error);
        } finally {
            // This is in finally so the proxy points at the server again even when an assertion
            // fails.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void aMalformedAnswerLeavesTheAdsAlone() throws Exception {
        AdInfo kept = new AdInfo();
        AdManager.getInstance().addAd(kept);
        // Text that isn't JSON gives "error", and JSON whose state isn't success gives "fail"; in
        // both cases the ad added before stays the only one.
        assertEquals("error", AdParser.parseAds("<html>"));
        assertEquals("fail", AdParser.parseAds("{\"state\":\"fail\"}"));
        assertEquals(1, AdManager.getInstance().getAds().size());
    }

    @Test
    public void clickOnAnInstalledAppLaunchesItAndClosesTheDialog() throws Exception {
        install("com.example.weather");
        // A launcher activity is registered for weather so that its launch intent resolves to a
        // component.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.weather";
        launcher.activityInfo.name = "com.example.weather.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.weather"), launcher);
        // The dialog is shown on an activity that has been set up, so QConnect.canceldialog has a
        // showing dialog to dismiss.
        Dialog dialog = new Dialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        QConnect.dialog = dialog;

        AdDownloader.onAdClick("101", "天气预报", "com.example.weather", "http://ads.example/apk/weather.apk", "t101");
        assertEquals("com.example.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(dialog.isShowing());
        // The stats go out on background threads, so they are awaited rather than asserted at
        // once.
        await(() -> server.stats.contains("clicked ad_id=101 track_id=t101")
                && server.stats.contains("actived ad_id=101 track_id=t101"));

        // an installed app with nothing to launch is not launched nor reported activated
        install("com.example.calculator");
        AdDownloader.onAdClick("103", "计算器", "com.example.calculator", "http://ads.example/apk/calculator.apk", "t103");
        assertNull(shadowOf(app).getNextStartedActivity());
        await(() -> server.stats.contains("clicked ad_id=103 track_id=t103"));
        // The 500 ms pause gives a late "actived" request time to arrive before the test asserts
        // that none came.
        Thread.sleep(500);
        assertFalse(server.stats.contains("actived ad_id=103 track_id=t103"));
    }

    @Test
    public void clickDownloadsTheAppThenOpensTheInstallerAndReportsTheInstall() throws Exception {
        AdDownloader.onAdClick("102", "记事本", "com.example.notes", "http://ads.example/apk/notes.apk", "t102");
        // The toast is checked at once, before anything is awaited.
        assertEquals("应用开始下载", ShadowToast.getTextOfLatestToast());
        // DotsAnimator writes this key just before opening the installer, so it marks the end of
        // the download.
        await(() -> new CacheStore(app, "qumipopid").get("popcom.example.notes") != null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the ad id, 102.
        Notification done = shadowOf(nm).getNotification(102);
        assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        File apk = new File(app.getFilesDir(), "记事本.apk");
        // 1024 * 1024 bytes is the size of the APK that AdServer sends.
        assertEquals(1024 * 1024, apk.length());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper again starts no second installer, so the last message opens it once.
        assertNull("the installer opens once", shadowOf(app).getNextStartedActivity());

        // a click on the downloaded app opens the installer again instead of downloading
        AdDownloader.onAdClick("102", "记事本", "com.example.notes", "http://ads.example/apk/notes.apk", "t102");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        Timer timer = new Timer();
        // The task is run by hand; its timer is never scheduled, and canceling it just ends that
        // timer.
        InstallWatchTask watch = new InstallWatchTask(app, "记事本", "102", "t102", timer, "com.example.notes");
        // The first run comes before the install and does nothing; only the second reports.
        watch.run();
        install("com.example.notes");
        watch.run();
        await(() -> server.stats.contains("installed ad_id=102 track_id=t102"));
        // Exactly one installed stat shows that the first run sent nothing.
        assertEquals(1, server.stats.stream().filter(s -> s.startsWith("installed ad_id=102")).count());
    }

    @Test
    public void aSecondClickWithinAMinuteDoesNotDownloadAgain() {
        // The key is the package name plus "pdStart" in the qumipAppStats file; setting it to the
        // current time makes the click count as a second one within the window the test's name
        // gives, so no download starts and no notification is posted.
        new PrefStore(app, "qumipAppStats").putLong("com.example.calculatorpdStart", System.currentTimeMillis());
        AdDownloader.onAdClick("103", "计算器", "com.example.calculator", "http://ads.example/apk/calculator.apk", "t103");
        assertEquals("不需要重复下载", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(103));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow PackageManager now returns this package, so AdUtils.isPackageInstalled finds
        // it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** idles the main looper until the condition holds, for 20 s at most */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s, and each pass idles the main looper and sleeps 50 ms, so at most
        // about 400 passes run.
        long end = System.currentTimeMillis() + 20 * 1000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the main-looper messages, such as DotsAnimator's handler, on the test
            // thread; without it those steps would never run here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Callbacks come from other threads while await polls on the test thread, so both fields are
     * volatile.
     */
    private static final class Recorder implements LoadCallback {
        volatile boolean heard;
        volatile Exception error;

        @Override
        public void onSuccess(String result) {
            heard = true;
        }

        @Override
        public void onError(Exception e) {
            // error is written before heard, so a reader that sees heard true also sees the error,
            // by volatile ordering.
            error = e;
            heard = true;
        }
    }
}
