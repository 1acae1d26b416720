/*
 * Simulates JPush delivery by broadcasting the same intents the push service sends, tagged with
 * the app's package category, to the manifest receivers. It then checks what the receivers leave
 * behind: chat rows and contacts in the local database, the notification and the intent it opens,
 * the in-app broadcast, the screen chosen by an opened notification, re-login, and the background
 * service's life cycle. Every test starts with the member id stored in preferences, because
 * received messages are filed under that member. Extras are JSON, and its target field picks how a
 * message is handled; target 8 is stored as a chat message.
 */
package com.zy.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.ListView;

import com.zy.student.activity.ClassAssistActivity;
import com.zy.student.activity.ClassroomFeedbackActivity;
import com.zy.student.activity.CourseSubjectActivity;
import com.zy.student.activity.MessageAppActivity;
import com.zy.student.activity.OneToOneClassActivity;
import com.zy.student.framework.UserConfigManager;
import com.zy.student.framework.application.FrameworkApplication;
import com.zy.student.jpushmessage.BaseDBDataHelper;
import com.zy.student.jpushmessage.Contact;
import com.zy.student.jpushmessage.Dialogue;
import com.zy.student.jpushmessage.DialogueActivity;
import com.zy.student.receiver.MyPushReceiver;
import com.zy.student.service.FmcService;
import com.zy.student.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import schoolserver.SchoolServer;

