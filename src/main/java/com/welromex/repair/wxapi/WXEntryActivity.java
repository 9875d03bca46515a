/*
 * Receives WeChat SDK callbacks for this app. The SDK handle is created in onCreate, and each
 * incoming intent, first or new, goes to handleIntent, which calls onResp. Pay results are
 * rebroadcast locally with their error code, and callers turn that into an int with resolveResult;
 * share results show a toast. Both of these response types then finish the activity.
 */
package com.welromex.repair.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.syrazo.appupdate.util.Toasts;

import com.welromex.repair.R;
import com.welromex.repair.util.Intents;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final int OK = 0, FAIL = -1, CANCELED = -2;
    private static final String EXTRA_WECHAT_RESULT = "wechat_result";

    public static int resolveResult(Intent data) {
        // Returns -256 when data is null or lacks the extra, so this value cannot be mistaken for
        // OK, FAIL or CANCELED.
        return data != null ? data.getIntExtra(EXTRA_WECHAT_RESULT, -256) : -256;
    }

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in line with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("xxx", "===onResp===");
        //支付回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only CANCELED, FAIL and OK are broadcast. Any other pay code finishes without a broadcast.
            switch (baseResp.errCode) {
                case CANCELED: //用户取消
                case FAIL:  //失败
                case OK: //成功
                    Intent intent = new Intent(Intents.ACTION_WECHAT_PAY_RESULT);
                    intent.putExtra(EXTRA_WECHAT_RESULT, baseResp.errCode);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
            }
            finish();
        }
        //分享回调
        else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // A user cancel shows the same failure toast as a failed send.
                    Toasts.show(this, R.string.share_failed);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toasts.show(this, R.string.share_success);
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    Toasts.show(this, R.string.launch_wechat_failed);
                    break;
            }
            // Share codes not listed above finish without a toast; responses of any other type
            // leave the activity open.
            finish();
        }
    }
}
