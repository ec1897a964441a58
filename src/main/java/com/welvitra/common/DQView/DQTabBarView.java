/*
 * Bottom tab bar with four tabs, each backed by one DQNavigationView stack, that swaps the visible
 * fragment in a shared frame layout. initWithSubFgms must run before any click: it inflates the
 * bar, tags each tab view with its index and selects tab 0. A click first asks
 * MainActivity.tabBarItemSelected, then calls setmCurIndex, which recolors icons and labels,
 * detaches the previous tab's top fragment and attaches or adds the new tab's top fragment in one
 * transaction. mCurIndex, mPreFgm and mCurFgm record which tab and fragments are showing.
 */
package com.welvitra.common.DQView;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class  DQTabBarView extends RelativeLayout implements View.OnClickListener{
    /**
     * One navigation stack per tab, indexed by the same numbers as the tab tags.
     */
    public List<DQNavigationView> mSubFgms;
    private ImageView mImgItem0, mImgItem1, mImgItem2, mImgItem3;
    private TextView mTvItem0, mTvItem1, mTvItem2, mTvItem3;
    public List<ImageView> mItemBtns;
    public MainActivity mActivity;
    private ImageView mImgViewForBg;//背景图片
    private View mTabBar0,mTabBar1,mTabBar2,mTabBar3;

    public int mCurIndex;
    public int mFramLayoutID;
    /**
     * Top fragments of the previously and currently selected tabs, read from their stacks at
     * switch time.
     */
    public Fragment mPreFgm;
    public Fragment mCurFgm;

    public DQTabBarView(Context context) {
        super(context);
    }

    public DQTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DQTabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DQTabBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public void initWithSubFgms(List<DQNavigationView> subFgms,MainActivity act,int framelayoutID){
        mSubFgms = subFgms;
        mActivity = act;
        mItemBtns = new ArrayList<>();

        layoutItems();
        // A sentinel at or above the number of stacks makes the setmCurIndex(0) call below differ
        // from the current index and take the fallback branch; mPreFgm and mCurFgm then both
        // become stack 0's top, so nothing is detached and that fragment is added.
        mCurIndex = 10;
        mCurFgm = null;
        mPreFgm = null;
        mFramLayoutID = framelayoutID;

        setmCurIndex(0);
    }

    public void layoutItems(){
        View v = inflate(getContext(), R.layout.creater_tabbar_cv, null);
        // The view is added by hand because inflate was given no root.
        addView(v,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        mImgItem0 = (ImageView) v.findViewById(R.id.imgItem0);
        mImgItem1 = (ImageView) v.findViewById(R.id.imgItem1);
        mImgItem2 = (ImageView) v.findViewById(R.id.imgItem2);
        mImgItem3 = (ImageView) v.findViewById(R.id.imgItem3);
        mTvItem0 = (TextView) v.findViewById(R.id.tvItem0);
        mTvItem1 = (TextView) v.findViewById(R.id.tvItem1);
        mTvItem2 = (TextView) v.findViewById(R.id.tvItem2);
        mTvItem3 = (TextView) v.findViewById(R.id.tvItem3);
        mTabBar0 = v.findViewById(R.id.tabBar0);
        mTabBar1 = v.findViewById(R.id.tabBar1);
        mTabBar2 = v.findViewById(R.id.tabBar2);
        mTabBar3 = v.findViewById(R.id.tabBar3);

        // The tags carry each tab's index to onClick, which reads them back as an int.
        mTabBar0.setTag(0);
        mTabBar1.setTag(1);
        mTabBar2.setTag(2);
        mTabBar3.setTag(3);

        mTabBar0.setOnClickListener(this);
        mTabBar1.setOnClickListener(this);
        mTabBar2.setOnClickListener(this);
        mTabBar3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int idx = (int) v.getTag();

        // When the activity returns true, the click is consumed and the tab stays unchanged.
        if (mActivity.tabBarItemSelected(idx)){
            return;
        }

        if (mCurIndex == idx){return;}

        setmCurIndex(idx);
    }

    public void setmCurIndex(int val){
        if (mCurIndex == val){return;}
        setItemImg(val);

        // With the initial sentinel, mCurIndex lies past the end of the list, so stack 0's top is
        // used as the previous fragment.
        if (mCurIndex >= mSubFgms.size()){
            mPreFgm = mSubFgms.get(0).mCurFgm;
        }else{
            mPreFgm = mSubFgms.get(mCurIndex).mCurFgm;
        }
        mCurIndex = val;
        mCurFgm = mSubFgms.get(mCurIndex).mCurFgm;

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        // When both are the same fragment, as on the first call, detaching it would hide the
        // fragment about to be shown.
        if (!mCurFgm.equals(mPreFgm)){
            ft.detach(mPreFgm);
        }
        // A fragment detached on an earlier switch is reattached; otherwise it is added to the
        // frame layout.
        if (mCurFgm.isDetached()){
            ft.attach(mCurFgm);
        }else{
            ft.add(mFramLayoutID,mCurFgm);
        }

        ft.commit();
    }

    public void setItemImg(int val){
        // The selected tab gets its highlighted drawable and label color 0xFF1E90FF; the other
        // three get their plain drawable and 0xFF383838.
        switch (val){
            case 0:
                mImgItem0.setImageResource(R.drawable.create1);
                mImgItem1.setImageResource(R.drawable.news0);
                mImgItem2.setImageResource(R.drawable.find0);
                mImgItem3.setImageResource(R.drawable.camera0);
                mTvItem0.setTextColor(0xFF1E90FF);
                mTvItem1.setTextColor(0xFF383838);
                mTvItem2.setTextColor(0xFF383838);
                mTvItem3.setTextColor(0xFF383838);
                break;
            case 1:
                mImgItem0.setImageResource(R.drawable.create0);
                mImgItem1.setImageResource(R.drawable.news1);
                mImgItem2.setImageResource(R.drawable.find0);
                mImgItem3.setImageResource(R.drawable.camera0);
                mTvItem0.setTextColor(0xFF383838);
                mTvItem1.setTextColor(0xFF1E90FF);
                mTvItem2.setTextColor(0xFF383838);
                mTvItem3.setTextColor(0xFF383838);
                break;
            case 2:
                mImgItem0.setImageResource(R.drawable.create0);
                mImgItem1.setImageResource(R.drawable.news0);
                mImgItem2.setImageResource(R.drawable.find1);
                mImgItem3.setImageResource(R.drawable.camera0);
                mTvItem0.setTextColor(0xFF383838);
                mTvItem1.setTextColor(0xFF383838);
                mTvItem2.setTextColor(0xFF1E90FF);
                mTvItem3.setTextColor(0xFF383838);
                break;
            case 3:
                mImgItem0.setImageResource(R.drawable.create0);
                mImgItem1.setImageResource(R.drawable.news0);
                mImgItem2.setImageResource(R.drawable.find0);
                mImgItem3.setImageResource(R.drawable.camera1);
                mTvItem0.setTextColor(0xFF383838);
                mTvItem1.setTextColor(0xFF383838);
                mTvItem2.setTextColor(0xFF383838);
                mTvItem3.setTextColor(0xFF1E90FF);
                break;
            default:
                mImgViewForBg.setImageResource(R.drawable.main_tab_bj);
                break;
        }
    }
}
