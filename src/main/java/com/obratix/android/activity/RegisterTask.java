/*
 * On a worker thread it registers the form's name, password and e-mail, reports the outcome either
 * way, and logs in only if a uid came back. onPostExecute tells a failed registration apart from a
 * failed login, which onLoginResult handles.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;

import com.obratix.android.SdkManager;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.ObraTixAuth;

/**
 * Registers the form's account, reports it, then logs the new account in as LoginTask does.
 */
class RegisterTask extends AsyncTask<Void, Void, ObraTixAuth> {
	private final Login_RegActivity activity;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs later on the main
	 * thread.
	 */
	private boolean registered;

	RegisterTask(Login_RegActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		this.activity.progressDialog = SdkManager.showProgressDialog(this.activity, null, "正在注册...", true, false);
	}

	@Override
	protected ObraTixAuth doInBackground(Void... unused) {
		Login_RegActivity a = this.activity;
		String uid = SdkManager.authApi.registerUser(a, a.currentUsername, a.currentPassword, a.currentEmail);
		this.registered = uid != null;
		// Sent on success and failure alike: 0 and 0 with the uid on success, and 1 and -1 with an
		// empty uid on failure.
		new CollectApi(a, uid == null ? "" : uid).reportRegister(this.registered ? 0 : 1,
				a.currentUsername, a.currentEmail, this.registered ? 0 : -1);
		// Logs in with the same name and password, so a registered account goes straight through
		// to its session.
		return this.registered ? SdkManager.authApi.fetchAuthByUser(a, a.currentUsername, a.currentPassword) : null;
	}

	@Override
	protected void onPostExecute(ObraTixAuth auth) {
		// If registration worked but the login returned null, this is skipped and onLoginResult
		// posts its own login failure instead.
		if (!this.registered) {
			this.activity.timeoutHandler.obtainMessage(0, "注册失败，用户名或Email可能已被使用").sendToTarget();
			return;
		}
		LoginTask.onLoginResult(this.activity, auth);
	}
}
