/*
 * Keeps the context in a static field for CacheFlushTask and ActivateRetryThread, then starts both
 * background threads.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Handler;

public final class CollectApiScheduler {
	private static CollectApiScheduler instance;
	private static Thread flushThread = new Thread(new CacheFlushTask());
	static Context context;

	private CollectApiScheduler(Context context) {
		CollectApiScheduler.context = context;
	}

	public static void start(Handler handler, Context context) {
		if (instance == null) {
			instance = new CollectApiScheduler(context);
		}
		// flushThread is a single static Thread, so a second start call would throw
		// IllegalThreadStateException here.
		flushThread.start();
		new ActivateRetryThread().start();
	}

}
