/*
 * Keeps the app-wide network clients in static fields, created once in onCreate and shared by
 * every screen. MyApp.instance is also the Context that static helpers such as Utility.isNetIsWifi
 * use, so those work only after onCreate has run.
 */
package com.welvitra;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;

public class MyApp extends Application {
    public static MyApp instance;
    /*
     * 创意/新闻接口 6062, 摄影师接口 6061
     */
    public static AsyncHttpClient myHttpClient;
    public static AsyncHttpClient myHttpClientCamera;
    public static RequestQueue myQueque;

    /*
     * 每次启动只自动检查一次更新
     */
    public boolean upDateTip = true;
    /*
     * 摄影师英文名, 上传XML的byline
     */
    public String userName;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        myHttpClient = new AsyncHttpClient();
        myHttpClientCamera = new AsyncHttpClient();
        myQueque = Volley.newRequestQueue(this);
    }
}
