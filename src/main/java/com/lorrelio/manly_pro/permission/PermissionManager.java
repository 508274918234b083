/*
 * Runs runtime permission requests one permission at a time. Below API 23, or when the permission
 * is already held, the request is granted at once; otherwise the system is asked with request code
 * 999 and an explanation dialog is shown, unless this instance has recorded a denial and no
 * rationale is due, in which case onDenied runs at once. handleResults must then receive the
 * permission-to-result map for that code; it completes each pending request whose permission is in
 * the map, records or clears the denial, and drops finished requests. The denied set lives only in
 * this instance.
 */
package com.lorrelio.manly_pro.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.PackageUtils;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 权限管理
 */

public class PermissionManager {

    private Activity activity;
    /**
     * A permission requested again before its result arrives appears twice, and a single result
     * then completes both entries.
     */
    private List<PermissionRequest> pendingRequests = new ArrayList<>(); // 正在处理的请求

    /**
     * Consulted only together with the rationale check, so a permission in this set is still asked
     * again while the system says a rationale should be shown.
     */
    private final HashSet<String> deniedPermissions; // 用户拒绝过的权限
    private AlertDialog dialog; // the explanation shown while the system asks

    public PermissionManager(Activity activity) {
        this.activity = activity;
        deniedPermissions = new HashSet<>();
    }

    /**
     * 从拒绝集合中移除
     */
    public void removeDenied(String permission) {
        deniedPermissions.remove(permission);
    }

    /**
     * 标记某权限被拒绝
     */
    public void markDenied(String permission) {
        deniedPermissions.add(permission);
    }

    /**
     * 请求指定的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(PermissionRequest request) {
        // A null request is ignored without any callback.
        if (request == null) return;
        // Before Android 6.0 (API 23) permissions are granted at install, so the request succeeds
        // at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            request.onGranted();
            return;
        }


        // 检测是否有权限
        int status = PermissionChecker.checkSelfPermission(activity, request.getPermission());

        // 没有权限的话
        if (status != PackageManager.PERMISSION_GRANTED) {
            // Asks when this manager has no recorded denial, or has one but
            // shouldShowRequestPermissionRationale returns true; a recorded denial with that call
            // returning false goes straight to onDenied below, without a prompt.
            if (!deniedPermissions.contains(request.getPermission()) || ActivityCompat.shouldShowRequestPermissionRationale(activity, request.getPermission())) {
                // Stays queued until handleResults receives a result for this permission (code 999).
                pendingRequests.add(request);
                ActivityCompat.requestPermissions(activity, new String[]{request.getPermission()}, 999);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                View layout = LayoutInflater.from(activity).inflate(R.layout.b8, null);
                TextView prompt = (TextView) layout.findViewById(R.id.e2);
                // The prompt text depends only on whether the permission is CAMERA; every other
                // permission gets the same text.
                if (Manifest.permission.CAMERA.equals(request.getPermission())) {
                    prompt.setText(ResUtil.getString(R.string.b3));
                } else {
                    prompt.setText(ResUtil.getString(R.string.gh));
                }
                TextView cancel = (TextView) layout.findViewById(R.id.e1);
                cancel.setText(ResUtil.getString(R.string.ib));
                builder.setView(layout);
                // An explanation still open from an earlier request is closed before the field is
                // replaced, so at most one is on screen and handleResults dismisses the current
                // one.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                dialog = builder.create();

                cancel.setOnClickListener(new LoggingDebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The button ends up with this listener, as setOnClickListener keeps only the last
                // one set; the tap opens this app's details page in system settings.
                cancel.setOnClickListener(new LoggingDebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" scheme with this app's package name selects whose details
                        // page the settings screen shows.
                        Uri uri = Uri.fromParts("package", PackageUtils.getPackageName(activity), null);
                        intent.setData(uri);
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            // If the details page cannot be started, the general application list
                            // in settings is opened instead.
                            Intent goToSettings = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            activity.startActivity(goToSettings);
                        }
                    }
                });

                dialog.show();
                dialog.setCanceledOnTouchOutside(true);

            } else {
                // 已经选择了不再提示并且拒绝了权限，回调解决失败
                request.onDenied();
            }
        } else {
            // 有权限，回调已经解决
            request.onGranted();
        }
    }

    /**
     * 处理权限申请结果
     */
    public void handleResults(@NonNull HashMap<String, Integer> grants) {
        // remove completed requests
        List<PermissionRequest> removeList = new ArrayList<>();
        for (PermissionRequest handler : pendingRequests) {
            // Requests whose permission is missing from this batch of results stay pending
            // untouched.
            Integer result = grants.get(handler.getPermission());
            if (result == null) continue;
            // Any value other than PERMISSION_GRANTED, such as PERMISSION_DENIED (-1), counts as a
            // denial.
            if (result != PackageManager.PERMISSION_GRANTED) {
                handler.executeOnce();
                // Recording the denial makes the next request for this permission depend on the
                // rationale check.
                markDenied(handler.getPermission());
            } else {
                // granted: the explanation and its way to the settings are no longer needed
                dialog.dismiss();
                handler.execute();
                // A grant clears any recorded denial, so a later request skips the rationale
                // check.
                removeDenied(handler.getPermission());
            }

            // done is always true after either branch, so every pending request is dropped once
            // its result arrives.
            if (handler.isDone()) {
                removeList.add(handler);
            }
        }
        // Removal happens after the loop because removing from the list while iterating it would
        // throw ConcurrentModificationException.
        pendingRequests.removeAll(removeList);
    }

}
