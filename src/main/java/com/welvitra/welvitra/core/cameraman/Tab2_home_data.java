/*
 * Runs two asynchronous GETs, to url1 and url2, and calls Tab2_home_fgm.dataResponse once both
 * have answered. count and failed are shared by all four callbacks and reset by infoRequest, so
 * both requests should be started through it. Each successful response replaces feeArray or
 * downloadArray for the fragment to read, while a failure leaves the earlier array in place.
 */
package com.welvitra.welvitra.core.cameraman;

import com.welvitra.MyApp;
import com.welvitra.common.AllFailuresJsonHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab2_home_data {
    private final String url1 = "http://app.photo-agency.example:6061/user/grapherBill";
    private final String url2 = "http://app.photo-agency.example:6061/user/grapherOrders";
    /**
     * Both start as empty arrays, so readers see no entries before the first reply.
     */
    public JSONArray feeArray, downloadArray;
    private int count;
    private boolean failed;


    public Tab2_home_data() {
        feeArray = new JSONArray();
        downloadArray = new JSONArray();
    }

    // 两个请求都返回后才通知页面; a failure of either one is reported as a failure.
    public void infoRequest(Tab2_home_fgm tab2_home_fgm) {
        count = 0;
        failed = false;
        moneyInfoRequest(tab2_home_fgm);
        recentlyDownloadRequest(tab2_home_fgm);

    }

    public void moneyInfoRequest(final Tab2_home_fgm fgm) {
        System.out.println("稿费查询开始网络请求了");
        MyApp.myHttpClientCamera.get(url1, new AllFailuresJsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                feeArray = response;
                // Whichever callback raises count to 2 reports the result. Example: if the url1
                // request succeeds first (count 1) and the url2 request then fails (failed true,
                // count 2), dataResponse(false) is called once.
                count++;
                if (count == 2) {
                    // failed is true here only if the other request has already failed.
                    fgm.dataResponse(!failed);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                count++;
                failed = true;
                if (count == 2) {
                    fgm.dataResponse(false);
                }
            }
        });

    }

    public void recentlyDownloadRequest(final Tab2_home_fgm fgm) {
        System.out.println("最近下载开始网络请求了");
        MyApp.myHttpClientCamera.get(url2, new AllFailuresJsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                System.out.println("最近下载网络请求成功" + response);
                count++;
                downloadArray = response;
                if (count == 2) {
                    fgm.dataResponse(!failed);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                System.out.println("object连接错误");
                count++;
                failed = true;
                if (count == 2) {
                    fgm.dataResponse(false);
                }
            }
        });
    }
}
