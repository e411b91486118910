/*
 * Closes the owner's progress dialog and clears the reference, so the next show task builds a new
 * dialog. Any exception from dismissing is caught and dropped.
 */
package com.obratix.android.widget;

class ObraTixLoadingDismissTask implements Runnable {
    private ObraTixLoading owner;

    ObraTixLoadingDismissTask(ObraTixLoading owner) {
        super();
        this.owner = owner;
    }

    public void run() {
        try {
            if(this.owner.isShowing())
            {
                this.owner.progressDialog.dismiss();
                this.owner.progressDialog = null;
            }
        }
        catch(Exception e) {
            // ignored
        }
    }
}
