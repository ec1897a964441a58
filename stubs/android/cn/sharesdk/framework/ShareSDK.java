// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): the share in OnekeyShare needs no setup.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
