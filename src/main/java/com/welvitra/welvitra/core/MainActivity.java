/*
 * Hosts the app's four-tab shell and a personal-center menu revealed by sliding the content aside.
 * onCreate starts WelvitraService and may run a one-time update check. It then builds the menu,
 * which ends by re-logging in a saved creative user, and a tab bar of Home_fgm, News_fgm, Find_fgm
 * and LoginForCamera_fgm. Opening the menu shifts the content left by 80% of screen width and
 * shows a cover view; slideMenuIsOpen records which way the next toggle goes. onActivityResult
 * handles returns from the creative login and from HomeActivity, refreshing the menu or selecting
 * a tab.
 */
package com.welvitra.welvitra.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.MyApp;
import com.welvitra.common.Common1;
import com.welvitra.common.DQView.DQCallBack;
import com.welvitra.common.DQView.DQNavigationView;
import com.welvitra.common.DQView.DQTabBarView;
import com.welvitra.common.WelvitraService;
import com.welvitra.common.ProcessCache;
import com.welvitra.common.update.UpdateHelper;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.News.News_fgm;
import com.welvitra.welvitra.core.cameraman.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements DQCallBack {
    private DQTabBarView mTabBar;

    private DQNavigationView mNav0;
    private DQNavigationView mNav1;
    private DQNavigationView mNav2;
    private DQNavigationView mNav3;

    private TextView about_me;
    private TextView clean;
    private TextView cache;
    private TextView checkNewVersion;
    private TextView versionInfo;
    private RelativeLayout transLationView;
    private View coverView;
    private boolean slideMenuIsOpen;
    private ProgressBar mProgressBar;
    /*
     * 创意用户
     */
    private TextView account_creater;
    private TextView quit;
    private TextView favorite;
    private SharedPreferences mPre;

    /*
     * 创意还是新闻用户
     */
    private TextView mUserType;

    private boolean m_login;
    private boolean m_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WelvitraService.startService(this);

        setContentView(R.layout.activity_main);
        // Clearing the flag on MyApp.instance means a recreated MainActivity in the same process
        // skips the automatic update check.
        if (MyApp.instance.upDateTip) {
            checkUpdate();
            MyApp.instance.upDateTip = false;
        }
        initSubViews();

        slideMenuIsOpen = false;
    }

    /**
     * The menu is built first and ends in loginForCreater, which assigns mPre. mProgressBar is
     * looked up after listeners that use it are attached, but before any of them can fire.
     */
    public void initSubViews() {
        initViewSlideMenu();
        initTranslaitionView();
        mProgressBar = ((ProgressBar) findViewById(R.id.progressBar));
    }

    /*
     * set Slide personal center
     * ----begin-----
     */
    public void initViewSlideMenu() {

        /*
         * 创意还是新闻用户
         */
        mUserType = (TextView) findViewById(R.id.userType);

        account_creater = (TextView) findViewById(R.id.account_creater);
        account_creater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果未登录则跳转到登录页面
                if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NONEBODY) {
                    startActivityForResult(new Intent(MainActivity.this, LoginForCreaterActivity.class), 1);
                }
            }
        });

        //我的收藏
        favorite = (TextView) findViewById(R.id.favorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favorites need a creative login. A guest is routed to the same login request,
                // code 1, instead.
                if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NONEBODY) {
                    startActivityForResult(new Intent(MainActivity.this, LoginForCreaterActivity.class), 1);
                } else {
                    startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
                }
            }
        });

        about_me = (TextView) findViewById(R.id.aboutMe);
        about_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AboutMeActivity.class));
            }
        });
        clean = (TextView) findViewById(R.id.clean);
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size is read again after clearing so the label shows what remains. If the
                // read throws, the trace is printed and the old text stays.
                ProcessCache.clearAllCache(MainActivity.this);
                try {
                    cache.setText(ProcessCache.getTotalCacheSize(MainActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cache = (TextView) findViewById(R.id.cache);
        versionInfo = (TextView) findViewById(R.id.versionInfo);
        versionInfo.setText(getVersionName());
        checkNewVersion = (TextView) findViewById(R.id.checkNewVersion);
        checkNewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common1.autoUpdate = false;
                checkUpdate();
            }
        });
        quit = (TextView) findViewById(R.id.quit_creater);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays up until a logout callback runs. Because the quit entry sits
                // in the open menu, the switchSlideMenu call on success closes the menu.
                mProgressBar.setVisibility(View.VISIBLE);
                UserLoginInstance.logout_creater(MainActivity.this, new DidLoginInterface() {
                    @Override
                    public void loginSuc() {

                    }

                    @Override
                    public void loginFaild(int code) {

                    }

                    @Override
                    public void logoutSuc() {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                        switchSlideMenu();
                    }

                    @Override
                    public void logoutFaild(int errorCode) {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        // Runs last in menu setup so that mPre is assigned before any menu handler or
        // onActivityResult reads it.
        loginForCreater();
    }

    /**
     * 'go to back' method
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // HomeActivity's result codes are checked before the request code, so they take effect
        // whichever request started the child.
        if (resultCode == HomeActivity.CAMERA_EXIT) {
            //back to the first tab
            mTabBar.setmCurIndex(0);
        } else if (resultCode == HomeActivity.CAMERA_BACK) {
            //back to 'camera' fragment
            mTabBar.setmCurIndex(3);
        } else {
            //back from the creater login page
            if (requestCode == 1 && resultCode == 22) {
                account_creater.setText(mPre.getString("ACCOUNT_CREATER", "未登录"));
                if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NEWS) {
                    mUserType.setText("新闻用户");
                } else if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.CREATER) {
                    mUserType.setText("创意用户");
                }
            }
        }
    }

    public void loginForCreater() {

        mPre = getSharedPreferences("CREATER_DFIC", MODE_PRIVATE);

        // A default of "0" marks a missing entry, so automatic login is skipped if either key is
        // absent. A stored value that is literally "0" is treated the same way.
        String account = mPre.getString("ACCOUNT_CREATER", "0");
        String pwd = mPre.getString("PWD_CREATER", "0");
        if (account.equals("0") || pwd.equals("0"))
            return;

        List<String> loginInfo = new ArrayList<>();
        loginInfo.add(account);
        loginInfo.add(pwd);
        // With a null callback, nothing in this activity reacts to the outcome. openMenu reads
        // UserLoginInstance's state each time the menu opens.
        UserLoginInstance.createrUserLogin(loginInfo, this, null);
    }


    /*
     *
     * set Slide personal center
     * ----end-----
     */


    /*
     * set Translation view
     * --------begin---------
     */
    public void initTranslaitionView() {
        transLationView = (RelativeLayout) findViewById(R.id.translationView);
        coverView = findViewById(R.id.cover);
        mTabBar = (DQTabBarView) findViewById(R.id.tabbar);
        // All four entries share container R.id.fl. List order fixes the tab indexes 0 to 3, which
        // tabBarItemSelected and onActivityResult rely on; index 3 is the camera login tab.
        mNav0 = new DQNavigationView(new Home_fgm(), R.id.fl);
        mNav1 = new DQNavigationView(new News_fgm(), R.id.fl);
        mNav2 = new DQNavigationView(new Find_fgm(), R.id.fl);
        mNav3 = new DQNavigationView(new LoginForCamera_fgm(), R.id.fl);

        List<DQNavigationView> viewList = new ArrayList<>();
        viewList.add(mNav0);
        viewList.add(mNav1);
        viewList.add(mNav2);
        viewList.add(mNav3);
        mTabBar.initWithSubFgms(viewList, this, R.id.fl);
    }


    /**
     * Toggle the menu through this method, because it is the only place slideMenuIsOpen changes.
     */
    public void switchSlideMenu() {
        if (slideMenuIsOpen) {
            closeMenu();
            slideMenuIsOpen = false;
        } else {
            openMenu();
            slideMenuIsOpen = true;
        }
    }

    public void openMenu() {

        // Labels are rebuilt on every open from the current login state, so logins and logouts
        // done elsewhere appear here.
        if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NONEBODY) {
            account_creater.setText("未登录");
            mUserType.setText("游客");
        } else {
            account_creater.setText(mPre.getString("ACCOUNT_CREATER", "未登录"));

            String userTypeName;
            if (UserLoginInstance.getCreaterUserType() == UserLoginInstance.NEWS) {
                userTypeName = "新闻用户";
            } else {
                userTypeName = "创意用户";
            }
            mUserType.setText(userTypeName);
        }

        try {
            cache.setText(ProcessCache.getTotalCacheSize(MainActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The target is minus 80% of screen width. If getScrWidth returns 1080, this gives
        // (int)(-864.0f) = -864, which moves the content left to reveal the menu.
        int transLationWidth=(int)(-(Common1.getScrWidth(this)*0.8f));
        // Animating from the current translation lets a toggle during a running slide continue
        // from where the view is instead of jumping.
        float fromXValue = transLationView.getTranslationX();
        ObjectAnimator oa = ObjectAnimator.ofFloat(transLationView, "translationX", fromXValue, transLationWidth);
        oa.setDuration(300);

        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The cover appears as soon as the slide starts, so taps on it reach coverHited
                // and close the menu.
                coverView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        oa.start();
    }

    public void closeMenu() {
        float fromXValue = transLationView.getTranslationX();
        // Slides back to 0 from wherever the view is. The cover is hidden at the start so it stops
        // catching taps during the return.
        ObjectAnimator oa = ObjectAnimator.ofFloat(transLationView, "translationX", fromXValue, 0);
        oa.setDuration(300);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                coverView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    /**
     * Toggles the menu. The cover is shown only by openMenu, so a tap on it normally closes the
     * menu.
     */
    public void coverHited(View coverB) {
        switchSlideMenu();
    }
    /*
     * set Translation view
     * --------end---------
     */

    public boolean tabBarItemSelected(int curIndex) {
        // For a logged-in camera user, tab 3 opens HomeActivity with request code 0 in place of
        // the login fragment and returns true. Every other case returns false.
        if (curIndex == 3 && UserLoginInstance.getCameraUserType() == UserLoginInstance.CAMERA) {
            startActivityForResult(new Intent(this, HomeActivity.class), 0);
            return true;
        } else {
            return false;
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. For example, a press at t=10000 stores
            // exitTime; a second press at t=11500 gives 1500, not over 2000, so the app exits.
            // Because exitTime starts at 0, the first press always shows the hint.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) ends the whole process after finish(), not just this activity.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkUpdate() {
        new UpdateHelper.Builder(this)
                .checkUrl("http://photo.photoagency.example/thumbs/foricweb/icpress/forapp/apkUpdate.html")
                .isAutoInstall(false)
                .build()
                .check();
    }

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        // If the package lookup fails, this empty string is returned, so the version label shows
        // nothing.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version available, show an empty one
        }
        return versionName;
    }

    @Override
    public void callBack(int code) {
        // The spinner is hidden for every code. Code 3 is handled like a successful logout (toast
        // and menu toggle) and code 2 like a network error; any other code only hides the spinner.
        mProgressBar.setVisibility(View.GONE);
        if (code == 3) {
            Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
            switchSlideMenu();
        } else if (code == 2) {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
        }
    }
}
