// Stand-in for ShareSDK's WeChat utils (cn.sharesdk.wechat.utils.WXAppExtendObject): app-extend
// media carrying extInfo.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
