/*
 * Runs SdkManager.initDynamicModules with the owning helper's activity on an AsyncTask background
 * thread. No completion method is overridden, so nothing follows on the UI thread.
 */
package com.obratix.android.helper;

import android.os.AsyncTask;

import com.obratix.android.SdkManager;

final class SdkCallTask extends AsyncTask
{
	private SdkCallHelper owner;

	SdkCallTask(SdkCallHelper sdkcallhelper)
	{
		owner = sdkcallhelper;
	}

	/**
	 * The result is always null.
	 */
	private String performRequest()
	{
		SdkManager.initDynamicModules(this.owner.activity);
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] aobj)
	{
		return this.performRequest();
	}
}
