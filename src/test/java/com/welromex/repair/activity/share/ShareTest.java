/*
 * Robolectric tests of sharing through WeChat. When install has been called, the share screen
 * sends a message to WeChat and finishes, and the response entry activity finishes with a success
 * or failure toast chosen by the error code. Without that call, the user gets an install prompt.
 */
package com.welromex.repair.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.welromex.repair.R;
import com.welromex.repair.wxapi.WXEntryActivity;
import com.welromex.repair.wxapi.WeChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharesThroughWeChatAndShowsItsResult() throws Exception {
        // WeChatApp.install is called first; the second test, which skips it, shows what the share
        // screen does when WeChat is missing.
        WeChatApp.install();
        assertTrue(Robolectric.buildActivity(ShareActivity.class).setup().get().isFinishing());
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The title of the shared message is the app name.
        assertEquals(app.getString(R.string.app_name), toWeChat.getStringExtra("_wxobject_title"));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // WeChatApp.response builds an intent from resp, and the entry activity finishes after
        // handling it.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.response(resp)).setup().get().isFinishing());
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // A user cancel counts as a failed share.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.response(resp)).setup();
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatTheUserIsTold() {
        // The share screen finishes even when it cannot share.
        assertTrue(Robolectric.buildActivity(ShareActivity.class).setup().get().isFinishing());
        assertEquals(app.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
    }
}
