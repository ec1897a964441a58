/*
 * Fetches the announcement list over HTTP and keeps each entry's title and article in two public
 * lists at matching indexes, which Tab1_home_fgm's adapter reads. photoReqRequest starts an
 * asynchronous GET and reports back through the fragment's dataResponse: false for a failure or an
 * empty array, and true after the lists have been refilled.
 */
package com.welvitra.welvitra.core.cameraman;

import com.welvitra.MyApp;
import com.welvitra.common.AllFailuresJsonHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab1_home_data {
    private final String url="http://app.photo-agency.example:6061/user/announcement";
    public ArrayList<String> m_titles,m_artivles;


    public Tab1_home_data(){
        m_titles=new ArrayList<String>();
        m_artivles=new ArrayList<String>();
    }

    public void photoReqRequest(final Tab1_home_fgm fgm){
        System.out.println("征稿启示开始网络请求了");
        MyApp.myHttpClientCamera.get(url,new AllFailuresJsonHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // An empty array is reported as a failure, so the fragment shows its error text
                // rather than an empty list.
                if (response.length()==0) {
                    System.out.println("没有数据");
                    fgm.dataResponse(false);
                    return;
                }
                processData(response);
                fgm.dataResponse(true);

                System.out.println(response+"00000000");
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                System.out.println("obj错误");
                fgm.dataResponse(false);
            }
        });
        System.out.println("你个sb");
    }

    private void processData(JSONArray data){
        // 刷新时替换旧数据，避免重复
        m_titles.clear();
        m_artivles.clear();
        for (int i=0;i<data.length();i++){
            try{
                JSONObject obj=data.getJSONObject(i);
                m_titles.add(obj.getString("title"));
                m_artivles.add(obj.getString("article"));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

}
