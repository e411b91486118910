/*
 * Shows or updates the owner's progress dialog. A dialog already on screen only gets the new
 * message; otherwise the task calls the owner's dismiss, then builds a non-cancelable
 * ProgressDialog on the owner's context, sets the message and shows it.
 */
package com.obratix.android.widget;

import android.app.ProgressDialog;

class ObraTixLoadingShowTask implements Runnable {
    private ObraTixLoading owner;
    private final CharSequence message;

    ObraTixLoadingShowTask(ObraTixLoading owner, CharSequence message) {
        super();
        this.owner = owner;
        this.message = message;
    }

    public void run() {
        if(this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            this.owner.progressDialog.setMessage(this.message);
        }
        else {
            owner.dismiss();
            owner.progressDialog = new ProgressDialog(this.owner.context);
            this.owner.progressDialog.setCancelable(false);
            this.owner.progressDialog.setMessage(this.message);
            this.owner.progressDialog.show();
        }
    }
}
