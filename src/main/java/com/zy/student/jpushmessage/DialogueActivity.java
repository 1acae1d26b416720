/*
 * Shows one conversation between the student and the teacher named by the launching intent, from
 * records in the local database. Opening the screen, a MESSAGE_RECEIVED_ACTION_2 broadcast and a
 * successful send all end in loadRecords, which reloads the list, marks the records read and
 * scrolls to the newest. Sending posts to the server in the background and, only when the reply
 * reports success, stores the message locally before reloading. While the screen is in the
 * foreground the teacher's id sits in UserInfoCofig.receiverId.
 */
package com.zy.student.jpushmessage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.activity.BaseActivity;
import com.zy.student.util.Config;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;
import com.zy.student.util.PreferenceUtils;
import com.zy.student.util.ToastUtil;
import com.zy.student.util.asynctask.CallEarliest;
import com.zy.student.util.asynctask.Callable;
import com.zy.student.util.asynctask.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 和一位老师的对话: 推送收到的消息和自己发出的消息.
 */
public class DialogueActivity extends BaseActivity implements View.OnClickListener {
	public static final String MESSAGE_RECEIVED_ACTION_2 = "com.zy.jiaxiaotong.MESSAGE_RECEIVED_ACTION_2";
	private ListView dialogue_list;
	private EditText dialogue_message;
	private Button send_message_btn;
	private String teacherId;
	private String ownId;
	/**
	 * Backs the adapter; filled only by loadRecords, on the main thread.
	 */
	private final List<Dialogue> records = new ArrayList<Dialogue>();
	private final Activity self = this;

	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return records.size();
		}

		public Object getItem(int position) {
			return records.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// Two view types make the ListView recycle a left-hand row only into a left-hand row, so
		// getView inflates by type only when convertView is null.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/** 0: the teacher's message, on the left; 1: the student's own, on the right. */
		@Override
		public int getItemViewType(int position) {
			// teacherId must not be null here: a missing "teacherId" extra makes equals throw.
			return teacherId.equals(records.get(position).getUserId()) ? 0 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(getItemViewType(position) == 0 ? R.layout.dialogue_list_item_left
						: R.layout.dialogue_list_item_right, parent, false);
			}
			Dialogue record = records.get(position);
			((TextView) convertView.findViewById(R.id.message)).setText(record.getMessage());
			((TextView) convertView.findViewById(R.id.create_date)).setText(record.getCreateDate());
			return convertView;
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRecords();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogue_layout);
		teacherId = getIntent().getStringExtra("teacherId");
		// ownId falls back to "" when "numberId" is not stored.
		ownId = PreferenceUtils.getPrefString(this, "numberId", "");
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("teacherName"));
		findViewById(R.id.title_image_back).setOnClickListener(this);
		findViewById(R.id.title_next_textview_framelayout).setVisibility(View.INVISIBLE);
		dialogue_list = (ListView) findViewById(R.id.dialogue_list);
		dialogue_message = (EditText) findViewById(R.id.dialogue_message);
		send_message_btn = (Button) findViewById(R.id.send_message_btn);
		send_message_btn.setOnClickListener(this);
		dialogue_list.setAdapter(adapter);
		loadRecords();
		// Registered here and unregistered in onDestroy, so the list follows pushes for the whole
		// life of the screen, paused or not.
		registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION_2));
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfoCofig.receiverId = teacherId;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause so the id is set only while this conversation is visible.
		UserInfoCofig.receiverId = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** The stored conversation, which is read from now on. */
	private void loadRecords() {
		BaseDBDataHelper db = new BaseDBDataHelper(this, false);
		// Clearing before addAll replaces the list, so repeated reloads never duplicate rows.
		records.clear();
		records.addAll(db.getDialogueList(teacherId, ownId));
		// Runs after the read, so the records just loaded keep the flag they had and are marked
		// read only in the database.
		db.updateDialogue(teacherId, ownId);
		adapter.notifyDataSetChanged();
		dialogue_list.setSelection(records.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.send_message_btn:
			final String message = dialogue_message.getText().toString().trim();
			if (!TextUtils.isEmpty(message)) {
				send(message);
			}
			break;
		default:
			break;
		}
	}

	private void send(final String message) {
		final Bundle bundle = makeBundleParams("senderId", ownId, "receiverId", teacherId, "content", message);
		doAsync(this, new CallEarliest<String>() {
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			public String call() throws Exception {
				return HttpUtil.post(Config.APP_HOST + Config.API_SEND_MESSAGE, bundle);
			}
		}, new Callback<String>() {
			public void onCallback(String pCallbackValue) {
				// Concatenating with "" turns a Boolean true, the string "true" or a missing key
				// (giving "null") into one string; only "true" counts as success, and a reply that
				// is not JSON gives an empty map and so fails.
				if (pCallbackValue == null || !"true".equals("" + JsonUtil.toMap(pCallbackValue).get("success"))) {
					ToastUtil.showShort(self, "发送失败");
					return;
				}
				// The local copy is stored as read, being the student's own message; its date is
				// left unset here.
				Dialogue own = new Dialogue();
				own.setUserId(ownId);
				own.setOtherId(teacherId);
				own.setMessage(message);
				own.setIsRead(Dialogue.IS_READ);
				BaseDBDataHelper db = new BaseDBDataHelper(self, false);
				db.insertDialogueRecordTable(own);
				db.close();
				dialogue_message.setText("");
				loadRecords();
			}
		});
	}
}
