/*
 * Screen that lists recommended topics as pages of a ViewPager, with a ScrollMenu of topic names
 * kept in step with the page. onCreate builds the whole view tree and starts the Tuijian_model
 * load. The model calls didMakeModel back, which fills in the title, the menu and the pager
 * adapter. Each page is a Tuijian_item that loads its own stories and calls transitionStory when
 * one is tapped, which pushes a Story_fgm.
 */
package com.welvitra.welvitra.core.News.Tuijian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.DQView.DQFgm;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.LoginForCreaterActivity;
import com.welvitra.welvitra.core.News.ScrollMenu;
import com.welvitra.welvitra.core.News.Story.Story_fgm;
import com.welvitra.welvitra.core.UserLoginInstance;

import java.util.ArrayList;

public class Tuijian_fgm extends DQFgm {
    private View mView;
    private TextView mTitle;
    private Button mBackBtn;
    private Button mLoginBtn;
    private Tuijian_model mModel;
    private ViewPager mViewPage;
    private ScrollMenu menu;
    /**
     * Index of the page last reported by onPageScrolled. It is applied to the menu again after the
     * data arrives.
     */
    private int mCurIndex;

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the login button hides once a creator has logged in through
        // the activity it opens.
        if(UserLoginInstance.getCreaterUserType() == UserLoginInstance.NONEBODY) {
            mLoginBtn.setVisibility(View.VISIBLE);
        }else {
            mLoginBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in onCreate, which the fragment lifecycle runs before onCreateView, so
        // the same inflated tree is returned each time a view is requested.
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurIndex = 0;
        mModel = new Tuijian_model();
        /*****准备界面*****/
        mView = View.inflate(getActivity(), R.layout.fragment_tuijian_fgm, null);

        mTitle = (TextView) mView.findViewById(R.id.title);

        mLoginBtn = (Button) mView.findViewById(R.id.loginBtn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), LoginForCreaterActivity.class));
            }
        });

        mBackBtn = (Button) mView.findViewById(R.id.back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationView.pop(getActivity());
            }
        });

        mViewPage = (ViewPager) mView.findViewById(R.id.viewPage);

        menu = (ScrollMenu) mView.findViewById(R.id.scrollMenu);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page. While dragging from page 2
                // toward page 3 it stays 2 until page 3 fills the screen, and the menu moves only
                // when that index changes.
                if(mCurIndex != position) {
                    mCurIndex = position;
                    menu.setmCurItem(position);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /*****开始读取数据*****/
        mModel.makeTuijianModel(Tuijian_fgm.this);
    }

    public void didMakeModel(int state){
        // A screen already left has nothing to show and no activity for a toast.
        if(getActivity() == null) return;
        switch (state){
            case Tuijian_model.REQUEST_STATE_SUC:
                mTitle.setText(mModel.mTitle);
                menu.showMenuWithItem(mModel.mTopicNames, mViewPage);
                menu.setmCurItem(mCurIndex);
                // The adapter is set last, after the menu has the same topic list, so each pager
                // index matches a menu item and the entry at that index in mModel.mTopicIds.
                mViewPage.setAdapter(new ViewPageAdapter(mModel.mTopicNames));
                break;
            case Tuijian_model.REQUEST_STATE_NETERROR:
                Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                break;
            case Tuijian_model.REQUEST_STATE_DATAERROR:
                Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void transitionStory(String storyId) {
        Story_fgm story_fgm = new Story_fgm();
        Story_fgm.isLock = true;
        story_fgm.mStoryId = storyId;
        mNavigationView.push(story_fgm, getActivity());
    }

    class ViewPageAdapter extends PagerAdapter {
        /**
         * Topic names only decide the page count. A page's content comes from mModel.mTopicIds at
         * the same index.
         */
        ArrayList<String> itemsInfo;

        public ViewPageAdapter(ArrayList<String> itemsInfo) {
            this.itemsInfo = itemsInfo;

        }

        @Override
        public int getCount() {
            return itemsInfo.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page creates a fresh Tuijian_item that starts its own story request. A page
            // that is destroyed and re-created after scrolling away loads from page 1 again.
            Tuijian_item item = new Tuijian_item(getActivity());
            item.reloadData(mModel.mTopicIds.get(position), Tuijian_fgm.this);
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
