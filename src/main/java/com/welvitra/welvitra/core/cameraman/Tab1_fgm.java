/*
 * Hosts three child fragments in the container fl_tab_home and switches between them from a
 * three-button tab bar, with a back image that finishes the host activity. initSubs creates all
 * three children on the first view creation, adds the tab "1" child and records it as currentFgm
 * and currentIndex. On later view creations it reattaches currentFgm and restores the bar
 * highlight. A tap runs adjustTab, which recolours the bar and then swaps content in one
 * transaction; onPause detaches currentFgm and onResume puts it back, so currentFgm must be set
 * before either runs.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvitra.welvitra.R;

/*
      *
      * @tabhost下钻页面 tab
   */
public class Tab1_fgm extends Fragment {

    private Tab1_home_fgm tab1_home_fgm;
    private Tab0_home_fgm tab0_home_fgm;
    private Tab2_home_fgm tab2_home_fgm;

    private Fragment currentFgm;

    private View m_view;
    private HomeActivity m_activity;
    private LinearLayout mBtn1,mBtn2,mBtn3;
    private String currentIndex;
    private ImageView m_back_creater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast assumes this fragment is only shown inside HomeActivity; any other host throws
        // ClassCastException here.
        m_activity = (HomeActivity) getActivity();
        m_view = inflater.inflate(R.layout.fragment_tab1_cameraman, null);
        // Runs after inflation because initSubs looks up the tab buttons and the back image inside
        // m_view.
        initSubs();
        return m_view;
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The visible child is taken out while paused, and onResume attaches it again, so these
        // two methods must stay paired.
        transaction.detach(currentFgm);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(currentFgm == null){
            return ;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Fragment fragment = currentFgm;
        // A child detached by onPause or by a tab switch is reattached; a child that was never
        // added is added to the container instead.
        if(fragment.isDetached()){
            transaction.attach(fragment);
        }else if(!fragment.isAdded()) {
            transaction.add(R.id.fl_tab_home, fragment);
        }
        transaction.commit();
    }

    public void initSubs() {
        tabSelect();
        m_back_creater = (ImageView) m_view.findViewById(R.id.back_creater);
        m_back_creater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_activity.overridePendingTransition(R.anim.activity_fromleft,
                        R.anim.activity_fromright);
                // Sets HomeActivity.CAMERA_EXIT as the activity result before finishing, so
                // whatever started the activity receives that code.
                m_activity.setResult(HomeActivity.CAMERA_EXIT);
                m_activity.finish();
            }
        });

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The children live in fields, so they are null only on the first view creation of this
        // fragment instance; a recreated view reuses them and the saved tab.
        if(tab1_home_fgm == null && tab0_home_fgm == null && tab2_home_fgm == null){
            //初始状态
            tab1_home_fgm = new Tab1_home_fgm();
            tab0_home_fgm = new Tab0_home_fgm();
            tab2_home_fgm = new Tab2_home_fgm();
            transaction.add(R.id.fl_tab_home, tab1_home_fgm);
            currentIndex="1";
            currentFgm=tab1_home_fgm;
        }else{
            transaction.attach(currentFgm);
            // The freshly inflated bar has only the layout's colours, so the highlight for
            // currentIndex is applied again here.
            adjustTabBar(currentIndex);
        }
        transaction.commit();
    }

    public void tabSelect(){
        mBtn1 = (LinearLayout) m_view.findViewById(R.id.select1);
        mBtn2 = (LinearLayout) m_view.findViewById(R.id.select2);
        mBtn3 = (LinearLayout) m_view.findViewById(R.id.select3);
        mBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its own view tag, so the tags set in the layout must be the
                // strings "0", "1" or "2" that adjustTabBar and adjustTabContent switch on.
                adjustTab((String) v.getTag());
            }
        });
        mBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustTab((String) v.getTag());
            }
        });
        mBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustTab((String) v.getTag());
            }
        });
    }

    private void adjustTab(String tag){
        // Tapping the tab already shown does nothing, which avoids detaching and re-adding the
        // same child.
        if(tag.equals(currentIndex)){
            return ;
        }
        currentIndex = tag;
        // The bar is recoloured before the content swap, and both steps read the same tag.
        adjustTabBar(tag);
        adjustTabContent(tag);
    }

    private void adjustTabBar(String tag) {
        // Tag "0" highlights mBtn1, "1" highlights mBtn2 and "2" highlights mBtn3; any other tag
        // leaves all colours unchanged.
        switch(tag) {
            case "0":
                //选中的tab背景为白色，其余为灰色
                mBtn1.setBackgroundColor(Color.WHITE);
                mBtn2.setBackgroundColor(Color.parseColor("#eeeeee"));
                mBtn3.setBackgroundColor(Color.parseColor("#eeeeee"));
                break;
            case "1":
                mBtn1.setBackgroundColor(Color.parseColor("#eeeeee"));
                mBtn2.setBackgroundColor(Color.WHITE);
                mBtn3.setBackgroundColor(Color.parseColor("#eeeeee"));
                break;
            case "2":
                mBtn1.setBackgroundColor(Color.parseColor("#eeeeee"));
                mBtn2.setBackgroundColor(Color.parseColor("#eeeeee"));
                mBtn3.setBackgroundColor(Color.WHITE);
                break;
        }
    }


    private void adjustTabContent(String tag){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Fragment fragment = null;
        switch(tag){
            // Tag "1" maps to tab1_home_fgm, "2" to tab2_home_fgm and "0" to tab0_home_fgm.
            case "1":
                fragment = tab1_home_fgm;
                break;
            case "2":
                fragment = tab2_home_fgm;
                break;
            case "0":
                fragment = tab0_home_fgm;
                break;
        }
        if(fragment.isDetached()){
            transaction.attach(fragment);
        }else{
            transaction.add(R.id.fl_tab_home, fragment);
        }
        // The old child is detached in the same transaction that shows the new one, so both
        // changes commit together. currentFgm is updated afterwards, so later onPause and onResume
        // calls act on the new child.
        transaction.detach(currentFgm);
        transaction.commit();
        currentFgm = fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("log","fragment被销毁");
    }
}
