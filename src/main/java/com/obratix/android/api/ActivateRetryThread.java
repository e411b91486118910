/*
 * Makes up to three attempts, while the activation marker is still empty, to log out through
 * authApi and then queue an ActivateReportTask on CollectApi.executor, using the static context
 * that CollectApiScheduler sets.
 */
package com.obratix.android.api;

import android.text.TextUtils;

import com.obratix.android.SdkManager;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

final class ActivateRetryThread extends Thread {
	@Override
	public final void run() {
		int i = 0;
		while ((i < 3)
				&& (TextUtils.isEmpty(SdkManager.readPrivateFile(
						CollectApiScheduler.context,
						"collectApi_activate")))) {
			try {
				SdkManager.authApi.logout(CollectApiScheduler.context);
				CollectApi api = new CollectApi(
						CollectApiScheduler.context);
				CollectApi.executor.execute(new Thread(
						new ActivateReportTask(api)));
				// Ends after the first attempt whose logout does not throw; a throwing logout is
				// logged and counted, and the next attempt follows at once with no delay.
				return;
			} catch (ApiException e) {
				LogUtils.printExceptionStackTrace(e);
			} catch (HttpException e) {
				LogUtils.printExceptionStackTrace(e);
			} catch (IOException e) {
				LogUtils.printExceptionStackTrace(e);
			}
			i++;
		}
	}
}
