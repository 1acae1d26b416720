/*
 * Shared base and helpers for the Robolectric tests. Before each class it starts SchoolServer,
 * which runs once per JVM, and before each test it clears the loaded account and turns the network
 * back on. Screens change only as Robolectric's main looper runs the work posted to it, so tests
 * wait with waitUntil, which idles that looper and then sleeps so that server threads can answer.
 * login and saveLogin put an account where the app looks for it, in the application's
 * UserConfigManager and in the default preferences. The remaining helpers find, fill and click
 * views by id.
 */
package com.zy.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.activity.BaseActivity;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Starts the school server stand-in and lets the app's background work finish. The test classes
 * extend it: the server starts before each class, and each test starts with no account loaded.
 */
public abstract class TestSupport {

	/**
	 * Runs once per test class, but start keeps the first server, so accounts registered or
	 * changed in one class are still there in later ones.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		SchoolServer.start();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall time, 20000 ms from the call.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idleFor moves Robolectric's clock 10 ms forward and runs the tasks that are then
			// due, including delayed posts; the sleep below gives server threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that becomes true right at the deadline
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Saves the account the way a login does, so that the app logs in by itself. */
	public static void saveLogin(String account, String password) {
		// commit writes at once, unlike apply, so a screen built right after reads the account;
		// the keys match the ones a real login saves.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account", account).putString("password", password).commit();
	}

	/** Logs in at the server as LoginActivity does and keeps the account in the application. */
	public static UserConfigManager login(String account, String password) {
		// The reply's success is not checked, so a rejected login still installs a manager holding
		// the failure reply.
		String reply = loginReply(account, password);
		UserConfigManager ucm = UserConfigManager.getInstance();
		ucm.setACCOUNT_USER_MAP(JsonUtil.toMap(reply));
		((FrameworkApplication) RuntimeEnvironment.getApplication()).setUserConfigManager(ucm);
		saveLogin(account, password);
		return ucm;
	}

	/** Whether the server accepts the account and password. */
	public static boolean canLogIn(String account, String password) {
		// A plain text search, which holds because org.json writes no space after the colon.
		return loginReply(account, password).contains("\"success\":true");
	}

	/** The server's reply to the login that LoginActivity sends. */
	private static String loginReply(String account, String password) {
		Bundle b = new Bundle();
		b.putSerializable("username", account);
		b.putSerializable("password", password);
		// The login address comes from the app's own interface table, so this follows any change
		// to it.
		return HttpUtil.userLoginPost(BaseActivity.getInterfaceUrl(108), b);
	}

	/** Starts the activity that an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// Needs an intent with an explicit component; the intent is passed on so its extras reach
		// the activity.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity that the given one starts, waiting for it. */
	public static Intent started(Activity from) throws InterruptedException {
		// The wait only peeks, so the intent is still there for the get that consumes it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Picks the entry with this text in the popup that the title label opens. */
	public static void choose(Activity screen, String entry) {
		click(screen, R.id.title_bar_spinner_tvs);
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.spiner_window_listview);
		int index = 0;
		// The loop has no bound, so an entry that is not listed runs past the adapter's end and
		// the test fails with whatever the adapter throws.
		while (!entry.equals(choices.getAdapter().getItem(index).toString())) {
			index++;
		}
		choices.performItemClick(null, index, index);
	}

	/** Whether the list view was told of each change of its rows. */
	public static boolean inStep(ListView list) {
		// ListView keeps the item count from its last data change notice, so the two counts differ
		// when the adapter changed without notifying it.
		return list.getCount() == list.getAdapter().getCount();
	}

	public static void fill(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void waitToast(String text) throws InterruptedException {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Before
	public void forgetAccount() {
		logout();
		// Turns the network back on in case an earlier test left SchoolServer dropping requests.
		SchoolServer.offline(false);
	}

	/** Forgets the logged-in account that a test left in the process-wide holder. */
	public static void logout() {
		UserConfigManager.getInstance().clearUserConfigManager();
	}
}
