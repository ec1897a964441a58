/*
 * Shows a swipeable full-screen gallery of thumbnail images, one page per entry of the static JSON
 * array mDatas, and opens on the page given by mIndex. Both statics must be set before the
 * activity starts, because onCreate and the adapter read them directly. Each page is a new
 * ImageView filled by loadImg through Picasso. Tapping a page writes that page's index back to
 * SinglePic_fgm.mCurIndex and closes the activity.
 */
package com.welvitra.welvitra.core.News.Story.SinglePic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreen extends AppCompatActivity {

    /**
     * Page to open first; setCurrentItem unboxes it, so it must be non-null when onCreate runs.
     */
    public static Integer mIndex;

    public static JSONArray mDatas;

    private ViewPager mVp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        mVp = (ViewPager) findViewById(R.id.vp);
        mVp.setAdapter(new FullScreenAdapter());
        mVp.setCurrentItem(mIndex);

    }

    class FullScreenAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imgView = new ImageView(FullScreen.this);
            container.addView(imgView);

            loadImg(imgView,position);

            return imgView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            View view = (View)object;
            container.removeView(view);  //刚刚浏览的

        }

        @Override
        public int getCount() {
            return mDatas.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough to match a page to its view.
            return view == object;
        }
    }


    private void loadImg(ImageView imgView,final Integer index){


        try {
            JSONObject imgJob = mDatas.getJSONObject(index);

            String imageFile = imgJob.getString("imageFile");

            String thumbUrl = "";

            // Paths already under imgs/ are used as they are; other files go under their
            // imageSource folder, e.g. imageFile a.jpg with imageSource s1 gives s1/imgs/a.jpg.
            if(imageFile.startsWith("imgs/")){
                thumbUrl = imageFile;
            }else{
                thumbUrl = imgJob.getString("imageSource") + "/imgs/" + imageFile;
            }

            String url= "http://pictures.photo-site.example/thumbs/" + thumbUrl;

            Picasso.with(this)
                    .load(url)
                    .fit()
                    .into(imgView);

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SinglePic_fgm.mCurIndex = index;
                    finish();

                }
            });

        } catch (JSONException e) {
            // When a key is missing, the page stays blank and gets no tap handler.
            e.printStackTrace();
        }

    }

}
