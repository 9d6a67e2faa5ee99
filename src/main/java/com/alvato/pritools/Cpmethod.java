/*
 * Handles the network and disk side of the ad pictures and gives the package one shared thread
 * pool and an install check. fetchBitmap downloads and decodes a picture; saveBitmap writes it as
 * PNG to the path that AdUtils.imageFile gives, so AdUtils.cacheImage finds it later by the same
 * URL. Both isInstalled and saveBitmap read QConnect.ctx, so QConnect.start, or setting ctx, must
 * come first.
 */
package com.alvato.pritools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvato.andtool.AdUtils;
import com.alvato.andtool.QConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Cpmethod {
    /**
     * One cached pool for the package: idle threads are reused, and new ones are made when all are
     * busy.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    static ExecutorService getExecutor() {
        return executor;
    }

    static boolean isInstalled(String packageName) {
        return AdUtils.isPackageInstalled(QConnect.ctx, packageName);
    }

    static void prepareAd(AdInfo ad) {
        new ImageDownloadTask().execute(new AdInfo[] {ad});
    }

    /** the picture at url, or null when it can't be had */
    public static Bitmap fetchBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6 * 1000);
            InputStream in = conn.getInputStream();
            // decodeStream gives null for bytes that are not an image, so a URL serving other data
            // also yields null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /** caches the picture of url as AdUtils.imageFile names it */
    public static void saveBitmap(Bitmap bitmap, String url) {
        if (bitmap == null) {
            return;
        }
        File file = AdUtils.imageFile(QConnect.ctx, url);
        // This creates the qumi folder on the first save.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // A failed write removes the partial file, so cacheImage's existence check doesn't
            // take it as a cached picture.
            file.delete();
        }
    }
}
