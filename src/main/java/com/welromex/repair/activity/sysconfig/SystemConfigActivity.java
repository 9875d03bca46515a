/*
 * Settings screen under the toolbar. It shows the installed version name and runs the update check
 * against it on tap. Sign-out calls AuthCenter's logout and then closes the screen.
 */
package com.welromex.repair.activity.sysconfig;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.syrazo.appupdate.util.AppVersionChecker;

import com.welromex.repair.R;
import com.welromex.repair.activity.ToolbarActivity;
import com.welromex.repair.activity.auth.AuthCenter;

/**
 * Settings: the update check with the app's version, and sign-out.
 */
public class SystemConfigActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_config);
        setTitle(R.string.settings);
        String versionName;
        try {
            // Looking up the app's own package is not expected to fail, so a failure is raised as
            // IllegalStateException.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ((TextView) findViewById(R.id.version)).setText(versionName);
        // Each tap creates a new checker, and the activity is passed for both of its leading
        // parameters.
        findViewById(R.id.check_update).setOnClickListener(v ->
                AppVersionChecker.newInstance("", "").checkVersion(this, this, versionName));
        findViewById(R.id.logout).setOnClickListener(v -> {
            AuthCenter.getInstance().logout();
            finish();
        });
    }
}
