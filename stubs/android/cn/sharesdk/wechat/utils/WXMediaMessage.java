// Stand-in for ShareSDK's WeChat utils (cn.sharesdk.wechat.utils.WXMediaMessage): the message a
// WechatHandlerActivity receives; Serializable so that it travels as an Intent extra.
package cn.sharesdk.wechat.utils;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
    public IMediaObject mediaObject;

    public interface IMediaObject extends Serializable {
    }
}
