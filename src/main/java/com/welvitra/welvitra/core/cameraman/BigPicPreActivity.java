/*
 * Full-screen pager over the photo list stored in SingleData.photosInfo, opened at the position
 * passed as the "index" extra, or 0 when it is absent. PhotoBrowserAdapter1 inflates each page on
 * demand, reading imagePath, caption and imageId from the JSON object at that position and loading
 * the image with Picasso. Tapping a photo finishes the activity with a custom transition and
 * clears the shared photo list.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitra.common.SingleData;
import com.welvitra.welvitra.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigPicPreActivity extends Activity{
    private JSONArray jsonArray;
    private ViewPager vp_pt;
    public int current_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        

        Intent intent = this.getIntent();
        current_index = intent.getIntExtra("index",0);
        // The array must be set in SingleData before this activity starts; the adapter keeps its
        // own reference, so clearing the shared field later does not empty the pager.
        jsonArray = SingleData.getSingleData().photosInfo;
        vp_pt = (ViewPager) findViewById(R.id.vp_PT);
        vp_pt.setAdapter(new PhotoBrowserAdapter1(jsonArray));
        vp_pt.setCurrentItem(current_index);

    }

    /**
     * The page key returned by instantiateItem is the inflated view itself, which is why
     * isViewFromObject compares by identity.
     */
    class PhotoBrowserAdapter1 extends PagerAdapter {
        JSONArray itemsInfo;

        public PhotoBrowserAdapter1(JSONArray photosInfo){
            itemsInfo = photosInfo;
        }

        @Override
        public int getCount() {
            return itemsInfo.length();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String path = null;
            String caption = null;
            String imageId = null;
            JSONObject obj ;
            try {
                obj = itemsInfo.getJSONObject(position);
                path = obj.getString("imagePath");
                caption = obj.getString("caption");
                imageId = obj.getString("imageId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            View view = View.inflate(BigPicPreActivity.this, R.layout.item_bigpicpre_cam, null);

            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView captionView = (TextView) view.findViewById(R.id.capItem);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.imgItem);

            //点击退出大图展示页面
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    BigPicPreActivity.this.finish();
                    BigPicPreActivity.this.overridePendingTransition(R.anim.activity_show,R.anim.activity_exit);
                    SingleData.getSingleData().photosInfo = null;
                }
            });

            titleView.setText(imageId);
            // Concatenating with "" turns a null caption into "null", so this one test catches
            // both a caption left null by a parse error and a caption whose text is the word null;
            // either case shows the placeholder text.
            if((caption+"").equals("null")){
                captionView.setText("没有图说");
            }else{
                captionView.setText(caption);
            }
            Picasso.with(BigPicPreActivity.this)
                    .load(path)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit()
                    .centerCrop()
                    .into(photoView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("销毁了" + position);
            // Removes the page view when the pager drops it, so only the pages the pager still
            // holds stay children of the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
