/*
 * Robolectric tests for the update check in SystemConfigActivity, with TestServer started before
 * each activity is built. The first test clicks check_update and waits for the upgrade dialog. It
 * then accepts the dialog and checks that the install intent views an APK through the app's
 * provider. It also checks that the file holds the same bytes as the stub server's app-latest.apk.
 * The second test sets the installed version to 1.9.0 and waits for a dialog to appear.
 */
package com.welromex.repair.activity.sysconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.welromex.repair.R;
import com.welromex.repair.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SystemConfigTest {
    private SystemConfigActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        activity = Robolectric.buildActivity(SystemConfigActivity.class).setup().get();
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        // Lets the shadow package manager report that the app may request package installs, so
        // this test follows the path where installing is already allowed.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.findViewById(R.id.check_update).performClick();
        // The check answers asynchronously, so the test polls for the dialog instead of reading it
        // right after the click.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本：1.10.0", shadowOf(upgrade.getWindow()).getTitle().toString());

        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.welromex.repair.provider", install.getData().getAuthority());
        // The downloaded file is looked up by the URI's last path segment inside the app's
        // external files folder.
        File apk = new File(activity.getExternalFilesDir(null), install.getData().getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/app-latest.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // 1.10.0 is newer than 1.9.0, though 1.10 is less than 1.9 as a decimal.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9.0";
        // This activity is built after versionName is changed, so it sees 1.9.0; the activity from
        // setUp was built before the change.
        SystemConfigActivity installed = Robolectric.buildActivity(SystemConfigActivity.class).setup().get();
        installed.findViewById(R.id.check_update).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
    }
}
