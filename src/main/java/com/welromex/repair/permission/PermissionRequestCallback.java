/*
 * Receives the result of a single requested permission.
 */
package com.welromex.repair.permission;

public interface PermissionRequestCallback {
    void callback(Permission permission);
}
