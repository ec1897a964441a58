/*
 * Shows one story's images in two switchable layouts, as the two pages of a ViewPager with a cube
 * transition, and loads the images in pages from Story_model. onCreate sends the first request and
 * builds the screen. Style0_V calls pullDownRefresh when its list is scrolled to the end, and
 * Story_model reports each outcome through didMakeModel. didMakeModel then redraws the current
 * style view. mCurPage is shared between these two methods. A login button is shown only while no
 * creator user is logged in. Tapping an image opens a single-picture screen through pushSinglePic.
 */
package com.welvitra.welvitra.core.News.Story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvitra.common.DQView.DQFgm;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.LoginForCreaterActivity;
import com.welvitra.welvitra.core.News.Story.SinglePic.SinglePic_fgm;
import com.welvitra.welvitra.core.News.Story.ViewPageAni.CubeTransformer;
import com.welvitra.welvitra.core.UserLoginInstance;

import org.json.JSONArray;

public class Story_fgm extends DQFgm {

    /**
     * Must be set before onCreate runs, because onCreate sends the first request with it.
     */
    public String mStoryId;
    /**
     * Static, so one value is shared by every instance of this fragment; onDestroy resets it to
     * false.
     */
    public static Boolean isLock = false;

    private Story_model mModel;
    /**
     * 0 or 1: the ViewPager page that is current and the style view that didMakeModel redraws.
     */
    private int mCurStyle;
    /**
     * Page number of the latest request; didMakeModel moves it back when a request fails.
     */
    private int mCurPage;

    private View mView;
    private ProgressBar mProgressBar;
    private Button mLoginBtn;
    private Button mBackBtn;
    private ImageView mStyle0Btn;
    private ImageView mStyle1Btn;
    private ViewPager mViewPage;
    private ViewPageAdapter mAdapter;

    private Style0_V mStyle0;
    private Style1_V mStyle1;

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the button hides once a creator user is logged in, for
        // example after returning from the login screen this button opens.
        if(UserLoginInstance.getCreaterUserType() == UserLoginInstance.NONEBODY){
            mLoginBtn.setVisibility(View.VISIBLE);
        }else {
            mLoginBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        mCurStyle = 0;
        mCurPage = 1;

        mModel = new Story_model();
        // The request goes out before the layout is inflated; its result arrives later through
        // didMakeModel, which uses the progress bar created below.
        mModel.makeStoryModel(mStoryId, mCurPage, this);

        mView = View.inflate(getActivity(), R.layout.fragment_story_fgm, null);
        mProgressBar = (ProgressBar)mView.findViewById(R.id.progressBar);

        mLoginBtn = (Button)mView.findViewById(R.id.loginBtn);
        mLoginBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().startActivity(new Intent(getActivity(), LoginForCreaterActivity.class));
            }
        });
        mBackBtn = (Button)mView.findViewById(R.id.back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationView.pop(getActivity());
            }
        });
        mStyle0Btn = (ImageView)mView.findViewById(R.id.style0);
        mStyle0Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem animates the pager, and onPageScrolled then updates mCurStyle,
                // the icons and the shown content.
                if(mCurStyle == 0) return;
                mViewPage.setCurrentItem(0, true);
            }
        });
        mStyle1Btn = (ImageView)mView.findViewById(R.id.style1);
        mStyle1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurStyle == 1) return;
                mViewPage.setCurrentItem(1, true);
            }
        });
        mViewPage = (ViewPager)mView.findViewById(R.id.viewPage);
        mAdapter = new ViewPageAdapter();
        mViewPage.setAdapter(mAdapter);
        // The first argument draws later pages above earlier ones while CubeTransformer rotates
        // them.
        mViewPage.setPageTransformer(true, new CubeTransformer());
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires repeatedly while the pager moves, so nothing is done until the
                // reported page differs from mCurStyle; then the icons swap and the newly current
                // style is filled from the model.
                if(position == mCurStyle) return;
                mCurStyle = position;
                if(mCurStyle == 0){
                    mStyle0Btn.setImageResource(R.drawable.style01);
                    mStyle1Btn.setImageResource(R.drawable.style10);
                    mStyle0.show(mModel, Story_fgm.this);
                }else {
                    mStyle0Btn.setImageResource(R.drawable.style00);
                    mStyle1Btn.setImageResource(R.drawable.style11);
                    mStyle1.show(mModel, Story_fgm.this);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate, so the same view tree is reused each time the view
        // is created.
        return mView;
    }

    public void pullDownRefresh(){
        // This stops while a request is pending and once every image is loaded. For example, with
        // imageCount 30 and 12 per page, pages 1 to 3 bring 12, 12 and 6 images, and the next call
        // returns here.
        if(mProgressBar.getVisibility() == View.VISIBLE || mModel.storyImageList().length() >= mModel.storyImgCount()){
            return;
        }
        // The page number advances before the request, so the next response is appended after the
        // images already held. didMakeModel moves it back if the request fails.
        mCurPage ++;
        mModel.makeStoryModel(mStoryId, mCurPage, this);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Example: if page 1 fails, mCurPage drops to 0, and the next pullDownRefresh raises it to 1
     * and asks for page 1 again.
     */
    public void didMakeModel(int state){
        mProgressBar.setVisibility(View.GONE);
        if(state != Story_model.REQUEST_STATE_SUC) mCurPage --;
        // A screen already left has nothing to show and no activity for a toast.
        if(getActivity() == null) return;
        // Only the style view now on screen is redrawn; the other one is filled when the pager
        // switches to it.
        switch (state){
            case Story_model.REQUEST_STATE_SUC:
                //刷新视图
                if(mCurStyle == 0){
                    mStyle0.show(mModel, this);
                }else {
                    mStyle1.show(mModel, this);
                }
                break;
            case Story_model.REQUEST_STATE_NETERROR:
                Toast.makeText(getActivity(),"网络连接失败",Toast.LENGTH_SHORT).show();
                System.out.println("网络连接失败");
                break;
            case Story_model.REQUEST_STATE_DATAERROR:
                Toast.makeText(getActivity(),"数据解析错误",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLock = false;
    }

    /**
     * The index is stored in a static field of SinglePic_fgm, so it is shared by all its
     * instances, while the list goes to the new instance.
     */
    public void pushSinglePic(JSONArray source, Integer index){
        SinglePic_fgm singlePic = new SinglePic_fgm();
        SinglePic_fgm.mCurIndex = index;
        singlePic.mDataSource = source;
        mNavigationView.push(singlePic, getActivity());
    }

    /**
     * Always two pages: position 0 is Style0_V and position 1 is Style1_V.
     */
    class ViewPageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        /**
         * A fresh view is built each time and replaces the field, so didMakeModel and
         * onPageScrolled reach the newest one; it stays empty until show is called on it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if(position == 0){
                mStyle0 = new Style0_V(getActivity());
                view = mStyle0;
            }else {
                mStyle1 = new Style1_V(getActivity());
                view = mStyle1;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View)object);
        }
    }
}
