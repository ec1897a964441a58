/*
 * Fetches today's uploaded images from the camera HTTP service and keeps each entry's thumbPath in
 * m_pics for the home fragment. todayUpdateRequest sends an asynchronous GET through the shared
 * client. On success it refills m_pics and then calls the fragment's dataResponse with true; on
 * failure it calls dataResponse with false.
 */
package com.welvitra.welvitra.core.cameraman;

import com.welvitra.MyApp;
import com.welvitra.common.AllFailuresJsonHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab0_home_data {
    private final String url = "http://app.photoservice.example:6061/image/todayImage/0/20";
    /**
     * The fragment's adapter holds this same list object, so refilling it in place changes what
     * the grid shows.
     */
    public ArrayList<String> m_pics ;
    public Tab0_home_data(){
        m_pics = new ArrayList<String>();
    }

    // 发起主页今日数据更新
    public void todayUpdateRequest(final Tab0_home_fgm fragment) {

        System.out.println("今日上传开始请求网络了");
        MyApp.myHttpClientCamera.get(url, new AllFailuresJsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                System.out.println("今日上传数据获取成功" + response);
                processData(response);
                fragment.dataResponse(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject obj) {
                System.out.println("obj错误");
                fragment.dataResponse(false);
            }
        });
    }

    private void processData(JSONArray response) {
        // 图像放入图片仓库
        m_pics.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                m_pics.add(obj.getString("thumbPath"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
