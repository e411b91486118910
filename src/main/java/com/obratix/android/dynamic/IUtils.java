/*
 * Declares boolean checks on login state, from either a UserParcelable or a Context, on network
 * reachability, and on email, phone, password and account-name strings.
 */
package com.obratix.android.dynamic;

import android.content.Context;

import com.obratix.android.model.UserParcelable;

public interface IUtils {
	public abstract boolean checkIsLogined(UserParcelable userparcelable);
	public abstract boolean checkIsLogined(Context context);
	public abstract boolean isConnectingToInternet(Context context);
	public abstract boolean checkEmail(String email);

	public abstract boolean checkPhone(String phone);

	public abstract boolean checkPassword(String password);

	public abstract boolean checkAccountQQ(String username);

	public abstract boolean checkAccount4Bili(String username);
}
