/*
 * Screen with no layout that sends one web page link to a WeChat chat and then closes at once. It
 * registers the app id with the SDK and shows a toast if WeChat is not installed. Otherwise it
 * builds a webpage message titled with the app name.
 */
package com.welromex.repair.activity.share;

import android.os.Bundle;

import cn.com.syrazo.appupdate.util.Toasts;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welromex.repair.R;
import com.welromex.repair.view.BaseActivity;

/**
 * Shares the app's page to a WeChat chat. WXEntryActivity shows the result.
 */
public class ShareActivity extends BaseActivity {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String SHARE_URL = "https://r.repairservice.example/sharerepair/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing true asks the SDK to check the app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        api.registerApp(WECHAT_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toasts.show(this, R.string.please_install_wechat);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = SHARE_URL;
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = getString(R.string.app_name);
            message.description = getString(R.string.share_description);
            SendMessageToWX.Req request = new SendMessageToWX.Req();
            // The timestamp keeps the transaction tag distinct for each share.
            request.transaction = "webpage" + System.currentTimeMillis();
            request.message = message;
            // WXSceneSession sends the message to a single chat.
            request.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(request);
        }
        // Finishes in both branches, so the screen never stays open.
        finish();
    }
}
