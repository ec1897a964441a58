/*
 * Provides a fragment that pages through the pictures in mDataSource, with one Item per page. The
 * view is inflated once in onCreate and returned unchanged from onCreateView. The static mCurIndex
 * chooses the page to show: it is set by outside code, applied in onCreate and again on every
 * resume, and reset to 0 in onDestroy. The login button is visible only while no creator user is
 * logged in, and back pops this fragment off the navigation stack.
 */
package com.welvitra.welvitra.core.News.Story.SinglePic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvitra.common.DQView.DQFgm;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.LoginForCreaterActivity;
import com.welvitra.welvitra.core.UserLoginInstance;

import org.json.JSONArray;

public class SinglePic_fgm extends DQFgm {

    /**
     * Must be set before the pager asks for a count, since getCount reads its length directly.
     */
    public JSONArray mDataSource;
    private Button mBtnBack,mLoginBtn;
    private ViewPager mViewPager;
    private SingleAdapter mAdapter;
    private View mView;
    /**
     * Shared by all instances and unboxed by setCurrentItem, so it has to be non-null before
     * onCreate and onResume.
     */
    public static Integer mCurIndex;

    @Override
    public void onResume() {
        super.onResume();
        //显示登录按钮

        if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NONEBODY){
            mLoginBtn.setVisibility(View.VISIBLE);
        }else{
            mLoginBtn.setVisibility(View.GONE);
        }

        Log.v("abc",mCurIndex+"-------");
        // Reapplied on every resume, so a change made to mCurIndex while this fragment was hidden
        // takes effect when it returns.
        mViewPager.setCurrentItem(mCurIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here rather than in onCreateView, so the same view and pager survive repeated
        // onCreateView calls.
        mView = View.inflate(getActivity(),R.layout.fragment_single_pic_fgm,null);

        mLoginBtn = (Button) mView.findViewById(R.id.loginBtn);

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), LoginForCreaterActivity.class));
            }
        });

        mBtnBack = (Button) mView.findViewById(R.id.back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationView.pop(getActivity());
            }
        });

        mViewPager = (ViewPager) mView.findViewById(R.id.vp);

        mAdapter = new SingleAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurIndex);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Brings the next opened fragment back to the first picture unless a caller sets the index
        // again.
        mCurIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    class SingleAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page gets a new Item, and the three fields are set before loadData because
            // loadData reads all of them.
            Item item = new Item(getActivity());
            item.mDtataSource = mDataSource;
            item.mIndex = position;
            item.mFgm = SinglePic_fgm.this;
            item.loadData();
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page; a later visit builds a new Item and requests its data again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mDataSource.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the Item view itself, so the page matches only its own view.
            return view == object;
        }

    }

}
