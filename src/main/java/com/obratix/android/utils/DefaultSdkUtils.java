/*
 * The methods keep no state. Both login checks end in the one that takes a user, the Context form
 * reading it from UserCache first. Every validator returns false for null and otherwise needs
 * String.matches to cover the whole string, so a match on only part of it fails.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obratix.android.dynamic.IUtils;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;

/**
 * The built-in IUtils module, used whenever DUtils cannot be loaded from the dynamic jar.
 */
public final class DefaultSdkUtils implements IUtils {

	/**
	 * Logged in means an access token whose expiry (epoch milliseconds) is still ahead.
	 */
	@Override
	public boolean checkIsLogined(UserParcelable user) {
		// A user with expire_in 0 or an empty token counts as logged out; the expiry is compared
		// against the current wall clock.
		return user != null && !TextUtils.isEmpty(user.access_token)
				&& user.expire_in > System.currentTimeMillis();
	}

	@Override
	public boolean checkIsLogined(Context context) {
		return checkIsLogined(new UserCache(context).getUser());
	}

	@Override
	public boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected; a missing service or no active
		// network returns false.
		return info != null && info.isConnectedOrConnecting();
	}

	@Override
	public boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	@Override
	public boolean checkPhone(String phone) {
		// Bare digits only: a country prefix, spaces or a second digit of 0 to 2 make it fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 6 to 16 visible ASCII characters, no spaces.
	 */
	@Override
	public boolean checkPassword(String password) {
		// The range stops above the space character, so five characters or seventeen fail, and so
		// does any space.
		return password != null && password.matches("[\\x21-\\x7e]{6,16}");
	}

	/**
	 * 9 to 11 digits is read as a QQ number.
	 */
	@Override
	public boolean checkAccountQQ(String username) {
		// Eight digits give false, and so do letters mixed in.
		return username != null && username.matches("\\d{9,11}");
	}

	/**
	 * 3 to 16 letters, digits, underscores or Chinese characters.
	 */
	@Override
	public boolean checkAccount4Bili(String username) {
		// The Unicode range covers common CJK ideographs; a hyphen, a dot or a space fails the
		// whole name.
		return username != null && username.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]{3,16}");
	}
}
