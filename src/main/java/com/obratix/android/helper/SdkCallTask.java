package com.obratix.android.helper;

import android.os.AsyncTask;

import com.obratix.android.SdkManager;
import com.obratix.android.api.ApiException;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Runs initDynamicModules off the calling thread. Its outcome is never passed back.
 */
final class SdkCallTask extends AsyncTask
{
	private SdkCallHelper owner;

	SdkCallTask(SdkCallHelper sdkcallhelper)
	{
		owner = sdkcallhelper;
	}

	/**
	 * Exceptions are printed and swallowed, and the result is always null.
	 */
	private String performRequest()
	{
		try
		{
			SdkManager.authApi.initDynamicModules(this.owner.activity);
		}
		catch (ApiException localApiException) {
			localApiException.printStackTrace();
		}
		catch (HttpException localHttpException) {
			localHttpException.printStackTrace();
		}
		catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] aobj)
	{
		return this.performRequest();
	}
}
