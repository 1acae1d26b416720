/*
 * Wraps a platform CountDownTimer and forwards its ticks, with a computed percent, and its finish
 * to the abstract methods.
 */
package com.zy.student.util;

import android.os.CountDownTimer;

/**
 * Like CountDownTimer, with the share of the time already passed, in percent. Callbacks run on the
 * thread that created it.
 */
public abstract class MyCountdownTimer {
	private final CountDownTimer timer;

	public MyCountdownTimer(final long millisInFuture, long countDownInterval) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Elapsed share of the whole: 60000 in total with 45000 left gives 25;
				// millisInFuture must be above zero for this division.
				MyCountdownTimer.this.onTick(millisUntilFinished,
						(int) ((millisInFuture - millisUntilFinished) * 100 / millisInFuture));
			}

			@Override
			public void onFinish() {
				MyCountdownTimer.this.onFinish();
			}
		};
	}

	public void start() {
		timer.start();
	}

	public void cancel() {
		timer.cancel();
	}

	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();
}
