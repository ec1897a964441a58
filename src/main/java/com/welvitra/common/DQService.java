/*
 * Runs an FTP upload on a worker thread. upload() reads the zip path and the stored account,
 * connects, sends the file and turns the result into SUCCESS, CANCEL or ERROR. Progress goes out
 * as local broadcasts and also, while setNotify(true) is in force, as a status-bar notification
 * that shares one ID with the final result. The worker and the binder's callers share the manager,
 * the uploading flag and the last percent through volatile fields.
 */
package com.welvitra.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.cameraman.ftp.IUploadListener;
import com.welvitra.welvitra.core.cameraman.ftp.dficFtpManager;

import java.io.File;

/**
 * Uploads the zip of UploadXMLActivity over FTP and reports through LocalBroadcastManager:
 * a double extra "progress" (0..1) while sending, then a String extra "code" SUCCESS/ERROR/CANCEL.
 */
public class DQService extends Service {
    private static final String ACTION_UPLOAD_PROGRESS = "com.welvitra.UPLOAD_PROGRESS";
    private static final String FTP_HOST = "ftp.photo-agency.example";
    private static final String CHANNEL_ID = "upload";
    private static final int NOTIFY_ID = 1;

    private final MyBinder mBinder = new MyBinder();
    /**
     * Set by the worker only after it creates the manager, so cancleUpload does nothing if it is
     * called before that.
     */
    private volatile dficFtpManager mFtpManager;
    private volatile boolean mNotify;
    /**
     * True from upload() until the worker finishes; setNotify shows progress only while it holds.
     */
    private volatile boolean mUploading;
    /**
     * Last whole percent sent, 0..100, which lets sendProgress skip notifications when the percent
     * has not changed.
     */
    private volatile int mPercent;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {

        public void upload() {
            // Read on the caller's thread before the worker starts; a missing key gives "" for the
            // path and for the credentials.
            final String zipPath = SPUtils.getString(DQService.this, "upload_zip");
            SharedPreferences sp = getSharedPreferences("CREATER_DFIC", Context.MODE_PRIVATE);
            final String user = sp.getString("UserName", "");
            final String pwd = sp.getString("PassWord", "");
            mUploading = true;
            mPercent = 0;
            new Thread() {
                @Override
                public void run() {
                    dficFtpManager manager = new dficFtpManager(FTP_HOST, user, pwd);
                    mFtpManager = manager;
                    // Any result other than ErrorNone skips the upload, so a refused login ends as
                    // ERROR.
                    int result = manager.connect();
                    if (result == dficFtpManager.ErrorNone) {
                        result = manager.uploadFile(new File(zipPath).getName(), zipPath, new IUploadListener() {
                            @Override
                            public void ftpUploaded(int total, int sent) {
                                // The cast keeps the division fractional: 32768 of 100000 bytes
                                // gives 0.32768, not the integer 0.
                                sendProgress((double) sent / total);
                            }
                        });
                        manager.disconnect();
                    }
                    // Cleared before the final broadcast, so a setNotify(true) that comes after
                    // the end shows no stale progress.
                    mUploading = false;
                    String code = "ERROR";
                    if (result == dficFtpManager.ErrorNone) {
                        code = "SUCCESS";
                    } else if (result == dficFtpManager.ErrorManualStop) {
                        code = "CANCEL";
                    }
                    Intent intent = new Intent(ACTION_UPLOAD_PROGRESS);
                    intent.putExtra("code", code);
                    LocalBroadcastManager.getInstance(DQService.this).sendBroadcast(intent);
                    // Uses the same notification ID, so the result replaces the progress
                    // notification, and because it is not ongoing the user can dismiss it.
                    if (mNotify) {
                        showNotification("SUCCESS".equals(code) ? "上传成功" : "上传失败", false);
                    }
                }
            }.start();
        }

        public void cancleUpload() {
            if (mFtpManager != null) {
                mFtpManager.cancelUploading();
            }
        }

        // true: 在通知栏显示上传进度; false: 去掉通知
        public void setNotify(boolean notify) {
            mNotify = notify;
            if (!notify) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
            } else if (mUploading) {
                showNotification("正在上传 " + mPercent + "%", true);
            }
        }
    }

    private void sendProgress(double progress) {
        Intent intent = new Intent(ACTION_UPLOAD_PROGRESS);
        intent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Truncates, so 0.655 becomes 65; the notification is rebuilt at most once per whole
        // percent, while every call still broadcasts.
        int percent = (int) (progress * 100);
        if (percent != mPercent) {
            mPercent = percent;
            if (mNotify) {
                showNotification("正在上传 " + percent + "%", true);
            }
        }
    }

    private void showNotification(String text, boolean ongoing) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this ID leaves it as it is, so the call
            // is repeated for each notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "上传", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("图片上传")
                .setContentText(text)
                .setOngoing(ongoing);
        // Only the ongoing progress notification carries a bar, drawn from mPercent out of 100.
        if (ongoing) {
            builder.setProgress(100, mPercent, false);
        }
        manager.notify(NOTIFY_ID, builder.build());
    }
}
