// Stand-in for Google Play services com.google.android.gms.common.api.PendingResult: the answer of a call, computed
// when the call is made; await() returns it, a result callback receives it on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * Any thread works here; Play services refuses await() on the main thread.
	 */
	public R await() {
		return result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
