/*
 * isConnected gates every call that needs the server: it returns true when sdkUtils reports a
 * network, and otherwise shows a dialog and returns false so that the caller skips its call. The
 * listener hears about it only if the player cancels that dialog.
 */
package com.obratix.android;

import android.app.Activity;
import android.app.AlertDialog;

import com.obratix.android.callbacklistener.CallbackListener;

/**
 * Checks the network before a call that needs the server. Offline, it shows a cancelable dialog;
 * cancelling it reports error 2001 to the listener through NetworkCancelListener.
 */
final class NetworkStateChecker {
	private final Activity activity;

	NetworkStateChecker(Activity activity) {
		this.activity = activity;
	}

	boolean isConnected(CallbackListener listener) {
		if (SdkManager.sdkUtils.isConnectingToInternet(this.activity)) {
			return true;
		}
		new AlertDialog.Builder(this.activity).setTitle("提示").setMessage("网络未连接，请检查网络设置")
				.setCancelable(true).setOnCancelListener(new NetworkCancelListener(this, listener)).show();
		return false;
	}
}
