/*
 * Local file helpers: recursive delete, saving text as GBK under the app's private upload folder,
 * copying a file through a buffer loop, and guessing a MIME type from a file name.
 */
package com.welvitra.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileUtils {

    public static void deleteDir(String path) {
        Utility.deleteSDFile(new File(path));
    }

    /**
     * Writes content as GBK into getFilesDir()/upload/fileName.
     */
    public static void save(Context context, String fileName, String content) {
        File dir = new File(context.getFilesDir(), "upload");
        // mkdirs returns false when the folder already exists; either way the write below goes
        // ahead.
        dir.mkdirs();
        try {
            // An existing file with that name is overwritten.
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            out.write(content.getBytes("GBK"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copySingleFile(String src, String dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            copy(in, out);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at the end of the stream, and writing just len bytes keeps a short
        // last read from adding stale bytes left in the buffer.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    //根据扩展名得到MIME类型
    public String getMIMEType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName().toLowerCase());
        return type == null ? "*/*" : type;
    }
}
