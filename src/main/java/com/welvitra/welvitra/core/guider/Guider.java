/*
 * Splash screen that shows guide images in a pager with page-indicator dots and a countdown
 * button, then opens MainActivity. onCreate first checks the storage-write permission. Once it is
 * granted, either directly or through onRequestPermissionsResult, showGuid loads the image list
 * from Guider_D and sizes the countdown, the pager and the dots from it. The countdown is a
 * Handler runnable that ticks once a second until it launches MainActivity. The button, a denied
 * permission and the timer all end in the same start-and-finish step, and the back key needs two
 * presses within two seconds to exit the process.
 */
package com.welvitra.welvitra.core.guider;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvitra.common.WelvitraService;
import com.welvitra.common.Utility;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.MainActivity;
import com.welvitra.welvitra.core.News.Story.SinglePic.Guider_D;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Guider extends AppCompatActivity {

    private ViewPager mVp;
    private Guider_D mGuider_d;
    /**
     * Seconds left on the countdown, shown on the button; showGuid sets it to two per guide image,
     * or to 2 when there are none.
     */
    private int mCount = 2;
    private Button mTimerBtn;
    /**
     * Indicator dots in page order, filled by showGuid, so dot i belongs to pager page i.
     */
    private ArrayList<ImageView> mPoints = new ArrayList<>();
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Page whose dot is currently highlighted, so the dots are repainted only when the page
     * changes.
     */
    private int mCurIndex = 0;

    /**
     * Request code that onRequestPermissionsResult matches against the storage request made in
     * onCreate.
     */
    final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider);

        //判断是否有写入权限
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 申请WRITE_EXTERNAL_STORAGE权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Runtime permission requests exist only from API 23, so older versions make no
                // request here.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
            // Returns without showing the guide; showGuid runs later from
            // onRequestPermissionsResult once the user answers.
            return;
        }else
            showGuid();
    }
        /**
         * 显示导航界面
         */
    private void showGuid() {
        Log.v("logout", "没有来");
        //获取预加载数据
        mGuider_d = new Guider_D(this);
        mGuider_d.initData();
        
        // Example: 3 guide images give a countdown of 6, while a missing or empty list falls back
        // to 2.
        if (mGuider_d.mImgsFile != null && mGuider_d.mImgsFile.length != 0)
            mCount = 2*mGuider_d.mImgsFile.length;
        else
            mCount = 2;
        //获取到按钮
        mTimerBtn = (Button) findViewById(R.id.btn);
        mTimerBtn.setText("跳转 " + mCount);
        mTimerBtn.setAlpha(1.0f);
        mTimerBtn.setOnClickListener(mBtnListen);

        GuiderAdapter guiderAdapter = new GuiderAdapter();
        mVp = (ViewPager) findViewById(R.id.vp);
        mVp.setAdapter(guiderAdapter);

        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.v("log", "你是个什么东西" + i);
                // onPageScrolled reports the leftmost visible page i, so the highlight moves as
                // soon as that index changes during a swipe; i stays within mPoints because both
                // use the same page count.
                if (mCurIndex != i){
                    for (int j = 0; j < mPoints.size(); j++) {
                        mPoints.get(j).setImageResource(R.drawable.point2);
                    }
                    mPoints.get(i).setImageResource(R.drawable.point1);
                    mCurIndex = i;
                }

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        LinearLayout pointBg = (LinearLayout) findViewById(R.id.pointbg);
        int count;
        // The dot count matches GuiderAdapter.getCount(): one dot per image, or a single dot for
        // the fallback launch image.
        if (mGuider_d.mImgsFile != null && mGuider_d.mImgsFile.length != 0)
            count = mGuider_d.mImgsFile.length;
        else
            count = 1;
        for (int i = 0; i < count; i++) {
            //添加小点点
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            RelativeLayout relativeLayout1 = new RelativeLayout(this);
            pointBg.addView(relativeLayout1, params1);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utility.dip2px(this, 15),
                    Utility.dip2px(this, 6));
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView point = new ImageView(this);
            point.setImageResource(R.drawable.point2);
            relativeLayout1.addView(point, params2);
            mPoints.add(point);

        }
        // The first page starts highlighted to match mCurIndex 0; the loop above always adds at
        // least one dot.
        mPoints.get(0).setImageResource(R.drawable.point1);
        startTiemr();

    }

    /**
     * 倒计时
     */
    private void startTiemr() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Decrements before testing, so a start of 6 shows 5 down to 0 over six seconds
                // and opens MainActivity on the seventh tick, when the value reaches -1.
                mCount--;
                if (mCount < 0){
                    mHandler.removeCallbacks(mRunnable);
                    Intent intent = new Intent(Guider.this, MainActivity.class);
                    Guider.this.startActivity(intent);
                    //关闭当前页面
                    Guider.this.finish();
                }else {
                    mTimerBtn.setText("跳转 " + mCount);
                    // Reposts itself, so at most one tick is pending at a time and removeCallbacks
                    // with mRunnable cancels it.
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    class GuiderAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // One page per image; when there are no images, a single page shows the bundled launch
            // image.
            if (mGuider_d.mImgsFile != null && mGuider_d.mImgsFile.length != 0)
              return mGuider_d.mImgsFile.length;
            else
                return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The ImageView itself is returned as the page key, which isViewFromObject compares by
            // identity and destroyItem removes.
            ImageView imgView = new ImageView(Guider.this);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.addView(imgView);

            // Picasso scales each image to the full screen size, and FIT_XY then stretches it to
            // fill the page without keeping the aspect ratio.
            WindowManager wm = Guider.this.getWindowManager();
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();

            //读取本地图片
            if (mGuider_d.mImgsFile != null && mGuider_d.mImgsFile.length != 0)
                Picasso.with(Guider.this).load(mGuider_d.mImgsFile[position]).resize(screenWidth, screenHeight).into(imgView);
            else
                Picasso.with(Guider.this).load(R.drawable.launchimg).resize(screenWidth, screenHeight).into(imgView);
            return imgView;
        }

        /**
         * 移除一个默认是前一个的页面
         * @param container
         * @param position
         * @param object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //从view中移除
            container.removeView((View) object);
        }
    }

    View.OnClickListener mBtnListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v("log", "你还反了");
            // Removing the pending tick keeps the timer from starting MainActivity a second time
            // after this click.
            mHandler.removeCallbacks(mRunnable);
            Intent intent = new Intent(Guider.this, MainActivity.class);
            Guider.this.startActivity(intent);
            //关闭当前页面
            Guider.this.finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("log", "sb你来了吗");
        switch (requestCode) {
            // An empty result array means the request was cancelled, which is handled like a
            // denial: MainActivity opens without the guide.
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                // 如果请求被取消，那么结果数组就是空的
                if (grantResults != null && grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED){
                    showGuid();
                }else {
                    startActivity(new Intent(Guider.this, MainActivity.class));
                    //关闭当前页面
                    finish();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁（如旋转重建）时停止倒计时，以免旧页面再打开MainActivity
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Time of the last back press that showed the exit hint; its start value of 0 makes the first
     * press always show the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
        { // 按下的如果是BACK，同时没有重复
            // Example: presses at t and t+1500 ms exit the app, while a second press at t+2500 ms
            // only shows the hint again and restarts the two-second window.
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                // The first press also stops the background service, even if the user never
                // presses back again.
                WelvitraService.stopService(Guider.this);
            } else
            {
                finish();
                // System.exit ends the whole process once this activity has been finished.
                System.exit(0);
            }
            // Back presses are consumed here, so the default back handling never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }
}
