/*
 * Drives the account screens through Robolectric. Each test builds or opens an activity, fills and
 * clicks views by id, reads toasts and the intent that screen started, and follows that intent
 * into the next screen. Effects on the server side are checked through SchoolServer: its captcha
 * lookup and offline switch let a test act as the phone and the network, and its record of appeals
 * shows what was stored. Login state lives in the UserConfigManager singleton, which some tests
 * seed directly and others read after a screen finishes. The shared mechanics come from
 * TestSupport, so each test here holds only its steps and the texts it expects.
 */
package com.zy.student;

import static com.zy.student.TestSupport.click;
import static com.zy.student.TestSupport.fill;
import static com.zy.student.TestSupport.open;
import static com.zy.student.TestSupport.started;
import static com.zy.student.TestSupport.text;
import static com.zy.student.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zy.student.activity.AppeanlActivity;
import com.zy.student.activity.BasicPersonMsgActivity;
import com.zy.student.activity.ChangeMobileActivity;
import com.zy.student.activity.ChildrensMsgActivity;
import com.zy.student.activity.EnrollRegisterAgainActivity;
import com.zy.student.activity.EnrollZyActivity;
import com.zy.student.activity.MainActivity;
import com.zy.student.activity.PasswordApplyActivity;
import com.zy.student.activity.PasswordApplyFinishActivity;
import com.zy.student.activity.PasswordSubmitActivity;
import com.zy.student.activity.RegisterActivity;
import com.zy.student.activity.RegisterChildrenPrefectActivity;
import com.zy.student.activity.RegisterFinishActivity;
import com.zy.student.activity.RegisterHaveChildrenActivity;
import com.zy.student.activity.RegisterNoBingdingActivity;
import com.zy.student.activity.WeakSubjectActivity;
import com.zy.student.adapter.RegistHaveChildrenAdapter;
import com.zy.student.adapter.WeakSubjectAdapter;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** The account jobs, through the screens as the app joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

	/** Fills RegisterActivity, has the code sent and goes on; returns the screen it opens. */
	private Intent register(String username, String phone) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// fill writes into them.
		RegisterActivity ra = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(ra, R.id.ac_regist_username, username);
		fill(ra, R.id.ac_regist_emaill, username + "@example.com");
		fill(ra, R.id.ac_regist_phone, phone);
		// The send result comes back as a toast that is waited for, not read at once. Only after
		// that toast must the send button's label end in the resend-wait suffix.
		click(ra, R.id.regrist_send);
		waitToast("短信已发送,请注意查收");
		assertTrue(text(ra, R.id.regrist_send).endsWith("后重获验证码"));
		// The code is read back from SchoolServer for this exact phone, so the test never depends
		// on how codes are made.
		fill(ra, R.id.regist_idenf_code_editText, SchoolServer.sentCaptcha(phone));
		fill(ra, R.id.ac_password_one_1, "pass123");
		fill(ra, R.id.ac_password_two_2, "pass123");
		click(ra, R.id.title_image_next);
		// started returns the intent this screen launched. IS_REGIST_FINISH travels as the String
		// "true" inside a Serializable extra, so it is compared with a String and not a boolean.
		Intent next = started(ra);
		assertEquals("true", next.getExtras().getSerializable("IS_REGIST_FINISH"));
		// The caller checks which screen the intent targets. That target depends on the phone
		// number: 13600136000 leads to the children list, while 13100131000 and 13200132000 lead
		// to the unbound screen.
		return next;
	}

	/** Taps the view with the network lost, waits for the toast that says so, then brings it back. */
	private static void tapOffline(Activity screen, int id, String toast) throws InterruptedException {
		// Callers tap the same view again once the network is back, so each use covers both the
		// failure toast and a retry that succeeds.
		SchoolServer.offline(true);
		click(screen, id);
		waitToast(toast);
		SchoolServer.offline(false);
	}

	/**
	 * The row is built through the adapter instead of being found on screen, so no layout pass is
	 * needed. Position is passed both as the position and as the row id that the listener sees.
	 */
	private static void tapRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	@Test
	public void registerChecksItsFieldsInOrder() {
		// Each step clicks next and expects the toast for the first check still failing. It then
		// fills field step[0] with step[1], so the following click fails one check later. A null
		// name means the final step fills nothing.
		RegisterActivity ra = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each toast is caused by the value filled in the step before it. For example, 1360013600
		// has 10 digits and fails the length check, 23600136000 has 11 digits but fails the number
		// check, abc12 has 5 characters and fails the length rule, "abc 123" fails on its space,
		// and abc123 against abc124 ends with the mismatch toast.
		String[][] steps = { { "ac_regist_username", "u1", "用户名不能为空" }, { "ac_regist_emaill", "u1@example.com", "邮箱不能为空" },
				{ "ac_regist_phone", "1360013600", "手机号码不能为空" }, { "ac_regist_phone", "23600136000", "手机号码位数有误" },
				{ "ac_regist_phone", "13600136000", "手机号码有误" }, { "regist_idenf_code_editText", "123456", "验证码不能为空" },
				{ "ac_password_one_1", "abc12", "密码不能为空" }, { "ac_password_two_2", "abc124", "确认密码不能为空" },
				{ "ac_password_one_1", "abc 123", "密码位数在6-16之间" }, { "ac_password_one_1", "abc123", "6-16个字符组成,区分大小写" },
				{ null, null, "两次输入的密码不一致" } };
		for (String[] step : steps) {
			click(ra, R.id.title_image_next);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			if (step[0] != null) {
				// getIdentifier turns the view name into its R.id value at run time, which lets
				// the table hold names instead of ints.
				fill(ra, ra.getResources().getIdentifier(step[0], "id", ra.getPackageName()), step[1]);
			}
		}
		// Both passwords are now valid but differ the other way round. reset clears the earlier
		// toast, so the same mismatch text left from the last loop step cannot satisfy the
		// assertion by itself.
		fill(ra, R.id.ac_password_two_2, "abc123");
		fill(ra, R.id.ac_password_one_1, "abc125");
		ShadowToast.reset();
		click(ra, R.id.title_image_next);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerBindsAMatchingChildAndLogsIn() throws Exception {
		// This phone matches three candidate children, so registration goes on to
		// RegisterHaveChildrenActivity instead of the unbound screen.
		Intent next = register("newuser1", "13600136000");
		assertEquals(RegisterHaveChildrenActivity.class.getName(), next.getComponent().getClassName());
		RegisterHaveChildrenActivity rhc = open(next);
		ListView children = (ListView) rhc.findViewById(R.id.regist_havechildren_listView);
		assertEquals(3, children.getAdapter().getCount());
		// Row 1 is already bound, so tapping it shows a toast, and next does not count it as a
		// pick.
		tapRow(children, 1);
		assertEquals("已经被绑定", ShadowToast.getTextOfLatestToast());
		// With rows 0 and 2 both marked, next refuses because only one choice is allowed. Tapping
		// row 2 again unmarks it, which leaves row 0 as the single pick that next accepts.
		tapRow(children, 0);
		tapRow(children, 2);
		click(rhc, R.id.title_image_next);
		assertEquals("只能选择一个选项", ShadowToast.getTextOfLatestToast());
		tapRow(children, 2);
		click(rhc, R.id.title_image_next);
		Intent finish = started(rhc);
		assertEquals(RegisterFinishActivity.class.getName(), finish.getComponent().getClassName());

		RegisterFinishActivity rf = open(finish);
		assertEquals("newuser1", text(rf, R.id.regist_finish_textView_shoujihao));
		// The first login attempt from the finish screen runs offline and must show the network
		// error. The second attempt, online, must open MainActivity.
		tapOffline(rf, R.id.ac_finish_regist_login, "访问网络异常http://platform.example");
		click(rf, R.id.ac_finish_regist_login);
		assertEquals(MainActivity.class.getName(), started(rf).getComponent().getClassName());
		// The login fills the application's UserConfigManager. The data entry of the account map
		// names the child bound above, and exactly one entry sits in the VIP children map.
		UserConfigManager ucm = ((FrameworkApplication) RuntimeEnvironment.getApplication()).getUserConfigManager();
		assertEquals("王小红", ((Map) ucm.getACCOUNT_USER_MAP().get("data")).get("fullName"));
		assertEquals(1, ucm.getCHILDREN_VIP_MAP().size());
	}

	@Test
	public void registerWithoutChildKeepsTheChildsDetails() throws Exception {
		// This phone has no matching children, so the child's details are typed in on
		// RegisterNoBingdingActivity instead.
		Intent next = register("newuser2", "13100131000");
		assertEquals(RegisterNoBingdingActivity.class.getName(), next.getComponent().getClassName());
		RegisterNoBingdingActivity rnb = open(next);
		fill(rnb, R.id.nobingding_clearEditText_xingming, "孙小美");
		fill(rnb, R.id.nobingding_clearEditText_xuexiao, "实验小学");
		// Tapping the subject field starts WeakSubjectActivity. getNextStartedActivity is read
		// right away, so it returns that intent and no other.
		click(rnb, R.id.nobingding_editText_ruoshikemu);
		Intent pick = shadowOf(rnb).getNextStartedActivity();
		WeakSubjectActivity wsa = open(pick);
		ListView subjects = (ListView) wsa.findViewById(R.id.weak_subject_listview);
		// Rows 0 and 1 are marked by item clicks, each with its position used as the id.
		subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
		subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1);
		click(wsa, R.id.title_image_next);
		// next on the picker must finish it. Its result is delivered by hand further down.
		assertTrue(wsa.isFinishing());
		// This checks view recycling. The view rendered for marked row 0 is reused for a newly
		// appended unmarked row, and its checkbox must come back unchecked instead of keeping row
		// 0's state.
		WeakSubjectAdapter adapter = (WeakSubjectAdapter) subjects.getAdapter();
		View marked = adapter.getView(0, null, subjects);
		assertTrue(((CheckBox) marked.findViewById(R.id.checkBox_isSelect)).isChecked());
		Map<String, Object> unmarked = new HashMap<String, Object>();
		unmarked.put(WeakSubjectAdapter.ItemKey_row1, "生物");
		adapter.insertData(unmarked);
		adapter.getView(adapter.getCount() - 1, marked, subjects);
		assertTrue(!((CheckBox) marked.findViewById(R.id.checkBox_isSelect)).isChecked());
		// receiveResult feeds the picker's result code and intent into the registering screen's
		// onActivityResult, as a real return would.
		shadowOf(rnb).receiveResult(pick, shadowOf(wsa).getResultCode(), shadowOf(wsa).getResultIntent());
		String picked = text(rnb, R.id.nobingding_editText_ruoshikemu);
		// The field shows the picked subjects joined by commas, so two picks give two parts. The
		// message argument prints the actual text if the check fails.
		assertTrue(picked, picked.split(",").length == 2);
		// next saves the typed child details and opens the finish screen. A fresh login then shows
		// the server kept the name entered here and bound no VIP child.
		click(rnb, R.id.title_image_next);
		assertEquals(RegisterFinishActivity.class.getName(), started(rnb).getComponent().getClassName());
		UserConfigManager ucm = TestSupport.login("newuser2", "pass123");
		assertEquals("孙小美", ((Map) ucm.getACCOUNT_USER_MAP().get("data")).get("fullName"));
		assertEquals(0, ucm.getCHILDREN_VIP_MAP().size());
	}

	@Test
	public void bindingWithoutAChildrenListMovesOn() throws Exception {
		// Removing children from the shared registration map leaves the screen nothing to list, so
		// its empty view must show.
		UserConfigManager.getInstance().getUserregistMap().remove("children");
		// With IS_REGIST_FINISH set to "false", next on an empty list goes to EnrollZyActivity and
		// not to the registration finish.
		RegisterHaveChildrenActivity rhc = open(new Intent(RuntimeEnvironment.getApplication(), RegisterHaveChildrenActivity.class)
				.putExtra("IS_REGIST_FINISH", "false"));
		assertEquals(View.VISIBLE, rhc.findViewById(R.id.empty).getVisibility());
		click(rhc, R.id.title_image_next);
		assertEquals(EnrollZyActivity.class.getName(), started(rhc).getComponent().getClassName());
	}

	@Test
	public void appealKeepsTheEnrolledChildAndFinishes() throws Exception {
		// 13200132000 also leads to the unbound screen. Its message link opens AppeanlActivity,
		// where ac_regist_2_layout_3 must be visible.
		Intent next = register("newuser3", "13200132000");
		RegisterNoBingdingActivity rnb = open(next);
		click(rnb, R.id.nobingding_textview_message);
		Intent appeal = started(rnb);
		assertEquals(AppeanlActivity.class.getName(), appeal.getComponent().getClassName());
		AppeanlActivity ap = open(appeal);
		assertEquals(View.VISIBLE, ap.findViewById(R.id.ac_regist_2_layout_3).getVisibility());
		// An empty child name is refused before anything is sent. The name and phone are then
		// filled and the form is submitted.
		click(ap, R.id.title_image_next);
		assertEquals("孩子姓名不能为空", ShadowToast.getTextOfLatestToast());
		fill(ap, R.id.ac_regist_2_children_name, "周小天");
		fill(ap, R.id.ac_regist_children_phone, "13200132000");
		click(ap, R.id.title_image_next);
		assertEquals(RegisterFinishActivity.class.getName(), started(ap).getComponent().getClassName());
		// After the appeal, the account can log in, and the server holds exactly one appeal for
		// it, naming the child typed here.
		assertTrue(TestSupport.canLogIn("newuser3", "pass123"));
		assertEquals(java.util.Arrays.asList("周小天"), SchoolServer.appealsOf("newuser3"));
	}

	@Test
	public void childAccountsAreCreatedForMarkedChildren() throws Exception {
		// The registration map is seeded by hand with one child marked through ItemKey_row6 =
		// "true", plus the mobile and password that the new child account will use.
		Map<String, Object> reg = UserConfigManager.getInstance().getUserregistMap();
		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		Map<String, Object> child = new HashMap<String, Object>();
		child.put("clientID", "C1099");
		child.put("fullName", "吴小乐");
		child.put(RegistHaveChildrenAdapter.ItemKey_row6, "true");
		children.add(child);
		reg.put("children", children);
		reg.put("mobile", "13400134000");
		reg.put("password", "kid123");
		// The screen reads that map when it is created, so the seeding must come before setup. The
		// marked child gets the first row, labelled with its fullName and a colon.
		RegisterChildrenPrefectActivity rcp = Robolectric.buildActivity(RegisterChildrenPrefectActivity.class).setup().get();
		assertEquals(View.VISIBLE, rcp.findViewById(R.id.linearlayout_children_one).getVisibility());
		assertEquals("吴小乐:", text(rcp, R.id.textView_children_one));
		// An empty account field is refused. Once kid01 is filled, an offline submit must report
		// the network error before the online retry succeeds.
		click(rcp, R.id.title_image_next);
		assertEquals("孩子账号不能为空", ShadowToast.getTextOfLatestToast());
		fill(rcp, R.id.editText_children_one, "kid01");
		tapOffline(rcp, R.id.title_image_next, "访问网络异常http://platform.example");
		click(rcp, R.id.title_image_next);
		Intent finish = started(rcp);
		assertEquals(RegisterFinishActivity.class.getName(), finish.getComponent().getClassName());
		// The finish screen receives the new account id, and that id logs in with the password
		// from the registration map, not one typed on this screen.
		assertEquals("kid01", finish.getExtras().getSerializable(RegisterFinishActivity.REGIST_ACCOUNTID));
		assertTrue(TestSupport.canLogIn("kid01", "kid123"));
	}

	@Test
	public void forgotPasswordSendsTheCodeAndOpensTheFinish() throws Exception {
		// Next and send both check the phone first. While the phone is empty, next starts no
		// screen.
		PasswordApplyActivity pa = Robolectric.buildActivity(PasswordApplyActivity.class).setup().get();
		click(pa, R.id.title_image_next);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pa).getNextStartedActivity());
		click(pa, R.id.apply_password_send);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the length check at send time. Eleven digits get the code sent, after
		// which the send button must be disabled.
		fill(pa, R.id.ac_apply_password_phone, "1380013800");
		click(pa, R.id.apply_password_send);
		assertEquals("手机号码位数有误", ShadowToast.getTextOfLatestToast());
		fill(pa, R.id.ac_apply_password_phone, "13800138000");
		click(pa, R.id.apply_password_send);
		waitToast("短信已发送,请注意查收");
		assertTrue(SchoolServer.sentCaptcha("13800138000") != null);
		assertTrue(!pa.findViewById(R.id.apply_password_send).isEnabled());
		// The code sent to this phone is read back from SchoolServer and entered, and then next
		// opens the finish screen.
		fill(pa, R.id.apply_password_idenf_code_editText, SchoolServer.sentCaptcha("13800138000"));
		click(pa, R.id.title_image_next);
		assertEquals(PasswordApplyFinishActivity.class.getName(), started(pa).getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksThenTheNewPasswordLogsIn() throws Exception {
		// Steps are old, new, confirm and the expected toast. Empty old and empty new both give
		// the not-null resource string, wrong1 fails the old-password check, new123 against new124
		// mismatch, n12 is too short, and "new 123" breaks the character rule.
		TestSupport.login("wangwu", "wang55");
		PasswordSubmitActivity ps = Robolectric.buildActivity(PasswordSubmitActivity.class).setup().get();
		String[][] steps = { { "", "", "", ps.getString(R.string.password_isnot_null) },
				{ "wrong1", "", "", "登录密码验证不一致" }, { "wang55", "", "", ps.getString(R.string.password_isnot_null) },
				{ "wang55", "new123", "new124", "两次输入的密码不一致" }, { "wang55", "n12", "n12", "密码位数在6-16之间" },
				{ "wang55", "new 123", "new 123", "6-16个字符组成,区分大小写" } };
		for (String[] step : steps) {
			fill(ps, R.id.password_old, step[0]);
			fill(ps, R.id.password_new, step[1]);
			fill(ps, R.id.password_new_2, step[2]);
			click(ps, R.id.password_submit);
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		// The old field still holds wang55 from the last step, so only the new pair is refilled.
		fill(ps, R.id.password_new, "new123");
		fill(ps, R.id.password_new_2, "new123");
		click(ps, R.id.password_submit);
		// Success finishes the screen. The server then accepts only the new password, and the
		// stored user password follows it.
		waitToast("成功修改密码");
		assertTrue(ps.isFinishing());
		assertTrue(TestSupport.canLogIn("wangwu", "new123"));
		assertTrue(!TestSupport.canLogIn("wangwu", "wang55"));
		assertEquals("new123", UserConfigManager.getInstance().getUser_Password());
		// The profile must still load under the changed password and show the account's phone.
		BasicPersonMsgActivity profile = Robolectric.buildActivity(BasicPersonMsgActivity.class).setup().get();
		TestSupport.waitUntil(() -> text(profile, R.id.basic_message_phone_textview).contains("13500135000"));
		// After logout, building MainActivity must fill the account map again; waitUntil polls
		// until it is set.
		TestSupport.logout();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil(() -> UserConfigManager.getInstance().getACCOUNT_USER_MAP() != null);
	}

	@Test
	public void profileShowsSavesAndFollowsAPhoneChange() throws Exception {
		TestSupport.login("zhaoliu", "zhao66");
		BasicPersonMsgActivity bpm = Robolectric.buildActivity(BasicPersonMsgActivity.class).setup().get();
		// The profile loads asynchronously, so the test polls for the name before reading any
		// other field.
		TestSupport.waitUntil(() -> text(bpm, R.id.basic_message_xingming).contains("赵小刚"));
		assertTrue(text(bpm, R.id.basic_message_phone_textview).contains("13600136000"));
		fill(bpm, R.id.edittext_qq, "20002");
		fill(bpm, R.id.basic_message_edittext_school_child, "第二中学");
		click(bpm, R.id.title_image_next);
		waitToast("保存成功");
		// A second instance reloads from the server, which shows the edits were saved and were not
		// just left in the first screen's views.
		BasicPersonMsgActivity again = Robolectric.buildActivity(BasicPersonMsgActivity.class).setup().get();
		TestSupport.waitUntil(() -> "20002".equals(text(again, R.id.edittext_qq)));
		assertEquals("第二中学", text(again, R.id.basic_message_edittext_school_child));

		// The change-phone row opens ChangeMobileActivity, which shows the old number. The code
		// for the new number is read from SchoolServer after the send.
		click(again, R.id.linearlayout_change_phone);
		Intent change = started(again);
		assertEquals(ChangeMobileActivity.class.getName(), change.getComponent().getClassName());
		ChangeMobileActivity cm = open(change);
		assertTrue(text(cm, R.id.change_mobile_textView_old_shoujihao).contains("13600136000"));
		fill(cm, R.id.change_mobile_new_phone, "13611136111");
		click(cm, R.id.change_mobile_regrist_send_2);
		TestSupport.waitUntil(() -> SchoolServer.sentCaptcha("13611136111") != null);
		fill(cm, R.id.change_mobile_code_editText_2, SchoolServer.sentCaptcha("13611136111"));
		click(cm, R.id.title_image_next);
		// The profile screen stays open while the change is made, and its phone line must update
		// to the new number once ChangeMobileActivity finishes.
		TestSupport.waitUntil(cm::isFinishing);
		TestSupport.waitUntil(() -> text(again, R.id.basic_message_phone_textview).contains("13611136111"));
	}

	@Test
	public void profileSavesOnlyOnceLoadedAndReportsAFailedSave() throws Exception {
		TestSupport.login("zhaoliu", "zhao66");
		// With the load failing, save is refused locally because nothing was loaded. Once the
		// profile is loaded online, a save made offline must report failure.
		SchoolServer.offline(true);
		BasicPersonMsgActivity unloaded = Robolectric.buildActivity(BasicPersonMsgActivity.class).setup().get();
		waitToast("访问网络异常http://school.example");
		click(unloaded, R.id.title_image_next);
		assertEquals("资料未加载,无法保存", ShadowToast.getTextOfLatestToast());
		SchoolServer.offline(false);
		BasicPersonMsgActivity bpm = Robolectric.buildActivity(BasicPersonMsgActivity.class).setup().get();
		TestSupport.waitUntil(() -> text(bpm, R.id.basic_message_xingming).contains("赵小刚"));
		tapOffline(bpm, R.id.title_image_next, "保存失败");
	}

	@Test
	public void childProfileNeedsOneFieldAndSaves() throws Exception {
		TestSupport.login("zhaoliu", "zhao66");
		// PARENT_CHILDREN 0 picks the first child. The qq and email extras are passed empty, and
		// the screen fills the rest from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildrensMsgActivity.class)
				.putExtra("PARENT_CHILDREN", 0).putExtra("qq", "").putExtra("email", "");
		ChildrensMsgActivity cma = open(intent);
		TestSupport.waitUntil(() -> "赵小刚".equals(text(cma, R.id.children_msg_username)));
		assertEquals("zhaoliu", text(cma, R.id.children_msg_bianhao));
		// All three of QQ, email and school empty are refused together. Filling only the school is
		// enough, first offline for the failure toast and then online for success.
		fill(cma, R.id.edittext_qq_child, "");
		fill(cma, R.id.edittext_youxiang_child, "");
		fill(cma, R.id.edittext_school_child, "");
		click(cma, R.id.title_image_next);
		assertEquals("QQ,邮箱,所读学校三者不能同时为空", ShadowToast.getTextOfLatestToast());
		fill(cma, R.id.edittext_school_child, "育才中学");
		tapOffline(cma, R.id.title_image_next, "保存失败");
		click(cma, R.id.title_image_next);
		waitToast("保存成功");
		// Reopening with the same intent reloads from the server and must show the saved school.
		ChildrensMsgActivity again = open(intent);
		TestSupport.waitUntil(() -> "育才中学".equals(text(again, R.id.edittext_school_child)));
	}

	@Test
	public void enrolmentInfoShowsTheBindingOrItsAbsence() throws Exception {
		// The two saved logins give two cases. One account is bound, and its info row appears with
		// the child's name. The other is not bound, and the empty view shows instead.
		TestSupport.saveLogin("zhangsan", "abc123");
		EnrollZyActivity bound = Robolectric.buildActivity(EnrollZyActivity.class).setup().get();
		TestSupport.waitUntil(() -> bound.findViewById(R.id.enroll_linearlayout_one).getVisibility() == View.VISIBLE);
		assertTrue(text(bound, R.id.enroll_textView_username).contains("张小明"));
		TestSupport.saveLogin("lisi", "lisi99");
		EnrollZyActivity none = Robolectric.buildActivity(EnrollZyActivity.class).setup().get();
		TestSupport.waitUntil(() -> none.findViewById(R.id.enroll_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void rebindingBindsTheChildOfTheNumber() throws Exception {
		TestSupport.saveLogin("qianqi", "qian77");
		EnrollZyActivity ez = Robolectric.buildActivity(EnrollZyActivity.class).setup().get();
		// The enrol button opens EnrollRegisterAgainActivity. The code for the entered number is
		// read back from SchoolServer once it has been sent.
		click(ez, R.id.enroll_zhuoyue_button);
		Intent again = started(ez);
		assertEquals(EnrollRegisterAgainActivity.class.getName(), again.getComponent().getClassName());
		EnrollRegisterAgainActivity era = open(again);
		fill(era, R.id.enroll_again_phone, "13300133000");
		click(era, R.id.enroll_again__send);
		TestSupport.waitUntil(() -> SchoolServer.sentCaptcha("13300133000") != null);
		fill(era, R.id.enroll_again__idenfcode_editText, SchoolServer.sentCaptcha("13300133000"));
		click(era, R.id.title_image_next);
		Intent pick = started(era);
		// IS_REGIST_FINISH is "false" here, which sends the child-picking screen back to
		// EnrollZyActivity instead of the registration finish.
		assertEquals("false", pick.getExtras().getSerializable("IS_REGIST_FINISH"));
		RegisterHaveChildrenActivity rhc = open(pick);
		tapRow((ListView) rhc.findViewById(R.id.regist_havechildren_listView), 0);
		click(rhc, R.id.title_image_next);
		Intent back = started(rhc);
		assertEquals(EnrollZyActivity.class.getName(), back.getComponent().getClassName());
		TestSupport.waitUntil(rhc::isFinishing);
		open(back);
		// The new binding reaches the account only after the server has processed it. Each poll
		// logs in afresh and then clears the manager, so the next try does not read a stale map.
		TestSupport.waitUntil(() -> {
			UserConfigManager ucm = TestSupport.login("qianqi", "qian77");
			boolean done = "钱小雨".equals(((Map) ucm.getACCOUNT_USER_MAP().get("data")).get("fullName"));
			ucm.clearUserConfigManager();
			return done;
		});
	}
}
