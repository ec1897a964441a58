// Stand-in for ShareSDK's WeChat utils (cn.sharesdk.wechat.utils.WechatHandlerActivity): reads a
// WXMediaMessage from the serializable extra "wx_message" and, by the String extra "wx_type"
// ("get" or "show"), hands it to onGetMessageFromWXReq or onShowMessageFromWXReq, then finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = (WXMediaMessage) intent.getSerializableExtra("wx_message");
        String type = intent.getStringExtra("wx_type");
        if ("get".equals(type)) {
            onGetMessageFromWXReq(msg);
        } else if ("show".equals(type)) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
