/*
 * Calls loginByCode on a worker thread with the user's access_token and activation code. A
 * non-null result marks the activity's authResult activated and goes on to loadUserInfo; a null
 * result posts the failure text to timeoutHandler.
 */
package com.obratix.android.activity;

import android.os.AsyncTask;

import com.obratix.android.SdkManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.UserParcelable;

/**
 * Activates the logged-in account with the entered code, then reads the user's info.
 */
class ActivateTask extends AsyncTask<UserParcelable, Void, ObraTixAuth> {
	private final Login_RegActivity activity;

	ActivateTask(Login_RegActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ObraTixAuth doInBackground(UserParcelable... users) {
		return SdkManager.authApi.loginByCode(this.activity, users[0].access_token, users[0].activation);
	}

	@Override
	protected void onPostExecute(ObraTixAuth result) {
		if (result == null) {
			this.activity.timeoutHandler.obtainMessage(0, "激活失败，请检查激活码").sendToTarget();
			return;
		}
		// Only the activation flag of the existing authResult changes; the rest of the returned
		// auth is dropped.
		this.activity.authResult.mActivate = true;
		this.activity.loadUserInfo();
	}
}
