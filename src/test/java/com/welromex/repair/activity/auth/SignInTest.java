/*
 * Robolectric tests of phone sign-in against the test server. The first test walks from the Mine
 * tab through the image code and SMS code screens to a signed-in profile, then restores that
 * profile on a new start and signs out. The second test drives the SMS resend countdown with a
 * virtual clock. Codes are read from what the server prints, and each wait runs the main looper
 * until the app's background calls answer.
 */
package com.welromex.repair.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welromex.repair.R;
import com.welromex.repair.TestServer;
import com.welromex.repair.activity.MainActivity;
import com.welromex.repair.activity.sysconfig.SystemConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PHONE = "13800001234";
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Marks the agreement as accepted so MainActivity skips the dialog. commit writes
        // synchronously, before any activity reads the preference.
        app.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putBoolean("agreement_agreed", true).commit();
    }

    @Test
    public void signsInWithTheServersCodesAndSignsOutInSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        TextView entry = main.findViewById(R.id.login_register);
        TextView phoneView = main.findViewById(R.id.user_phone);
        // The entry's visibility may change after setup, so the test waits instead of asserting at
        // once.
        TestServer.waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();

        // Robolectric records started activities without launching them, so the recorded intent is
        // replayed into a built activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, TestServer.started(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.phone_num)).setText(PHONE);
        ImageView image = login.findViewById(R.id.valid_code_img);
        // The server prints the image code when the image is fetched, so reading it before the
        // image arrives could return null.
        TestServer.waitUntil(() -> image.getDrawable() != null);
        ((EditText) login.findViewById(R.id.valid_code)).setText(TestServer.printed("Image code for " + PHONE + ": "));
        View next = login.findViewById(R.id.next);
        // The enabled state of next may update after the text changes, so the test waits for it
        // rather than asserting.
        TestServer.waitUntil(next::isEnabled);
        next.performClick();
        Intent verifyIntent = TestServer.started(VerifyCodeConfirmActivity.class);

        VerifyCodeConfirmActivity verify = Robolectric.buildActivity(VerifyCodeConfirmActivity.class, verifyIntent).setup().get();
        View ok = verify.findViewById(R.id.ok);
        // With the code field still empty, the tap is refused with a toast asking for the SMS
        // code.
        ok.performClick();
        assertEquals(verify.getString(R.string.input_sms_validate_code), ShadowToast.getTextOfLatestToast());

        String smsCode = TestServer.printed("SMS code for " + PHONE + ": ");
        EditText smsCodeView = verify.findViewById(R.id.validate_code);
        // Picks a six-digit code that surely differs from the real one: 000000, or 111111 when the
        // server's code is itself 000000.
        smsCodeView.setText(smsCode.equals("000000") ? "111111" : "000000");
        ok.performClick();
        // A wrong code produces the server's error message as a toast and leaves the screen open.
        TestServer.waitUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        smsCodeView.setText(smsCode);
        ok.performClick();
        TestServer.waitUntil(verify::isFinishing);
        // A successful sign-in finishes with RESULT_OK. The Mine tab then shows the phone and
        // hides the sign-in entry.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        TestServer.waitUntil(() -> phoneView.getVisibility() == View.VISIBLE);
        assertEquals(PHONE, phoneView.getText().toString());
        assertEquals(View.GONE, entry.getVisibility());

        // A new start restores the user from the preferences.
        AuthCenter.getInstance().init(app);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView phoneAgain = again.findViewById(R.id.user_phone);
        // Waiting on the text shows that the new activity loaded the user itself rather than
        // reusing the first activity's views.
        TestServer.waitUntil(() -> PHONE.equals(phoneAgain.getText().toString()));

        again.findViewById(R.id.config).performClick();
        SystemConfigActivity settings = Robolectric.buildActivity(SystemConfigActivity.class, TestServer.started(SystemConfigActivity.class)).setup().get();
        settings.findViewById(R.id.logout).performClick();
        // Logging out finishes the settings screen at once, while the Mine tab updates later, so
        // only the tab is waited on.
        assertTrue(settings.isFinishing());
        TestServer.waitUntil(() -> again.findViewById(R.id.login_register).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, phoneAgain.getVisibility());
    }

    @Test
    public void resendsTheSmsCodeAfterTheCountdown() {
        String phone = "13800005678";
        // The TestScheduler replaces the computation scheduler, so the 30-second countdown
        // advances only when the test moves the clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            // Starts the code screen directly with a phone number and an empty validateCode extra,
            // skipping the sign-in screen.
            Intent intent = new Intent(app, VerifyCodeConfirmActivity.class).putExtra("phoneNum", phone).putExtra("validateCode", "");
            VerifyCodeConfirmActivity verify = Robolectric.buildActivity(VerifyCodeConfirmActivity.class, intent).setup().get();
            TextView timer = verify.findViewById(R.id.time_left);
            clock.advanceTimeBy(29, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // After 29 of the 30 seconds, one second remains: the timer reads (1s) and cannot yet
            // be tapped.
            assertEquals("（1s)", timer.getText().toString());
            assertFalse(timer.isClickable());

            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // At 30 seconds the countdown ends and the timer offers to send again.
            assertEquals(verify.getString(R.string.send_again), timer.getText().toString());
            // The first tap shows the image code, the next one asks for it to be typed.
            timer.performClick();
            assertEquals(View.VISIBLE, verify.findViewById(R.id.valid_code_layout).getVisibility());
            ImageView image = verify.findViewById(R.id.valid_code_img);
            TestServer.waitUntil(() -> image.getDrawable() != null);
            timer.performClick();
            assertEquals(verify.getString(R.string.input_img_validate_code), ShadowToast.getTextOfLatestToast());

            ((EditText) verify.findViewById(R.id.valid_code)).setText(TestServer.printed("Image code for " + phone + ": "));
            timer.performClick();
            // The server printing an SMS code for this phone proves that the resend reached it.
            TestServer.waitUntil(() -> TestServer.printed("SMS code for " + phone + ": ") != null);
            // triggerActions runs whatever is due at the current virtual time. The restarted
            // countdown therefore shows its first value, 30s, without the clock moving.
            TestServer.waitUntil(() -> {
                clock.triggerActions();
                return "（30s)".equals(timer.getText().toString());
            });
        } finally {
            // Restores the real schedulers, even when an assertion fails, so later tests are
            // unaffected.
            RxJavaPlugins.reset();
        }
    }
}
