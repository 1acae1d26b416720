/*
 * Shows the screen that ends a password application. It inflates the layout, puts fixed texts in
 * the title bar, and looks up the username and password text views without filling them. Both
 * title buttons go to one click handler, and only the back button acts.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;

public class PasswordApplyFinishActivity extends BaseActivity  implements OnClickListener {

	private TextView apply_finish_username;
	private TextView apply_finish_password;
	private LinearLayout title_image_back, title_image_next;
	private Activity self = this;
	private Handler handler = new Handler();
	private TextView regist_tishi_textView;
	private TextView title_next_textview;
	public static ProgressDialog progressDialog;

	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_apply_pwd_finish);
		// This must run after setContentView, because findViewById searches the inflated layout
		// and returns null before it exists.
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 初始化组件
	 */
	private void initView(){
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		regist_tishi_textView = (TextView) findViewById(R.id.regist_tishi_textView);
		title_next_textview = (TextView) findViewById(R.id.title_next_textview);

		title_text = (TextView) findViewById(R.id.title_text);
		// The title and the right-hand title label come from string resources. They are fixed here
		// and never change later.
		title_text.setText(R.string.apply_password_title);
		title_next_textview.setText(R.string.weak_subject_finish);

		apply_finish_username = (TextView) findViewById(R.id.apply_finish_username);
		apply_finish_password = (TextView) findViewById(R.id.apply_finish_password);

		title_image_next.setOnClickListener(this);

		title_image_back.setOnClickListener(this);
	}

	
	// 监听
	@Override
	public void onClick(View v){
		// Only the back button is matched. A click on title_image_next reaches the default branch,
		// which does nothing.
		switch (v.getId()){
		case R.id.title_image_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
