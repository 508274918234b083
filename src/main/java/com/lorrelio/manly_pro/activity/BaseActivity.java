/*
 * Base activity that gives subclasses view lookup helpers, toasts, URL opening, a main-thread
 * Handler, a PermissionManager and EventBus registration. onCreate creates the handler and
 * permission manager, so postToMainThread, postToMainThreadDelayed and getPermissionHelper depend
 * on onCreate having run first. Permission results with request code 999 are turned into a
 * permission-to-grant map for PermissionManager. Every result, whatever its code, is also passed
 * to EasyPermissions, which calls back into onPermissionsGranted or onPermissionsDenied here.
 */
package com.lorrelio.manly_pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.lorrelio.manly_pro.BaseApplication;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.permission.PermissionManager;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {


	/**
	 * Points at this instance so anonymous inner classes in subclasses can reach the activity
	 * without qualifying BaseActivity.this.
	 */
	protected Activity activity = BaseActivity.this;

	protected PermissionManager permissionHelper;
	protected Handler mainHandler;

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewByID(@NonNull View parentLayout, @IdRes int viewId) {
		return (T) parentLayout.findViewById(viewId);
	}

	protected <T extends View> T findViewInParent(@NonNull View parentLayout, @IdRes int viewId) {
		return findViewByID(parentLayout, viewId);
	}


	public PermissionManager getPermissionHelper() {
		return permissionHelper;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewCompat(@IdRes int viewId) {

		return (T) super.findViewById(viewId);
	}

	protected void showToastRes(@StringRes int resId) {

		BaseApplication.showToast(resId);
	}

	/**
	 * startActivity throws ActivityNotFoundException when no app handles the URI; canResolveIntent
	 * can check this beforehand.
	 */
	protected final void openUrl(@NonNull String url) {

		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	protected void showToast(String text) {

		BaseApplication.showToastText(text);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Subclasses call setContentView only after super.onCreate returns, so this window feature
        // is requested before any content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// Portrait is locked only below Android O (API 26); from O on, orientation is not changed
		// here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        mainHandler = new Handler(Looper.getMainLooper());
		permissionHelper = new PermissionManager(BaseActivity.this);
		// Paired with the unregister in onDestroy, so the activity only receives events between
		// create and destroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		if(requestCode == 999) {

			// An empty result array skips handleResults entirely.
			if(null != grantResults && 0 < grantResults.length) {

				HashMap<String, Integer> results = new HashMap<>();
				int index = 0;
				// index walks grantResults in step with permissions, e.g. [CAMERA, STORAGE] with
				// [0, -1] gives {CAMERA=0, STORAGE=-1}; a repeated permission name overwrites its
				// earlier entry.
				for (String per : permissions) {

					results.put(per, grantResults[index++]);
				}
				permissionHelper.handleResults(results);
			}
		} else {

			// Other request codes go to the framework handler; in both branches the results still
			// reach EasyPermissions below.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	public static boolean canResolveIntent(Context context, Intent intent) {

		// True when at least one activity matches the intent (flags 0).
		return !(context.getPackageManager().resolveActivity(intent, 0) == null);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.d("BaseActivity", "onPermissionsGranted:" + requestCode + ":" + perms);
	}

	public void postToMainThread(Runnable runnable) {

		// mainHandler is null until onCreate has run.
		mainHandler.post(runnable);
	}

	public void postToMainThreadDelayed(Runnable runnable, int delay) {

		// delay is in milliseconds.
		mainHandler.postDelayed(runnable, delay);
	}



	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Log.d("BaseActivity", "onPermissionsDenied:" + requestCode + ":" + perms);

		// Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
		// This will display a dialog directing them to enable the permission in app settings.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			// Shown only when at least one denied permission was marked never ask again.
			new AppSettingsDialog.Builder(this).build().show();
		}
	}
}
