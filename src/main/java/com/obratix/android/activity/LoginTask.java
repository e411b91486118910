/*
 * Signs in through fetchAuthByUser on a worker thread and gives the result to onLoginResult on the
 * main thread. onLoginResult has three outcomes: null posts a failure text and reports a failed
 * login; an account that is not activated gets the activation panel; anything else is cached and
 * goes on to loadUserInfo.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;

import com.obratix.android.SdkManager;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.UserParcelable;

/**
 * Logs the user in with name and password. An account that is not activated yet goes to the
 * activation panel; any other success is cached by name and goes on to read the user's info.
 */
class LoginTask extends AsyncTask<UserParcelable, Void, ObraTixAuth> {
	private final Login_RegActivity activity;

	LoginTask(Login_RegActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		this.activity.progressDialog = SdkManager.showProgressDialog(this.activity, null, "正在登录...", true, false);
	}

	@Override
	protected ObraTixAuth doInBackground(UserParcelable... users) {
		return SdkManager.authApi.fetchAuthByUser(this.activity, users[0].username, users[0].password);
	}

	@Override
	protected void onPostExecute(ObraTixAuth auth) {
		onLoginResult(this.activity, auth);
	}

	/**
	 * Shared with RegisterTask, which logs the new account in the same way.
	 */
	static void onLoginResult(Login_RegActivity activity, ObraTixAuth auth) {
		if (auth == null) {
			activity.timeoutHandler.obtainMessage(0, "登录失败，请检查用户名和密码").sendToTarget();
			// The report names activity.userInfo.username and sends 1 and -1, the same values
			// RegisterTask sends for a failed registration.
			new CollectApi(activity).reportLogin(1, activity.userInfo.username, -1);
			return;
		}
		// Stored before the branch, so ActivateTask finds this auth and can set its activation
		// flag.
		activity.authResult = auth;
		if (!auth.mActivate) {
			if (activity.progressDialog != null) {
				// The null check allows for no dialog being shown, and clearing the field leaves
				// no stale dialog for later code.
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			activity.showActivatePanel();
			return;
		}
		// Only activated accounts reach the cache; the activation path caches nothing here.
		activity.sessionCache.cacheByUsername(activity.userInfo, auth);
		activity.loadUserInfo();
	}
}
