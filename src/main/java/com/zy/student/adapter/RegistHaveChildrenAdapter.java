package com.zy.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 注册时手机号匹配到的孩子: 姓名, 学校, 年级, 电话和选择框.
 */
public class RegistHaveChildrenAdapter extends BaseAdapter {
	private final List<Map> list;
	private final LayoutInflater mInflater;

	/** 选中标记 "true"/"false" */
	public static String ItemKey_row6 = "row_6";
	/** 已绑定的账号; 为空或"null"时可以绑定 */
	public static String ItemKey_row7 = "accountID";

	public RegistHaveChildrenAdapter(Context context, List<Map> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HaveChildren holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.regist_have_children_listview_item, parent, false);
			holder = new HaveChildren();
			holder.regist_children_name = (TextView) convertView.findViewById(R.id.regist_children_name);
			holder.regist_children_school = (TextView) convertView.findViewById(R.id.regist_children_school);
			holder.regist_children_grade = (TextView) convertView.findViewById(R.id.regist_children_grade);
			holder.regist_children_phone1 = (TextView) convertView.findViewById(R.id.regist_children_phone1);
			holder.regist_children_phone2 = (TextView) convertView.findViewById(R.id.regist_children_phone2);
			holder.regist_children_checkBox = (CheckBox) convertView.findViewById(R.id.regist_children_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (HaveChildren) convertView.getTag();
		}
		Map map = list.get(position);
		holder.regist_children_name.setText(text(map.get("fullName")));
		holder.regist_children_school.setText(text(map.get("trainingCenterName")));
		holder.regist_children_grade.setText(text(map.get("gradeName")));
		holder.regist_children_phone1.setText(text(map.get("mainPhoneNum")));
		holder.regist_children_phone2.setText(text(map.get("slavePhoneNum")));
		holder.regist_children_checkBox.setChecked("true".equals("" + map.get(ItemKey_row6)));
		return convertView;
	}

	private static String text(Object value) {
		return value == null || "null".equals(value.toString()) ? "" : value.toString();
	}

	public static class HaveChildren {
		TextView regist_children_name, regist_children_school, regist_children_grade, regist_children_phone1,
				regist_children_phone2;
		public CheckBox regist_children_checkBox;
	}
}
