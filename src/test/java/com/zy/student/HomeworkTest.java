/*
 * Follows the homework screens from a real login. openHomework logs in through LoginActivity,
 * waits for the area data and opens grid tile 6, which gives the lecture list for the current
 * period. Tests read each row's prompt by building rows through the adapter. They switch periods
 * either with choose or by calling onItemClick with a SpinnerEntity, and they use SchoolServer's
 * offline switch to make a reload fail. Other tests open the per-lecture homework screen directly
 * with extras, and check that the tab screen hosts ObjectiveMainActivity.
 */
package com.zy.student;

import static com.zy.student.TestSupport.click;
import static com.zy.student.TestSupport.fill;
import static com.zy.student.TestSupport.open;
import static com.zy.student.TestSupport.started;
import static com.zy.student.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.activity.LoginActivity;
import com.zy.student.activity.MainActivity;
import com.zy.student.activity.MyHomeWorkDetailActivity;
import com.zy.student.activity.MyHomeWorkDoingActivity;
import com.zy.student.activity.MyHomeWorkHistoryListViewActivity;
import com.zy.student.activity.MyHomeWorkListViewActivity;
import com.zy.student.activity.MyHomeWorkZuoYeDetailActivity;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.wizardpager.ObjectiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The homework jobs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest extends TestSupport {
	/**
	 * Both the toast shown on tapping a lecture with no homework set and the prompt shown in such
	 * a row.
	 */
	private static final String NOT_SET = "老师暂未布置作业,请先完成其它作业";

	/**
	 * Renders the row fresh and returns its myhomework_tishi text, so prompts can be read without
	 * laying out the list.
	 */
	private static String prompt(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.myhomework_tishi)).getText().toString();
	}

	/** Logs in through LoginActivity and opens the homework tile of the home screen it opens. */
	private static MyHomeWorkListViewActivity openHomework() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.username, "zhangsan");
		fill(login, R.id.password, "abc123");
		click(login, R.id.login);
		MainActivity home = open(started(login));
		// The home screen fills CHILDREN_MAP_AREA asynchronously, and the tile is tapped only once
		// it is set.
		TestSupport.waitUntil(() -> UserConfigManager.getInstance().getCHILDREN_MAP_AREA() != null);
		((GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 6, 6);
		Intent tile = started(home);
		assertEquals(MyHomeWorkListViewActivity.class.getName(), tile.getComponent().getClassName());
		return open(tile);
	}

	@Test
	public void currentHomeworkShowsEachCoursesPromptAndReloadsForAnotherPeriod() throws Exception {
		MyHomeWorkListViewActivity list = openHomework();
		// The period spinner starts on the current period's label. Its four lectures each show a
		// different prompt, one per lecture state.
		assertEquals("2026秋季", text(list, R.id.title_bar_spinner_tvs));
		ListView lectures = (ListView) list.findViewById(R.id.myhomework_listview);
		TestSupport.waitUntil(() -> lectures.getAdapter().getCount() == 4);
		assertEquals("本讲作业已发布,请及时完成", prompt(lectures, 0));
		assertEquals("作业已完成!点击查看详情>>>", prompt(lectures, 1));
		assertEquals("暂无课程安排", prompt(lectures, 2));
		assertEquals("未到开课时间", prompt(lectures, 3));
		// Row 2 has no homework set, so tapping it toasts. Row 0 opens the homework of lecture
		// HL2.
		lectures.performItemClick(null, 2, 2);
		assertEquals(NOT_SET, ShadowToast.getTextOfLatestToast());
		lectures.performItemClick(null, 0, 0);
		Intent homework = started(list);
		assertEquals(MyHomeWorkZuoYeDetailActivity.class.getName(), homework.getComponent().getClassName());
		assertEquals("HL2", homework.getExtras().get("lectureId"));

		// Another period reloads the list to a single lecture whose prompt is the no-homework
		// text.
		choose(list, "2026暑期");
		TestSupport.waitUntil(() -> lectures.getAdapter().getCount() == 1);
		assertEquals(NOT_SET, prompt(lectures, 0));
		// Reloading offline must show the network toast and leave the list passing inStep. The
		// online reload that follows restores four rows.
		SchoolServer.offline(true);
		choose(list, "2026秋季");
		TestSupport.waitToast("访问网络异常http://s.school.example");
		assertTrue(inStep(lectures));
		SchoolServer.offline(false);
		choose(list, "2026秋季");
		TestSupport.waitUntil(() -> lectures.getAdapter().getCount() == 4);
		// A period the server has no data for, passed straight to onItemClick, must show the empty
		// view.
		list.onItemClick(new SpinnerEntity("P2099W", "2099冬季"));
		TestSupport.waitUntil(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(inStep(lectures));
	}

	@Test
	public void historyOpensACoursesLecturesAndTheirHomework() throws Exception {
		MyHomeWorkListViewActivity list = openHomework();
		// The history button carries the current period number, P2026F, as periodNo.
		click(list, R.id.myhomework_check_button);
		Intent historyIntent = started(list);
		assertEquals("P2026F", historyIntent.getExtras().get("periodNo"));
		MyHomeWorkHistoryListViewActivity history = open(historyIntent);
		ListView courses = (ListView) history.findViewById(R.id.myhomework_history_listview);
		TestSupport.waitUntil(() -> courses.getAdapter().getCount() == 3);
		// An unknown period shows the empty view. Choosing the current period again restores the
		// three courses.
		history.onItemClick(new SpinnerEntity("P2099W", "2099冬季"));
		TestSupport.waitUntil(() -> history.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(inStep(courses));
		choose(history, "2026秋季");
		TestSupport.waitUntil(() -> courses.getAdapter().getCount() == 3);
		courses.performItemClick(null, 0, 0);
		Intent detailIntent = started(history);
		assertEquals(MyHomeWorkDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		MyHomeWorkDetailActivity detail = open(detailIntent);
		// Course row 0 opens the detail, whose title shows the course name. Its first lecture is
		// marked with the pending status text.
		assertEquals("数学", text(detail, R.id.title_bar_spinner_center_text));
		ListView lectures = (ListView) detail.findViewById(R.id.myhomework_activity_detail_listView);
		TestSupport.waitUntil(() -> lectures.getAdapter().getCount() == 3);
		View first = lectures.getAdapter().getView(0, null, lectures);
		assertEquals("待批改", ((TextView) first.findViewById(R.id.myhomework_detai_statue)).getText().toString());
		// As on the current list, a lecture with no homework toasts. Lecture row 0 opens the
		// homework of HL1.
		lectures.performItemClick(null, 2, 2);
		assertEquals(NOT_SET, ShadowToast.getTextOfLatestToast());
		lectures.performItemClick(null, 0, 0);
		Intent homework = started(detail);
		assertEquals("HL1", homework.getExtras().get("lectureId"));
	}

	@Test
	public void aLecturesHomeworkShowsItsStatusOrScore() throws Exception {
		// Opened directly with extras, and lectureName becomes the prompt line at the top.
		TestSupport.login("zhangsan", "abc123");
		MyHomeWorkZuoYeDetailActivity zy = open(new Intent(RuntimeEnvironment.getApplication(), MyHomeWorkZuoYeDetailActivity.class)
				.putExtra("courseName", "数学").putExtra("lectureName", "第1讲 有理数").putExtra("lectureId", "HL1")
				.putExtra("bizMemberId", "4028-81e4-0001"));
		assertEquals("第1讲 有理数", text(zy, R.id.myhomework_zuoye_detail_tishi));
		ListView homework = (ListView) zy.findViewById(R.id.myhomework_zuoye_activity_detail_listView);
		// Two homework items load. A graded item shows its score in the status field, and an
		// ungraded one shows the status text.
		TestSupport.waitUntil(() -> homework.getAdapter().getCount() == 2);
		View scored = homework.getAdapter().getView(0, null, homework);
		assertEquals("有理数运算练习题", ((TextView) scored.findViewById(R.id.myhomework_zuoye_detai_jinag)).getText().toString());
		assertEquals("95", ((TextView) scored.findViewById(R.id.myhomework_zuoye_detai_statue)).getText().toString());
		View waiting = homework.getAdapter().getView(1, null, homework);
		assertEquals("未批改", ((TextView) waiting.findViewById(R.id.myhomework_zuoye_detai_statue)).getText().toString());
	}

	@Test
	public void homeworkTabScreenShowsTheTestTab() {
		// The tab screen starts on the objective_activity tag, whose content is an intent for
		// ObjectiveMainActivity. That intent is then built on its own so the page must inflate.
		MyHomeWorkDoingActivity doing = Robolectric.buildActivity(MyHomeWorkDoingActivity.class).setup().get();
		assertEquals("objective_activity", doing.getTabHost().getCurrentTabTag());
		Intent tab = shadowOf(shadowOf(doing.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(ObjectiveMainActivity.class.getName(), tab.getComponent().getClassName());
		Robolectric.buildActivity(ObjectiveMainActivity.class, tab).setup();
	}
}
