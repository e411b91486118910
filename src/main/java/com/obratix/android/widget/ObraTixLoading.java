/*
 * Lets any thread show or dismiss a ProgressDialog. show always posts a task to the main looper,
 * while dismiss runs at once when already on that looper and posts otherwise.
 */
package com.obratix.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress dialog that any thread may show or dismiss; the work runs on the UI thread.
 */
public class ObraTixLoading {
	Context context;
	ProgressDialog progressDialog;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ObraTixLoading(Context context) {
		this.context = context;
	}

	public boolean isShowing() {
		// Reads false while no dialog has been assigned yet.
		return this.progressDialog != null && this.progressDialog.isShowing();
	}

	public void show(CharSequence message) {
		// Because the task is posted, isShowing may still read false right after this returns.
		this.handler.post(new ObraTixLoadingShowTask(this, message));
	}

	/**
	 * On the UI thread it dismisses at once, so the show task can call it before building a new
	 * dialog.
	 */
	public void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new ObraTixLoadingDismissTask(this).run();
		} else {
			this.handler.post(new ObraTixLoadingDismissTask(this));
		}
	}
}
