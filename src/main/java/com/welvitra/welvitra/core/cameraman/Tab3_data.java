/*
 * Fetches the picture-library list as a JSON array for Tab3_fgm, keeps it in m_datas, and reports
 * success or failure back through the fragment's dataResponse. dataProcess can turn m_datas into
 * month groups: m_times lists each month key once in first-seen order, and m_map collects the JSON
 * objects for each key.
 */
package com.welvitra.welvitra.core.cameraman;

import com.welvitra.MyApp;
import com.welvitra.common.Common1;
import com.welvitra.common.AllFailuresJsonHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab3_data {
    public int m_count;
    public List<String> m_times;
    public Map<String,ArrayList> m_map;
    public JSONArray m_datas;
    
    public void picLibraryRequest(Tab3_fgm fgm){
        MyApp.myHttpClientCamera.get("http://app.photo-service.example:6061/image/allImage/0/300", new AllFailuresJsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // m_datas is replaced before the callback, so the fragment reads the new array
                // inside dataResponse.
                m_datas = response;
                fgm.dataResponse(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                // m_datas keeps its previous value on failure.
                fgm.dataResponse(false);
            }
        });
    }

    private void dataProcess(){
        m_map = new HashMap<String,ArrayList>();
        m_times = new ArrayList<String>();
        m_count = m_datas.length();
        for(int i = 0; i < m_count; i++){
            try {
                JSONObject obj = m_datas.getJSONObject( i);
                String t = obj.getString("inputTime"); //获取时间戳
                String strTime = getStrTime(t);
                // For example, items dated in months A, B, A give m_times [A, B], with m_map
                // holding two objects under A and one under B.
                if(m_map.containsKey(strTime)){
                    m_map.get(strTime).add(obj);
                }else{
                    ArrayList list = new ArrayList();
                    list.add(obj);
                    m_map.put(strTime,list);
                    m_times.add(strTime);
                }
            } catch (JSONException e) {
                // An item without a readable inputTime is skipped, though it still counts in
                // m_count.
                e.printStackTrace();
            }

        }
    }
    private String getStrTime(String timestamp){
        long lt = Long.valueOf(timestamp);
        new Common1();
        SimpleDateFormat sdf = Common1.sdf;
        // Sets the year-month pattern on the shared Common1.sdf before formatting.
        sdf.applyPattern("yyyy年MM月");
        return sdf.format(new Date(lt));
    }
}
