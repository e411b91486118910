package com.obratix.android;

import android.content.DialogInterface;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;

/**
 * Reports a "network not connected" error to the listener when the dialog is cancelled.
 */
final class NetworkCancelListener
implements DialogInterface.OnCancelListener {
    private final CallbackListener listener;

    NetworkCancelListener(NetworkStateChecker owner, CallbackListener callbackListener) {
        this.listener = callbackListener;
    }

    /**
     * Called only on cancel, not on dismiss, so closing the dialog through a button does not
     * report this error.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Error code 2001 is what the listener receives when the user backs out of the dialog.
        this.listener.onError(new ObraTixError(2001, "\u7f51\u7edc\u672a\u8fde\u63a5"));
    }
}
