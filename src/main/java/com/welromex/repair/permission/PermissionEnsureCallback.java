/*
 * Receives one yes-or-no outcome for one or more permissions.
 */
package com.welromex.repair.permission;

public interface PermissionEnsureCallback {
    void callback(boolean granted);
}
