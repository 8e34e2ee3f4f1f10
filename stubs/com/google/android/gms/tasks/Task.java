// Stand-in for Google Play services' Task: a result or failure known when the task is made.
// Each listener is answered on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T mResult;
	private final Exception mException;

	/**
	 * A failed task has an exception; a successful one has none.
	 */
	public Task(T result, Exception exception) {
		mResult = result;
		mException = exception;
	}

	public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
		if (mException == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(mResult);
				}
			});
		}
		return this;
	}

	public Task<T> addOnFailureListener(final OnFailureListener listener) {
		if (mException != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onFailure(mException);
				}
			});
		}
		return this;
	}
}
