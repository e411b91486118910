/*
 * On a worker thread it fetches the user's info with the access key and merges it into the auth,
 * then adds the coupon. onAuthResult gets the enriched auth; a failed info fetch posts a failure
 * text instead.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;

import com.obratix.android.SdkManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.SdkInfo;

/**
 * Reads the logged-in user's info and coupon into the auth, then hands it to the screen.
 */
class UserInfoTask extends AsyncTask<ObraTixAuth, Void, ObraTixAuth> {
	private final Login_RegActivity activity;

	UserInfoTask(Login_RegActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ObraTixAuth doInBackground(ObraTixAuth... auths) {
		ObraTixAuth auth = auths[0];
		ObraTixAuth info = SdkManager.authApi.fetchAuth(this.activity, auth.mAccessKey);
		if (info == null) {
			return null;
		}
		// Merged into the auth passed in, so the caller's object is changed in place and also
		// returned.
		auth.mergeMyInfo(info);
		// fetchCoupon returns null on error, so mCoupon may be null while the task still succeeds.
		auth.mCoupon = SdkManager.authApi.fetchCoupon(this.activity, auth.mAccessKey, SdkInfo.appKey, 1);
		return auth;
	}

	@Override
	protected void onPostExecute(ObraTixAuth auth) {
		if (auth == null) {
			this.activity.timeoutHandler.obtainMessage(0, "获取用户信息失败").sendToTarget();
			return;
		}
		this.activity.onAuthResult(auth);
	}
}
