/*
 * Runs a task on the main thread using a Handler bound to the application's main looper.
 */
package com.pingan.common.mainthread;

import android.os.Handler;

import com.pingan.common.app.TspaApplication;

public abstract class MainThreadRunner {
	private Handler mainHandler;

	public MainThreadRunner() {
		mainHandler = new Handler(TspaApplication.getInstance().getMainLooper());
	}

	public final void runOnMainThread(Runnable r) {
		if (mainHandler != null) {
			// post always queues r asynchronously, even when the caller is already on the main
			// thread.
			mainHandler.post(r);
		} else {
			r.run();
		}
	}
}
