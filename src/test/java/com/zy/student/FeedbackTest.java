/*
 * Walks the classroom feedback screens, from the home grid tile through the lesson list, detail
 * and history to the teacher chat. It checks the text each screen shows and the extras it passes
 * on. Every test starts logged in, with a fixed member id saved under numberId in preferences, and
 * detail() opens the detail screen with that same id and a second student number. Lists loaded
 * over the network are awaited with waitUntil. SchoolServer's offline switch and sentMessages let
 * the tests fail a load and check what was sent.
 */
package com.zy.student;

import static com.zy.student.TestSupport.click;
import static com.zy.student.TestSupport.open;
import static com.zy.student.TestSupport.started;
import static com.zy.student.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zy.student.activity.ClassroomFeedbackActivity;
import com.zy.student.activity.ClassroomFeedbackDetailActivity;
import com.zy.student.activity.ClassroomFeedbackHistoryActivity;
import com.zy.student.activity.MainActivity;
import com.zy.student.jpushmessage.BaseDBDataHelper;
import com.zy.student.jpushmessage.Dialogue;
import com.zy.student.jpushmessage.DialogueActivity;
import com.zy.student.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import schoolserver.SchoolServer;

/** Classroom feedback and the chat with a teacher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends TestSupport {
	/**
	 * Used both as the numberId preference and as the studentNo extra; the tests check that
	 * screens pass it on unchanged.
	 */
	private static final String MEMBER = "4028-81e4-0001";

	@Before
	public void loggedIn() {
		TestSupport.login("zhangsan", "abc123");
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "numberId", MEMBER);
	}

	/**
	 * ISVISIABLE is the String "TRUE" or "FALSE". With "FALSE", the title's next link must be
	 * invisible.
	 */
	private static ClassroomFeedbackDetailActivity detail(String lessonNo, String visible) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), ClassroomFeedbackDetailActivity.class).putExtra("lessonNo", lessonNo)
				.putExtra("ISVISIABLE", visible).putExtra("studentNo", MEMBER).putExtra("studentNo_2", "V1001"));
	}

	@Test
	public void theTileListsTheLessonsWithFeedback() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.GridView) home.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
		// Clicking tile 1 of the home grid with a null view must start ClassroomFeedbackActivity.
		Intent tile = started(home);
		assertEquals(ClassroomFeedbackActivity.class.getName(), tile.getComponent().getClassName());
		ClassroomFeedbackActivity list = open(tile);
		ListView lessons = (ListView) list.findViewById(R.id.classroom_feedback_listview);
		// Three lessons arrive, and only row 0's map keys row_1 and row_4 are checked. Opening row
		// 0 passes lessonNo L103 together with both student numbers.
		TestSupport.waitUntil(() -> lessons.getAdapter().getCount() == 3);
		assertEquals("英语", ((Map) lessons.getAdapter().getItem(0)).get("row_1"));
		assertEquals("2026-10-14", ((Map) lessons.getAdapter().getItem(0)).get("row_4"));
		lessons.performItemClick(null, 0, 0);
		Intent opened = started(list);
		assertEquals("L103", opened.getExtras().get("lessonNo"));
		assertEquals(MEMBER, opened.getExtras().get("studentNo"));
		assertEquals("V1001", opened.getExtras().get("studentNo_2"));
		open(opened);
		// The list's button1 opens the history, carrying the same member id.
		click(list, R.id.button1);
		Intent history = started(list);
		assertEquals(ClassroomFeedbackHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(MEMBER, history.getExtras().get("studentNo"));
	}

	@Test
	public void detailShowsTheFeedbackAndTheTeachersPicture() throws Exception {
		ClassroomFeedbackDetailActivity fd = detail("L101", "TRUE");
		// The feedback text is polled first. The other fields are then read at once, so they must
		// come from the same load, while the teacher picture is polled on its own.
		TestSupport.waitUntil(() -> text(fd, R.id.textView_bentangfankui).startsWith("课上积极回答问题"));
		assertEquals("周三", text(fd, R.id.textView_week));
		assertEquals("2026-09-02  18:30-20:30", text(fd, R.id.textView_time));
		assertEquals("2课时", text(fd, R.id.textView_keshi));
		assertEquals("卡座B2", text(fd, R.id.textView_kazuo));
		assertEquals("老师:  李华", text(fd, R.id.textView_teacher_message));
		ImageView picture = (ImageView) fd.findViewById(R.id.imageView_teacher_imgUrl);
		TestSupport.waitUntil(() -> picture.getDrawable() != null);
		click(fd, R.id.title_next_textview);
		assertEquals(ClassroomFeedbackHistoryActivity.class.getName(), started(fd).getComponent().getClassName());

		// Lesson L102 with "FALSE" hides the next link and toasts that there is no feedback.
		ClassroomFeedbackDetailActivity none = detail("L102", "FALSE");
		assertEquals(View.INVISIBLE, none.findViewById(R.id.title_next_textview).getVisibility());
		TestSupport.waitToast("没有课堂反馈信息");
	}

	@Test
	public void historyListsTheChosenCoursesLessons() throws Exception {
		ClassroomFeedbackHistoryActivity fh = open(new Intent(RuntimeEnvironment.getApplication(), ClassroomFeedbackHistoryActivity.class)
				.putExtra("studentNo", MEMBER).putExtra("studentNo_2", "V1001"));
		Spinner courses = (Spinner) fh.findViewById(R.id.spinner_kecheng);
		// The course spinner gets its two entries, and then the first course's three lessons load.
		TestSupport.waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
		ListView lessons = (ListView) fh.findViewById(R.id.classroombeedback_history_listview);
		TestSupport.waitUntil(() -> lessons.getAdapter().getCount() == 3);
		// Row 1 has row_4 set to "false", so tapping it toasts instead of opening. Row 0 opens the
		// detail with ISVISIABLE set to "FALSE".
		assertEquals("false", ((Map) lessons.getAdapter().getItem(1)).get("row_4"));
		lessons.performItemClick(null, 1, 1);
		assertEquals("无反馈信息", ShadowToast.getTextOfLatestToast());
		lessons.performItemClick(null, 0, 0);
		Intent opened = started(fh);
		assertEquals("L101", opened.getExtras().get("lessonNo"));
		assertEquals("FALSE", opened.getExtras().get("ISVISIABLE"));
		// Passing false to setSelection skips the animation. Choosing the second course reloads
		// the list to its single lesson.
		courses.setSelection(1, false);
		TestSupport.waitUntil(() -> lessons.getAdapter().getCount() == 1);
		// An offline reload must show the network toast and leave the progress dialog dismissed,
		// and the list must still pass inStep.
		SchoolServer.offline(true);
		courses.setSelection(0, false);
		TestSupport.waitToast("访问网络异常http://service.example");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertTrue(inStep(lessons));
	}

	@Test
	public void chatShowsStoredMessagesAndSendsNewOnes() throws Exception {
		// Lesson L201 has no teacher, so the chat button refuses with a toast.
		ClassroomFeedbackDetailActivity noTeacher = detail("L201", "TRUE");
		TestSupport.waitUntil(() -> text(noTeacher, R.id.textView_bentangfankui).length() > 0);
		click(noTeacher, R.id.button_toteacher);
		assertEquals("找不到老师,无法聊天", ShadowToast.getTextOfLatestToast());

		// An unread message from T100 is written straight into the local database. The helper is
		// closed before the chat screen reads that table.
		Dialogue stored = new Dialogue();
		stored.setUserId("T100");
		stored.setOtherId("T100");
		stored.setMessage("今天的作业记得完成");
		stored.setIsRead(Dialogue.UN_READ);
		BaseDBDataHelper db = new BaseDBDataHelper(RuntimeEnvironment.getApplication(), false);
		db.insertDialogueRecordTable(stored);
		db.close();

		ClassroomFeedbackDetailActivity fd = detail("L101", "TRUE");
		TestSupport.waitUntil(() -> text(fd, R.id.textView_bentangfankui).length() > 0);
		click(fd, R.id.button_toteacher);
		Intent chatIntent = started(fd);
		assertEquals("T100", chatIntent.getStringExtra("teacherId"));
		DialogueActivity chat = open(chatIntent);
		assertEquals("李华", text(chat, R.id.title_text));
		ListView messages = (ListView) chat.findViewById(R.id.dialogue_list);
		// The stored message is the only row, with view type 0. A sent message appends a row with
		// view type 1.
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(0, messages.getAdapter().getItemViewType(0));
		// The first send, with empty input, adds nothing. That is why the count reaches 2 and not
		// 3 after the real send.
		click(chat, R.id.send_message_btn);
		TestSupport.fill(chat, R.id.dialogue_message, "老师好, 作业已经做完了");
		click(chat, R.id.send_message_btn);
		TestSupport.waitUntil(() -> messages.getAdapter().getCount() == 2);
		assertEquals(1, messages.getAdapter().getItemViewType(1));
		// After sending, the input is cleared, and the server holds exactly that one message for
		// T100.
		assertEquals("", text(chat, R.id.dialogue_message));
		assertEquals(java.util.Arrays.asList("老师好, 作业已经做完了"), SchoolServer.sentMessages("T100"));
	}
}
