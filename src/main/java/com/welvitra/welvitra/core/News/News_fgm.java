/*
 * Hosts the news screen, where a horizontal ScrollMenu of seven topic titles stays in step with a
 * ViewPager whose pages are News_item grids. The screen also has buttons for login, the side menu
 * and a recommendation screen. The whole view is inflated once in onCreate and returned unchanged
 * from onCreateView. onResume either shows the login button or attaches the pager adapter,
 * depending on whether a news user is signed in. Each page loads stories for its own position, and
 * a tapped story image comes back through transitionStory to push a story screen.
 */
package com.welvitra.welvitra.core.News;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welvitra.common.DQView.DQFgm;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.LoginForCreaterActivity;
import com.welvitra.welvitra.core.MainActivity;
import com.welvitra.welvitra.core.News.Story.Story_fgm;
import com.welvitra.welvitra.core.News.Tuijian.Tuijian_fgm;
import com.welvitra.welvitra.core.UserLoginInstance;

import java.util.ArrayList;

public class News_fgm extends DQFgm{
    private ArrayList<String> mItems;
    private ScrollMenu menu;
    private ViewPager mViewPage;
    private RelativeLayout mUserCenter;
    private Boolean mLock;
    private Button mTuijian;
    private View mView;
    /**
     * This holds the page index last reported by the pager's scroll callback, so the menu
     * highlight is restyled only when that index changes.
     */
    private int mCurIndex;
    private Button mLoginBtn;

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is set here rather than in onCreate, so pages are only built once a news
        // user is signed in. It is replaced only while the login button is still visible, so later
        // resumes keep the pages already loaded.
        if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NEWS) {
            // onCreate has already assigned mLoginBtn before any onResume, so the field is set
            // here.
            if (mLoginBtn.getVisibility() == View.VISIBLE) {
                mLoginBtn.setVisibility(View.GONE);

                // The adapter shares the same mItems list, so the page count always equals the
                // number of tab titles.
                mViewPage.setAdapter(new ViewPageAdapter(mItems));
            }
        }
        else {
            mLoginBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurIndex = 0;

        // The view is inflated with no parent and kept in a field, so onCreateView hands back this
        // same instance on every call.
        mView = View.inflate(getActivity(), R.layout.fragment_news_fgm, null);

        // 设置登录按钮
        mLoginBtn = (Button) mView.findViewById(R.id.loginBtn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginForCreaterActivity.class);
                News_fgm.this.getActivity().startActivity(intent);
            }
        });

        mUserCenter = (RelativeLayout) mView.findViewById(R.id.userCenter);
        // The click handler casts the host activity to MainActivity, so this fragment assumes it
        // is shown inside that activity.
        mUserCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) News_fgm.this.getActivity()).switchSlideMenu();
            }
        });
        mViewPage = (ViewPager) mView.findViewById(R.id.viewPage);
        menu = (ScrollMenu) mView.findViewById(R.id.scrollMenu);

        mTuijian = (Button) mView.findViewById(R.id.tuijian);

        // These are seven titles, in the same order as indices 0 to 6 in NewsItem_model.makeModel.
        mItems = new ArrayList<String>();
        mItems.add("热点");
        mItems.add("国内");
        mItems.add("国际");
        mItems.add("财经");
        mItems.add("娱乐");
        mItems.add("时尚");
        mItems.add("体育");

        // The menu keeps the pager so that a tapped title can switch pages. The next call
        // highlights the first title and scrolls the strip to it.
        menu.showMenuWithItem(mItems, mViewPage);
        menu.setmCurItem(mCurIndex);

        mTuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tuijian_fgm fgm = new Tuijian_fgm();
                // The fragment is pushed onto the navigation view inherited from DQFgm, in the
                // same way as transitionStory.
                mNavigationView.push(fgm, News_fgm.this.getActivity());
            }
        });

        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The highlight is driven by scroll events rather than onPageSelected. Without
                // this check, the menu would be restyled and scrolled again on every frame of a
                // drag.
                if (mCurIndex != i) {
                    mCurIndex = i;
                    menu.setmCurItem(i);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    /**
     * News_item calls this when a story image is tapped. The id is set on the new fragment before
     * it is pushed.
     */
    public void transitionStory(String storyId) {
        Story_fgm fgm = new Story_fgm();
        fgm.mStoryId = storyId;
        mNavigationView.push(fgm, this.getActivity());
    }

    class ViewPageAdapter extends PagerAdapter{
        ArrayList<String> itemsInfo;
        public ViewPageAdapter(ArrayList<String> itemsInfo1) {
            itemsInfo = itemsInfo1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh News_item is built on every instantiation, so a page that the pager destroys
            // and recreates starts again from its first page.
            final News_item item = new News_item(News_fgm.this.getActivity());
            // The sign-in check is repeated here so that no page fetches while the user is signed
            // out.
            if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NEWS) {
                item.reloadData(position, News_fgm.this);
            }
            container.addView(item);

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view also drops that page's loaded stories, because they live in the
            // News_item.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return itemsInfo.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
