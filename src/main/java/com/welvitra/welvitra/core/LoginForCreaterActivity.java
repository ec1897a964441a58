/*
 * Creative-user login screen. onCreate binds the form and prefills it from "ACCOUNT_CREATER" and
 * "PWD_CREATER" in the "CREATER_DFIC" preferences; it also wires a back button and a browser link
 * to registration. loginBtnSelected sends account and password to
 * UserLoginInstance.createrUserLogin, then locks the form and the back key until the callback
 * answers. On success it sets result code 22, which MainActivity checks together with request code
 * 1 to refresh its side menu. On failure it unlocks the form and shows an error toast.
 */
package com.welvitra.welvitra.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.welvitra.R;

import java.util.ArrayList;
import java.util.List;

public class LoginForCreaterActivity extends Activity {

    private EditText mAccount;
    private EditText mPwd;
    private Button mBtnLogin;
    private TextView mBtnBack;
    private ProgressBar mProgressBar;
    private SharedPreferences mPre;
    private TextView mToBeCreater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginforcreateracivity);

        // The back key starts enabled. subViewEnable later switches it off and on together with
        // the widgets.
        enableBackKey = true;

        mAccount = (EditText) findViewById(R.id.account);
        mPwd = (EditText) findViewById(R.id.pwd);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);

        mBtnBack = (TextView) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mToBeCreater=(TextView) findViewById(R.id.toBeCreater);
        mToBeCreater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://creative.photoagency.example/crtvnewregister.ic?type=new&usertype=user");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        mPre = getSharedPreferences("CREATER_DFIC",Activity.MODE_PRIVATE);
        // Empty defaults leave both fields blank when nothing has been saved yet.
        mAccount.setText(mPre.getString("ACCOUNT_CREATER", ""));
        mPwd.setText(mPre.getString("PWD_CREATER", ""));
    }

    public void loginBtnSelected(View sender) {
        List<String> userInfoList = new ArrayList<>();
        userInfoList.add(mAccount.getText().toString());
        userInfoList.add(mPwd.getText().toString());
        UserLoginInstance.createrUserLogin(userInfoList, this, new DidLoginInterface() {
            @Override
            public void loginSuc() {
                Toast.makeText(LoginForCreaterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                /*
                   * 'go to back' method
                   * */
                setResult(22);
                // Result code 22 is the value MainActivity.onActivityResult matches, with request
                // code 1, to update the account label and user type. The spinner and disabled
                // views are not restored because the activity is closing.
                finish();
            }

            @Override
            public void loginFaild(int code) {
                mProgressBar.setVisibility(View.GONE);
                // Re-enables the widgets and the back key so the user can correct the input and
                // retry.
                subViewEnable(true);
                if (code == DidLoginInterface.NETERROR) {
                    Toast.makeText(LoginForCreaterActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginForCreaterActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void logoutSuc() {

            }

            @Override
            public void logoutFaild(int errorCode) {

            }
        });
        // The spinner is shown and the form locked after the request call is made. The failure
        // callback reverses both.
        mProgressBar.setVisibility(View.VISIBLE);
        subViewEnable(false);

        // Hides the soft keyboard from both fields' windows once the form is locked.
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mAccount.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(mPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*
    * 1.控件开关
    * 2.返回键开关
    * */
    private boolean enableBackKey;

    /**
     * false  失效：登录过程中使用
     * true   有效：登录失败后使用
     *
     * @param bl
     */
    public void subViewEnable(boolean bl) {
        // Each control gets enabled, focusable and focusable-in-touch-mode set to the same flag.
        // While the flag is false, none of them can be tapped or take focus.
        mBtnLogin.setEnabled(bl);
        mBtnLogin.setFocusable(bl);
        mBtnLogin.setFocusableInTouchMode(bl);

        mBtnBack.setEnabled(bl);
        mBtnBack.setFocusable(bl);
        mBtnBack.setFocusableInTouchMode(bl);

        mAccount.setEnabled(bl);
        mAccount.setFocusable(bl);
        mAccount.setFocusableInTouchMode(bl);

        mPwd.setEnabled(bl);
        mPwd.setFocusable(bl);
        mPwd.setFocusableInTouchMode(bl);

        // onKeyDown reads this flag; while it is false, back presses are swallowed during a login.
        enableBackKey = bl;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* 使返回键失效 */
        if (keyCode == KeyEvent.KEYCODE_BACK && !this.enableBackKey) {
            // Returning true consumes the back press, so the activity stays open while a request
            // is pending. Other keys, and the back key once it is enabled, go to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
