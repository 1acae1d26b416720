/*
 * Shows the children matched at registration with name, centre, grade, two phone numbers and a
 * check box. It reads the server's own keys plus the row_6 checked flag.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 注册时手机号匹配到的孩子: 姓名, 学校, 年级, 电话和选择框.
 */
public class RegistHaveChildrenAdapter extends MapRowAdapter {

	/** 选中标记 "true"/"false" */
	public static String ItemKey_row6 = "row_6";
	/** 已绑定的账号; 为空或"null"时可以绑定 */
	public static String ItemKey_row7 = "accountID";

	public RegistHaveChildrenAdapter(Context context, List<Map> list) {
		super(context, list, R.layout.regist_have_children_listview_item);
	}

	protected void bind(View row, Map map) {
		// The holder is created once per inflated row and kept in its tag, so recycled rows skip
		// the check box lookup.
		HaveChildren holder = (HaveChildren) row.getTag();
		if (holder == null) {
			holder = new HaveChildren();
			holder.regist_children_checkBox = (CheckBox) row.findViewById(R.id.regist_children_checkBox);
			row.setTag(holder);
		}
		setText(row, R.id.regist_children_name, map.get("fullName"));
		setText(row, R.id.regist_children_school, map.get("trainingCenterName"));
		setText(row, R.id.regist_children_grade, map.get("gradeName"));
		setText(row, R.id.regist_children_phone1, map.get("mainPhoneNum"));
		setText(row, R.id.regist_children_phone2, map.get("slavePhoneNum"));
		// Prefixing an empty string turns a Boolean or a string alike into text. Both true values
		// therefore check the box, and a missing flag unchecks it.
		holder.regist_children_checkBox.setChecked("true".equals("" + map.get(ItemKey_row6)));
	}

	public static class HaveChildren {
		public CheckBox regist_children_checkBox;
	}
}
