package com.zy.student;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.zy.student.framework.UserConfigManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Starts the school server stand-in and lets the app's background work finish. */
public final class TestSupport {

	public static void startServer() throws Exception {
		SchoolServer.start();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Saves the account the way a login does, so that the app logs in by itself. */
	public static void saveLogin(String account, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account", account).putString("password", password).commit();
	}

	/** Forgets the logged-in account that a test left in the process-wide holder. */
	public static void logout() {
		UserConfigManager.getInstance().clearUserConfigManager();
	}
}
