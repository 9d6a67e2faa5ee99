/*
 * Caches, in the background, the picture of the first AdInfo in the parameter array. It skips the
 * download when a file named after the URL's last path segment already exists under qumi in
 * external storage, or in the files directory when none is mounted. Returns the fixed string "get
 * bitmap".
 */
package com.alvato.pritools;

import android.os.AsyncTask;
import android.os.Environment;

import com.alvato.andtool.QConnect;

import java.io.File;

public final class ImageDownloadTask extends AsyncTask {
    @Override
    protected final Object doInBackground(Object... params) {
        AdInfo[] advs = (AdInfo[]) params;
        String storagePathImage = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storagePathImage = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            storagePathImage = QConnect.ctx.getFilesDir().getPath();
        }
        String[] urlParts = advs[0].getPictureUrl().split("/");
        File tmpCpImage = new File(storagePathImage + "/qumi/" + urlParts[urlParts.length - 1]);
        if (!tmpCpImage.exists()) {
            Cpmethod.saveBitmap(Cpmethod.fetchBitmap(advs[0].getPictureUrl()), advs[0].getPictureUrl());
        }
        return "get bitmap";
    }
}
