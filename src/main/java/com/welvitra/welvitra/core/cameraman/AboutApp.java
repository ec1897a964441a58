/*
 * Shows an about screen with the installed version name, a back control that closes the screen,
 * and a control that starts a manual update check through UpdateHelper. onCreate must look up the
 * three views before bindActionAndData, which wires their listeners and fills the version text.
 */
package com.welvitra.welvitra.core.cameraman;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welvitra.common.Common1;
import com.welvitra.common.update.UpdateHelper;
import com.welvitra.welvitra.R;

public class AboutApp extends AppCompatActivity {
    private TextView mBackBtn;
    private TextView mCurVersion;
    private TextView mCheckVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        mBackBtn = (TextView)findViewById(R.id.backBtn);
        mCurVersion = (TextView)findViewById(R.id.curVersion);
        mCheckVersion = (TextView)findViewById(R.id.checkNewVersion);
        bindActionAndData();
    }

    void bindActionAndData(){
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The text is a fixed label followed by the versionName from getVersionName, or the label
        // alone when that lookup fails and returns an empty string.
        mCurVersion.setText("当前版本："+getVersionName());

        mCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }




    private void checkUpdate() {
        /*通知系统检测apk是否可更新*/
        Common1.autoUpdate = false;
        new UpdateHelper.Builder(this)
                .checkUrl("http://photo.example/forapp/apkUpdate.html")
                .isAutoInstall(false)
                .build()
                .check();
    }


    private String getVersionName() {
        PackageManager mPm = this.getPackageManager();
        PackageInfo mPi = null;
        String mVersionName = "";
        try {
            // Flag 0 asks for no extra package data, since only versionName is read; on
            // NameNotFoundException the method returns the empty string instead.
            mPi = mPm.getPackageInfo(this.getPackageName(), 0);
            mVersionName = mPi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionName = "";
        }
        return mVersionName;
    }
}
