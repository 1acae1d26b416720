/*
 * Shows a help screen as an expandable list holding one built-in question group with one answer
 * child. onCreate builds the parallel group and child lists and hands them to the adapter. It then
 * opens every group so the answer shows at once, and last sets up the title bar, whose back area
 * returns to the previous screen.
 */
package com.zy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.HelpShowViewDetialAdapter;
import com.zy.student.adapter.entity.ExpanedChild;
import com.zy.student.adapter.entity.ExpanedGroup;

import java.util.ArrayList;

public class HelpAppActivity extends Activity {
	private HelpShowViewDetialAdapter adapter;
	private ExpandableListView expandableListView ;
	private ArrayList<ArrayList<ExpanedChild>> childList;
	private ArrayList<ExpanedGroup> groupList;
	/**
	 * 标题栏Begin
	 */
	private LinearLayout title_image_back;
	private FrameLayout title_next_textview_framelayout;
	private TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_layout_help_detail_expandlistview);
	    expandableListView = (ExpandableListView) findViewById(R.id.activity_help_view_detail_expandablelist);
		// childList runs parallel to groupList: entry i holds the children of group i, so both
		// lists must be filled in the same order.
		childList =new ArrayList<ArrayList<ExpanedChild>>();
		 ArrayList<ExpanedChild> exChild = new ArrayList<ExpanedChild>();
		 ExpanedChild ec = new ExpanedChild("dfasdfasdfasdfasdf");
		 exChild.add(ec);
		childList.add(exChild);
		ExpanedGroup eg = new ExpanedGroup("如何查询考勤数据?");
		groupList = new ArrayList<ExpanedGroup>();
		groupList.add(eg);
		adapter = 	new HelpShowViewDetialAdapter(groupList,childList,this);
		expandableListView.setAdapter(adapter);
		// With every group still collapsed, the count of visible rows equals the group count; here
		// that is 1, so the loop expands group 0 only.
		int count = expandableListView.getCount();
		for(int i=0;i<count;i++){
				expandableListView.expandGroup(i);
		}
		// Runs after setContentView, because findViewById needs the inflated layout.
		initTitleBar();
	}

	private void onBack() {
		onBackPressed();
	}

	/**
	 * 初始化栏
	 */
	private void initTitleBar() {
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_next_textview_framelayout = (FrameLayout) findViewById(R.id.title_next_textview_framelayout);
		// INVISIBLE rather than GONE keeps the slot's space, so the title text does not shift.
		title_next_textview_framelayout.setVisibility(View.INVISIBLE);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.help));
		title_image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is attached only to title_image_back, so only that id reaches this
				// switch.
				switch (v.getId()) {
				case R.id.title_image_back:
					onBack();
					break;
				default:
					break;
				}
			}

		});
	}
}
