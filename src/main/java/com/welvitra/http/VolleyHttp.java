/*
 * Sends GET requests to a creative-content server through a Volley queue and hands each result to
 * the fragment that asked for it. Each public method builds one request, gives it the same retry
 * policy and adds it to the caller's queue. On success the listener stores the JSON on the
 * fragment and then calls its callback with true. On error the callback gets false and nothing is
 * stored.
 */
package com.welvitra.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welvitra.welvitra.core.Find_fgm;
import com.welvitra.welvitra.core.Home_fgm;
import com.welvitra.welvitra.core.WaterFlow_fgm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttp
{
    /**
     * volley的url地址
     */
    private final static String url_Create = "http://app.imagehub.example:6062";
    /**
     * volley网络请求的单例类
     */
    static VolleyHttp http = new VolleyHttp();

    private VolleyHttp()
    {

    }

    public static VolleyHttp getHttp()
    {
        return http;
    }


    /**
     * 初始化创意界面请求
     *
     * @param queue Volley请求类
     * @param fg    Home_fgm
     */
    public void requestForCreateHome(RequestQueue queue, final Home_fgm fg)
    {
        System.out.println("创意界面的网络请求开始了");
        // With a null body, this Volley constructor sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url_Create
                + "/crtv/crtvIndex", null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jo)
            {
                System.out.println("请求成功");
                // The response is stored before getData(true) is called, so the fragment already
                // holds it when notified.
                fg.jsonObject_HM = jo;
                fg.getData(true);
            }
        }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError error)
            {
                fg.getData(false);
                System.out.println("请求错误");
            }
        });
        // 15000 ms timeout, 2 retries, backoff multiplier 1.0, so each of up to three attempts
        // gets the same 15 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0F));
        queue.add(request);
    }

    /**
     * 发送搜索参数去服务器上搜索
     *
     * @param queue Volley请求类
     * @param fg    WaterFlow_fgm
     * @param map   发送给服务器的参数
     */
    public void requestForWaterFlow(RequestQueue queue, final WaterFlow_fgm fg, final Map<String, String> map)
    {
        String keyWord = map.get("keyWord");
        try
        {
            // Encoding keeps spaces and non-ASCII text intact in the query, e.g. "red cat" becomes
            // "red+cat"; if encoding fails, the raw keyword is sent.
            keyWord = URLEncoder.encode(keyWord, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // With page "2" and count "20", the query ends in currPage=2&imgCountPerPage=20.
        String _url = url_Create + "/crtv/crtvSearch?keywords="
                + keyWord + "&currPage="
                + map.get("page") + "&imgCountPerPage=" + map.get("count");
        System.out.println(_url);
        JsonArrayRequest request = new JsonArrayRequest(_url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray ja)
            {
                for (int i = 0; i < ja.length(); i++)
                {
                    try
                    {
                        // Appends to the fragment's existing array instead of replacing it, so
                        // successive pages accumulate; an element that is not an object is skipped
                        // after its trace is printed.
                        fg.jsonArray.put(ja.getJSONObject(i));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                System.out.println("请求成功");
                fg.getDataResponse(true);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                fg.getDataResponse(false);
                System.out.println("请求错误" + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0F));
        queue.add(request);
    }

    /**
     * 发送网络请求，从服务器上获取发现界面上的数据
     * @param queue 存储请求的队列
     * @param fg 发现界面，用来接收数据
     */
    public void requestForFind(RequestQueue queue, final Find_fgm fg)
    {
        JsonArrayRequest request = new JsonArrayRequest("http://m.imagehub.example/app/show", new Response.Listener<JSONArray>()
        {
            public void onResponse(JSONArray ja)
            {
                System.out.println("发现界面的数据请求成功");
                // Replaces findData outright, unlike the search request, which appends.
                fg.findData = ja;
                fg.getDataResponse(true);
            }
        }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError error)
            {
                System.out.println("发现界面的数据请求错误");
                fg.getDataResponse(false);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0F));
        queue.add(request);
    }


}
