/*
 * Starts ad polling and provides the shared image downloader with a file cache. load stores the
 * caller's callback and submits a PollTask to Cpmethod's executor, and PollCallback later reports
 * to that callback. downloadBitmap keeps one PNG per URL file name under qumi in external storage,
 * or in the files directory when none is mounted, and decodes the result from that file.
 */
package com.alvato.pritools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.alvato.andtool.QConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class InterstitialLoader {
    /**
     * Read by PollCallback through its PollTask. Each load call replaces it.
     */
    LoadCallback callback;

    public final void load(LoadCallback cb) {
        this.callback = cb;
        // If the executor is shut down, the callback is stored but no polling starts, so it is not
        // called for this load.
        if (!Cpmethod.getExecutor().isShutdown()) {
            Cpmethod.getExecutor().execute(new PollTask(this));
        }
    }

    /**
     * Returns the decoded Bitmap, or null when any step throws, such as a network error or a body
     * that is not an image. Failures are logged, not rethrown. The connection opens before the
     * cache check, so a request is made even when the file is cached.
     */
    static Bitmap downloadBitmap(String url) {
        Bitmap tmpBit = null;
        HttpURLConnection cpImageConn = null;
        InputStream cpImageInput = null;
        FileOutputStream imageOut = null;
        try {
            long cpImageSize = 0;
            cpImageConn = (HttpURLConnection) new URL(url)
                    .openConnection();
            cpImageConn.setConnectTimeout(6 * 1000);
            cpImageConn.setDoInput(true);
            cpImageConn.connect();
            cpImageInput = cpImageConn.getInputStream();
            // The cache key is only the URL's last segment, so two URLs ending in the same file
            // name share one cached file.
            String[] urlParts = new URL(url).toString().split("/");
            String cpImagePath = "/qumi/"
                    + urlParts[urlParts.length - 1];
            boolean needDownload = false;
            String storagePathImage = "";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storagePathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + cpImagePath;
            } else {
                storagePathImage = QConnect.ctx.getFilesDir().getPath() + cpImagePath;
            }
            File targetFile = new File(storagePathImage);

            if (targetFile.exists()) {
                FileInputStream tmpStream = new FileInputStream(targetFile);
                cpImageSize = tmpStream.available();// 如果文件存在，则获取文件大小
                tmpStream.close();
                needDownload = false;
            } else {
                File imageDir = null;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qumi/");
                } else {
                    imageDir = new File(QConnect.ctx.getFilesDir().getPath(), "/qumi");
                }
                // 创建目录
                imageDir.mkdirs();
                needDownload = true;// 如果文件不存在
            }
            if (needDownload) {
                // 文件不存在，下载。。。
                tmpBit = BitmapFactory.decodeStream(cpImageInput);
                if (tmpBit == null)
                    throw new IOException("not a picture: " + url);
                targetFile.createNewFile();
                imageOut = new FileOutputStream(targetFile);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the image as PNG, which ignores the quality value of 100, so the
                // cached file is PNG whatever format was downloaded. The buffer is sized to the
                // whole array, so one read copies it all.
                tmpBit.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                ByteArrayInputStream tmpInputBA = new ByteArrayInputStream(
                        byteArray);
                byte[] bytetmp = new byte[tmpInputBA.available()];
                while (true) {
                    int mark = tmpInputBA.read(bytetmp);
                    if (mark == -1)
                        break;
                    imageOut.write(bytetmp, 0, mark);
                }
                tmpInputBA.close();
                imageOut.close();
            }
            // The result is decoded again from the cached file, so a fresh download and a cache
            // hit return a Bitmap built the same way.
            if (targetFile.exists()) {
                FileInputStream cachedInput = new FileInputStream(targetFile);
                tmpBit = BitmapFactory.decodeStream(cachedInput);
                cachedInput.close();
            } else {
                tmpBit = BitmapFactory.decodeStream(cpImageInput);
            }
        } catch (Exception e) {
            Log.i("qumi", "cponen1001");
        } finally {
            // Closing here covers the exception path. On success imageOut is already closed, and
            // closing a FileOutputStream again does nothing.
            try {
                if (imageOut != null)
                    imageOut.close();
                if (cpImageInput != null)
                    cpImageInput.close();
            } catch (IOException e) {
            }
            if (cpImageConn != null)
                cpImageConn.disconnect();
        }
        return tmpBit;
    }
}
