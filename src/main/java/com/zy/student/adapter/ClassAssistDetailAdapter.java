/*
 * Binds a list of maps to the rows of a course-detail list with four text fields each. The last
 * field is an attendance status, shown in a colour that depends on the status. Values come from
 * the keys row_1 to row_4 through one getter per key, and the TextViews are cached in a ViewHolder
 * when a row is first inflated. The caller's list object is held directly. insertData appends to
 * it and redraws, while refreshData only redraws after outside changes.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**学习助手
 *
 */
public class ClassAssistDetailAdapter extends BaseAdapter {
	
	/**
	 * row_4 carries the attendance text that getView compares with fixed status strings to choose
	 * a colour.
	 */
	public static String ItemKey_row1 ="row_1";
	public static String ItemKey_row2 ="row_2";
	public static String ItemKey_row3 ="row_3";
	public static String ItemKey_row4 ="row_4";
	
	
    private LayoutInflater mInflater;
    private List<Map> list;
    private Activity activity;
    
    public ClassAssistDetailAdapter(Activity activity, List<Map> list) {
        this.activity = activity;
        // Kept by reference, so changes the caller makes to this list show after refreshData.
        this.list = list;
        mInflater =(LayoutInflater) activity.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which stay stable because insertData only appends.
        return position;
    }
    
    /**
     * 获取数据
     */
    public List<Map> getData() {
        return list;
    }
    public void insertData(Map map) {
    	// Appends at the end and notifies, so the new row appears at once.
    	list.add(list.size(), map);
    	notifyDataSetChanged(); 
    }
    
    /**
     * 刷新数据
     */
    public void refreshData() {
    	// Needed after the caller changes the list returned by getData, since the adapter is not
    	// told of those changes otherwise.
    	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder viewHolder = null;
        
        if (convertView != null) {
            // Reuses the cached views of a recycled row instead of looking them up again.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
           viewHolder = new ViewHolder();
           convertView =mInflater.inflate(R.layout.class_assist_detail_listview_item, null);
           // 获取组件
           viewHolder.class_assist_jiang = (TextView)convertView.findViewById(R.id.class_assist_jiang);//讲
           // Set only when the row is first inflated. Recycled rows keep the bold paint, so the
           // first field of every row stays bold.
           viewHolder.class_assist_jiang.getPaint().setFakeBoldText(true); 
           viewHolder.class_assist_time = (TextView)convertView.findViewById(R.id.class_assist_time);//上课时间
           viewHolder.class_assist_zhou= (TextView)convertView.findViewById(R.id.class_assist_zhou);//周几
           viewHolder.class_assist_kaoqin= (TextView)convertView.findViewById(R.id.class_assist_kaoqin);//考勤
            //存储每个Item的组件
           convertView.setTag(viewHolder);
        }
        // Each text field is reassigned on every bind, so a recycled row does not show another
        // position's values.
        Map entity = list.get(position);
        //获取数据
        String tree_row1    = getItemKey_row1(entity);
        String tree_row2    = getItemKey_row2(entity);
        String tree_row3    = getItemKey_row3(entity);
        String tree_row4    = getItemKey_row4(entity);
        if( tree_row1 != null){
            viewHolder.class_assist_jiang.setText(tree_row1);
        }else viewHolder.class_assist_jiang.setText(" ");
        if( tree_row2 != null){
            viewHolder.class_assist_time.setText(tree_row2);
        }else viewHolder.class_assist_time.setText(" ");
        if( tree_row3 != null){
            viewHolder.class_assist_zhou.setText(tree_row3);
        }else viewHolder.class_assist_zhou.setText(" ");
        // Each attendance status gets its own text colour, and any other non-empty status is set
        // to black. An empty status shows "----" in black instead of a space.
        if( tree_row4 != null){
            // The colour is set in every branch because a recycled row would otherwise keep the
            // colour of the status it showed before.
            viewHolder.class_assist_kaoqin.setText(tree_row4);
            //颜色设置
            if("请假".equals(tree_row4)){
            	viewHolder.class_assist_kaoqin.setTextColor(Color.parseColor("#63b8f0"));
            }else if("调出".equals(tree_row4)){
            	viewHolder.class_assist_kaoqin.setTextColor(Color.parseColor("#EE7600"));
            }else if("迟到".equals(tree_row4)){
            	viewHolder.class_assist_kaoqin.setTextColor(Color.parseColor("#FF0000"));
            }else {
            	viewHolder.class_assist_kaoqin.setTextColor(Color.parseColor("#000000"));
            }
        }else{
            viewHolder.class_assist_kaoqin.setText("----");
            viewHolder.class_assist_kaoqin.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }

    //获取表格文字的字段
    private String getItemKey_row1(Map item) {
    	// An empty string becomes null. getView then shows a space for fields one to three and the
    	// dashed placeholder for the attendance field.
    	String row1= !"".equals(item.get(ItemKey_row1))?item.get(ItemKey_row1).toString():null;
    	return row1;
    }
    private String getItemKey_row2(Map item) {
    	String row2= !"".equals(item.get(ItemKey_row2))?item.get(ItemKey_row2).toString():null;
    	return row2;
    }
    private String getItemKey_row3(Map item) {
    	String row3= !"".equals(item.get(ItemKey_row3))?item.get(ItemKey_row3).toString():null;
    	return row3;
    }
    private String getItemKey_row4(Map item) {
    	String row4= !"".equals(item.get(ItemKey_row4))?item.get(ItemKey_row4).toString():null;
    	return row4;
    }

    /**
     * 存放控件
     */
    public class ViewHolder {
    	//文字内容对应的Item
        TextView class_assist_jiang;
        /**
         * Filled once per inflated row. The row keeps it in its tag while it is recycled.
         */
        TextView class_assist_time;
        TextView class_assist_zhou;
        TextView class_assist_kaoqin;
    }
   

}
