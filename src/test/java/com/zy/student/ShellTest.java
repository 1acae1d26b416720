/*
 * Drives the app's screens through Robolectric against SchoolServer. The tests cover the home grid
 * and its tiles, the automatic login from saved preferences, the login form's checks, the lists of
 * open screens, and the update flow from dialog to UpdateService download. Each test builds an
 * activity, acts on its views, and then uses TestSupport.waitUntil to run the main looper until
 * the expected state appears, because server replies reach the screens only as that looper runs. A
 * test sets up an account by saving it to the default preferences before the home screen starts.
 * TestSupport clears the loaded account before each test, so the order of the tests does not
 * matter.
 */
package com.zy.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.zy.student.activity.BaseActivity;
import com.zy.student.activity.LoginActivity;
import com.zy.student.activity.MainActivity;
import com.zy.student.activity.PasswordApplyActivity;
import com.zy.student.activity.RegisterActivity;
import com.zy.student.adapter.entity.GridInfo;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.service.UpdateService;
import com.zy.student.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Start, login, home grid and update: the shell's jobs, against the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends TestSupport {

	/**
	 * The cast throws unless Robolectric created the application as FrameworkApplication, where
	 * the tests read the loaded account.
	 */
	private FrameworkApplication app() {
		return (FrameworkApplication) RuntimeEnvironment.getApplication();
	}

	private MainActivity startHome() {
		// setup() runs create, start and resume, so the home screen's start-up work, such as the
		// saved-account login and the update check, has begun when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsGridAndLogsInWithSavedAccount() throws Exception {
		// Saved before the home screen starts, so that it finds the account and logs in on its
		// own.
		TestSupport.saveLogin("zhangsan", "abc123");
		MainActivity home = startHome();
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		// Seven tiles with the notice tile at position 4; the tap tests below rely on these
		// positions.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("公告", ((GridInfo) grid.getAdapter().getItem(4)).getName());
		// Waits for the area list as well as the manager, because the assertions read it and a
		// manager alone does not show that it is filled.
		TestSupport.waitUntil(() -> app().getUserConfigManager() != null
				&& app().getUserConfigManager().getCHILDREN_MAP_AREA() != null);
		UserConfigManager ucm = app().getUserConfigManager();
		assertEquals("4028-81e4-0001", ucm.getUser_NumberId());
		assertEquals(1, ucm.getCHILDREN_VIP_MAP().size());
		assertEquals("P2026F", ucm.getCHILDREN_MAP_AREA().get(0).get("bizNo"));
	}

	@Test
	public void loginChecksFieldsAndCredentials() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.username);
		EditText password = (EditText) login.findViewById(R.id.password);
		// Clicked with both fields empty; each click toasts about the first empty field, so the
		// user name is checked before the password.
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.login_isnot_null), ShadowToast.getTextOfLatestToast());
		user.setText("zhangsan");
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.password_isnot_null), ShadowToast.getTextOfLatestToast());
		password.setText("wrong1");
		login.findViewById(R.id.login).performClick();
		// The reply to a wrong password arrives later, so the test waits for its toast and then
		// expects no account to be loaded.
		TestSupport.waitUntil(() -> "账号或密码不正确，登录失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(app().getUserConfigManager() == null);

		password.setText("abc123");
		login.findViewById(R.id.login).performClick();
		// A successful login finishes this screen and starts MainActivity. It saves account,
		// password and numberId to preferences, the same keys TestSupport.saveLogin writes for the
		// automatic login.
		TestSupport.waitUntil(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zhangsan", PreferenceUtils.getPrefString(login, "account", ""));
		assertEquals("abc123", PreferenceUtils.getPrefString(login, "password", ""));
		assertEquals("4028-81e4-0001", PreferenceUtils.getPrefString(login, "numberId", ""));
		assertEquals("abc123", app().getUserConfigManager().getUser_Password());
	}

	@Test
	public void loginLinksOpenRegisterAndForgotPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// These links need no server: each click starts its screen at once.
		login.findViewById(R.id.apply_account).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.apply_password).performClick();
		assertEquals(PasswordApplyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closedScreensLeaveTheListsOfOpenScreens() {
		// Each screen adds itself on setup to a static list, LoginActivity to appActivities and
		// RegisterActivity to registActivities. Destroy must remove it, or the static list would
		// keep a dead screen into later tests.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
		assertTrue(BaseActivity.appActivities.contains(login.get()));
		assertTrue(BaseActivity.registActivities.contains(register.get()));
		// Driven through pause and stop before destroy, in the order Android uses.
		login.pause().stop().destroy();
		register.pause().stop().destroy();
		assertFalse(BaseActivity.appActivities.contains(login.get()));
		assertFalse(BaseActivity.registActivities.contains(register.get()));
	}

	/**
	 * Taps a tile with a null view, so the grid's listener must act on the position alone.
	 * getNextStartedActivity consumes the intent it returns, so each tap sees only the screen it
	 * started.
	 */
	private Intent tap(MainActivity home, int tile) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		grid.performItemClick(null, tile, tile);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void gridSendsGuestsToLoginButOpensNoticesAndMore() {
		MainActivity home = startHome();
		// With no saved account, tiles 0 and 2 lead to login while tiles 4 and 5 open without one.
		assertEquals(LoginActivity.class.getName(), tap(home, 0).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), tap(home, 2).getComponent().getClassName());
		assertEquals("com.zy.student.activity.MessageAppActivity", tap(home, 4).getComponent().getClassName());
		assertEquals("com.zy.student.activity.MoreActivity", tap(home, 5).getComponent().getClassName());
		// One back press must not leave home; it only shows the toast asking for a second press.
		home.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridShowsInfoPagesToAccountsWithoutChildren() throws Exception {
		// This account logs in without children, so tiles 0 and 1 open the web page screen with
		// different WHAT extras and tile 2 opens SpitActivity.
		TestSupport.saveLogin("lisi", "lisi99");
		MainActivity home = startHome();
		TestSupport.waitUntil(() -> app().getUserConfigManager() != null);
		Intent course = tap(home, 0);
		assertEquals("com.zy.student.activity.HtmlWebViewActivity", course.getComponent().getClassName());
		assertEquals("COACH", course.getExtras().get("WHAT"));
		assertEquals("ONETONE", tap(home, 1).getExtras().get("WHAT"));
		assertEquals("com.zy.student.activity.SpitActivity", tap(home, 2).getComponent().getClassName());
	}

	@Test
	public void gridOpensTimetableForAccountsWithChildren() throws Exception {
		// The same tile 0 opens the timetable once the account has children.
		TestSupport.saveLogin("zhangsan", "abc123");
		MainActivity home = startHome();
		TestSupport.waitUntil(() -> app().getUserConfigManager() != null);
		assertEquals("com.zy.student.activity.CourseSubjectActivity", tap(home, 0).getComponent().getClassName());
	}

	@Test
	public void updateCheckOffersNewVersionAndServiceDownloadsIt() throws Exception {
		// The update check starts with the home screen; SchoolServer offers its version only when
		// it is newer than the client's, and the dialog must name it.
		MainActivity home = startHome();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		// Accepting the dialog starts UpdateService with the package address in the apkUrl extra.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedService() != null);
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		String apkUrl = start.getStringExtra("apkUrl");
		assertEquals("http://app.update.example/zywx_mini/download/zystudent-1.1.apk", apkUrl);

		// Robolectric only records started services, so the service is built and onStartCommand is
		// called by hand with the same intent.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		File apk = new File(service.getExternalFilesDir(null), "zystudent.apk");
		// The install prompt is started from the application, so it is read there; it must be a
		// view intent with the Android package MIME type.
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download must hold exactly the byte count that SchoolServer serves for the offered
		// version.
		assertEquals(65536, apk.length());
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download's notification must have been posted under this id.
		Notification shown = shadowOf(nm).getNotification(10011);
		assertTrue(shown != null);
	}
}
