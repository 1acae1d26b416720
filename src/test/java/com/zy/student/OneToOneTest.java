/*
 * Exercises the one-to-one lesson overview, lesson records, hours history, enrolment history with
 * agreements, and class-assist attendance through Robolectric. `@Before` logs in before every
 * test. Screens that need a student receive a studentId extra from `withStudent`. List rows are
 * read as maps from each adapter, and filters and student switches go through `choose` before
 * counts and summary texts are checked. The tests also switch the server offline to check the
 * network error toast and that the lists stay in step.
 */
package com.zy.student;

import static com.zy.student.TestSupport.click;
import static com.zy.student.TestSupport.open;
import static com.zy.student.TestSupport.started;
import static com.zy.student.TestSupport.text;
import static com.zy.student.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.LinearLayout;

import com.zy.student.activity.ClassAssistActivity;
import com.zy.student.activity.ClassAssistDetailActivity;
import com.zy.student.activity.ClassHistorylActivity;
import com.zy.student.activity.OneToOneClassActivity;
import com.zy.student.activity.OneToOneClassDetailActivity;
import com.zy.student.activity.OneToOneHistoryActivity;
import com.zy.student.activity.OneToOneTranslationActivity;
import com.zy.student.adapter.OneToOneAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;
import com.zy.student.framework.widget.date.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import schoolserver.SchoolServer;

