/*
 * Robolectric tests of the submit action in the feedback screen's toolbar. The action enables only
 * for non-blank content. A success shows thanks and closes the screen after a delay, while a
 * server error shows its message and keeps the screen open. Stopping the screen during a submit
 * dismisses the loading dialog. setUp keeps the controller so a test can drive the lifecycle.
 */
package com.welromex.repair.activity.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welromex.repair.R;
import com.welromex.repair.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private ActivityController<FeedbackActivity> controller;
    private FeedbackActivity activity;
    private TextView commit;
    private EditText content;

    @Before
    public void setUp() {
        TestServer.start();
        controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        activity = controller.get();
        // Idling lets the toolbar menu finish before its commit action view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        commit = (TextView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_commit).getActionView();
        content = activity.findViewById(R.id.content);
    }

    @Test
    public void submitsTheFeedbackThanksAndCloses() {
        assertFalse(commit.isEnabled());
        content.setText("   ");
        // Text of spaces alone leaves commit disabled, so blank content counts as empty.
        TestServer.waitUntil(() -> !commit.isEnabled());
        content.setText("屏幕有裂纹");
        TestServer.waitUntil(commit::isEnabled);
        ((RadioGroup) activity.findViewById(R.id.group)).check(R.id.type_complain);
        ((EditText) activity.findViewById(R.id.email)).setText("user@mail.example");

        commit.performClick();
        TestServer.waitUntil(() -> activity.getString(R.string.thank_for_feedback).equals(ShadowToast.getTextOfLatestToast()));
        // The server's log line ends with the type number, sender and content. The complaint
        // option is sent as type 2, and with no user signed in the sender is guest.
        assertTrue(TestServer.printed("Feedback #").endsWith("type 2 from guest <user@mail.example>: 屏幕有裂纹"));
        // Two and a half seconds of virtual time covers the delay between the thanks and the
        // screen closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServerErrorShowsItsMessageAndStays() {
        content.setText("屏幕有裂纹");
        ((EditText) activity.findViewById(R.id.email)).setText("not-an-email");
        TestServer.waitUntil(commit::isEnabled);
        commit.performClick();
        // The server rejects the email, and its message is shown as the toast.
        TestServer.waitUntil(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After the same wait that closes the screen on success, the screen is still open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingDuringASubmitClosesItsLoadingDialog() {
        content.setText("屏幕有裂纹");
        TestServer.waitUntil(commit::isEnabled);
        // The submit is held on its io thread until the screen has stopped.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
        try {
            commit.performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Pausing and stopping must dismiss the dialog; otherwise it would stay attached to a
            // stopped activity.
            controller.pause().stop();
            assertFalse(loading.isShowing());
        } finally {
            // Restores the real io scheduler even if an assertion fails.
            RxJavaPlugins.reset();
        }
    }
}
