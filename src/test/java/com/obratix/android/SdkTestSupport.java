/*
 * Helpers shared by the SDK tests. await polls a condition while turning Robolectric's main
 * looper, so work that SDK threads post there actually runs. call hands blocking SDK calls to a
 * thread pool, and result waits for them through await. started takes the next Intent the
 * application recorded and builds its Activity.
 */
package com.obratix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obratix.android.model.SdkInfo;
import com.obratix.android.utils.DeviceInfoCollector;
import com.obratix.standin.SdkServerStandIn;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part in tests: the game's ids, the stand-in server, the blocking SDK call on a
 * worker thread, and the Activity that Android would build from the Intent it starts.
 */
public final class SdkTestSupport {
	/**
	 * Cached, so several blocking calls can wait at once, e.g. a second pay while the first is
	 * still open.
	 */
	private static final ExecutorService worker = Executors.newCachedThreadPool();

	/**
	 * The game's Activity, with what ObraTix.init sets before any screen runs but without the
	 * modules' background start.
	 */
	public static Activity host() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfoCollector.init(host);
		SdkInfo.init(host, "m1", "app1", "s1", "secret", "obratix", "1.4.8", false, "1");
		SdkManager.initDynamicModules(host);
		return host;
	}

	public static SdkServerStandIn startServer() throws Exception {
		return new SdkServerStandIn().start();
	}

	public static Future<String> call(Callable<String> call) {
		return worker.submit(call);
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Work posted to the main looper runs only when the test idles it, so without this the
			// condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String result(Future<String> future) {
		// Waiting through await keeps the main looper turning while the call waits on UI steps,
		// which a bare get on this thread would stall.
		await(future::isDone);
		try {
			return future.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Builds the next Activity the SDK starts, as Android would. */
	public static <T extends Activity> T started(Class<T> type) {
		Intent[] next = new Intent[1];
		// The assignment inside the lambda keeps the Intent, because reading it takes it off the
		// queue.
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
