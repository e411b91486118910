/*
 * Declares the account and payment operations a game SDK implementation exposes. Login, logout,
 * registration, login-state and user-info calls report through a CallbackListener, pay reports
 * through an OrderCallbackListener, and createRole takes no listener.
 */
package com.obratix.android.dynamic;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

public interface IBSGameSdk {
	public abstract void setAccountListener(AccountCallBackListener accountcallbacklistener);

	public abstract void logout(CallbackListener callbacklistener);

	public abstract void login(CallbackListener callbacklistener);

	public abstract void isLogin(CallbackListener callbacklistener);

	public abstract void register(CallbackListener callbacklistener);

	public abstract void getUserInfo(CallbackListener callbacklistener);

	/**
	 * The amounts money and gameMoney are ints, while the order number, item and extension data
	 * are strings.
	 */
	public abstract void pay(int uid, String username, String role, String zoneId, int money, int gameMoney, String outTradeNo, String itemName, String itemDesc, String extensionInfo, OrderCallbackListener ordercallbacklistener);

	public abstract void createRole(String role, String roleId);
}
