/*
 * Runs the runtime-permission flow for one Activity. requestPermissions asks the system only for
 * the permissions not yet granted, and the Activity has to pass its own onRequestPermissionsResult
 * call on to the method of the same name here to finish the round. Both paths report the caller's
 * request code through the optional callback. The callback should be set before requesting, since
 * a null callback drops every outcome except the failure toast.
 */
package com.bratania;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private Activity activity;
    private PermissionCallback callback;

    // 权限请求结果回调
    public interface PermissionCallback {
        void onGranted(int requestCode);
        void onDenied(int requestCode);
    }

    // 构造函数
    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    // 请求多个权限（Android6.0+）
    public void requestPermissions(int requestCode, String... permissions) {
        // Android 6.0以下直接授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install time, so success is reported at once
            // without any check.
            if (callback != null) callback.onGranted(requestCode);
            return;
        }

        // 筛选未授权的权限
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        // 请求未授权权限
        if (deniedPermissions.size() > 0) {
            String[] array = new String[deniedPermissions.size()];
            deniedPermissions.toArray(array);
            // The answer arrives later through the Activity's onRequestPermissionsResult, not as a
            // return value of this call.
            activity.requestPermissions(array, requestCode);
        } else {
            // Also reached when no permissions are passed at all, so an empty request reports
            // success without showing a dialog.
            if (callback != null) callback.onGranted(requestCode);
        }
    }

    // 处理权限请求结果
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Every result is checked, so one denial is a denial. An empty grantResults array counts
        // as granted.
        boolean denied = false;
        for (int result : grantResults) {
            denied |= result != PackageManager.PERMISSION_GRANTED;
        }
        if (denied) {
            // The toast is shown for any denial, even when no callback is set.
            ToastUtil.showToast( activity,"权限申请失败");
            if (callback != null) callback.onDenied(requestCode);
        } else {
            if (callback != null) callback.onGranted(requestCode);
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }
}
