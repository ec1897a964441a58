/*
 * Blocking HTTP download into external storage; it does network I/O on the calling thread, which
 * Android forbids on the main thread.
 */
package com.welvitra.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    /**
     * Synchronous: downloads url into <external storage>/dir/fileName. Returns a text for the log.
     */
    public String downloadFiles(String url, String dir, String fileName) {
        // dir and fileName are joined with no separator, so dir needs its own trailing one: "a/"
        // and "b.jpg" give a/b.jpg.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + dir + fileName);
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            FileUtils.copy(in, out);
            out.close();
            in.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file so that a failed download leaves nothing behind.
            file.delete();
            return "下载失败: " + e;
        }
        return "下载成功: " + file;
    }
}
