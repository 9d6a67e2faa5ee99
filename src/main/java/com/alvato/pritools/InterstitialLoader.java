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
    private String tag = "IntCpOpen";
    LoadCallback callback;

    public final void load(LoadCallback cb) {
        this.callback = cb;
        if (!Cpmethod.getExecutor().isShutdown()) {
            Cpmethod.getExecutor().execute(new PollTask(this));
        }
    }

    static Bitmap downloadBitmap(String url) {
        Bitmap tmpBit = null;
        HttpURLConnection cpImageConn = null;
        InputStream cpImageInput = null;
        FileOutputStream tcisfw = null;
        try {
            long cpImageSize = 0;
            cpImageConn = (HttpURLConnection) new URL(url)
                    .openConnection();
            cpImageConn.setConnectTimeout(6 * 1000);
            cpImageConn.setDoInput(true);
            cpImageConn.connect();
            cpImageInput = cpImageConn.getInputStream();
            String[] tp = new URL(url).toString().split("/");
            String cpImageUrl = "/qumi/"
                    + tp[tp.length - 1];
            boolean tmpMark = false;
            File tmpCpImageFile = null;
            long length = -1;
            length = cpImageConn.getContentLength();
            String storagePathImage = "";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storagePathImage = Environment.getExternalStorageDirectory().getAbsolutePath() + cpImageUrl;
            } else {
                storagePathImage = QConnect.ctx.getFilesDir().getPath() + cpImageUrl;
            }
            tmpCpImageFile = new File(storagePathImage);
            File targetFile = tmpCpImageFile;

            if (targetFile.exists()) {
                FileInputStream tmpStream = new FileInputStream(targetFile);
                cpImageSize = tmpStream.available();// 如果文件存在，则获取文件大小
                tmpStream.close();
                tmpMark = false;
            } else {
                File tmpfile = null;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    tmpfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qumi/");
                } else {
                    tmpfile = new File(QConnect.ctx.getFilesDir().getPath(), "/qumi");
                }
                // 创建目录
                tmpfile.mkdirs();
                tmpMark = true;// 如果文件不存在
            }
            if (tmpMark) {
                // 文件不存在，下载。。。
                tmpBit = BitmapFactory.decodeStream(cpImageInput);
                if (tmpBit == null)
                    throw new IOException("not a picture: " + url);
                targetFile.createNewFile();
                tcisfw = new FileOutputStream(targetFile);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                tmpBit.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                ByteArrayInputStream tmpInputBA = new ByteArrayInputStream(
                        byteArray);
                byte[] bytetmp = new byte[tmpInputBA.available()];
                while (true) {
                    int mark = tmpInputBA.read(bytetmp);
                    if (mark == -1)
                        break;
                    tcisfw.write(bytetmp, 0, mark);
                }
                tmpInputBA.close();
                tcisfw.close();
            }
            if (targetFile.exists()) {
                FileInputStream cil = new FileInputStream(targetFile);
                tmpBit = BitmapFactory.decodeStream(cil);
                cil.close();
            } else {
                tmpBit = BitmapFactory.decodeStream(cpImageInput);
            }
        } catch (Exception e) {
            Log.i("qumi", "cponen1001");
        } finally {
            try {
                if (tcisfw != null)
                    tcisfw.close();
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
