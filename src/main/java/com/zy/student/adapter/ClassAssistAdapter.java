/*
 * Binds a list of maps to the rows of a course list, each row showing ten text fields. Each map
 * supplies its values under the keys row_1 to row_10. getView reads them through one private
 * getter per key and writes them into matching TextViews cached in a ViewHolder. The adapter keeps
 * the caller's list object itself. insertData appends to it and redraws, while refreshData only
 * redraws after the caller has changed the list directly.
 */
package com.zy.student.adapter;

import android.app.Activity;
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
public class ClassAssistAdapter extends BaseAdapter {
	
	/**
	 * Keys the caller must use when filling each row map. row_1 to row_10 feed the ten TextViews
	 * in the order getView assigns them.
	 */
	public static String ItemKey_row1 ="row_1";
	public static String ItemKey_row2 ="row_2";
	public static String ItemKey_row3 ="row_3";
	public static String ItemKey_row4 ="row_4";
	public static String ItemKey_row5 ="row_5";
	public static String ItemKey_row6 ="row_6";
	public static String ItemKey_row7 ="row_7";
	public static String ItemKey_row8 ="row_8";
	public static String ItemKey_row9 ="row_9";
	public static String ItemKey_row10 ="row_10";
	
    /**
     * Obtained once in the constructor and reused for every inflated row.
     */
    private LayoutInflater mInflater;
    /**
     * Not copied. getData returns this same list object, and insertData changes it.
     */
    private List<Map> list;
    private Activity activity;
    
    public ClassAssistAdapter(Activity activity, List<Map> list) {
        this.activity = activity;
        this.list = list;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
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
        // Ids are plain positions, so they would shift if rows were inserted before others.
        // insertData only appends, which leaves existing ids unchanged.
        return position;
    }
    
    /**
     * 获取数据
     */
    public List<Map> getData() {
        return list;
    }
    public void insertData(Map map) {
    	// Appends at the end (index equal to size) and notifies, so the new row appears at once.
    	list.add(list.size(), map);
    	notifyDataSetChanged(); 
    }
    
    /**
     * 刷新数据
     */
    public void refreshData() {
    	// For callers that changed the list returned by getData or passed to the constructor.
    	// Those changes are not shown until the adapter is notified.
    	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder viewHolder = null;
        
        // A recycled row carries its ViewHolder as a tag, so the ten findViewById lookups run only
        // when a row is first inflated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
           viewHolder = new ViewHolder();
           // Inflated with a null parent, so the root layout parameters of the item layout are not
           // applied at this point.
           convertView =mInflater.inflate(R.layout.class_assist_listview_item, null);
           // 获取组件
           viewHolder.oneormany_textview_teacher = (TextView)convertView.findViewById(R.id.oneormany_textview_teacher);//姓名
           viewHolder.oneormany_textview_subject = (TextView)convertView.findViewById(R.id.oneormany_textview_subject);//科目
           viewHolder.oneormany_textview_school= (TextView)convertView.findViewById(R.id.oneormany_textview_school);//学期
           viewHolder.oneormany_textview_keshi1= (TextView)convertView.findViewById(R.id.oneormany_textview_keshi1);//状态
           viewHolder.oneormany_textview_keshi12= (TextView)convertView.findViewById(R.id.oneormany_textview_keshi12);//节数
           viewHolder.textView4= (TextView)convertView.findViewById(R.id.textView4);//课程进度
           viewHolder.oneormany_textview_year= (TextView)convertView.findViewById(R.id.oneormany_textview_year);//上课时间
           viewHolder.oneormany_textview_time= (TextView)convertView.findViewById(R.id.oneormany_textview_time);//时长
           viewHolder.oneormany_textview_chuqin= (TextView)convertView.findViewById(R.id.oneormany_textview_chuqin);//出勤
           viewHolder.oneormany_textview_shangyijieke= (TextView)convertView.findViewById(R.id.oneormany_textview_shangyijieke);//上次学习
            //存储每个Item的组件
           convertView.setTag(viewHolder);
        }

