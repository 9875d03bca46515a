/*
 * Receives an array of Permission results from a multi-permission request.
 */
package com.welromex.repair.permission;

public interface PermissionsRequestCallback {
    void callback(Permission[] permissions);
}
