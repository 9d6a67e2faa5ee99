/*
 * Static helpers that the ad code shares: a package-installed check that decides which ad comes
 * next and when an install is reported, a background install stat sent through HttpUtil, and the
 * picture cache whose path imageFile fixes for both cacheImage and Cpmethod.saveBitmap. The
 * Context is passed in, except in reportInstalled, whose query comes from Bota.getBaseParams and
 * so needs QConnect.ctx set first.
 */
package com.alvato.andtool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.alvato.pritools.Cpmethod;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public final class AdUtils {
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // that is the only way this returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void reportInstalled(final String adId, final String trackId) {
        // The request runs on its own thread so the caller never waits on the network;
        // HttpUtil.request's answer, or its null on failure, is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.request("http://ads.example/api/intercut/stat/installed?", Bota.getBaseParams()
                        + "&ad_id=" + adId + "&track_id=" + trackId + "&from=intercut&");
            }
        }).start();
    }

    /** the index, from start going round the list, of the first ad whose app is not installed; start when all are */
    public static int findNextAdIndex(Context context, JSONArray ads, int start) throws JSONException {
        // Each of the count indexes is tried once, going round from start: with count 3 and start
        // 1 the order is 1, 2, 0. An empty list skips the loop and gives 0 without touching the
        // array.
        int count = ads.length();
        for (int k = 0; k < count; k++) {
            int index = (start + k) % count;
            if (!isPackageInstalled(context, ads.getJSONObject(index).getString("package_name"))) {
                return index;
            }
        }
        // When every app is installed the result is start folded into range, e.g. start 4 with
        // count 3 gives 4 % 3 = 1.
        return count == 0 ? 0 : start % count;
    }

    /** external storage when mounted, else the app's own files */
    public static File storageDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory();
        }
        return context.getFilesDir();
    }

    /** where the picture at url is cached: <storage>/qumi/<last segment of the url> */
    public static File imageFile(Context context, String url) {
        String[] urlParts = url.split("/");
        return new File(storageDir(context), "qumi/" + urlParts[urlParts.length - 1]);
    }

    public static void cacheImage(Context context, String url) {
        if (!imageFile(context, url).exists()) {
            // The existence check skips the network for a picture already cached; a failed fetch
            // gives null, and saveBitmap then writes nothing.
            Cpmethod.saveBitmap(Cpmethod.fetchBitmap(url), url);
        }
    }
}
