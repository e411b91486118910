/*
 * Declares a single callback, which ObraTix keeps in the static mAccountCallBack set by
 * setAccountListener.
 */
package com.obratix.android.callbacklistener;

/**
 * Told when the server no longer accepts the logged-in account's token.
 */
public interface AccountCallBackListener {
	public abstract void onAccountInvalid();
}
