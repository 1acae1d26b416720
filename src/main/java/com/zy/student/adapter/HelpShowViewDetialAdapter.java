/*
 * Feeds an expandable help list where each question is a group and its answers are the children.
 * Each is shown as one text view inflated from its own layout.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.entity.ExpanedChild;
import com.zy.student.adapter.entity.ExpanedGroup;

import java.util.ArrayList;

/**
 * 帮助: 问题为组, 回答为子项.
 */
public class HelpShowViewDetialAdapter extends BaseExpandableListAdapter {
	private final ArrayList<ExpanedGroup> groups;
	/**
	 * Runs parallel to groups: entry i holds the answers of question i. It must therefore have one
	 * list for every group, even an empty one, or getChildrenCount fails for that group.
	 */
	private final ArrayList<ArrayList<ExpanedChild>> children;
	private final LayoutInflater mInflater;

	public HelpShowViewDetialAdapter(ArrayList<ExpanedGroup> groups, ArrayList<ArrayList<ExpanedChild>> children, Context context) {
		this.groups = groups;
		this.children = children;
		mInflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at zero in each group, which matches hasStableIds returning false.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Group and child views look up the same text view id inside their different layouts, so both
	 * layouts must contain help_show_view_detail_text.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.help_show_view_detail_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.help_show_view_detail_text)).setText(groups.get(groupPosition).getText());
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.help_show_view_detail_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.help_show_view_detail_text)).setText(
				children.get(groupPosition).get(childPosition).getText());
		return convertView;
	}

	/**
	 * Answers are only for reading and are reported as not selectable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
