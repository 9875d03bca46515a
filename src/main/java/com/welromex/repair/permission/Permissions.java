/*
 * Public entry point for runtime permissions: with returns the permission support attached to the
 * given activity or fragment, created on first use.
 */
package com.welromex.repair.permission;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class Permissions {

    public Permissions() {
    }

    @NonNull
    public static IPermissionSupport with(@NonNull AppCompatActivity activity) {
        return PermissionHelper.getSupport(activity);
    }

    @NonNull
    public static IPermissionSupport with(@NonNull Fragment fragment) {
        return PermissionHelper.getSupport(fragment);
    }
}
