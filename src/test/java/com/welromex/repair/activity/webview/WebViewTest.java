/*
 * Robolectric tests for WebViewActivity's JavaScript bridge and for PayActivity. setUp opens an
 * order page with the bridge on and takes the object registered under the name "app". The tests
 * call its pay and scan methods as page script would. Robolectric only records the activities the
 * code starts, so each test builds the started activity from its recorded intent and feeds its
 * result back by hand. The test then reads the JavaScript the web view last evaluated, which is a
 * call to the callback name the page passed in.
 */
package com.welromex.repair.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.syrazo.qrcode.QrCodeScanActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welromex.repair.R;
import com.welromex.repair.TestServer;
import com.welromex.repair.activity.pay.PayActivity;
import com.welromex.repair.wxapi.WXEntryActivity;
import com.welromex.repair.wxapi.WeChatApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String ORDER = "{\"appid\":\"wx0\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
    private WebViewActivity activity;
    private WebView webView;
    private WebViewActivity.JsBridge page;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_title", "订单").putExtra("extra_url", "https://r.service.example/sharerepair/Order/OrderList")
                .putExtra("extra_js_bridge", true);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.web_view);
        page = (WebViewActivity.JsBridge) shadowOf(webView).getJavascriptInterface("app");
    }

    @Test
    public void aPagesPayCallGetsWeChatsResult() throws Exception {
        assertEquals("https://r.service.example/sharerepair/Order/OrderList", shadowOf(webView).getLastLoadedUrl());
        // WeChat must look installed, with the signature the SDK checks, before the pay call can
        // reach PayActivity.
        WeChatApp.install();
        page.pay(ORDER, "onPaid");
        // Runs the work posted to the main looper, so the start of PayActivity is recorded before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent payIntent = TestServer.started(PayActivity.class);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();

        PayResp resp = new PayResp();
        resp.errCode = WXEntryActivity.CANCELED;
        // WeChatApp.response builds the intent WeChat would send back, here carrying a cancelled
        // payment.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.response(resp)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertTrue(pay.isFinishing());

        shadowOf(activity).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // The cancelled code reaches the page as the string "-2", passed to the callback name
        // given to pay.
        assertEquals("onPaid(\"-2\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void payTellsWhatStopsIt() {
        // "{appid" is not valid JSON, so PayActivity shows the data error toast and finishes at
        // once.
        PayActivity broken = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("extra_payment_info", "{appid")).setup().get();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());

        // This test never calls WeChatApp.install, so with a valid order the toast asks the user
        // to install WeChat.
        Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("extra_payment_info", ORDER)).setup();
        assertEquals(activity.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPagesScanCallGetsTheScannedText() {
        // The camera permission is granted up front, so scan starts the scanner activity instead
        // of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.scan("onScanned");
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = TestServer.started(QrCodeScanActivity.class);
        assertEquals("onScanned", scan.getStringExtra(QrCodeScanActivity.EXTRA_CALLBACK_METHOD));

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(QrCodeScanActivity.EXTRA_SCANNED_TEXT, "https://r.example/p/ABC123")
                .putExtra(QrCodeScanActivity.EXTRA_CALLBACK_METHOD, "onScanned"));
        // The slashes of the scanned text come out escaped as \/ inside the quoted callback
        // argument.
        assertEquals("onScanned(\"https:\\/\\/r.example\\/p\\/ABC123\")", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
