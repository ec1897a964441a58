/*
 * Starts WXEntryActivity with the extras its base class reads and checks both paths. A get request
 * opens Guider and finishes. A show request toasts the app-extend extInfo and starts nothing, and
 * a show without a media object toasts nothing at all.
 */
package com.welvitra.welvitra.wxapi;

import android.content.Intent;

import com.welvitra.welvitra.core.guider.Guider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat hands a message to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * wx_type picks the callback and wx_message carries the message; WXMediaMessage is
     * Serializable, so it fits putExtra.
     */
    private static WXEntryActivity fromWeChat(String type, WXMediaMessage msg) {
        Intent intent = new Intent().putExtra("wx_type", type).putExtra("wx_message", msg);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void messageOpensAppAndAppExtendShowsExtInfo() {
        WXEntryActivity get = fromWeChat("get", new WXMediaMessage());
        assertEquals(Guider.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());
        assertTrue(get.isFinishing());

        WXMediaMessage msg = new WXMediaMessage();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "story=S1001";
        msg.mediaObject = ext;
        WXEntryActivity show = fromWeChat("show", msg);
        assertEquals("story=S1001", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(show).getNextStartedActivity());

        // Resetting the toast record lets the count prove that the last show produced no toast.
        ShadowToast.reset();
        fromWeChat("show", new WXMediaMessage());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
