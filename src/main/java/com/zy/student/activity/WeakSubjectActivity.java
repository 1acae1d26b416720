/*
 * Shows nine subjects as a checkable list and returns the names of the ones the user marks. Each
 * row is a map holding the subject name, its key and a selection flag stored as the string "true"
 * or "false". Row clicks and the select-all box both write that flag, and the finish button reads
 * it back to build the result. The chosen names go back to the caller as the WEAK_SUBJECT extra
 * with result code 120.
 */
package com.zy.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.WeakSubjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeakSubjectActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout title_image_back, title_image_next;
	private TextView title_text, title_next_textview;
	private ListView listView;
	/**
	 * Parallel to SUBJECT_KEY. The setup loop indexes both arrays with the same i over this
	 * array's length, so the two must keep the same size and order.
	 */
	private static final String[] SUBJECT_STRINGS = { "语文", "英语", "数学", "物理",
			"化学", "生物", "政治", "地理", "历史" };
	private static final String[] SUBJECT_KEY = { "1", "2", "3", "4", "5", "6",
			"7", "8", "9" };
	private WeakSubjectAdapter weakSubjectAdapter;
	/**
	 * Row maps shared with the adapter. The flag under ItemKey_row3 is the only selection state
	 * read when the user finishes.
	 */
	private ArrayList<Map> listmap = new ArrayList<Map>();
	private CheckBox checkBox_all_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_weak_subject_listview);
		initView();
	}

	/**
	 * initView
	 * */
	private void initView() {
		title_image_back = (LinearLayout) findViewById(R.id.title_image_back);
		title_image_next = (LinearLayout) findViewById(R.id.title_image_next);
		title_image_next.setOnClickListener(this);
		title_image_back.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.weak_subject_title);
		title_next_textview = (TextView) findViewById(R.id.title_next_textview);
		title_next_textview.setText(R.string.weak_subject_finish);
		// 设置数据
		for (int i = 0; i < SUBJECT_STRINGS.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(WeakSubjectAdapter.ItemKey_row1, SUBJECT_STRINGS[i]);
			map.put(WeakSubjectAdapter.ItemKey_row2, SUBJECT_KEY[i]);
			// Every subject starts unselected.
			map.put(WeakSubjectAdapter.ItemKey_row3, "false");
			listmap.add(map);
		}
		listView = (ListView) findViewById(R.id.weak_subject_listview);
		weakSubjectAdapter = new WeakSubjectAdapter(WeakSubjectActivity.this,
				listmap);
		listView.setAdapter(weakSubjectAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the checkbox cached in the row's tag and copies its new state into the
				// map at the same position. A row without a tag is ignored and its flag stays
				// unchanged.
				if (view.getTag() != null) {
					WeakSubjectAdapter.WeakSubjectHolden holder = (WeakSubjectAdapter.WeakSubjectHolden) view
							.getTag();
					CheckBox checkbox = holder.checkBox_isSelect;
					checkbox.toggle();
					if (checkbox.isChecked()) {
						listmap.get(position).put(
								WeakSubjectAdapter.ItemKey_row3, "true");
					} else {
						listmap.get(position).put(
								WeakSubjectAdapter.ItemKey_row3, "false");
					}
				}

			}
		});
		checkBox_all_select = (CheckBox) findViewById(R.id.checkBox_all_select);
		checkBox_all_select
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Overwrites every row's flag, then asks the adapter to redraw so the
							// visible checkboxes follow.
							for (Map m : listmap) {
								m.put(WeakSubjectAdapter.ItemKey_row3, "true");
							}
						} else {
							for (Map m : listmap) {
								m.put(WeakSubjectAdapter.ItemKey_row3, "false");
							}
						}
						weakSubjectAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_back:
			onBackPressed();
			break;
		case R.id.title_image_next:
			Intent intent = new Intent();
			String weakSubjectString = "";
			// Joins the names (ItemKey_row1, not the keys) of the flagged rows, each followed by a
			// comma. Picking 语文 and 数学 gives "语文,数学,", and picking none gives an empty string.
			for (Map map : listmap) {
				if ("true".equals(map.get(WeakSubjectAdapter.ItemKey_row3)
						.toString())) {
					weakSubjectString += (map.get(WeakSubjectAdapter.ItemKey_row1)
							.toString() + ",");
				}
			}
			intent.putExtra("WEAK_SUBJECT", weakSubjectString);
			setResult(120, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
