/*
 * Drives the home grid, the notices list, complaints, the More menu, the HTML information pages
 * and the FAQ through Robolectric, checking what each screen shows and which intent, toast or
 * dialog it produces. Each test builds its own activities, and `TestSupport` handles the shared
 * work: logging in, waiting, opening started intents and reading text. Some tests log in first
 * because sending a complaint and the logout flow depend on a loaded account. Async work is
 * awaited with `waitUntil` before any assertion on list contents, pictures or dialogs.
 */
package com.zy.student;

import static com.zy.student.TestSupport.click;
import static com.zy.student.TestSupport.fill;
import static com.zy.student.TestSupport.open;
import static com.zy.student.TestSupport.started;
import static com.zy.student.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.activity.EnrollZyActivity;
import com.zy.student.activity.HelpAppActivity;
import com.zy.student.activity.HtmlWebViewActivity;
import com.zy.student.activity.LoginActivity;
import com.zy.student.activity.MainActivity;
import com.zy.student.activity.MessageAppActivity;
import com.zy.student.activity.MoreActivity;
import com.zy.student.activity.NewDetailTwoActivity;
import com.zy.student.activity.SpitActivity;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Notices, complaints, the More menu, the information pages and the FAQ, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticesAndMoreTest extends TestSupport {

	@Test
	public void noticesListNewestFirstAndOpenTheirPage() throws Exception {
		// Grid position 4 is the cell that launches the notices screen; `started(home)` takes that
		// launch intent and `open` turns it into a running activity.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 4, 4);
		MessageAppActivity notices = open(started(home));
		ListView list = (ListView) notices.findViewById(R.id.activity_message_listview);
		// The list fills asynchronously, so the assertions wait for all four notices before
		// reading row 0, which must be the newest one.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, notices.findViewById(R.id.empty).getVisibility());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("期末考试安排", ((TextView) first.findViewById(R.id.message_listview_text_title)).getText().toString());
		assertEquals("教学部", ((TextView) first.findViewById(R.id.message_listview_text_source)).getText().toString());
		assertEquals("2026-12-01 15:00:00", ((TextView) first.findViewById(R.id.message_listview_text_date)).getText().toString());
		ImageView picture = (ImageView) first.findViewById(R.id.message_listview_image);
		// The row picture loads after the text, so the test waits for a drawable rather than
		// checking right away.
		TestSupport.waitUntil(() -> picture.getDrawable() != null);
		list.performItemClick(null, 0, 0);
		Intent page = started(notices);
		// The url extra carries the first notice's msgId, and the detail screen must load exactly
		// that url in its WebView.
		assertEquals("http://school.example/api/student_app/view_moblie?msgId=N3", page.getStringExtra("url"));
		NewDetailTwoActivity detail = open(page);
		WebView web = findWebView(detail.getWindow().getDecorView());
		assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Searches depth-first in child order and returns the first `WebView` found, or null if the
	 * tree holds none; the detail screen is searched from its decor view because its `WebView` id
	 * is not used here.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void complaintIsCountedSentAndCleared() throws Exception {
		TestSupport.login("zhaoliu", "zhao66");
		SpitActivity spit = Robolectric.buildActivity(SpitActivity.class).setup().get();
		// Tapping send with an empty box must do nothing, which shows as no toast at all.
		click(spit, R.id.title_image_next);
		assertNull(ShadowToast.getTextOfLatestToast());
		fill(spit, R.id.activity_spit_editText2, "教室空调太冷");
		// The counter shows the characters still allowed: six characters typed leaves 249, so the
		// limit is 255.
		assertEquals("249", text(spit, R.id.activity_spit_textView));
		click(spit, R.id.title_image_next);
		TestSupport.waitToast("申诉成功");
		// A successful send clears the text box, and the server has stored the complaint under the
		// logged-in member's id.
		assertEquals("", text(spit, R.id.activity_spit_editText2));
		assertEquals(java.util.Arrays.asList("教室空调太冷"), SchoolServer.complaintsOf("4028-81e4-0003"));
	}

	@Test
	public void complaintRulesRefuseTooLongAndAnonymousText() throws Exception {
		SpitActivity spit = Robolectric.buildActivity(SpitActivity.class).setup().get();
		// 256 copies of one character go one past the limit, so the counter reads 255 - 256 = -1
		// and send is refused without a toast.
		fill(spit, R.id.activity_spit_editText2, new String(new char[256]).replace('\0', '字'));
		assertEquals("-1", text(spit, R.id.activity_spit_textView));
		click(spit, R.id.title_image_next);
		assertNull(ShadowToast.getTextOfLatestToast());
		fill(spit, R.id.activity_spit_editText2, "没有登录");
		click(spit, R.id.title_image_next);
		// No account is logged in for this test, so text within the limit still ends in the
		// failure toast.
		TestSupport.waitToast("申诉失败");
	}

	/**
	 * Passes a real row view instead of null so that the menu's click handler gets the same view a
	 * user tap would.
	 */
	private static void tapMore(MoreActivity more, int position) {
		ListView list = (ListView) more.findViewById(R.id.activity_more_list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void moreMenuOpensEnrolmentHelpAboutAndChecksForUpdates() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		tapMore(more, 0);
		// Enrolment is refused until a login is saved; after `saveLogin` the same row opens the
		// enrolment screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		TestSupport.saveLogin("zhangsan", "abc123");
		tapMore(more, 0);
		assertEquals(EnrollZyActivity.class.getName(), started(more).getComponent().getClassName());
		tapMore(more, 1);
		assertEquals("help", started(more).getExtras().get("WHAT"));
		tapMore(more, 2);
		assertEquals("about", started(more).getExtras().get("WHAT"));

		tapMore(more, 3);
		// The progress dialog shown during the version check is skipped, so the wait ends on the
		// update prompt itself.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> shadowOf(more).peekNextStartedService() != null);
		// Confirming the prompt starts the update service.
		assertEquals(UpdateService.class.getName(), shadowOf(more).getNextStartedService().getComponent().getClassName());

		// Once the installed versionName is changed, the same check ends in the newest-version
		// toast rather than the prompt.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(more.getPackageName()).versionName = "1.1";
		tapMore(more, 3);
		TestSupport.waitToast(more.getString(R.string.config_update_newest_version));
	}

	@Test
	public void logoutReturnsToLoginAndForgetsTheAccount() throws Exception {
		TestSupport.login("zhangsan", "abc123");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Builds and finishes one More screen before the one under test, leaving the home activity
		// as the only other live screen.
		Robolectric.buildActivity(MoreActivity.class).setup().get().finish();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		tapMore(more, 4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.sys_ask_quit_app), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(more::isFinishing);
		// Logout finishes the home screen as well as the More screen, starts login and clears the
		// stored account map.
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(more).getComponent().getClassName());
		assertNull(UserConfigManager.getInstance().getACCOUNT_USER_MAP());
	}

	@Test
	public void informationPagesLoadTheirAssetWithTheirTitle() throws Exception {
		// Each row lists the WHAT extra, the asset file it must load and the name of the title
		// string resource.
		String[][] pages = { { "about", "about.html", "about_me_title" }, { "help", "help.html", "help" },
				{ "ONETONE", "onevsone_course.html", "onetone_suggent" }, { "COURSEASSIST", "Coach.html", "classassist_suggent" },
				{ "COACH", "course_Coach.html", "teacher_suggent" } };
		for (String[] page : pages) {
			HtmlWebViewActivity html = open(new Intent(RuntimeEnvironment.getApplication(), HtmlWebViewActivity.class).putExtra("WHAT", page[0]));
			WebView web = (WebView) html.findViewById(R.id.html_web);
			assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
			// The title is resolved by name, so a missing resource gives id 0 and `getString`
			// throws, failing the test.
			int title = html.getResources().getIdentifier(page[2], "string", html.getPackageName());
			assertEquals(html.getString(title), text(html, R.id.title_text));
			// Opening the asset throws if the file is absent, so this proves the page exists and
			// is not merely referenced.
			html.getAssets().open(page[1]).close();
		}
	}

	@Test
	public void faqGroupShowsItsAnswer() throws Exception {
		HelpAppActivity help = Robolectric.buildActivity(HelpAppActivity.class).setup().get();
		ExpandableListView faq = (ExpandableListView) help.findViewById(R.id.activity_help_view_detail_expandablelist);
		// The first FAQ group starts expanded and has exactly one child, its answer.
		assertTrue(faq.isGroupExpanded(0));
		View question = faq.getExpandableListAdapter().getGroupView(0, true, null, faq);
		assertEquals("如何查询考勤数据?", ((TextView) question.findViewById(R.id.help_show_view_detail_text)).getText().toString());
		assertEquals(1, faq.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(help.getString(R.string.help), text(help, R.id.title_text));
	}
}
