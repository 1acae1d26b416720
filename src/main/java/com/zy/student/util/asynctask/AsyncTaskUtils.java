/*
 * doAsync and both doProgressAsync forms funnel into run; the progress forms add a non-cancelable
 * ProgressDialog, shown once onCallEarliest succeeds and dismissed before onCallback.
 */
package com.zy.student.util.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zy.student.util.L;

/**
 * onCallEarliest on the calling (UI) thread, then call() in the background, then onCallback on
 * the UI thread with the result, or with null when a step threw. Tasks run one after another, as
 * HttpUtil's shared client takes one request at a time.
 */
public class AsyncTaskUtils {

	public static <T> void doAsync(Context pContext, CallEarliest<T> pCallEarliest,
			final Callable<T> pCallable, Callback<T> pCallback) {
		// The plain Callable is wrapped so run handles a single callable type.
		run(null, pCallEarliest, new ProgressCallable<T>() {
			public T call(IProgressListener pProgressListener) throws Exception {
				return pCallable.call();
			}
		}, pCallback);
	}

	public static <T> void doProgressAsync(Context pContext, int styleID, String pTitle, String pMessage,
			CallEarliest<T> pCallEarliest, ProgressCallable<T> pCallable, Callback<T> pCallback) {
		ProgressDialog dialog = new ProgressDialog(pContext);
		dialog.setProgressStyle(styleID);
		dialog.setTitle(pTitle);
		dialog.setMessage(pMessage);
		dialog.setCancelable(false);
		run(dialog, pCallEarliest, pCallable, pCallback);
	}

	public static <T> void doProgressAsync(Context pContext, int styleID, int pTitleResID, int pMessageResID,
			CallEarliest<T> pCallEarliest, ProgressCallable<T> pCallable, Callback<T> pCallback) {
		doProgressAsync(pContext, styleID, pContext.getString(pTitleResID), pContext.getString(pMessageResID),
				pCallEarliest, pCallable, pCallback);
	}

	private static <T> void run(final ProgressDialog dialog, CallEarliest<T> pCallEarliest,
			final ProgressCallable<T> pCallable, final Callback<T> pCallback) {
		try {
			// A throw here skips the dialog and the background work and calls onCallback with null
			// straight away.
			pCallEarliest.onCallEarliest();
		} catch (Exception e) {
			L.i("onCallEarliest: " + e);
			pCallback.onCallback(null);
			return;
		}
		if (dialog != null) {
			dialog.show();
		}
		// run must be called on the main thread, as AsyncTask requires for execute.
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				try {
					// The listener passed is always null, so a ProgressCallable must not use it.
					return pCallable.call(null);
				} catch (Exception e) {
					L.i("call: " + e);
					// Failure is reported as null, so a call that returns null cannot be told from
					// one that threw.
					return null;
				}
			}

			@Override
			protected void onPostExecute(T result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				pCallback.onCallback(result);
			}
		}.execute();
	}
}
