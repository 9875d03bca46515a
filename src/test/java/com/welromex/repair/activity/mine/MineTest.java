/*
 * Robolectric test that each row of the Mine tab opens its screen. Three rows start their own
 * activities, and six open the web view with a matching title. Rows are paired by index with the
 * expected screens or titles.
 */
package com.welromex.repair.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welromex.repair.R;
import com.welromex.repair.TestServer;
import com.welromex.repair.activity.MainActivity;
import com.welromex.repair.activity.feedback.FeedbackActivity;
import com.welromex.repair.activity.share.ShareActivity;
import com.welromex.repair.activity.sysconfig.SystemConfigActivity;
import com.welromex.repair.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Test
    public void eachRowOpensItsScreen() {
        TestServer.start();
        // Accepting the agreement first keeps the dialog from covering the tabs.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putBoolean("agreement_agreed", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_mine).performClick();
        int[] rows = {R.id.config, R.id.feedback, R.id.share};
        Class<?>[] screens = {SystemConfigActivity.class, FeedbackActivity.class, ShareActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Idling before each tap lets the previous click's frame pass, so the next tap is not
            // dropped.
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(rows[i]).performClick();
            // started skips other launches and fails with a timeout if the expected screen never
            // starts.
            TestServer.started(screens[i]);
        }
        int[] pages = {R.id.coupon_list, R.id.zhi_bao, R.id.my_order, R.id.service, R.id.contact_us, R.id.faq};
        int[] titles = {R.string.my_coupons_no_underline, R.string.my_quality_guarantee, R.string.my_order, R.string.service_steps, R.string.contact_us, R.string.faq};
        for (int i = 0; i < pages.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(pages[i]).performClick();
            Intent page = TestServer.started(WebViewActivity.class);
            // Each page's title extra must equal the string paired with its row.
            assertEquals(activity.getString(titles[i]), page.getStringExtra("extra_title"));
        }
    }
}
