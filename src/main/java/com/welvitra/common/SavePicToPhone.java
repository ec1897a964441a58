/*
 * Downloads a picture through one shared AsyncHttpClient straight into a file in external storage,
 * then reports the outcome with a toast.
 */
package com.welvitra.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class SavePicToPhone {
    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    /**
     * Downloads imgUrl to <external storage>/welvitra/imageId.jpg; the file is then media-scanned.
     */
    public static void savePic(String imgUrl, String imageId, final Context context) {
        // A second save with the same imageId writes to the same file.
        File picNew = new File(Environment.getExternalStorageDirectory() + "/welvitra/" + imageId + ".jpg");
        sClient.get(imgUrl, new FileAsyncHttpResponseHandler(picNew) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                //刷新系统媒体库
                MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deletes the partial file so that a failed download leaves no broken picture.
                file.delete();
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
