/*
 * An activity that only inflates activity_layout_homework_objective when it is created; it keeps
 * no state and handles no input.
 */
package com.zy.student.wizardpager;

import android.app.Activity;
import android.os.Bundle;

import com.zy.student.R;

/**
 * 作业的"测试"页 (MyHomeWorkDoingActivity的标签页内容).
 */
public class ObjectiveMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_homework_objective);
	}
}
