/*
 * Tests the timetable screen and its week, day and enrolled-course tabs, logged in as the seeded
 * account that has children. The screens keep month and list state in static fields of DateUtil
 * and CourseSubjectUtil, which live on from test to test in one JVM. Each test therefore resets
 * them first, and some fix DateUtil.calendar to a chosen day to get known weeks. Robolectric's
 * TabHost starts no tab content, so each tab's activity is built directly once its radio button is
 * checked. The lessons, teachers and times expected come from SchoolServer's seed.
 */
package com.zy.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zy.student.activity.CourseOneWeekActivity;
import com.zy.student.activity.CourseSubjectActivity;
import com.zy.student.activity.CourseThreeClassActivity;
import com.zy.student.activity.CourseTwoDayActivity;
import com.zy.student.adapter.CourseTwoDayAdapter;
import com.zy.student.util.CourseSubjectUtil;
import com.zy.student.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

/** The timetable and its three tabs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest extends TestSupport {

	@Before
	public void freshProcess() {
		// Setting these to null makes the utilities build their lists again; the calendar is
		// renewed because tests move it.
		DateUtil.calendar = Calendar.getInstance();
		DateUtil.startQueryDate = null;
		DateUtil.endQueryDate = null;
		CourseSubjectUtil.titleweekday_listmap = null;
		CourseSubjectUtil.listviewforSix_maplist = null;
		CourseSubjectUtil.month_and_day_strString = null;
	}

	private void fixMonth(String day) throws Exception {
		// Moves only the shared calendar; it must happen before the week tab opens, because the
		// tab builds its month from it.
		DateUtil.calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
	}

	private static CourseSubjectActivity openTimetable() {
		// Installs the account in the application before the screen is created, as the screen
		// reads it on creation.
		TestSupport.login("zhangsan", "abc123");
		return Robolectric.buildActivity(CourseSubjectActivity.class).setup().get();
	}

	/**
	 * Picks the timetable's tab with its radio button. Robolectric's TabHost starts no tab
	 * content, so the tab's activity is then started the way the TabHost starts it.
	 */
	private <T extends android.app.Activity> T openTab(CourseSubjectActivity csa, int radio, String tag, Class<T> tab) {
		((RadioButton) csa.findViewById(radio)).setChecked(true);
		// Confirms that the radio button switched the TabHost before the tab's activity is built.
		assertEquals(tag, csa.getTabHost().getCurrentTabTag());
		return Robolectric.buildActivity(tab).setup().get();
	}

	private ViewPager weekPager(CourseSubjectActivity csa) throws Exception {
		CourseOneWeekActivity week = openTab(csa, R.id.course_class_week, "course_class_week", CourseOneWeekActivity.class);
		ViewPager pager = (ViewPager) week.findViewById(R.id.activity_course_one_week_viewpage);
		// The pager gets its adapter only once the lessons have arrived, so the test waits for it.
		TestSupport.waitUntil(() -> pager.getAdapter() != null);
		return pager;
	}

	private static String header(View page, int column) {
		// Header views are found by name, course_one_week_textView1 to 7, with column 1 for Monday
		// and 7 for Sunday.
		int id = page.getResources().getIdentifier("course_one_week_textView" + column, "id", page.getContext().getPackageName());
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void weekViewCoversAMonthStartingOnSunday() throws Exception {
		CourseSubjectActivity csa = openTimetable();
		// This month's 1st is a Sunday and its 31st a Tuesday. The view runs Monday to Sunday, so
		// it starts with the week that ends on the 1st and stops after the week that holds Monday
		// the 30th: six pages.
		fixMonth("2026-03-15");
		ViewPager pager = weekPager(csa);
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(0, false);
		View first = pager.getChildAt(0);
		assertEquals("2.23\n周一", header(first, 1));
		assertEquals("3.1\n周日", header(first, 7));
		GridView grid = (GridView) first.findViewById(R.id.course_one_week_gridView);
		assertEquals(7, grid.getNumColumns());
		// Cell 5 of the first page is its Saturday, which has a seeded lesson; cell 0, its Monday,
		// has none and gives a toast instead.
		grid.performItemClick(null, 5, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String detail = ((TextView) dialog.findViewById(R.id.common_menu_textview)).getText().toString();
		assertTrue(detail, detail.contains("课程:数学") && detail.contains("老师:陈明") && detail.contains("时间:09:00-11:00"));
		grid.performItemClick(null, 0, 0);
		assertEquals("没有详细课程信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weekViewOpensOnThisWeekWithTodayMarked() throws Exception {
		ViewPager pager = weekPager(openTimetable());
		// Today is searched in the month's day list in the header's month.day form. For a match at
		// index 10, the week page is 10 / 7 = 1 and the column is 10 % 7 + 1 = 4, a Thursday.
		String today = CourseSubjectUtil.format_m_d.format(new Date());
		List<Map> days = CourseSubjectUtil.getSourseTwoDayTitle();
		int index = 0;
		while (!today.equals(days.get(index).get(CourseTwoDayAdapter.ItemKey_row1))) {
			index++;
		}
		assertEquals(index / 7, pager.getCurrentItem());
		View page = null;
		// The pager keeps neighbouring pages as children in no fixed order, so the page is found
		// by its header text instead of by child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (header(pager.getChildAt(i), index % 7 + 1).startsWith(today + "\n")) {
				page = pager.getChildAt(i);
			}
		}
		int id = page.getResources().getIdentifier("course_one_week_textView" + (index % 7 + 1), "id", page.getContext().getPackageName());
		// Today's header must carry this background colour; the other headers are not checked.
		assertEquals(0xff007aff, ((ColorDrawable) page.findViewById(id).getBackground()).getColor());
	}

	@Test
	public void dayViewShowsTheTappedDaysLessons() throws Exception {
		// The calendar is moved back two months before the screen opens, yet the query range must
		// still cover today once the week tab has loaded.
		DateUtil.calendar.add(Calendar.MONTH, -2);
		CourseSubjectActivity csa = openTimetable();
		weekPager(csa);
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		String today = ymd.format(new Date());
		// yyyy-MM-dd strings have fixed width, so comparing them as text orders them as dates.
		assertTrue(ymd.format(DateUtil.startQueryDate).compareTo(today) <= 0 && today.compareTo(ymd.format(DateUtil.endQueryDate)) <= 0);
		CourseTwoDayActivity day = openTab(csa, R.id.course_class_day, "course_class_day", CourseTwoDayActivity.class);
		ListView lessons = (ListView) day.findViewById(R.id.activity_course_two_day_listView);
		assertEquals(6, lessons.getAdapter().getCount());
		GridView strip = (GridView) day.findViewById(R.id.course_two_day_gridView);
		int saturday = 0;
		// Saturday is searched by its label, since its cell in the strip depends on the current
		// date.
		while (!"周六".equals(((Map) strip.getAdapter().getItem(saturday)).get(CourseTwoDayAdapter.ItemKey_row2))) {
			saturday++;
		}
		strip.performItemClick(null, saturday, saturday);
		// getView builds the first row directly, with no layout pass, from the adapter's current
		// data.
		View row = lessons.getAdapter().getView(0, null, lessons);
		assertEquals("数学---初二", ((TextView) row.findViewById(R.id.coursetwoday_listview_item_1)).getText().toString());
		assertEquals("时间:09:00-11:00", ((TextView) row.findViewById(R.id.coursetwoday_listview_item_2)).getText().toString());
	}

	@Test
	public void enrolledCoursesListTheChosenCoursesSessions() throws Exception {
		CourseThreeClassActivity courses = openTab(openTimetable(), R.id.course_class, "course_class", CourseThreeClassActivity.class);
		Spinner spinner = (Spinner) courses.findViewById(R.id.spinner_course_class);
		// The seeded account has two courses; the session list must fill from the first one before
		// anything is checked.
		TestSupport.waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
		ListView sessions = (ListView) courses.findViewById(R.id.activity_layout_course_3_class_listview);
		TestSupport.waitUntil(() -> sessions.getAdapter().getCount() > 1);
		assertEquals("校区:中心校区   年级:初二", TestSupport.text(courses, R.id.course_3_class_textView));
		assertEquals("第1讲", ((Map) sessions.getAdapter().getItem(0)).get("row_1"));
		assertEquals("周六", ((Map) sessions.getAdapter().getItem(0)).get("row_3"));
		// The second course shows its class teacher instead of campus and grade, and its rows give
		// hours instead of lecture numbers.
		spinner.setSelection(1);
		TestSupport.waitUntil(() -> "2课时".equals(((Map) sessions.getAdapter().getItem(0)).get("row_1")));
		assertEquals("班主任:王老师", TestSupport.text(courses, R.id.course_3_class_textView));
		assertEquals("周三", ((Map) sessions.getAdapter().getItem(0)).get("row_3"));
		// While offline, SchoolServer closes each request unanswered, so the app must toast a
		// network error that names the host.
		SchoolServer.offline(true);
		spinner.setSelection(0, false);
		TestSupport.waitToast("访问网络异常http://school.example");
		SchoolServer.offline(false);
		// An array, so that the anonymous observer can set the flag from inside.
		boolean[] told = { false };
		sessions.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		((Map) spinner.getAdapter().getItem(1)).put("gradeNo", "G0");
		spinner.setSelection(1, false);
		TestSupport.waitUntil(() -> courses.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(told[0]);
	}

	@Test
	public void monthDaysRunMondayToSundayInOrder() throws Exception {
		// Months whose 1st falls on a Sunday, a Monday and a Sunday, so the list must handle a
		// first week taken wholly from the month before and one taken wholly from this month.
		for (String month : new String[] { "2026-03-15", "2026-06-10", "2026-11-03" }) {
			// Reset for each month, because the utilities keep the lists built for the month
			// before.
			freshProcess();
			fixMonth(month);
			List<Map> days = CourseSubjectUtil.getSourseTwoDayTitle();
			// The list always holds whole weeks; for the first month, six weeks make 42 days.
			assertEquals(0, days.size() % 7);
			assertEquals(days.size(), DateUtil.dateDiff(DateUtil.getMonthEndDay_andEndWeek(), DateUtil.getMonthFirstDay_andFirstWeek()));
			// A clone, so that walking day by day leaves the shared calendar where it is.
			Calendar c = (Calendar) DateUtil.calendar.clone();
			c.setTime(DateUtil.getMonthFirstDay_andFirstWeek());
			for (int i = 0; i < days.size(); i++) {
				assertEquals(month + " day " + i, (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH),
						days.get(i).get(CourseTwoDayAdapter.ItemKey_row1));
				// Labels cycle from Monday to Sunday, so day i gets the weekday at i % 7.
				assertEquals("周" + "一二三四五六日".charAt(i % 7), days.get(i).get(CourseTwoDayAdapter.ItemKey_row2));
				c.add(Calendar.DATE, 1);
			}
			// The lesson lists are keyed by month.day without leading zeros: from the first month,
			// "03" becomes "3" and the key is "3.1", and the 1st must have an entry.
			assertNotNull(CourseSubjectUtil.listviewforSix_maplist.get(month.substring(5, 7).replaceFirst("^0", "") + ".1"));
		}
	}
}
