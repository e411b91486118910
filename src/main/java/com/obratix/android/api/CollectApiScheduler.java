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

	/**
	 * Call at most once. The static flushThread can be started only once, and a second start
	 * throws IllegalThreadStateException.
	 */
	public static void start2(Handler handler, Context context) {
		final Context appContext = context;
		if (instance == null) {
			instance = new CollectApiScheduler(appContext);
		}
		flushThread.start();
		new ActivateRetryThread().start();
	}

}