/** One-to-one lessons and class attendance, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneTest extends TestSupport {

	@Before
	public void loggedIn() {
		TestSupport.login("zhangsan", "abc123");
	}

	/**
	 * All detail screens here read the student from this extra; `putExtra` with the same key later
	 * replaces it for another student.
	 */
	private static Intent withStudent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("studentId", "4028-81e4-0001");
	}

	/**
	 * The list adapters here hold maps, so rows are read by key, e.g. row_N columns.
	 */
	private static Map row(ListView list, int position) {
		return (Map) list.getAdapter().getItem(position);
	}

	@Test
	public void overviewListsLessonsAndOpensTheirRecords() throws Exception {
		OneToOneClassActivity oc = Robolectric.buildActivity(OneToOneClassActivity.class).setup().get();
		ListView lessons = (ListView) oc.findViewById(R.id.one_to_one_listview);
		TestSupport.waitUntil(() -> lessons.getAdapter().getCount() == 3);
		// The hint text fills after the list, so the test waits for it to end with the remaining
		// hours, 34.
		TestSupport.waitUntil(() -> text(oc, R.id.one_to_one_listview_tishi).endsWith("34"));
		assertEquals("英语--初二", row(lessons, 0).get(OneToOneAdapter.ItemKey_row2));
		// Row 1 has no hours left, so tapping it only shows a toast and starts nothing; row 0
		// opens the records.
		lessons.performItemClick(null, 1, 1);
		assertEquals(oc.getString(R.string.one_to_one_null_keshi), ShadowToast.getTextOfLatestToast());
		lessons.performItemClick(null, 0, 0);
		Intent detail = started(oc);
		assertEquals(OneToOneClassDetailActivity.class.getName(), detail.getComponent().getClassName());
		OneToOneClassDetailActivity ocd = open(detail);
		ListView records = (ListView) ocd.findViewById(R.id.one_to_one_detail_listView);
		TestSupport.waitUntil(() -> records.getAdapter().getCount() == 5);
		assertEquals("规划课时40,剩余34课时", text(ocd, R.id.one_to_one_detail_tishi));
		assertEquals("未到", row(records, 0).get("row_5"));
		// Filtering by the absent state leaves 2 rows in the adapter, and the hint changes from
		// planned and remaining hours to the absent count and the hours consumed.
		choose(ocd, "未到");
		assertEquals("未到1,消耗2.0课时", text(ocd, R.id.one_to_one_detail_tishi));
		assertEquals(2, records.getAdapter().getCount());
		click(oc, R.id.button1);
		assertEquals(OneToOneHistoryActivity.class.getName(), started(oc).getComponent().getClassName());
		click(oc, R.id.button2);
		assertEquals(ClassHistorylActivity.class.getName(), started(oc).getComponent().getClassName());
		// With the server offline, switching the student must show the network error toast without
		// leaving the list out of step.
		SchoolServer.offline(true);
		choose(oc, "张小明");
		waitToast("访问网络异常http://server.example");
		assertTrue(inStep(lessons));
	}

	/** Picks a date in the popup that the tapped field opens, and submits it. */
	private static void pick(ClassHistorylActivity ch, int field, int year, int month, int day) {
		click(ch, field);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		((WheelView) popup.getContentView().findViewById(R.id.year)).setCurrentItem(year - thisYear + 10);
		((WheelView) popup.getContentView().findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) popup.getContentView().findViewById(R.id.day)).setCurrentItem(day - 1);
		popup.getContentView().findViewById(R.id.submit).performClick();
	}

	@Test
	public void hoursHistoryTotalsTheChosenDates() throws Exception {
		ClassHistorylActivity ch = open(withStudent(ClassHistorylActivity.class));
		ListView rows = (ListView) ch.findViewById(R.id.activity_history_listview);
		pick(ch, R.id.start_date_textview, 2026, 9, 1);
		pick(ch, R.id.end_date_textview, 2026, 10, 31);
		// The adapter is created only after both dates are set; row 1 is the totals row, with
		// row_1 "count" and row_3 holding the summed hours, 6.0 for the wide range.
		TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3
				&& Double.valueOf(6.0).equals(row(rows, 1).get("row_3")));
		assertEquals("count", row(rows, 1).get("row_1"));
		// With the start date blank, tapping the end date is refused with a toast instead of
		// opening the picker.
		TestSupport.fill(ch, R.id.start_date_textview, "");
		click(ch, R.id.end_date_textview);
		assertEquals(ch.getString(R.string.class_history_startdate_isnotnull), ShadowToast.getTextOfLatestToast());
		pick(ch, R.id.start_date_textview, 2026, 9, 10);
		assertEquals("2026-09-10", text(ch, R.id.start_date_textview));
		pick(ch, R.id.end_date_textview, 2026, 9, 30);
		assertEquals("2026-09-30", text(ch, R.id.end_date_textview));
		// Narrowing the range drops the total from 6.0 to 2.0 once the reload arrives.
		TestSupport.waitUntil(() -> Double.valueOf(2.0).equals(row(rows, 1).get("row_3")));
		assertEquals("英语", row(rows, 0).get("row_2"));
		// Switching the student installs a new adapter, so the wait compares identity against the
		// old one instead of reading a value that may already match.
		Object before = rows.getAdapter();
		choose(ch, "张小明");
		TestSupport.waitUntil(() -> rows.getAdapter() != before);
		assertEquals(2.0, row(rows, 1).get("row_3"));
	}

	@Test
	public void enrolmentHistoryOpensTheAgreement() throws Exception {
		OneToOneHistoryActivity oh = open(withStudent(OneToOneHistoryActivity.class));
		ListView rows = (ListView) oh.findViewById(R.id.activity_onetoone_history_listview);
		// The first student has two enrolments; the second student passed below has none, so that
		// screen shows its empty view.
		TestSupport.waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("初二", row(rows, 0).get("row_1"));
		rows.performItemClick(null, 0, 0);
		Intent agreement = started(oh);
		// The agreement screen is keyed by the agreementId of the tapped row.
		assertEquals("AG1", agreement.getExtras().get("agreementId"));
		OneToOneTranslationActivity ot = open(agreement);
		TestSupport.waitUntil(() -> text(ot, R.id.textView_tishi).equals("协议书号:XY2026-001   总课时:40"));
		assertEquals("新报", text(ot, R.id.translation_kemu_title));
		assertEquals("2026-09-02", text(ot, R.id.translation_nianji_title));
		LinearLayout tables = (LinearLayout) ot.findViewById(R.id.tableLayout_tablerow);
		// The agreement's rows are built as a single `TableLayout` inside the container.
		assertEquals(1, tables.getChildCount());
		assertTrue(tables.getChildAt(0) instanceof TableLayout);
		assertEquals(View.GONE, oh.findViewById(R.id.empty).getVisibility());
		OneToOneHistoryActivity none = open(withStudent(OneToOneHistoryActivity.class).putExtra("studentId", "4028-81e4-0003"));
		TestSupport.waitUntil(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		SchoolServer.offline(true);
		choose(oh, "张小明");
		waitToast("访问网络异常http://service.example");
		assertTrue(inStep(rows));
		SchoolServer.offline(false);
		choose(oh, "张小明");
		TestSupport.waitUntil(() -> rows.getAdapter().getCount() == 2);
		// Calling the spinner callback directly with the other student reloads the list to the
		// empty state.
		oh.onItemClick(new SpinnerEntity("4028-81e4-0003", "赵小刚"));
		TestSupport.waitUntil(() -> oh.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(inStep(rows));
	}

	@Test
	public void classAssistListsClassesAndFiltersTheirLessons() throws Exception {
		ClassAssistActivity ca = Robolectric.buildActivity(ClassAssistActivity.class).setup().get();
		ListView classes = (ListView) ca.findViewById(R.id.class_assist_listview);
		// Each class row carries lesson, attendance and count columns as strings under row_N keys.
		TestSupport.waitUntil(() -> classes.getAdapter().getCount() == 2);
		assertEquals("第5讲", row(classes, 0).get("row_10"));
		assertEquals("出勤", row(classes, 0).get("row_9"));
		assertEquals("2", row(classes, 0).get("row_5"));
		classes.performItemClick(null, 0, 0);
		Intent detail = started(ca);
		assertEquals("SC1", detail.getExtras().get("subjectClassId"));
		ClassAssistDetailActivity cad = open(detail);
		assertEquals("数学提高班(初二)", text(cad, R.id.title_bar_spinner_center_text));
		ListView lessons = (ListView) cad.findViewById(R.id.class_assist_detail_listview);
		TestSupport.waitUntil(() -> lessons.getAdapter().getCount() == 8);
		// Sequence numbers are integers; rows 0 to 6 hold lessons 1 to 7, and the adapter has
		// eight rows.
		assertEquals(1, row(lessons, 0).get("lessionSequenceNO"));
		assertEquals(7, row(lessons, 6).get("lessionSequenceNO"));
		// Each row gives a filter label, the summary text it must show and the lesson count it
		// keeps; the adapter always holds one row more than that count.
		String[][] filters = { { "请假", "请假:1次", "1" }, { "调出", "调出:1次", "1" }, { "未开始", "剩余:2课时", "2" },
				{ "全部", "迟到:1次     请假:1次", "7" } };
		for (String[] filter : filters) {
			choose(cad, filter[0]);
			assertEquals(filter[1], text(cad, R.id.class_assist_title_textView));
			assertEquals(Integer.parseInt(filter[2]) + 1, lessons.getAdapter().getCount());
		}
	}
}
