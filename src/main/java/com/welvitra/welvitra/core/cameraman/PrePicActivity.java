/*
 * Shows a swipeable, full-size preview of the image file paths passed in the launching intent and
 * lets the user toggle each one in or out of a selection. onCreate reads the "index" and "items"
 * extras and copies every item into mSelectedPhotos, so all of them start selected. initSubViews
 * then wires up the pager, counter, select sign and confirm button. The page listener keeps
 * current_index in step with the pager, and the select sign and confirm button both read
 * current_index and mSelectedPhotos. Confirming stores the selection in the UploadDetailSingle
 * instance and opens UploadXMLActivity, and tapping a photo shows or hides both bars.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitra.common.DQView.DQViewPager;
import com.welvitra.welvitra.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrePicActivity extends Activity {
    /**
     * Paths of the images shown, in pager order: pager position i shows element i.
     */
    public ArrayList<String> m_itemsInfo;
    private boolean[] m_checked;
    private Button m_btn,mSelectedSign;
    private DQViewPager vp_pt;
    public Integer current_index;
    private int m_count;
    private View mTopBar,mBottomBar;
    /**
     * True while both bars are hidden; each photo tap flips it.
     */
    private boolean isFullScreen;
    private TextView mCounterTv;
    /**
     * Paths currently selected, kept apart from m_itemsInfo so that deselecting never removes a
     * page; membership is by path string equality.
     */
    private ArrayList<String> mSelectedPhotos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewphotots);

        Bundle bundle = getIntent().getExtras();
        // Both extras are required: a missing "index" fails when setCurrentItem unboxes it, and a
        // missing "items" fails at addAll below.
        current_index = (Integer) bundle.get("index");
        m_itemsInfo = (ArrayList<String>) bundle.get("items");
        mSelectedPhotos = new ArrayList<>();
        // Every passed item starts selected, which matches the initial count on the confirm
        // button.
        mSelectedPhotos.addAll(m_itemsInfo);

        isFullScreen = false;

        m_count = m_itemsInfo.size();
        m_checked=new boolean[m_count];
        for(int i=0;i<m_count;i++)
            m_checked[i]=true;

        initSubViews();
    }

    private void initSubViews(){
        vp_pt = (DQViewPager) findViewById(R.id.vp_PT);
        vp_pt.setAdapter(new PhotoBrowserAdapter2(m_itemsInfo));
        vp_pt.setCurrentItem(current_index);
        vp_pt.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps current_index on the visible page so the select toggle acts on the shown
                // photo. The sign is redrawn from mSelectedPhotos, and the counter shows a 1-based
                // position: position 2 of 5 items reads 3/5.
                current_index = position;
                String imgName = m_itemsInfo.get(position);
                if (mSelectedPhotos.contains(imgName)) {
                    mSelectedSign.setBackgroundResource(R.drawable.photo_selected);
                } else {
                    mSelectedSign.setBackgroundResource(R.drawable.photo_unselected);
                }
                mCounterTv.setText((current_index + 1) + "/" + m_itemsInfo.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        m_btn = (Button)findViewById(R.id.okBtn);
        // Starts at m_count, the number of items passed in, all selected; the select toggle then shows
        // the number selected.
        m_btn.setText("确定(" + m_count + ")");
        m_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hands over the live list by reference, so the upload screen sees the selection
                // as it stands at this tap.
                UploadDetailSingle.getInstance().m_checkImgs = mSelectedPhotos;
                // 选择返回
                Intent intent = new Intent(PrePicActivity.this, UploadXMLActivity.class);
                startActivity(intent);
                // Closing after starting the upload screen keeps this preview out of the back
                // stack.
                finish();
            }
        });

        mTopBar = findViewById(R.id.topBar);
        mBottomBar = findViewById(R.id.bottomBar);
        mCounterTv = (TextView) findViewById(R.id.counterTv);
        mCounterTv.setText((current_index + 1) + "/" + m_itemsInfo.size());

        mSelectedSign = (Button) findViewById(R.id.selectedSign);
        mSelectedSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("选择或取消");

                // Toggles the shown page's path and relabels the confirm button with the new size.
                // For example, 5 items with one deselected gives 确定(4).
                String imgName = m_itemsInfo.get(current_index);
                if (mSelectedPhotos.contains(imgName)) {
                    mSelectedPhotos.remove(imgName);
                    mSelectedSign.setBackgroundResource(R.drawable.photo_unselected);
                } else {
                    mSelectedPhotos.add(imgName);
                    mSelectedSign.setBackgroundResource(R.drawable.photo_selected);
                }
                m_btn.setText("确定(" + mSelectedPhotos.size() + ")");
            }
        });

    }

    /**
     * Builds a result from the m_checked flags. Each flagged path goes, in pager order, into the
     * "info" list, and their number goes into "count". Both are delivered with result code 0, and
     * the activity then closes with the custom transition.
     */
    public void click_ok(View v){

        ArrayList<String> selectedItemsInfo = new ArrayList<String>();
        int count=0;
        for(int i = 0; i< m_checked.length; i++) {
            if (m_checked[i]) {
                selectedItemsInfo.add(m_itemsInfo.get(i));
                count++;
            }
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("count",count);
        bundle.putStringArrayList("info", selectedItemsInfo);
        intent.putExtras(bundle);
        setResult(0,intent);
        finish();

        finish();
        overridePendingTransition(R.anim.activity_show,R.anim.activity_exit);
    }

    public void backBtnSelected(View v) {
        finish();
    }

    /**
     * Creates one zoomable PhotoView per page on demand and removes it when the pager drops that
     * page; the view itself serves as the page key.
     */
    class PhotoBrowserAdapter2 extends PagerAdapter {
        private List<String> itemsInfos;

        public PhotoBrowserAdapter2(List<String> itemsInfos) {
            this.itemsInfos = itemsInfos;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imgPath = itemsInfos.get(position);
            PhotoView photoView = new PhotoView(PrePicActivity.this);

            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                // Each tap switches both bars together between GONE and VISIBLE, so in full screen
                // the photo can use their space.
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    // 设置一个切换全屏的方法
                    if (isFullScreen == false) {
                        // 当前不是全屏 使用全屏
                        mTopBar.setVisibility(View.GONE);
                        mBottomBar.setVisibility(View.GONE);
                        isFullScreen = true;
                    } else {
                        // 当前是全屏  退出全屏
                        mTopBar.setVisibility(View.VISIBLE);
                        mBottomBar.setVisibility(View.VISIBLE);
                        isFullScreen = false;
                    }
                }
            });

            // Loads the local file with the memory cache neither read nor written, so each page
            // decodes the file again instead of keeping large bitmaps cached.
            Picasso.with(PrePicActivity.this).load(new File(imgPath)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view that instantiateItem returns, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("销毁了" + position);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return itemsInfos.size();
        }
    }


}
