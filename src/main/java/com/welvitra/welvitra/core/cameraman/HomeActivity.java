/*
 * Hosts four tab fragments in the R.id.fl container and swaps them from a bottom bar. initSubs
 * creates all four fragments but adds only the first; adjustContent adds a tab the first time it
 * is shown and re-attaches it later, while the tab it leaves is detached rather than removed, so
 * its fragment instance stays with the manager. currentFgm and currentIndex track the visible tab
 * and must change together with each transaction. Pressing back finishes with the CAMERA_EXIT
 * result.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitra.welvitra.R;

public class HomeActivity extends Activity {
    private Tab1_fgm tab1_fgm;
    private Tab2_fgm tab2_fgm;
    private Tab3_fgm tab3_fgm;
    private Tab4_fgm tab4_fgm;
    private Fragment currentFgm;
    private String currentIndex;
    /**
     * Read by adjustContent for tab "3": the third fragment is chosen as target only while this is
     * 0, and onCreate sets it to 0.
     */
    private int flag_tab3;

    private ImageView mImgItem0;
    private ImageView mImgItem1;
    private ImageView mImgItem2;
    private ImageView mImgItem3;
    private TextView mTvItem0;
    private TextView mTvItem1;
    private TextView mTvItem2;
    private TextView mTvItem3;
    private View m_bg;

    /**
     * Result code that onKeyDown sets when the user backs out of this screen.
     */
    public static int CAMERA_EXIT = 20;
    public static int CAMERA_BACK = 21;
    final int PERMISSION_PHOTO = 10;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSubs builds the tabs afresh, so the fragments of an earlier instance are not restored.
        super.onCreate(null);
        flag_tab3 = 0;
        setContentView(R.layout.activity_home);
        initSubs();
    }

    public void initSubs(){
        m_bg = findViewById(R.id.tab_bg);
        tab1_fgm = new Tab1_fgm();
        tab2_fgm = new Tab2_fgm();
        tab3_fgm = new Tab3_fgm();
        tab4_fgm = new Tab4_fgm();
        FragmentTransaction t = this.getFragmentManager().beginTransaction();
        t.add(R.id.fl,tab1_fgm);
        t.commit();
        // Matches the tag of the first tab, so tapping that tab right away returns early in
        // adjustContent.
        currentFgm = tab1_fgm;
        currentIndex = "1";
        mImgItem0 = (ImageView)findViewById(R.id.imgItem0);
        mImgItem1 = (ImageView)findViewById(R.id.imgItem1);
        mImgItem2 = (ImageView)findViewById(R.id.imgItem2);
        mImgItem3 = (ImageView)findViewById(R.id.imgItem3);
        mTvItem0 = (TextView)findViewById(R.id.tvItem0);
        mTvItem1 = (TextView)findViewById(R.id.tvItem1);
        mTvItem2 = (TextView)findViewById(R.id.tvItem2);
        mTvItem3 = (TextView)findViewById(R.id.tvItem3);
    }

    /**
     * Same add-or-attach logic as adjustContent, but with an open transition and without touching
     * the bar icons or currentIndex.
     */
    private void showItem(Fragment f){
        FragmentTransaction t = this.getFragmentManager().beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if(f.isDetached()){
            t.attach(f);
        }else{
            t.add(R.id.fl,f);
        }
        t.detach(currentFgm);
        t.commit();
        currentFgm = f;
    }

    /**
     * Attaches f and removes the current fragment from the manager instead of detaching it, so the
     * removed fragment's view and state are not kept for re-attaching.
     */
    private void removeItem(Fragment f){
        FragmentTransaction t = this.getFragmentManager().beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        t.attach(f);
        t.remove(currentFgm);
        t.commit();
        currentFgm = f;
    }

    public Fragment getCurrentFgm(){
        return currentFgm;
    }

    /**
     * Handler for the bar items; each item's tag is the tab number "1" to "4", passed on to
     * adjustContent.
     */
    public void click(View v){
        String tag = (String)v.getTag();
        adjustContent(tag);
    }

    private void adjustContent(String tag){
        // Returns early so tapping the active tab does not detach and re-attach the same fragment.
        if(currentIndex.equals(tag)){
            return ;
        }
        FragmentTransaction t = this.getFragmentManager().beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // The switch also recolors the bar: the chosen item gets its drawable variant ending in 1
        // and opaque blue 0xff1E90FF text, the others get the plain drawable and dark gray
        // 0xff383838.
        Fragment target = null;
        switch (tag){
            case "1":
                target = tab1_fgm;
                mImgItem0.setImageResource(R.drawable.camera_home1);
                mImgItem1.setImageResource(R.drawable.camera_upload);
                mImgItem2.setImageResource(R.drawable.camera_library);
                mImgItem3.setImageResource(R.drawable.camera_setting);
                mTvItem0.setTextColor(0xff1E90FF);
                mTvItem1.setTextColor(0xff383838);
                mTvItem2.setTextColor(0xff383838);
                mTvItem3.setTextColor(0xff383838);
                break;
            case "2":
                target = tab2_fgm;
                mImgItem0.setImageResource(R.drawable.camera_home);
                mImgItem1.setImageResource(R.drawable.camera_upload1);
                mImgItem2.setImageResource(R.drawable.camera_library);
                mImgItem3.setImageResource(R.drawable.camera_setting);
                mTvItem0.setTextColor(0xff383838);
                mTvItem1.setTextColor(0xff1E90FF);
                mTvItem2.setTextColor(0xff383838);
                mTvItem3.setTextColor(0xff383838);
                break;
            case "3":
                if(flag_tab3==0){
                    target = tab3_fgm;
                }
                mImgItem0.setImageResource(R.drawable.camera_home);
                mImgItem1.setImageResource(R.drawable.camera_upload);
                mImgItem2.setImageResource(R.drawable.camera_library1);
                mImgItem3.setImageResource(R.drawable.camera_setting);
                mTvItem0.setTextColor(0xff383838);
                mTvItem1.setTextColor(0xff383838);
                mTvItem2.setTextColor(0xff1E90FF);
                mTvItem3.setTextColor(0xff383838);
                break;
            case "4":
                target = tab4_fgm;
                mImgItem0.setImageResource(R.drawable.camera_home);
                mImgItem1.setImageResource(R.drawable.camera_upload);
                mImgItem2.setImageResource(R.drawable.camera_library);
                mImgItem3.setImageResource(R.drawable.camera_setting1);
                mTvItem0.setTextColor(0xff383838);
                mTvItem1.setTextColor(0xff383838);
                mTvItem2.setTextColor(0xff383838);
                mTvItem3.setTextColor(0xff1E90FF);
                break;
            default:
                break;
        }

        // Trace: starting on tab 1, tapping "2" finds tab2 never added, so it is added and tab1
        // detached; tapping "1" then finds tab1 detached, so it is attached and tab2 detached.
        if(target.isDetached()){
            t.attach(target);
        }else{
            t.add(R.id.fl,target);
        }
        t.detach(currentFgm);
        t.commit();

        // Both fields are updated after commit, so the next call detaches the fragment now shown
        // and compares against the tag now active.
        currentFgm = target;

        currentIndex = tag;
    }


    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(event.getAction()== KeyEvent.ACTION_DOWN) {
                // Only the ACTION_DOWN half of the back key sets the result and finishes; the
                // event is still passed on to the superclass.
                setResult(CAMERA_EXIT);
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("log","activity被销毁");
    }
}
