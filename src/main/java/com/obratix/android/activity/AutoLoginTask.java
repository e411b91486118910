/*
 * Signs in the cached user again without the form. With needLogin it first renews the token and
 * writes the new token and expiry into that user. Either way it then fetches the info with the
 * token and passes the user and auth to onUserLoginResult, or posts a failure text on null.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;

import com.obratix.android.SdkManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;

/**
 * Resumes the cached session: renews the token when it has run out, else reads the user's info
 * with it.
 */
class AutoLoginTask extends AsyncTask<UserParcelable, Void, ObraTixAuth> {
	private final Login_RegActivity activity;
	private final boolean needLogin;
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
	 */
	private UserParcelable user;

	AutoLoginTask(Login_RegActivity activity, boolean needLogin) {
		this.activity = activity;
		this.needLogin = needLogin;
	}

	@Override
	protected void onPreExecute() {
		// Kept on the activity so that a later step can dismiss it.
		this.activity.progressDialog = SdkManager.showProgressDialog(this.activity, null, "正在登录...", true, false);
	}

	@Override
	protected ObraTixAuth doInBackground(UserParcelable... users) {
		this.user = users[0];
		if (this.needLogin) {
			try {
				// renewAuth throws instead of returning null; any exception here, a non-numeric
				// mExpires included, ends the task with null.
				ObraTixAuth renewed = SdkManager.authApi.renewAuth(this.activity, this.user.access_token, "1");
				this.user.access_token = renewed.mAccessKey;
				this.user.refresh_token = renewed.mAccessKey;
				this.user.expire_in = Long.parseLong(renewed.mExpires);
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
				return null;
			}
		}
		// Returns null when the server call fails, which onPostExecute treats like a failed
		// renewal.
		return SdkManager.authApi.fetchAuth(this.activity, this.user.access_token);
	}

	@Override
	protected void onPostExecute(ObraTixAuth auth) {
		if (auth == null) {
			this.activity.timeoutHandler.obtainMessage(0, "登录已失效，请重新登录").sendToTarget();
			return;
		}
		this.activity.onUserLoginResult(this.user, auth);
	}
}
