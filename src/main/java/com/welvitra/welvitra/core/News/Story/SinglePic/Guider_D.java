/*
 * Keeps a local set of guide images in step with a list of image URLs served by the server.
 * initData must run first: it makes sure the folder exists and snapshots its files into mImgsFile,
 * which checkUpdate's response handler reads later. checkUpdate fetches the URL list
 * asynchronously and calls updateImgs when there is no local image or when the list differs from
 * the cached one. updateImgs wipes the folder, stores the new list and starts a downloadThread
 * that saves the images as 1.jpg, 2.jpg and so on.
 */
package com.welvitra.welvitra.core.News.Story.SinglePic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.welvitra.MyApp;
import com.welvitra.common.HttpDownloader;
import com.welvitra.common.Utility;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps guide images under welvitra/guid on external storage. The server's URL list is compared with
 * the copy saved in preferences "guid", key "guidImgs", joined by "~".
 */
public class Guider_D{

    /**
     * Snapshot of the guide folder taken in initData; the downloads started later do not refresh
     * it.
     */
    public File[] mImgsFile;

    final String mUpdateUrl = "http://app.photo-site.example:6062/crtv/cover";

    private Context mContext;

    public Guider_D(Context context){

        mContext = context;


    }

    public void initData(){

        String mFilePath = Environment.getExternalStorageDirectory() + File.separator + "welvitra/guid";

        //检查是否有引导
        isFolderExists(mFilePath);

        File fileDir = new File(mFilePath);

        mImgsFile = fileDir.listFiles();  //遍历所有

        Log.v("logout","检查更新" + mImgsFile);

        checkUpdate();


    }


    public void checkUpdate() {

        Log.v("logout","开始检查更新");

        MyApp.myHttpClient.get(mUpdateUrl, new JsonHttpResponseHandler() {

            //返回了一个网站服务器相关的信息
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<String> imgUrls = new ArrayList<String>();

                try{

                    for(int i=0;i<response.length();i++){
                        imgUrls.add(response.getString(i));
                    }

                    SharedPreferences sp = mContext.getSharedPreferences("guid",Context.MODE_PRIVATE);

                    String mCacheUrl = sp.getString("guidImgs","");
                    // Splitting an empty cache gives one empty string, so the array has length 1;
                    // a two-URL server list then fails the length check below and triggers an
                    // update.
                    String[] mCacheUrls = mCacheUrl.split("~");

                    Log.v("logout","+++"+mCacheUrls);
                    Log.v("logout","----"+imgUrls);

                    //首先，最重要的是先看有没有图片，若无， 则初始化工作一直都不会进行
                    if(mImgsFile.length == 0){
                        updateImgs(imgUrls,sp);
                        return;
                    }

                    //至少要判断长度和内存总的长度是否一样
                    if(imgUrls.size() == mCacheUrls.length){

                        // Order matters: the same URLs in a different order count as a change,
                        // because file names follow list positions.
                        for(int i=0;i<mCacheUrls.length;i++){
                            if(!mCacheUrls[i].equals(imgUrls.get(i))){

                                updateImgs(imgUrls, sp);
                                break;

                            }
                        }

                    }else{
                        updateImgs(imgUrls, sp);
                    }

                }catch (Exception e){

                    // Any failure while reading the response or preferences skips the update for
                    // this run.
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request leaves both the files and the cached list unchanged.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    public void updateImgs(ArrayList<String> imgUrls, SharedPreferences sp){

        String mFilePath = Environment.getExternalStorageDirectory() + File.separator + "welvitra/guid";
        File file = new File(mFilePath);

        // Nothing is stored or downloaded unless the delete reports success, so the cached list
        // only changes together with a wiped folder.
        Boolean cleaned = Utility.deleteSDFile(file);
            //下载
        if(cleaned){
            String guidStr = new String();
            // Joins the URLs with ~ and no trailing separator, e.g. [a, b, c] becomes a~b~c, which
            // matches the split in checkUpdate.
            for(int i=0;i<imgUrls.size();i++){
                if(i == imgUrls.size() - 1){
                    guidStr += imgUrls.get(i);
                }else{
                    guidStr += imgUrls.get(i) + "~";
                }
            }

            SharedPreferences.Editor spe = sp.edit();
            spe.putString("guidImgs",guidStr);
            // The list is saved before any download runs, and later checks compare against it even
            // if some downloads did not complete.
            spe.apply();
            //以上更新内存记录

            //开户线程进行下载
            downloadThread mThread = new downloadThread(imgUrls);
            mThread.start();

        }

    }

    class downloadThread extends Thread{

        private ArrayList<String> mImgUrls = new ArrayList<>();

        public downloadThread(ArrayList<String> imgUrls){

            this.mImgUrls = imgUrls;

        }

        @Override
        public void run() {

            Log.v("logout","开始下载" + "-------" + mImgUrls);

            for(int i=0;i<mImgUrls.size();i++){

                HttpDownloader mDownLoader = new HttpDownloader();

                // Downloads run one after another on this thread, each with its own
                // HttpDownloader, and the i-th URL is saved as (i+1).jpg.
                String mDownLoadResult = mDownLoader.downloadFiles(mImgUrls.get(i),"welvitra/guid/",(i+1)+".jpg");

                Log.v("logout","下载结果:" + mDownLoadResult);

            }

        }

    }


    //判断文件夹是否存在
    boolean isFolderExists(String strFolder){

        // Returns true if the folder already exists or was created, and false if mkdirs fails.
        File file =new File(strFolder);

        if (!file.exists()){
            if (file.mkdirs()){
                return true;
            } else
                return false;

        }

        return true;
    }


}
