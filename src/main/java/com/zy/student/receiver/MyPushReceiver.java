/*
 * Handles JPush broadcasts by action. For a custom message it records the message's extra JSON
 * under its message id in a static map, and starts a background re-login when saved credentials
 * exist but no account data is loaded. When the extra's target is 8 it treats the message as chat:
 * it parses the sender fields, stores a new Contact if unknown, records a Dialogue, broadcasts it
 * to message screens and may post a notification. When a notification is opened, the extra stored
 * earlier under the same message id picks which activity, for targets 1 to 5, starts with the
 * original bundle.
 */
package com.zy.student.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zy.student.R;
import com.zy.student.activity.BaseActivity;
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
import com.zy.student.jpushmessage.UserInfo;
import com.zy.student.jpushmessage.UserInfoCofig;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.L;
import com.zy.student.util.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyPushReceiver";
	/**
	 * Added to the bundle, as both key and value, of every activity started from an opened
	 * notification.
	 */
	public static final String ISALERT = "ISALERT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("接收到推送下来的自定义消息1111: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			System.out.println(printBundle(bundle));
			// 存储extra
			saveExtraBundle(bundle);
			// 已保存账号且用户信息未加载时，重新登陆一下
			String account = PreferenceUtils.getPrefString(context, "account", "");
			String password = PreferenceUtils.getPrefString(context, "password", "");
			UserConfigManager userConfigManager = ((FrameworkApplication) context.getApplicationContext()).getUserConfigManager();
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && (userConfigManager == null || userConfigManager.getACCOUNT_USER_MAP() == null)) {
				// Login runs as an AsyncTask and returns at once, so the chat handling below does
				// not wait for the account data.
				Login(account, password, context);
			}
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Map extramap = JsonUtil.toMap(extra);
			// Concatenating with an empty string makes a numeric 8 and the string "8" match alike;
			// any other target keeps the saved extra but skips chat handling.
			if (extramap.get("target") != null && "8".equals("" + extramap.get("target"))) {
				processCustomMessage(context, bundle);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			System.out.println("接收到推送下来的通知的ID222222: " + notifactionId);
			System.out.println(printBundle(bundle));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			// The map is filled only for custom messages, so the lookup finds something only if a
			// custom message with the same message id arrived earlier in this process; otherwise
			// valueString is null and nothing opens.
			Object valueString = extra.get(bundle.getString("cn.jpush.android.MSG_ID"));// 获取extra信息转换为Map
			System.out.println("valueString=" + valueString);
			if (valueString != null) {
				Map map = JsonUtil.toMap(valueString.toString());
				if (map.get("target") != null) {
					// Targets 1 to 5 each open one activity in a new task carrying the whole
					// bundle; any other number opens nothing.
					Integer target = Integer.parseInt("" + map.get("target"));
					bundle.putString(ISALERT, ISALERT);
					if (target == 1) {
						Intent i = new Intent(context, CourseSubjectActivity.class);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else if (target == 2) {
						Intent i = new Intent(context, OneToOneClassActivity.class);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if(target==3){
						Intent i = new Intent(context,ClassroomFeedbackActivity.class);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if(target==4){
						Intent i = new Intent(context,ClassAssistActivity.class);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if(target==5){
						Intent i = new Intent(context,MessageAppActivity.class);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int, so it is read with getInt; every other key goes
		// through getString, which yields null for values that are not strings.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Static, so it lives as long as the process and is shared by all receiver instances;
	 * saveExtraBundle writes it and notification opens read it.
	 */
	private static Map<String, Object> extra = new HashMap<String, Object>();

	// 存储extra
	private static void saveExtraBundle(Bundle bundle) {
		if (null != bundle && bundle.get(JPushInterface.EXTRA_MSG_ID) != null) {
			extra.put(bundle.getString("cn.jpush.android.MSG_ID"), bundle.getString(JPushInterface.EXTRA_EXTRA));
		}
	}

	// 保存聊天消息并广播给消息页面
	private void processCustomMessage(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String channel = null;
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		UserInfo user = UserInfoCofig.userInfo;// 当前用户
		// Every backslash is stripped before parsing, so escaped quotes inside the extra string
		// become plain JSON quotes.
		extras = extras.replaceAll("\\\\", "");
		Log.d(TAG, extras);
		try {
			JSONObject extrasJson = new JSONObject(extras);
			// optString gives an empty string, not null, for a missing key, so channel stays null
			// only when the parse fails.
			channel = extrasJson.optString("channel");
		} catch (Exception e) {
			Log.w(TAG, "Unexpected: extras is not a valid json", e);
		}
		Contact contact = new Contact();
		BaseDBDataHelper dbHelper = new BaseDBDataHelper(context, true);
		Dialogue dialogue = new Dialogue();
		try {
			JSONObject extrasObject = new JSONObject(extras);
			// getString throws for a missing senderPic, senderId or senderName, which skips the
			// rest of this block and leaves the dialogue and contact partly filled, while the
			// broadcasts below still run.
			String senderPic = extrasObject.getString("senderPic");// 发送者头像
			String senderId = extrasObject.getString("senderId");// 发送id
			String senderName = extrasObject.getString("senderName");// 发送名称
			if (!extrasObject.isNull("content")) {
				String content = extrasObject.getString("content");// 发送内容
				//判断是不是admin发送的
				if("admin".equalsIgnoreCase(senderId)){
					if(!extrasObject.isNull("adUrl")){
						String adUrl = extrasObject.getString("adUrl");
						dialogue.setMessage(content + adUrl);
					}else{
						dialogue.setMessage(content);
					}
				}else{
					dialogue.setMessage(content);
				}
			}
			if (!extrasObject.isNull("picUrls")) {
				dialogue.setImageUrl(extrasObject.getString("picUrls"));
			}
			dialogue.setUserId(senderId);
			dialogue.setOtherId(senderId);
			dialogue.setHeadPortrait(senderPic);
			List<Contact> contactList = dbHelper.getContacts(user.getUserId(), senderId);
			contact.setName(senderName);
			contact.setPhotoUrl(senderPic);
			contact.setId(senderId);
			// A contact row is inserted only when the database has none for this user and sender,
			// so repeat messages do not duplicate it.
			if (contactList == null || contactList.size() <= 0) {
				dbHelper.insertContactsTable(contact);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// msgIntent is sent only when the open chat is with this sender, while msgIntent2 is
		// always sent; only msgIntent carries the channel.
		Intent msgIntent = new Intent(
				"com.zy.jiaxiaotong.MESSAGE_RECEIVED_ACTION");
		Intent msgIntent2 = new Intent(
				"com.zy.jiaxiaotong.MESSAGE_RECEIVED_ACTION_2");
		msgIntent.putExtra("message", message);
		msgIntent.putExtra("title", title);
		msgIntent2.putExtra("message", message);
		msgIntent2.putExtra("title", title);
		if (null != channel) {
			msgIntent.putExtra("channel", channel);
		}
		JSONObject all = new JSONObject();
		try {
			all.put("title", title);
			all.put("message", message);
			all.put("extras", new JSONObject(extras));
		} catch (JSONException e1) {
		}
		msgIntent.putExtra("all", all.toString());
		msgIntent2.putExtra("all", all.toString());
		// In the foreground the dialogue counts as read, and a notification appears only when the
		// sender is not the open chat partner. In the background it stays unread, the
		// message-point flag is raised and a notification is always shown.
		if (!Config.isBackground) {// 消息不在在后台
			dialogue.setIsRead(Dialogue.IS_READ);
			if (!contact.getId().equalsIgnoreCase(UserInfoCofig.receiverId)) {// 不是当前聊天对象，通知栏提示
				showNotification(title, message, contact, context);
			} else {
				context.sendBroadcast(msgIntent);
			}
		} else {
			dialogue.setIsRead(Dialogue.UN_READ);
			UserInfoCofig.refeshMessagePoint = true;
			showNotification(title, message, contact, context);
		}
		context.sendBroadcast(msgIntent2);
		UserInfoCofig.refeshMessage = true;
		// The record is written after the broadcasts, and the helper is closed at the end whether
		// or not parsing succeeded.
		dbHelper.insertDialogueRecordTable(dialogue);
		dbHelper.close();
	}

	private void showNotification(String title, String message, Contact contact, Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String appName = context.getResources().getString(R.string.app_name);
		Notification notification = new Notification(
				R.drawable.logo,
				appName, System.currentTimeMillis());
		// Ongoing and auto-cancel are both set, so the notification cannot be swiped away but
		// clears when tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;// 正在运行
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 通知栏消除事件
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 呼吸灯
		notification.defaults = Notification.DEFAULT_LIGHTS;// 默认灯光
		notification.ledARGB = Color.BLUE;// 通知灯颜色
		notification.ledOnMS = 5000;// 通知灯工作时间
		CharSequence contentTitle = appName;
		CharSequence contentText = message;
		Intent notificationIntent = new Intent(context, DialogueActivity.class);
		notificationIntent.putExtra("teacherName", contact.getName());
		notificationIntent.putExtra("teacherId", contact.getId());
		notificationIntent.putExtra("photoUrl", contact.getPhotoUrl());
		notificationIntent.putExtra("isStarredFriends", contact.isStarredFriends());
		notificationIntent.putExtra("hideRightBtn", true);
		notificationIntent.putExtra("messageShow", true);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent whose extras are replaced by the latest contact's.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder turns the legacy Notification back into a builder so title, text and tap
		// action can be set; it needs API level 24 or later.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentItent).build();
		// A fixed notification id means each new chat notification replaces the previous one
		// instead of stacking.
		notificationManager.notify(Config.INIT_NOTIFICATION_NOTIFY, notification);
	}
	/**
	 * 登陆远端服务器
	 */
			public void Login(final String _account,final String _password,final Context context){
				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected String doInBackground(Void... params) {
						Bundle b = new Bundle();
						b.putSerializable("username",_account);
						b.putSerializable("password", _password);
						b.putSerializable("mt", "2");
						// Posts the saved username and password, with mt set to "2", to the
						// login-state endpoint and hands the raw response text to onPostExecute.
						String resString = HttpUtil.post(BaseActivity.getInterfaceUrl(Config.URL_USER_LOGIN_STATE),b);
						L.i(resString);
						return resString;
					}

					@Override
					protected void onPostExecute(String resString) {
						if(!"".equals(resString)){
							// 更新数据
							Map<String,Object> map = JsonUtil.toMap(resString);
							// A response counts as failed when success prints as "false", data
							// prints as "null", or the body is NETWORK_EXC. A missing success key
							// prints as "null", so on its own it is not a failure. E.g.
							// {"success":true,"data":{...}} passes and is stored.
							if("false".equals(map.get("success")+"")||"null".equals(map.get("data")+"")||"NETWORK_EXC".equals(resString)){
							}else{
								//更新用户配置文件
								UserConfigManager userConfigManager = UserConfigManager.getInstance();
								// The whole response map goes into the UserConfigManager
								// singleton, which is set on the application; this is the account
								// data the check before Login looks for next time.
								userConfigManager.setACCOUNT_USER_MAP(map);
								((FrameworkApplication) context.getApplicationContext()).setUserConfigManager(userConfigManager);
							}
						}
					}
				}.execute((Void) null);
			}
}
