/*
 * Shows one picture page out of a JSON array of pictures. The owning fragment sets mDtataSource,
 * mIndex and mFgm, then calls loadData. loadData wires the buttons, asks the server for the
 * stories that contain the picture, and fills in the picture's image, numbers and captions. A JSON
 * array reply adds one tappable row per story, and tapping a row pushes that story onto the
 * fragment's navigation stack. The collect button opens a dialog holding a PopCollections_v, which
 * calls back closeDialog once a save succeeds.
 */
package com.welvitra.welvitra.core.News.Story.SinglePic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welvitra.MyApp;
import com.welvitra.common.Common1;
import com.welvitra.common.SavePicToPhone;
import com.welvitra.common.Utility;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.DidAutoLoginInterface;
import com.welvitra.welvitra.core.News.Story.Story_fgm;
import com.welvitra.welvitra.core.UserLoginInstance;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item extends LinearLayout{
    /**
     * Position of this page's picture in mDtataSource; requestRelatives reads the entry at this
     * index.
     */
    public Integer mIndex;
    /**
     * Owning fragment, used for its activity, its navigation stack and the screen width.
     */
    public SinglePic_fgm mFgm;
    /**
     * Replaced on every collect click, so closeDialog dismisses the most recently opened dialog.
     */
    private AlertDialog mDialog;
    private Button mLoginBtn,mBtnBack;
    public JSONArray mDtataSource;
    /**
     * Set synchronously at the start of requestRelatives and read afterwards by processPicInfo.
     */
    public JSONObject mPicInfo;
    /**
     * Filled by processPicInfo; the download, collect and share handlers read them when clicked.
     */
    private String mImgUrl,mImgId;
    /**
     * Last array reply from the related-story request; null until one arrives.
     */
    private JSONArray mRelative;
    /**
     * Initialised before the constructor body runs, so addView in the constructor can already
     * attach it.
     */
    private View mView = View.inflate(getContext(),R.layout.single_item,null);
    /**
     * Container that refreshView appends related-story rows to.
     */
    private LinearLayout mLastView;
    private ImageView mImgView;
    private Button mBtnDown,mBtnCollect,mBtnShare;
    private TextView mPicId,mPicFormat,mPicDate,mPicSize,mPicCaption,mPicCaption_en;

    public Item(Context context) {
        super(context);
        addView(mView);

        mImgView = (ImageView) mView.findViewById(R.id.imgView);
        mBtnDown = (Button) mView.findViewById(R.id.btnDownload);
        mBtnCollect = (Button) mView.findViewById(R.id.btnCollect);
        mBtnShare = (Button) mView.findViewById(R.id.btnShare);
        mPicId = (TextView) mView.findViewById(R.id.picId);
        mPicFormat = (TextView) mView.findViewById(R.id.picFormat);
        mPicDate = (TextView) mView.findViewById(R.id.picDate);
        mPicSize = (TextView) mView.findViewById(R.id.picSize);
        mPicCaption = (TextView) mView.findViewById(R.id.caption);
        mPicCaption_en = (TextView) mView.findViewById(R.id.caption_en);
        mLastView = (LinearLayout) mView.findViewById(R.id.lastView);

    }

    /**
     * Requires mDtataSource, mIndex and mFgm to be set first. The listeners are attached here, but
     * they only read mImgUrl and mImgId when clicked, and by then processPicInfo has filled them.
     */
    public void loadData(){

        // A full-screen tap is wired only while Story_fgm.isLock is true; otherwise taps on the
        // image do nothing.
        if (Story_fgm.isLock){

            mImgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole array and the current index are handed over through FullScreen's
                    // static fields before the activity starts.
                    FullScreen.mDatas = mDtataSource;
                    FullScreen.mIndex = mIndex;
                    Log.v("abc",mIndex+"");
                    mFgm.getActivity().startActivity(new Intent(getContext(),FullScreen.class));
                }
            });

        }

        mBtnDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SavePicToPhone.savePic(mImgUrl, mImgId, getContext());
            }
        });

        mBtnCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // A new dialog is created on every tap; the popup below gets this Item so that it
                // can close the dialog after a successful save.
                mDialog = builder.create();
                PopCollections_v collections_v = new PopCollections_v(getContext());
                collections_v.mCurImgID = mImgId;
                collections_v.mItem = Item.this;
                collections_v.setLayoutParams(new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                mDialog.setView(collections_v);
                mDialog.show();
            }
        });

        mBtnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });

        // Must stay before processPicInfo: requestRelatives assigns mPicInfo before it starts the
        // network call, and processPicInfo dereferences it.
        requestRelatives();

        processPicInfo();
    }

    public void closeDialog(){
        // Only valid after the collect button has been tapped, since mDialog is assigned there.
        mDialog.dismiss();
    }

    /**
     * Uses the picture id as title and text, and the thumbnail URL as the image and every link.
     */
    private void showShare() {
        ShareSDK.initSDK(getContext());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(mImgId);				   //分享标题
        oks.setTitleUrl(mImgUrl);				   //分享标题超链接
        oks.setText("编号:"+mImgId);

        oks.setImageUrl(mImgUrl);				   //分享图片地址
        oks.setUrl(mImgUrl);					   //分享内容超链接
        oks.setSite("示例图库");			   //分享网站名称
        oks.setSiteUrl(mImgUrl);				   //分享内容超链接

        // 启动分享GUI
        oks.show(getContext());
    }

    /**
     * Picks the picture entry and requests its stories with the URL-encoded imageId. An array
     * reply is drawn by refreshView. An object reply carrying the session-expired error logs in
     * automatically and then calls this method again; any other error object is ignored. A
     * transport failure shows a toast.
     */
    private void requestRelatives() {

        try {
            mPicInfo = mDtataSource.getJSONObject(mIndex);
            String url = "http://app.photo-agency.example:6062/news/showStoryByImageId?imageId=" + Uri.encode(mPicInfo.getString("imageId"));
            MyApp.myHttpClient.get(url, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    mRelative = response;
                    refreshView();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        String error = response.getString("error");
                        // The retry happens only after loginSuc, so a failed automatic login ends
                        // the chain without another request.
                        if (error.equals("未登录或登录已过期")){
                            UserLoginInstance.autoLoginForCreater(getContext(), new DidAutoLoginInterface() {
                                @Override
                                public void loginSuc() {
                                    requestRelatives();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(getContext(),"网络连接失败",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshView() {

        // Nothing is drawn until an array reply has arrived.
        if (mRelative == null) return;

        try {
            // Rows are appended to mLastView without removing earlier ones, one TextView per story
            // entry.
            for(int i=0;i<mRelative.length();i++){
                TextView item = new TextView(getContext());

                item.setTextColor(0xff333333);
                final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                item.setLayoutParams(params);

                // The sp value 5 converted to pixels is used as the text size.
                item.setTextSize(Utility.sp2px(getContext(),6-1));
                int padding = Utility.dip2px(getContext(),6);
                // Top padding is 5 raw pixels, while the bottom padding is 6 dp converted to
                // pixels.
                item.setPadding(0,5,0,padding);

                JSONObject obj = mRelative.getJSONObject(i);

                item.setText("组图: "+obj.getString("title")+"");

                // The story id is stored as the tag so that the click handler can read it back
                // from the tapped view.
                item.setTag(obj.getString("storyId"));

                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        transitionStory((String) view.getTag());
                    }
                });

                mLastView.addView(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the story with this id by pushing a fresh Story_fgm onto the owning fragment's
     * navigation stack.
     */
    public void transitionStory(String storyId) {
        final Story_fgm fgm = new Story_fgm();
        fgm.mStoryId = storyId;
        mFgm.mNavigationView.push(fgm,mFgm.getActivity());
    }

    /**
     * Builds the thumbnail path: an imageFile that already starts with "imgs/" is used as is,
     * otherwise imageSource + "/imgs/" is put in front of it, for example "src" and "a.jpg" give
     * "src/imgs/a.jpg". It then loads the image and fills the id, size, date, dimensions and both
     * captions.
     */
    private void processPicInfo() {

        try {
            String imgFile = mPicInfo.getString("imageFile");
            if (!imgFile.startsWith("imgs/")){
                String imageSource = mPicInfo.getString("imageSource");
                imgFile = imageSource + "/imgs/" + imgFile;
            }

            String imgUrl = "http://pictures.photo-agency.example/thumbs/" + imgFile;

            mImgUrl = imgUrl;
            Picasso.with(getContext()).load(imgUrl).into(mImgView);

            // Sized before the other fields; a malformed imageSize throws here and skips
            // everything below it.
            setImgViewHeight(mPicInfo.getString("imageSize"));

            mImgId = mPicInfo.getString("imageId");

            mPicId.setText("编号:  "+mImgId);

            mPicFormat.setText("大小:  "+getFormatJPG(mPicInfo.getInt("fileSize"), mPicInfo.getString("imageSize")));

            mPicDate.setText("时间:  "+Common1.getStrTime(mPicInfo.getString("inputTime"),1));

            mPicSize.setText("尺寸:  "+mPicInfo.getString("imageSize"));

            String caption = mPicInfo.getString("caption");
            // getString returns the text "null" for a JSON null, so that case is shown as an empty
            // caption.
            if (caption.equals("null"))
                caption = "";

            mPicCaption.setText(Common1.HtmlText(caption));

            String caption_en = mPicInfo.getString("caption_en");
            if (caption_en.equals("null"))
                caption_en = "";
            mPicCaption_en.setText(Common1.HtmlText(caption_en));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * imageSize is "WxH". The view spans the screen width, and its height keeps the picture's
     * ratio: "4000x3000" on a 1080 px screen gives k = 0.75 and a height of 810.
     */
    private void setImgViewHeight(String imageSize) {

        String[] size = imageSize.split("x");

        float k = (float)Integer.parseInt(size[1]) / Integer.parseInt(size[0]);

        int srcWidth = Common1.getScrWidth(mFgm.getActivity());

        LayoutParams param = new LayoutParams(srcWidth, (int)(srcWidth*k));

        mImgView.setLayoutParams(param);
    }

    /**
     * Formats as "JPG<n> K-TIFF<m> M" when the JPG is under 1 M, otherwise as "JPG<n> M-TIFF<m>
     * M", with half-up rounding. For example, fileSize 2500000 at "4000x3000" gives 2500 KB, which
     * is about 2.44 M, and 36000000 bytes for the TIFF, which is about 34.3 M, so the result is
     * "JPG2 M-TIFF34 M".
     */
    private String getFormatJPG(int fileSize,String size) {

        float jpgKB = ((float)fileSize / 1000);
        String[] leng = size.split("x");
        // uncompressed TIFF size estimate: width * height * 3 bytes, in MB
        float tiffM = ((float)(Integer.parseInt(leng[0]) * Integer.parseInt(leng[1]) * 3))/1024/1024;
        // The kilobytes use a divisor of 1000, but kilobytes to megabytes uses 1024.
        float jpgM = jpgKB/1024;

        if (jpgM < 1){
            return "JPG" + new BigDecimal(jpgKB).setScale(0,BigDecimal.ROUND_HALF_UP).intValue() + " K-TIFF" + new BigDecimal(tiffM).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()+" M";
        } else{
            return "JPG"+new BigDecimal(jpgM).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()+" M-TIFF" + new BigDecimal(tiffM).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()+" M";
        }
    }
}
