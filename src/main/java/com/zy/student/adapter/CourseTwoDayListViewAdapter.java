/*
 * Binds a list of maps to list-view rows, each showing a 1-based sequence number and three text
 * values read under the keys ROW1, ROW2 and ROW3. The constructor keeps the caller's list by
 * reference, and refershData swaps in another list and asks the view to redraw. getView inflates
 * or recycles a row, caches its text views in a holder and fills them through three key readers,
 * which turn an empty string into null so the row shows blank text.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

public class CourseTwoDayListViewAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	private List<Map> list = null;
	private int clickTemp = -1;
	private FrameLayout mTabLiaotian;
	
	/**
	 * The code that builds the row maps must use these keys, because getView reads exactly these
	 * three.
	 */
	public static String ItemKey_row1 = "ROW1";
	public static String ItemKey_row2 = "ROW2";
	public static String ItemKey_row3 = "ROW3";
	
	public CourseTwoDayListViewAdapter(Context c, List<Map> list) {
		this.context = c;
		this.list = list;
		mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The new list replaces the old reference rather than being copied, so the next redraw shows
	 * whatever the passed list holds at that time.
	 */
	public void refershData(List<Map> listmap){
		this.list = listmap;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holde = null;
		// A recycled row already carries its GridHolder as a tag from the inflate branch, so the
		// findViewById lookups run once per inflated row.
		if (convertView != null) {
			holde = (GridHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.coursetwoday_listview_item,
					null);
			holde = new GridHolder();
			holde.coursetwoday_title_number = (TextView) convertView.findViewById(R.id.coursetwoday_title_number);
			holde.coursetwoday_listview_item_1 = (TextView) convertView
					.findViewById(R.id.coursetwoday_listview_item_1);
			holde.coursetwoday_listview_item_2 = (TextView) convertView
					.findViewById(R.id.coursetwoday_listview_item_2);
			holde.coursetwoday_listview_item_3 = (TextView) convertView
					.findViewById(R.id.coursetwoday_listview_item_3);
			
			convertView.setTag(holde);
		}
		
		Map entity = list.get(position);
		String tree_row1 = getItemKey_row1(entity);
		String tree_row2 = getItemKey_row2(entity);
		String tree_row3 = getItemKey_row3(entity);
		
		if (tree_row1 != null) {
			holde.coursetwoday_listview_item_1.setText(tree_row1);	
		} else {
			holde.coursetwoday_listview_item_1 .setText("");
		}
		if (tree_row2 != null) {
			holde.coursetwoday_listview_item_2.setText(tree_row2);
		} else {
			holde.coursetwoday_listview_item_2 .setText("");
		}
		if (tree_row3 != null) {
			holde.coursetwoday_listview_item_3.setText(tree_row3);
		} else {
			holde.coursetwoday_listview_item_3 .setText("");
		}
		// The number column is the position plus one, so position 0 shows "1".
		holde.coursetwoday_title_number.setText((position+1)+"");

		return convertView;
	}
	
	/**
	 * Returns null only when the stored value equals the empty string. Any other value is
	 * converted with toString, so each row map is expected to hold a non-null value under this
	 * key.
	 */
	private String getItemKey_row1(Map item) {
		if (!"".equals(item.get(ItemKey_row1))) {
			return item.get(ItemKey_row1).toString();
		}
		return null;
	}

	private String getItemKey_row2(Map item) {
		if (!"".equals(item.get(ItemKey_row2))) {
			return item.get(ItemKey_row2).toString();
		}
		return null;
	}

	private String getItemKey_row3(Map item) {
		if (!"".equals(item.get(ItemKey_row3))) {
			return item.get(ItemKey_row3).toString();
		}
		return null;
	}
	
	private class GridHolder {
		TextView coursetwoday_listview_item_1;
		TextView coursetwoday_listview_item_2;
		TextView coursetwoday_listview_item_3;
		TextView coursetwoday_title_number;
	}
	
}
