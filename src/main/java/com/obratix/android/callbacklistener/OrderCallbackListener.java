/*
 * ObraTix.pay adapts a CallbackListener onto this interface, so each method matches that outcome
 * with the pay call's out_trade_no added in front.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * Outcome of a payment, named by the game's out_trade_no: the result's fields on success, the
 * error otherwise.
 */
public interface OrderCallbackListener {
	public abstract void onSuccess(String out_trade_no, Bundle bundle);

	public abstract void onFailed(String out_trade_no, ObraTixError error);

	public abstract void onError(String out_trade_no, ObraTixError error);
}
