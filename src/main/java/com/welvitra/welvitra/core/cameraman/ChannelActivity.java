/*
 * Lets the user pick one of five channels stored under "UserChannel" in the "welvitra_prefrence"
 * preferences. Each bar view carries a string tag from "1" to "5"; onCreate marks the saved
 * channel, and tapping a bar marks it, writes its tag and closes the screen. The back button
 * closes with RESULT_CANCELED and saves nothing.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welvitra.welvitra.R;

public class ChannelActivity extends Activity implements View.OnClickListener{
    private ImageView mImgSelected0,mImgSelected2,mImgSelected3,mImgSelected4,mImgSelected5;
    private Button mBackBtn;
    private View mGuoneiBar,mGuojiBar,mCaijinBar,mTiyuBar,mYuleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        initSubViews();

        // Defaults to an empty string when nothing was saved, which matches no case in
        // setSelectedIcon, so no icon is marked.
        String originChannel =
                getSharedPreferences("welvitra_prefrence",MODE_PRIVATE).getString("UserChannel","");
        setSelectedIcon(originChannel);
    }

    private void initSubViews(){
        mImgSelected0 = (ImageView)findViewById(R.id.imgSelected0);
        mImgSelected2 = (ImageView)findViewById(R.id.imgSelected2);
        mImgSelected3 = (ImageView)findViewById(R.id.imgSelected3);
        mImgSelected4 = (ImageView)findViewById(R.id.imgSelected4);
        mImgSelected5 = (ImageView)findViewById(R.id.imgSelected5);

        mBackBtn = (Button)findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                ChannelActivity.this.finish();
            }
        });

        mGuoneiBar = findViewById(R.id.guoneiBar);
        // Tags do not follow field order: guoneiBar is "2" and guojiBar is "1", and
        // setSelectedIcon maps each tag to its own check icon.
        mGuoneiBar.setTag("2");
        mGuoneiBar.setOnClickListener(this);
        mGuojiBar = findViewById(R.id.guojiBar);
        mGuojiBar.setTag("1");
        mGuojiBar.setOnClickListener(this);
        mCaijinBar = findViewById(R.id.caijinBar);
        mCaijinBar.setTag("3");
        mCaijinBar.setOnClickListener(this);
        mTiyuBar = findViewById(R.id.tiyuBar);
        mTiyuBar.setTag("4");
        mTiyuBar.setOnClickListener(this);
        mYuleBar = findViewById(R.id.yuleBar);
        mYuleBar.setTag("5");
        mYuleBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tag = (String)v.getTag();
        setSelectedIcon(tag);
        SharedPreferences sp = getSharedPreferences("welvitra_prefrence",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserChannel",tag);
        // commit writes synchronously, so the new channel is stored before finish runs.
        editor.commit();
        finish();
    }

    /**
     * Sets the check image on the icon for the given tag, for example "1" lights mImgSelected2 and
     * "2" lights mImgSelected0; it never clears the other icons, and a tag outside "1" to "5"
     * changes nothing.
     */
    private void setSelectedIcon(String tag){
        switch (tag){
            case "1":
                mImgSelected2.setImageResource(R.drawable.photo_selected);
                break;
            case "2":
                mImgSelected0.setImageResource(R.drawable.photo_selected);
                break;
            case "3":
                mImgSelected3.setImageResource(R.drawable.photo_selected);
                break;
            case "4":
                mImgSelected4.setImageResource(R.drawable.photo_selected);
                break;
            case "5":
                mImgSelected5.setImageResource(R.drawable.photo_selected);
                break;
        }
    }
}
