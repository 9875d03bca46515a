/*
 * Reads a JSON string of payment fields from the launching intent, copies them into a WeChat
 * PayReq and sends it through the WeChat SDK. It then waits for a local broadcast carrying the
 * result. Callers launch it with start or startForResult, and only startForResult gets the
 * broadcast intent back as RESULT_OK data. Unparsable JSON shows a toast and closes the screen at
 * once.
 */
package com.welromex.repair.activity.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.syrazo.appupdate.util.Toasts;

import com.welromex.repair.R;
import com.welromex.repair.util.Intents;
import com.welromex.repair.view.BaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    /**
     * The same key is written by both start methods and read in onCreate.
     */
    private static final String EXTRA_PAYMENT_INFO = "extra_payment_info";

    public static void start(Context context, String info) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(EXTRA_PAYMENT_INFO, info);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, String info) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(EXTRA_PAYMENT_INFO, info);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The extra must hold a JSON object string. payWithWechat reads the keys appid,
            // partnerid, prepayid, package, noncestr, timestamp and sign from it.
            JSONObject payInfo = new JSONObject(getIntent().getStringExtra(EXTRA_PAYMENT_INFO));
            payWithWechat(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            Toasts.show(this, "数据异常");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pay-result receiver so it does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
        super.onDestroy();
    }

    private void payWithWechat(JSONObject payInfo) {
        // The API is created with no app id. It is registered just below with the appid taken from
        // the payload.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        String appId = payInfo.optString("appid");
        api.registerApp(appId);
        if (api.isWXAppInstalled()) {
            // The receiver is registered before sendReq, so a result broadcast sent after the
            // request cannot be missed.
            LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, new IntentFilter(Intents.ACTION_WECHAT_PAY_RESULT));
            PayReq request = new PayReq();
            request.appId = appId;
            // optString returns an empty string for a missing key, so an absent field is sent
            // empty instead of raising an error.
            request.partnerId = payInfo.optString("partnerid");
            request.prepayId = payInfo.optString("prepayid");
            request.packageValue = payInfo.optString("package");
            request.nonceStr = payInfo.optString("noncestr");
            request.timeStamp = payInfo.optString("timestamp");
            request.sign = payInfo.optString("sign");
            api.sendReq(request);
        } else {
            Toasts.show(this, R.string.please_install_wechat);
        }
    }

    // Passes the WeChat pay result back to the caller and closes this screen
    private BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here even though the filter already admits only this
            // action.
            if (Intents.ACTION_WECHAT_PAY_RESULT.equals(intent.getAction())) {
                // The broadcast intent itself becomes the result data, so the caller's
                // onActivityResult sees whatever extras the broadcast carries.
                PayActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
}
