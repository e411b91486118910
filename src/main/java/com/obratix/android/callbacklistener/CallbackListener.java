/*
 * ObraTix.deliver calls exactly one of these per call on the main thread: onSuccess for result 1,
 * onFailed for any other result, and onError for a reply that is not JSON.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * Outcome of an account call: the result's fields on success, the server's or the SDK's error
 * otherwise.
 */
public interface CallbackListener {
	public abstract void onSuccess(Bundle bundle);

	public abstract void onFailed(ObraTixError error);

	public abstract void onError(ObraTixError error);
}
