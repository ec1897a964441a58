/*
 * Checks for a newer build and downloads it. check() fetches a JSON descriptor, parse() reads it
 * into an UpdateInfo, and its versionCode is compared with the installed one. A newer build opens
 * a dialog whose download button runs downloadApk, which saves the APK behind a progress dialog
 * and can open the installer. The context must be an Activity, since the dialog step casts it to
 * one, and checkUrl must be set before check().
 */
package com.welvitra.common.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.welvitra.common.Common1;
import com.welvitra.common.update.pojo.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the update descriptor at checkUrl and offers a newer versionCode for download.
 * Common1.autoUpdate == false means the user asked, so "up to date" and failures are shown too.
 */
public class UpdateHelper {
    private Context mContext;
    private String mCheckUrl;
    private boolean mIsAutoInstall;
    /**
     * One client per helper, used for both the check and the APK download.
     */
    private AsyncHttpClient mClient = new AsyncHttpClient();

    private UpdateHelper(Builder builder) {
        mContext = builder.context;
        mCheckUrl = builder.checkUrl;
        mIsAutoInstall = builder.isAutoInstall;
    }

    public static class Builder {
        private Context context;
        private String checkUrl;
        private boolean isAutoInstall;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder checkUrl(String checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        public Builder isAutoInstall(boolean isAutoInstall) {
            this.isAutoInstall = isAutoInstall;
            return this;
        }

        /**
         * Fields that were not set keep their defaults: checkUrl null and isAutoInstall false.
         */
        public UpdateHelper build() {
            return new UpdateHelper(this);
        }
    }

    // 网络请求在后台线程，结果回到UI线程
    public void check() {
        mClient.get(mCheckUrl, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UpdateInfo info;
                int versionCode;
                try {
                    info = parse(responseString);
                    // versionCode is text in the descriptor; a missing key or a value that is not
                    // an integer lands in the catch and counts as a failed check.
                    versionCode = Integer.parseInt(info.getVersionCode());
                } catch (Exception e) {
                    checkFailed();
                    return;
                }
                // Only a strictly larger code offers the update: remote 12 against installed 11
                // opens the dialog, while 11 against 11 only toasts when the user asked for the
                // check.
                if (versionCode > getVersionCode()) {
                    showUpdateDialog(info);
                } else if (!Common1.autoUpdate) {
                    Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                checkFailed();
            }
        });
    }

    private void checkFailed() {
        if (!Common1.autoUpdate) {
            Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
        }
    }

    private UpdateInfo parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        UpdateInfo info = new UpdateInfo();
        // getString throws for any of these keys that is missing, which fails the whole check.
        info.setAppName(obj.getString("appName"));
        info.setVersionCode(obj.getString("versionCode"));
        info.setVersionName(obj.getString("versionName"));
        info.setApkUrl(obj.getString("apkUrl"));
        info.setChangeLog(obj.getString("changeLog"));
        // updateTips alone is optional; optString turns its absence into "", which the dialog
        // reads as a request for the default title.
        info.setUpdateTips(obj.optString("updateTips"));
        return info;
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package is missing, and then any positive remote code
            // counts as newer.
            return 0;
        }
    }

    private void showUpdateDialog(final UpdateInfo info) {
        // The answer can arrive after the user has left the screen, and a dialog on a finishing
        // Activity cannot attach its window, so the offer is dropped.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        String title = info.getUpdateTips().length() > 0 ? info.getUpdateTips() : "发现新版本";
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(info.getVersionName() + "\n" + info.getChangeLog())
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(info);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    // 下载到 <external storage>/welvitra/<appName>_<versionName>.apk
    private void downloadApk(UpdateInfo info) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMax(100);
        // Not cancelable, so the dialog stays until onSuccess or onFailure dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        File apk = new File(Environment.getExternalStorageDirectory() + "/welvitra/"
                + info.getAppName() + "_" + info.getVersionName() + ".apk");
        mClient.get(info.getApkUrl(), new FileAsyncHttpResponseHandler(apk) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // totalSize is not positive when the server gives no length, and the bar then
                // stays where it was.
                if (totalSize > 0) {
                    // Multiplying before dividing, in long, keeps precision and avoids int
                    // overflow: 5,000,000 of 20,000,000 bytes gives 25.
                    progressDialog.setProgress((int) (bytesWritten * 100 / totalSize));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                progressDialog.dismiss();
                // The toast shows the full path so that the user can find the APK when
                // auto-install is off.
                Toast.makeText(mContext, "已下载到：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                if (mIsAutoInstall) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
