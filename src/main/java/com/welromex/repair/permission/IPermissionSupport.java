/*
 * A permission helper implements this contract. request reports each result as a Permission,
 * ensure reports a single boolean for the whole set, and selfPermissionGranted checks a permission
 * without asking for it.
 */
package com.welromex.repair.permission;

import androidx.annotation.NonNull;

public interface IPermissionSupport {
    void request(@NonNull String[] permissions, @NonNull PermissionsRequestCallback callback);

    void request(@NonNull String permission, @NonNull PermissionRequestCallback callback);

    void ensure(@NonNull String[] permissions, @NonNull PermissionEnsureCallback callback);

    void ensure(@NonNull String permission, @NonNull PermissionEnsureCallback callback);

    boolean selfPermissionGranted(@NonNull String permission);
}
