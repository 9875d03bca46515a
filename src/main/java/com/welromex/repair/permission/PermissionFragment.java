/*
 * Headless fragment that runs Android runtime permission requests and hands the results to
 * callbacks. request splits the asked permissions into ones it need not ask for and ones still to
 * ask. The first group is cached under a fresh request code while the second goes to
 * requestPermissions. onRequestPermissionsResult then merges the system's answers with the cached
 * entries, asked ones first, and fires the stored callback once. The single-string and ensure
 * variants wrap request and reduce the results to one Permission or one boolean.
 */
package com.welromex.repair.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionFragment extends Fragment implements IPermissionSupport {

    /**
     * Codes rise by one per request, so overlapping requests never share a callback or cache slot.
     */
    private final AtomicInteger nextRequestCode = new AtomicInteger(2184);
    /**
     * Pending callbacks keyed by request code; each entry is removed before its callback runs, so
     * it fires at most once.
     */
    private final SparseArray<PermissionsRequestCallback> requestCallback = new SparseArray<>();
    /**
     * Permissions not asked for, held per request code until the system answer arrives; filled
     * only for mixed requests.
     */
    private final SparseArray<List<Permission>> hasCache = new SparseArray<>();
    /**
     * Posting the case with nothing to ask to the main looper keeps that callback asynchronous,
     * like the system-dialog path.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes with no stored callback are ignored.
        PermissionsRequestCallback callback = this.requestCallback.get(requestCode);
        if (callback != null) {
            this.requestCallback.remove(requestCode);
            List<Permission> cacheStatus = this.hasCache.get(requestCode);
            this.hasCache.remove(requestCode);
            int cacheLength = cacheStatus == null ? 0 : cacheStatus.size();
            int oldLength = permissions.length;
            // Example: asking CAMERA and LOCATION with LOCATION already granted gives oldLength 1,
            // cacheLength 1, and result [CAMERA with the system answer, LOCATION granted].
            Permission[] result = new Permission[oldLength + cacheLength];

            int j;
            for(j = 0; j < oldLength; ++j) {
                // An interrupted request can deliver empty arrays, leaving only the cached entries
                // in the result.
                result[j] = new Permission(permissions[j], grantResults[j] == PackageManager.PERMISSION_GRANTED);
            }

            for(j = 0; j < cacheLength; ++j) {
                result[oldLength + j] = cacheStatus.get(j);
            }

            callback.callback(result);
        }

    }

    public void request(@NonNull String[] permissions, @NonNull PermissionsRequestCallback callback) {
        int requestCode = this.nextRequestCode.getAndIncrement();
        this.requestCallback.put(requestCode, callback);
        List<String> askList = new ArrayList<>();
        List<Permission> hasList = new ArrayList<>();

        for (String permission : permissions) {
            boolean status = this.selfPermissionGranted(permission);
            // Below API 23 nothing is asked at runtime, so every permission goes to hasList with
            // its current status, which may be false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !status) {
                askList.add(permission);
            } else {
                hasList.add(new Permission(permission, status));
            }
        }

        // Nothing to ask, so the system is never involved.
        if (askList.size() == 0) {
            this.handler.post(() -> {
                this.requestCallback.remove(requestCode);
                callback.callback(this.toPermissionArray(hasList));
            });
        } else if (hasList.size() > 0) {
            this.hasCache.put(requestCode, hasList);
            this.requestPermissions(this.toStringArray(askList), requestCode);
        } else {
            // Nothing was granted yet, so the original array holds exactly the permissions to ask.
            this.requestPermissions(permissions, requestCode);
        }

    }

    public void request(@NonNull String permission, @NonNull PermissionRequestCallback callback) {
        // A null or empty result reaches the callback as null.
        request(new String[]{permission}, (Permission[] permissions) ->
                callback.callback((permissions != null && permissions.length != 0) ? permissions[0] : null));
    }

    public void ensure(@NonNull String[] permissions, @NonNull PermissionEnsureCallback callback) {
        // Reports true only if every permission is reported and granted. An empty array reports
        // true; an interrupted request reports fewer permissions, so it reports false.
        request(permissions, (Permission[] results) -> {
            boolean allowed = results.length == permissions.length;

            for (Permission permission : results) {
                if (!permission.isGranted()) {
                    allowed = false;
                    break;
                }
            }

            callback.callback(allowed);
        });
    }

    public void ensure(@NonNull String permission, @NonNull PermissionEnsureCallback callback) {
        request(permission, (Permission result) -> {
            // A null result counts as denied.
            callback.callback(result != null && result.isGranted());
        });
    }

    public boolean selfPermissionGranted(@NonNull String permission) {
        // Treats anything other than PERMISSION_GRANTED as not granted, including a denial from
        // app ops.
        return PermissionChecker.checkSelfPermission(getActivity(), permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    private Permission[] toPermissionArray(List<Permission> permissions) {
        Permission[] permissionArray = new Permission[permissions.size()];
        int index = 0;

        for (Permission permission : permissions) {
            permissionArray[index++] = permission;
        }

        return permissionArray;
    }

    private String[] toStringArray(List<String> permissions) {
        String[] permissionArray = new String[permissions.size()];
        int index = 0;

        for (String permission : permissions) {
            permissionArray[index++] = permission;
        }

        return permissionArray;
    }
}
