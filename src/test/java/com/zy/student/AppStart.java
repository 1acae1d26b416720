/*
 * Runs the app the way a launcher would and prints what it shows. It starts the server, stores a
 * saved login when -Daccount is given, and uses the package manager's launch intent to pick and
 * build the launcher activity. After waiting about three seconds, it prints every visible,
 * non-empty TextView of the window, and then those of the latest dialog if it is still showing.
 */
package com.zy.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start for users of this repo (see README): starts the school server stand-in, starts
 * the manifest's launcher activity as Android would, application first, and prints what the
 * screen shows. Saved login: -Daccount=NAME -Dpassword=PASSWORD.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		// The password property is read only when account is set. Without -Daccount the app starts
		// with no saved login.
		if (System.getProperty("account") != null) {
			TestSupport.saveLogin(System.getProperty("account"), System.getProperty("password"));
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The 3000 ms deadline is checked through waitUntil, which gives the screen's loading time
		// to run before its text is read.
		long end = System.currentTimeMillis() + 3000;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
		System.out.println("==== " + launcher.getSimpleName() + " ====");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("==== dialog ====");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree. Children are
		// printed depth-first in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
