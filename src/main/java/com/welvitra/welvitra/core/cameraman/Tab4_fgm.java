/*
 * A settings tab inside HomeActivity. It lets the user toggle an only-Wi-Fi preference, expand and
 * collapse QQ and phone contact rows, log out, wipe stored credentials, and open the about screen.
 * onCreate must run before onCreateView, because the preferences and the shared editor it sets up
 * are used by the checkbox listener. The two opening flags hold each row's expanded state between
 * clicks.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.Utility;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.UserLoginInstance;

public class Tab4_fgm extends Fragment{
    private HomeActivity m_activity;
    private SharedPreferences m_pre;
    private SharedPreferences.Editor m_ed;
    private ImageView m_qqImg;
    private ImageView m_phoneImg;
    private TextView m_loginOut;
    private View m_qq;
    private View m_phone;
    private TextView mClean;
    private TextView mAboutApp;
    private CheckBox m_checkBox;
    /**
     * Each header click flips its flag, and onCreate resets both to false, so the rows start
     * collapsed whenever the fragment is created.
     */
    private boolean qqOpening, phoneOpening;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        m_activity = (HomeActivity)getActivity();
        m_pre = m_activity.getSharedPreferences("welvitra_prefrence", m_activity.MODE_PRIVATE);
        // One editor is created here and reused for every checkbox change during the fragment's
        // life.
        m_ed = m_pre.edit();
        qqOpening = false;
        phoneOpening = false;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tab4_cameraman, null);
        m_qqImg = (ImageView)view.findViewById(R.id.qqImg);
        m_phoneImg = (ImageView)view.findViewById(R.id.phoneImg);
        m_checkBox = (CheckBox)view.findViewById(R.id.onlyWifi);
        // Defaults to true when the key has never been written, so the box starts checked on first
        // use.
        boolean isWifi = m_pre.getBoolean("onlyWifi", true);
        // The saved value is applied before the listener is attached, so restoring it does not
        // trigger a write back to preferences.
        m_checkBox.setChecked(isWifi);
        m_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_ed.putBoolean("onlyWifi", m_checkBox.isChecked());
                // commit writes synchronously, so the new value is stored before the callback
                // returns.
                m_ed.commit();
            }

        });
        View collQQClick = view.findViewById(R.id.qq_);
        m_qq = view.findViewById(R.id.qq);
        m_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.StartQQApp(m_activity);
            }
        });
        View collPhoneClick = view.findViewById(R.id.phone_);
        m_phone = view.findViewById(R.id.phone);
        m_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent dials immediately instead of opening the dialer, so it is started
                // only after the permission check below.
                Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02155550100"));
                String packageName= m_activity.getPackageName();
                PackageManager pm = m_activity.getPackageManager();
                // 检查拨号权限
                boolean permission = ( PackageManager.PERMISSION_GRANTED ==
                        pm.checkPermission( "android.permission.CALL_PHONE", packageName) );
                // The permission is checked against this app's own package; when it is denied,
                // only a toast appears and no call is started.
                if(permission == true)
                    m_activity.startActivity(intentPhone);
                else
                    Toast.makeText(m_activity, "请您设置拨号权限!", Toast.LENGTH_SHORT).show();
            }
        });
        collQQClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flip first, then apply the new state: true shows the QQ row with the open icon,
                // and false hides it with GONE so it takes no space.
                qqOpening = !qqOpening;
                if(qqOpening)
                {
                    m_qq.setVisibility(View.VISIBLE);
                    m_qqImg.setImageResource(R.drawable.open);
                }
                else
                {
                    m_qq.setVisibility(View.GONE);
                    m_qqImg.setImageResource(R.drawable.close);
                }
            }

        });
        collPhoneClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle pattern as the QQ header, applied to the phone row and its icon.
                phoneOpening = !phoneOpening;
                if(phoneOpening)
                {
                    m_phone.setVisibility(View.VISIBLE);
                    m_phoneImg.setImageResource(R.drawable.open);
                }
                else
                {
                    m_phone.setVisibility(View.GONE);
                    m_phoneImg.setImageResource(R.drawable.close);
                }
            }
        });

        m_loginOut = (TextView)view.findViewById(R.id.logout);
        m_loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The result code is set before finish so the caller receives CAMERA_BACK; the
                // user type is then reset to NONEBODY within the same click.
                m_activity.setResult(HomeActivity.CAMERA_BACK);
                m_activity.finish();
                Log.v("logout", "----======");
                UserLoginInstance.setUserType(UserLoginInstance.NONEBODY);
            }
        });

        //清除帐号信息
        mClean = (TextView)view.findViewById(R.id.clean);
        mClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Credentials are kept in a separate preferences file from the only-Wi-Fi setting;
                // they are overwritten with empty strings rather than removed, so both keys stay
                // present.
                SharedPreferences preferences = m_activity.getSharedPreferences("CREATER_DFIC", m_activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("UserName", "");
                editor.putString("PassWord", "");
                editor.commit();
                Toast.makeText(m_activity, "帐号信息已清除", Toast.LENGTH_SHORT).show();
            }
        });

        //关于软件
        mAboutApp = (TextView)view.findViewById(R.id.aboutApp);
        mAboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AboutApp as a new activity on top of the host.
                startActivity(new Intent(m_activity, AboutApp.class));
            }
        });
        return view;
    }
}
