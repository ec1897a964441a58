/*
 * Assorted static helpers: reading an error out of a response body, dp and sp to pixel conversion,
 * recursive delete, a Wi-Fi check through MyApp.instance, JPEG conversion and launching another
 * app by its package name.
 */
package com.welvitra.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.welvitra.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * True when an OK answer still carries an "error", such as an expired session. A body that is not
     * a JSON object carries none.
     */
    public static boolean refusedIn(byte[] body) {
        try {
            // optString gives "" when the key is absent, so {"error":"expired"} is true and
            // {"ok":1} is false, while a body such as [1] fails to parse and counts as false.
            return body != null && new JSONObject(new String(body)).optString("error").length() != 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5
        // rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Deletes a file or a folder with everything in it. True when nothing is left at that path.
     */
    public static boolean deleteSDFile(File file) {
        // Children go first because a folder can be deleted only once it is empty; a plain file
        // returns null here and is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteSDFile(child);
            }
        }
        file.delete();
        return !file.exists();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetIsWifi() {
        // Relies on MyApp.onCreate having set instance.
        ConnectivityManager cm = (ConnectivityManager) MyApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void convertToJpg(String src, String dst) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            // Decodes the full image into memory and re-encodes it at JPEG quality 100, the
            // highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //打开QQ
    public static void StartQQApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
        // Null when the package is not installed or has no launcher entry.
        if (intent == null) {
            Toast.makeText(activity, "未安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(intent);
    }
}