/** Pushes arrive as the broadcasts that the push service sends to the receivers in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {
	/**
	 * Member id written to preferences before each test; stored chats and contacts are looked up
	 * under it.
	 */
	private static final String MEMBER = "4028-81e4-0001";
	private Application app;

	@Before
	public void freshProcess() {
		app = RuntimeEnvironment.getApplication();
		// Receivers read the current member from this preference, so changing it mid-test files
		// later messages under another member.
		PreferenceUtils.setPrefString(app, "numberId", MEMBER);
	}

	private void push(String action, String msgId, String extras) throws InterruptedException {
		// The category must be the app's package so that the manifest receivers match; title and
		// message are fixed, and only the action, msgId and JSON extras vary.
		Intent intent = new Intent(action).addCategory("com.zy.student").putExtra(JPushInterface.EXTRA_MSG_ID, msgId)
				.putExtra(JPushInterface.EXTRA_TITLE, "学员端").putExtra(JPushInterface.EXTRA_MESSAGE, "新消息")
				.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		// Waits with a condition that is already met, giving queued work one turn before the test
		// reads any results.
		TestSupport.waitUntil(() -> true);
	}

	/**
	 * Opens the database helper for each query and closes it before returning, so reads never
	 * share a connection with the receiver.
	 */
	private List<Dialogue> storedFrom(String sender) {
		BaseDBDataHelper db = new BaseDBDataHelper(app, true);
		List<Dialogue> found = db.getDialogueList(sender, MEMBER);
		db.close();
		return found;
	}

	@Test
	public void chatMessageIsStoredNotifiedAndBroadcast() throws Exception {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m1",
				"{\"target\":8,\"senderPic\":\"images/pic/t.jpg\",\"senderId\":\"T200\",\"senderName\":\"周文\",\"content\":\"明天带字典\"}");
		List<Dialogue> stored = storedFrom("T200");
		assertEquals(1, stored.size());
		assertEquals("明天带字典", stored.get(0).getMessage());
		BaseDBDataHelper db = new BaseDBDataHelper(app, true);
		assertEquals("周文", db.getContacts(MEMBER, "T200").get(0).getName());
		db.close();

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10011);
		assertEquals("新消息", shadowOf(shown).getContentText().toString());
		// The notification cancels itself when tapped and opens the chat with the sender as
		// teacherId.
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(DialogueActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("T200", opens.getStringExtra("teacherId"));
		boolean broadcast = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// Any one of the recorded broadcasts with the chat action counts; the earlier push
			// broadcasts are also in this list.
			broadcast |= DialogueActivity.MESSAGE_RECEIVED_ACTION_2.equals(sent.getAction());
		}
		assertTrue(broadcast);

		// The same sender with target 5 is not a chat, so nothing more is stored.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m2", "{\"target\":5,\"senderId\":\"T200\",\"content\":\"不是聊天\"}");
		assertEquals(1, storedFrom("T200").size());

		// A later chat from another sender replaces the notification under the same id, so its
		// intent now names the newest sender.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m3", "{\"target\":8,\"senderPic\":\"\",\"senderId\":\"T300\",\"senderName\":\"吴力\",\"content\":\"好\"}");
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10011);
		assertEquals("T300", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("teacherId"));
	}

	@Test
	public void eachAccountListsItsOwnLastMessageFromASharedContact() throws Exception {
		String chat = "{\"target\":8,\"senderPic\":\"\",\"senderId\":\"T600\",\"senderName\":\"孙老师\",\"content\":\"%s\"}";
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "s1", String.format(chat, "第一条"));
		// The same contact messages a second member, and the first member still has exactly one
		// contact row for that sender.
		PreferenceUtils.setPrefString(app, "numberId", "M0003");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "s2", String.format(chat, "第二条"));
		BaseDBDataHelper db = new BaseDBDataHelper(app, true);
		List<Contact> contacts = db.getMessageContacts(MEMBER);
		db.close();
		assertEquals(1, contacts.size());
		assertEquals("T600", contacts.get(0).getId());
	}

	@Test
	public void theOpenChatsTeacherAddsARowWithoutNotification() throws Exception {
		// An open, resumed chat with the sending teacher receives the message as a list row and
		// posts no notification.
		ActivityController<DialogueActivity> chat = Robolectric.buildActivity(DialogueActivity.class,
				new Intent(app, DialogueActivity.class).putExtra("teacherId", "T400").putExtra("teacherName", "郑老师")).setup();
		String message = "{\"target\":8,\"senderPic\":\"\",\"senderId\":\"T400\",\"senderName\":\"郑老师\",\"content\":\"在吗\"}";
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "c1", message);
		ListView rows = (ListView) chat.get().findViewById(R.id.dialogue_list);
		assertEquals(1, rows.getAdapter().getCount());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(10011));
		// After the chat is paused the same message is notified again.
		chat.pause();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "c2", message);
		assertNotNull(shadowOf(nm).getNotification(10011));
	}

	@Test
	public void openedNotificationOpensTheScreenThatItsTargetNames() throws Exception {
		Class<?>[] screens = { CourseSubjectActivity.class, OneToOneClassActivity.class, ClassroomFeedbackActivity.class,
				ClassAssistActivity.class, MessageAppActivity.class };
		// Targets 1 to 5 map in order to the screens array, so target n opens screens[n - 1]; each
		// push is received before it is opened.
		for (int target = 1; target <= 5; target++) {
			push(JPushInterface.ACTION_MESSAGE_RECEIVED, "n" + target, "{\"target\":" + target + "}");
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, "n" + target, "{\"target\":" + target + "}");
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[target - 1].getName(), opened.getComponent().getClassName());
			assertEquals(MyPushReceiver.ISALERT, opened.getStringExtra(MyPushReceiver.ISALERT));
		}
		// Opening a msgId that was never received starts nothing, and neither does a payload
		// without a target field.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "unknown", "{\"target\":1}");
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "plain", "{\"title\":\"通知\"}");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "plain", "{\"title\":\"通知\"}");
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushLogsInAgainWhenTheAccountIsNotLoaded() throws Exception {
		TestSupport.saveLogin("zhangsan", "abc123");
		SchoolServer.offline(true);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "r0", "{\"target\":5}");
		CountDownLatch tried = new CountDownLatch(1);
		// `SERIAL_EXECUTOR` runs tasks one at a time in submission order, so this countdown runs
		// only after the login attempt queued by the push has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(tried::countDown);
		assertTrue(tried.await(20, TimeUnit.SECONDS));
		TestSupport.waitUntil(() -> true);
		// With the server offline the re-login fails and no account is loaded; the next push after
		// going online succeeds.
		assertFalse(accountLoaded());
		SchoolServer.offline(false);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "r1", "{\"target\":5}");
		TestSupport.waitUntil(this::accountLoaded);
		assertEquals(MEMBER, ((FrameworkApplication) app).getUserConfigManager().getUser_NumberId());
	}

	private boolean accountLoaded() {
		UserConfigManager ucm = ((FrameworkApplication) app).getUserConfigManager();
		return ucm != null && ucm.getACCOUNT_USER_MAP() != null;
	}

	@Test
	public void bootStartsTheServiceShutdownStopsItAndConnectivityReachesIt() throws Exception {
		// Without a saved login, boot starts no service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.waitUntil(() -> true);
		assertEquals(null, shadowOf(app).getNextStartedService());
		TestSupport.saveLogin("zhangsan", "abc123");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals(FmcService.class.getName(), boot.getComponent().getClassName());
		// The boot intent is run through the service's start command, which loads the account
		// before shutdown is sent.
		Robolectric.buildService(FmcService.class, boot).create().startCommand(0, 1);
		TestSupport.waitUntil(this::accountLoaded);
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() == null);
		assertEquals(FmcService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		FmcService service = Robolectric.buildService(FmcService.class).create().get();
		List<Integer> states = new ArrayList<Integer>();
		service.registerConnectionStatusCallback((state, reason) -> states.add(state));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity broadcast report `NETWORK_ERROR` to the
		// registered callback.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitUntil(() -> states.contains(FmcService.NETWORK_ERROR));
		// Logging in afterwards reports `CONNECTED`, and no `DISCONNECTED` state is reported at
		// any point.
		service.Login("zhangsan", "abc123");
		TestSupport.waitUntil(() -> states.contains(FmcService.CONNECTED));
		assertFalse(states.contains(FmcService.DISCONNECTED));
	}
}
