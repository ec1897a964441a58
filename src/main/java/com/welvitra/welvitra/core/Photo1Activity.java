/*
 * Full-screen photo browser that pages through the JSON list held in SingleData's photosInfo,
 * starting at the "index" extra. Each page inflates a PhotoView and loads its "imageUrl" with
 * Picasso, bypassing the memory cache. Tapping a photo closes the activity and clears the shared
 * list. If the list is null when the activity is created, it finishes at once.
 */
package com.welvitra.welvitra.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvitra.common.SingleData;
import com.welvitra.common.update.ICViewPager;
import com.welvitra.welvitra.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class Photo1Activity extends Activity {
    private ICViewPager vp_pt;

    public int current_index;
    public JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Defaults to the first photo when no index is passed. The value is applied with
        // setCurrentItem only after the adapter is set.
        current_index=getIntent().getIntExtra("index", 0);
        jsonArray = SingleData.getSingleData().photosInfo;
        if (jsonArray == null) { // 进程被回收后重建时共享列表已不在
            finish();
            return;
        }

        vp_pt = (ICViewPager) findViewById(R.id.vp_PT);
        vp_pt.setAdapter(new PhotoBrowserAdapter(jsonArray));
        vp_pt.setCurrentItem(current_index);
    }

    class PhotoBrowserAdapter extends PagerAdapter {
        JSONArray itemsInfo;

        public PhotoBrowserAdapter(JSONArray imagesUrl) {
            this.itemsInfo = imagesUrl;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                String imageUrl = itemsInfo.getJSONObject(position).getString("imageUrl");

                View contentView = View.inflate(Photo1Activity.this, R.layout.item_photobrowser1, null);
                PhotoView photoView = (PhotoView) contentView.findViewById(R.id.imgItem);

                photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        // Closes with a custom transition and clears the shared list, so the
                        // caller must set photosInfo again before reopening the browser.
                        finish();
                        overridePendingTransition(R.anim.activity_show, R.anim.activity_exit);
                        SingleData.getSingleData().photosInfo = null;
                    }
                });

                // NO_CACHE and NO_STORE make Picasso neither read from nor write to its memory
                // cache for these images.
                Picasso.with(Photo1Activity.this).load(imageUrl).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(photoView);
                container.addView(contentView);
                return contentView;
            } catch (JSONException e) {
                Toast.makeText(Photo1Activity.this, "未知错误", Toast.LENGTH_SHORT).show();
                // If an entry is not an object or lacks "imageUrl", a toast is shown and null is
                // returned without adding a view to the container.
                return null;
            }

        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return itemsInfo.length();
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }
    }
}
