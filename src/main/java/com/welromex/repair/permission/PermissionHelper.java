/*
 * Finds or attaches one headless PermissionFragment per fragment manager, found by a fixed tag,
 * and returns it as the permission API. Activities use their support fragment manager and
 * fragments use their child manager, so the helper fragment lives and dies with its host.
 */
package com.welromex.repair.permission;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class PermissionHelper {

  private static final String FRAGMENT_TAG = "permission_fragment";

  @NonNull
  static IPermissionSupport getSupport(@NonNull AppCompatActivity activity) {
    return getSupport(activity.getSupportFragmentManager());
  }

  @NonNull
  static IPermissionSupport getSupport(@NonNull Fragment fragment) {
    return getSupport(fragment.getChildFragmentManager());
  }

  @SuppressLint("CommitTransaction")
  @NonNull
  static IPermissionSupport getSupport(@NonNull FragmentManager fragmentManager) {
    PermissionFragment permissionFragment = (PermissionFragment) fragmentManager
        .findFragmentByTag(FRAGMENT_TAG);

    if (permissionFragment == null) {
      permissionFragment = new PermissionFragment();

      // Allowing state loss lets this run after state is saved. executePendingTransactions then
      // attaches the fragment at once, so getActivity and requestPermissions work in the caller's
      // very next call.
      fragmentManager
          .beginTransaction()
          .add(permissionFragment, FRAGMENT_TAG)
          .commitAllowingStateLoss();

      fragmentManager.executePendingTransactions();
    }

    return permissionFragment;
  }
}
