/*
 * Resends cached collect reports forever: every ten minutes it reads the serialized list of
 * parameter maps stored under collectApi_params_cache, overwrites it with an empty list, and
 * queues one ReportTask per map on CollectApi.executor, each with its own CollectApi.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.SdkManager;
import com.obratix.android.model.ObjectSerializer;
import com.obratix.android.utils.LogUtils;

import java.util.LinkedList;
import java.util.Map;

final class CacheFlushTask implements Runnable {
	@Override
	@SuppressWarnings("unchecked")
	public final void run() {
		do {
			try {
				// 600000 ms is ten minutes; the sleep comes first, so nothing is flushed until ten
				// minutes after start, and an interrupt only cuts one wait short. A null or empty
				// cached list is skipped.
				Thread.sleep(600000L);
			} catch (InterruptedException e) {
				LogUtils.printExceptionStackTrace(e);
			}
			String sp = SdkManager.readPrivateFile(CollectApiScheduler.context,
					"collectApi_params_cache");
			LinkedList cached = (LinkedList) ObjectSerializer
					.deserialize(sp);
			if ((cached != null) && (cached.size() > 0)) {
				// Clear the cache before resending its reports
				LinkedList<Map> lc = new LinkedList();
				String str = ObjectSerializer.serialize(lc);
				SdkManager.writePrivateFile(CollectApiScheduler.context,
						"collectApi_params_cache", str);
				for (int i = 0; i < cached.size(); i++) {
					LogUtils.d("-----------------------------",
							((Map) cached.get(i)).toString());
					Map params = (Map) cached.get(i);
					CollectApi api = new CollectApi(
							CollectApiScheduler.context);
					Context ctx = CollectApiScheduler.context;
					CollectApi.executor.execute(new Thread(new ReportTask(
							api, params, ctx)));
				}
			}
		} while (true);
	}
}
