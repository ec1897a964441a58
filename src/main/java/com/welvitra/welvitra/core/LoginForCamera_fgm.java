/*
 * Shows the photographer login tab. It inflates the form, prefills account and password from the
 * "CREATER_DFIC" preferences, and opens a registration page in the browser. A login tap checks
 * that both fields are filled, shows the spinner and hands account and password to
 * UserLoginInstance.cameraUserLogin. Its callback hides the spinner, then either launches
 * HomeActivity through the host activity or shows a network or credential error toast.
 */
package com.welvitra.welvitra.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.DQView.DQFgm;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.core.cameraman.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄影用户登陆页面
 */
public class LoginForCamera_fgm extends DQFgm {

    private EditText mAccount;
    private EditText mPwd;
    private Button mLoginBtn;
    private ProgressBar mProgressBar;
    private MainActivity mActivity;

    private TextView mToBeCamera;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity. mActivity must be set here, before
        // initSubViews, because the preferences, toasts and HomeActivity launch all go through it.
        mActivity = (MainActivity) getActivity();
        return initSubViews(inflater);
    }

    public View initSubViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment3_creater, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mAccount = (EditText) view.findViewById(R.id.account);
        mPwd = (EditText) view.findViewById(R.id.pwd);
        mLoginBtn = (Button) view.findViewById(R.id.loginBtn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mToBeCamera = (TextView) view.findViewById(R.id.toBeCamera);
        mToBeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://www.photoagency.example/newregister.ic?type=new&usertype=grapher");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // Uses the same preference file as the creater screens, but under the keys "UserName" and
        // "PassWord" rather than the creater keys, so the two logins read separate saved values.
        SharedPreferences pre = mActivity.getSharedPreferences("CREATER_DFIC", Activity.MODE_PRIVATE);
        mAccount.setText(pre.getString("UserName", ""));
        mPwd.setText(pre.getString("PassWord", ""));

        return view;
    }

    /**
     * 账号登陆
     */
    private void login() {
        String account = mAccount.getText().toString();
        String pwd = mPwd.getText().toString();

        // If either field is empty, the method returns before the spinner is shown, so no login
        // request is made.
        if (account.length() == 0 || pwd.length() == 0) {
            Toast.makeText(mActivity, "请输入账号或密码！", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);

        // The account goes in first and the password second, and the list is passed to the login
        // helper in that order.
        List<String> userInfoList = new ArrayList<>();
        userInfoList.add(account);
        userInfoList.add(pwd);

        /*
         * 登陆逻辑
         */
        UserLoginInstance.cameraUserLogin(userInfoList, getActivity(), new DidLoginInterface() {
            @Override
            public void loginSuc() {
                mProgressBar.setVisibility(View.GONE);
                Intent intent = new Intent(mActivity, HomeActivity.class);
                // Started through the host activity with request code 0, so the result reaches
                // MainActivity.onActivityResult, which switches tabs on CAMERA_EXIT or
                // CAMERA_BACK.
                mActivity.startActivityForResult(intent, 0);
            }

            @Override
            public void loginFaild(int code) {
                mProgressBar.setVisibility(View.GONE);
                // Only NETERROR gets the network message. Every other failure code is reported as
                // a wrong password or an inactive account.
                if (code == DidLoginInterface.NETERROR) {
                    Toast.makeText(mActivity, "网络连接出错！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "密码错误或账号未激活！", Toast.LENGTH_SHORT).show();
                }
            }

            // The logout callbacks belong to the shared interface and are left empty on this login
            // screen.
            @Override
            public void logoutSuc() {

            }

            @Override
            public void logoutFaild(int errorCode) {

            }
        });
    }
}
