/*
 * Hosts a web page under the toolbar, configured entirely by the intent extras that open writes.
 * With the bridge enabled, page script can ask for a QR scan or a payment. Each request starts
 * another activity for a result, and onActivityResult hands the outcome back by evaluating the
 * named page callback with a JSON-quoted string. The scan callback name round-trips through
 * QrCodeScanActivity's extras, while the pay callback is kept in a field.
 */
package com.welromex.repair.activity.webview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.syrazo.appupdate.util.Toasts;

import com.syrazo.qrcode.QrCodeScanActivity;
import com.welromex.repair.R;
import com.welromex.repair.activity.ToolbarActivity;
import com.welromex.repair.activity.pay.PayActivity;
import com.welromex.repair.permission.Permissions;
import com.welromex.repair.view.ScrollEventWebView;
import com.welromex.repair.wxapi.WXEntryActivity;

import org.json.JSONObject;

/**
 * Shows a web page under the toolbar. The title can follow the page's own title, and the page can
 * be given the "app" bridge: app.scan(callback) and app.pay(orderJson, callback).
 */
public class WebViewActivity extends ToolbarActivity {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_FOLLOW_PAGE_TITLE = "extra_follow_page_title";
    private static final String EXTRA_JS_BRIDGE = "extra_js_bridge";
    /**
     * Request codes tell onActivityResult which bridge call a result belongs to.
     */
    private static final int REQUEST_QR_CODE_SCAN = 1;
    private static final int REQUEST_PAY = 2;

    private ScrollEventWebView webView;
    /**
     * Set by each pay call, so a newer call made before the result arrives replaces it.
     */
    private String payCallbackMethod;

    public static void open(Context context, String title, String url) {
        // Plain pages keep the passed title and get no bridge.
        open(context, title, url, false, false);
    }

    public static void open(Context context, String title, String url, boolean followPageTitle, boolean withJsBridge) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FOLLOW_PAGE_TITLE, followPageTitle);
        intent.putExtra(EXTRA_JS_BRIDGE, withJsBridge);
        context.startActivity(intent);
    }

    public static void clearCookies(Context context) {
        // Removes every stored cookie from the shared WebView store, and flush then writes the
        // change to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        webView = findViewById(R.id.web_view);
        // Pages need JavaScript for the bridge and DOM storage for localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra(EXTRA_FOLLOW_PAGE_TITLE, false)) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Each page title received replaces the toolbar title through onTitleChanged.
                    setTitle(title);
                }
            });
        }
        if (getIntent().getBooleanExtra(EXTRA_JS_BRIDGE, false)) {
            // Exposed to the page as the global "app", where only the methods marked
            // @JavascriptInterface can be called.
            webView.addJavascriptInterface(new JsBridge(), "app");
        }
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result is used only on RESULT_OK. The pay result is reported for any result code,
        // cancellation included, and resolveResult reads it from data.
        if (requestCode == REQUEST_QR_CODE_SCAN && resultCode == RESULT_OK) {
            callPage(data.getStringExtra(QrCodeScanActivity.EXTRA_CALLBACK_METHOD), data.getStringExtra(QrCodeScanActivity.EXTRA_SCANNED_TEXT));
        } else if (requestCode == REQUEST_PAY) {
            callPage(payCallbackMethod, String.valueOf(WXEntryActivity.resolveResult(data)));
        }
    }

    private void callPage(String method, String argument) {
        // For example, the method "onScan" and the text ab"c give onScan("ab\"c"). Quoting keeps
        // the text a single string literal.
        webView.evaluateJavascript(method + "(" + JSONObject.quote(argument) + ")", null);
    }

    /**
     * Called by the page on a background thread, so each call moves to the main thread.
     */
    class JsBridge {
        /**
         * callbackMethod names the page function that receives the scanned text.
         */
        @JavascriptInterface
        public void scan(String callbackMethod) {
            runOnUiThread(() -> Permissions.with(WebViewActivity.this)
                    .ensure(Manifest.permission.CAMERA, granted -> {
                        if (granted) {
                            QrCodeScanActivity.startForResult(WebViewActivity.this, "", callbackMethod, REQUEST_QR_CODE_SCAN);
                        } else {
                            Toasts.show(WebViewActivity.this, "请开启相机权限");
                        }
                    }));
        }

        @JavascriptInterface
        public void pay(String orderJson, String callbackMethod) {
            runOnUiThread(() -> {
                // Saved before PayActivity starts so that onActivityResult can find it.
                payCallbackMethod = callbackMethod;
                PayActivity.startForResult(WebViewActivity.this, REQUEST_PAY, orderJson);
            });
        }
    }
}
