/*
 * Base thread that works on its own copy of a user and keeps the user record in UserCache in step
 * with login results. Each method first reads the stored user and changes it only when the stored
 * uid equals this copy's uid, so a record for a different account is left alone. Subclasses use
 * the protected context, api, loginType and tokenStore.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.SdkManager;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserInfoManager;
import com.obratix.android.model.UserParcelable;

@SuppressWarnings("rawtypes")
public abstract class UserCacheThread extends Thread {

	public boolean enabled = true;

	protected Context context;

	protected CollectApi api;
	
	protected String loginType = "1";

	protected UserParcelable user;

	private UserCache userStore;

	protected UserInfoManager tokenStore;

	public UserCacheThread(Context context, UserParcelable user) {
		super();
		this.context = context;
		this.user = user.clone();
		this.userStore = new UserCache(context);
		this.tokenStore = new UserInfoManager(context);
	}

	@SuppressWarnings({ "unchecked" })
	public final void refreshRememberedUser() {
		// Returns without saving unless the stored user has this uid and checkIsLogined accepts
		// it. Otherwise it replaces the record with a new one that keeps only the username and,
		// when remembered, the password.
		UserParcelable saved = userStore.getUser();
		if (user.uid != saved.uid || !SdkManager.sdkUtils.checkIsLogined(saved))
			return;

		String username = saved.username;
		String password;
		// parseBoolean gives true only for the text true in any letter case, and false for null or
		// anything else.
		boolean rememberPassword = Boolean.parseBoolean(saved.remember_passwrod);
		UserParcelable remembered;
		if (rememberPassword) {
			password = saved.password;
			remembered = new UserParcelable();
			remembered.original_password = password;
			remembered.password = password;
			remembered.remember_passwrod = String.valueOf(rememberPassword);
		} else
			remembered = new UserParcelable();
		if (username != null && !username.equals(""))
			remembered.username = username;
		userStore.saveUser(remembered);

	}

	@SuppressWarnings("unchecked")
	protected final void saveLoginResult(UserParcelable ret, ObraTixAuth auth) {

		UserParcelable saved = userStore.getUser();
		// When the uids match, the fresh token and expire_in from ret are copied and
		// last_login_time is set to now. Profile fields come from auth only when auth is non-null.
		if (saved.uid == user.uid) {
			saved.access_token = ret.access_token;
			saved.refresh_token = ret.access_token;
			saved.expire_in = ret.expire_in;
			saved.last_login_time = System.currentTimeMillis();

			if (auth != null) {
				saved.nickname = auth.mUName;
				saved.avatar = auth.mAvatar;
				saved.s_avatar = auth.mBig_Avatar;
			}
			
			userStore.saveUser(saved);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void updateUserFromAuth(UserParcelable ret, ObraTixAuth auth) {
		UserParcelable saved = userStore.getUser();
		if (saved.uid == user.uid) {
			saved.uid = ret.uid;
			if (ret.username != null)
				saved.username = ret.username;
			// auth must be non-null here, unlike in saveLoginResult.
			if (auth.mUName != null)
				saved.nickname = auth.mUName;
			saved.access_token = auth.mAccessKey;
			saved.refresh_token = auth.mAccessKey;
			// parseLong throws NumberFormatException if mExpires is null or not a number, and does
			// so before saveUser runs, so nothing is saved.
			saved.expire_in = Long.parseLong(auth.mExpires);
			saved.avatar = auth.mAvatar;
			saved.s_avatar = auth.mBig_Avatar;
			saved.last_login_time = System.currentTimeMillis();
			userStore.saveUser(saved);
		}
	}
}
