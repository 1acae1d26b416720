/*
 * Stand-in for the push service SDK's JPushInterface, which is not served for Android builds.
 * It holds only the members that the app calls. The push service itself is not rebuilt: init,
 * tags and alias only log, and a push reaches the app as the broadcast that the service would
 * send to the receiver declared in the manifest, with the action and extra names below.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTER";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	/** MyPushReceiver also reads this key by its literal name. */
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	/**
	 * The callback is never called in this stub, unlike the push SDK, which reports the result of
	 * setting tags through it.
	 */
	public static void setTags(Context context, Set<String> tags, Object callback) {
		Log.i(TAG, "setTags " + tags);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		Log.i(TAG, "setAliasAndTags " + alias + " " + tags);
	}
}