        // Every field is set on every bind, with a single space for empty values. This keeps a
        // recycled row from showing text left over from another position.
        Map entity = list.get(position);
        //获取数据
        String tree_row1    = getItemKey_row1(entity);
        String tree_row2    = getItemKey_row2(entity);
        String tree_row3    = getItemKey_row3(entity);
        String tree_row4    = getItemKey_row4(entity);
        String tree_row5    = getItemKey_row5(entity);
        String tree_row6    = getItemKey_row6(entity);
        String tree_row7    = getItemKey_row7(entity);
        String tree_row8    = getItemKey_row8(entity);
        String tree_row9    = getItemKey_row9(entity);
        String tree_row10    = getItemKey_row10(entity);
        if( tree_row1 != null){
            viewHolder.oneormany_textview_teacher.setText(tree_row1);
        }else viewHolder.oneormany_textview_teacher.setText(" ");
        if( tree_row2 != null){
            viewHolder.oneormany_textview_subject.setText(tree_row2);
        }else viewHolder.oneormany_textview_subject.setText(" ");
        if( tree_row3 != null){
            viewHolder.oneormany_textview_school.setText(tree_row3);
        }else viewHolder.oneormany_textview_school.setText(" ");
        if( tree_row4 != null){
            viewHolder.oneormany_textview_keshi1.setText(tree_row4);
        }else viewHolder.oneormany_textview_keshi1.setText(" ");
        if( tree_row5 != null){
            viewHolder.oneormany_textview_keshi12.setText(tree_row5);
        }else viewHolder.oneormany_textview_keshi12.setText(" ");
        if( tree_row6 != null){
            viewHolder.textView4.setText(tree_row6);
        }else viewHolder.textView4.setText(" ");
        if( tree_row7 != null){
            viewHolder.oneormany_textview_year.setText(tree_row7);
        }else viewHolder.oneormany_textview_year.setText(" ");
        if( tree_row8 != null){
            viewHolder.oneormany_textview_time.setText(tree_row8);
        }else viewHolder.oneormany_textview_time.setText(" ");
        if( tree_row9 != null){
            viewHolder.oneormany_textview_chuqin.setText(tree_row9);
        }else viewHolder.oneormany_textview_chuqin.setText(" ");
        if( tree_row10 != null){
            viewHolder.oneormany_textview_shangyijieke.setText(tree_row10);
        }else viewHolder.oneormany_textview_shangyijieke.setText(" ");
        return convertView;
    }

    //获取表格文字的字段
    private String getItemKey_row1(Map item) {
    	// An empty-string value becomes null, which getView shows as a single space. Any other
    	// value is shown through its toString, so an Integer 3 shows as "3".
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
    private String getItemKey_row5(Map item) {
    	String row5= !"".equals(item.get(ItemKey_row5))?item.get(ItemKey_row5).toString():null;
    	return row5;
    }
    private String getItemKey_row6(Map item) {
    	String row6= !"".equals(item.get(ItemKey_row6))?item.get(ItemKey_row6).toString():null;
    	return row6;
    }
    private String getItemKey_row7(Map item) {
    	String row7= !"".equals(item.get(ItemKey_row7))?item.get(ItemKey_row7).toString():null;
    	return row7;
    }
    private String getItemKey_row8(Map item) {
    	String row8= !"".equals(item.get(ItemKey_row8))?item.get(ItemKey_row8).toString():null;
    	return row8;
    }
    private String getItemKey_row9(Map item) {
    	String row9= !"".equals(item.get(ItemKey_row9))?item.get(ItemKey_row9).toString():null;
    	return row9;
    }
    private String getItemKey_row10(Map item) {
    	String row10= !"".equals(item.get(ItemKey_row10))?item.get(ItemKey_row10).toString():null;
    	return row10;
    }

    /**
     * 存放控件
     */
    public class ViewHolder {
    	//文字内容对应的Item
        TextView oneormany_textview_teacher;
        /**
         * Filled once per inflated row and reused for as long as that row view is recycled.
         */
        TextView oneormany_textview_subject;
        TextView oneormany_textview_school;
        TextView oneormany_textview_keshi1;
        TextView oneormany_textview_keshi12;
        TextView textView4;
        TextView oneormany_textview_year;
        TextView oneormany_textview_time;
        TextView oneormany_textview_chuqin;
        TextView oneormany_textview_shangyijieke;
    }
   

}
