/*
 * Queues a Runnable on the main looper after a fixed 16 ms, so each frame must ask for the next
 * itself.
 */
package com.obratix.android.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the next animation frame about 16 ms (one frame at 60 fps) later on the UI thread.
 */
final class FrameAnimationController {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	static void requestAnimationFrame(Runnable frame) {
		handler.postDelayed(frame, 16);
	}
}
