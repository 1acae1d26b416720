/*
 * Binds a list of maps to rows that show a lecture label and a homework submission status, reusing
 * inflated rows through a ViewHolder kept in each view's tag. The "row_1" entry is cut to ten
 * characters for the label. The "row_2" entry picks the status text and color, and "row_3"
 * supplies the text shown for status "1".
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

public class MyHomeWorkZuoYeDetailAdapter extends BaseAdapter {
    private List<Map> list;
    private LayoutInflater mInflater;

    private Activity activity;

    public static String ItemKey_row1="row_1";
    public static String ItemKey_row2="row_2";
    public static String ItemKey_row3="row_3";

    public MyHomeWorkZuoYeDetailAdapter(Activity activity, List<Map> list) {
        this.activity = activity;
        this.list = list;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<Map> getData(){
        return list;
    }

    /**
     * Adds the map at index list.size(), which is the end of the list, then notifies the list view
     * so the new row is drawn.
     */
    public void insertData(Map data){
        list.add(list.size(), data);
        this.notifyDataSetChanged();
    }

    public void refreshData(){
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        String row1 = null;
        String row2 = null;
        String row3 = null;
        if (convertView != null) {
            // A recycled view was built by an earlier call of this method, so its tag holds the
            // ViewHolder set below.
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.myhomework_detail_zuoye_item, null);
            holder.myhomework_zuoye_detai_jinag=(TextView) convertView.findViewById(R.id.myhomework_zuoye_detai_jinag);
            holder.myhomework_zuoye_detai_statue=(TextView) convertView.findViewById(R.id.myhomework_zuoye_detai_statue);
            convertView.setTag(holder);
        }
        Map mapMember=list.get(position);
        row1 = getItemKey_row1(mapMember);
        row2 = getItemKey_row2(mapMember);
        row3 = getItemKey_row3(mapMember);
        // For example, "ABCDEFGHIJKL" (12 characters) is shown as "ABCDEFGHIJ". A null from the
        // helper, meaning an empty value, shows a single space instead.
        if(row1!=null){
            // show at most the first 10 characters
            if(row1.length()>10)
                row1=row1.substring(0,10);
            holder.myhomework_zuoye_detai_jinag.setText(row1);
        }
        else
            holder.myhomework_zuoye_detai_jinag.setText(" ");

        // row2 is never null here because its helper starts from "" instead of null, and trimming
        // lets " 1 " match "1". Status "1" shows the row_3 text itself, while "0" and any other
        // non-empty value show fixed labels in the same color.
        if("".equals(row2.trim())){//还没提交过作业
            holder.myhomework_zuoye_detai_statue.setText("提交作业");
            holder.myhomework_zuoye_detai_statue.setTextColor(Color.parseColor("#0087dd"));
        }else if("1".equals(row2.trim())){
            holder.myhomework_zuoye_detai_statue.setText(row3);
            holder.myhomework_zuoye_detai_statue.setTextColor(Color.parseColor("#ef4400"));
        }else if("0".equals(row2.trim())){
            holder.myhomework_zuoye_detai_statue.setText("未批改");
            holder.myhomework_zuoye_detai_statue.setTextColor(Color.parseColor("#333333"));
        }else{
            holder.myhomework_zuoye_detai_statue.setText("已提交");
            holder.myhomework_zuoye_detai_statue.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }

    public class ViewHolder {
        TextView myhomework_zuoye_detai_jinag;
        TextView myhomework_zuoye_detai_statue;
    }

    private String getItemKey_row1(Map itemMap) {
        String row1 = null;
        if (!"".equals(itemMap.get(ItemKey_row1)))
            row1 = itemMap.get(ItemKey_row1).toString();

        return row1;
    }
    /**
     * Unlike the other two helpers, this one defaults to "", so an empty value reaches getView as
     * "" and takes the first branch. A missing key still throws NullPointerException at toString.
     */
    private String getItemKey_row2(Map itemMap) {
        String row2 = "";
        if (!"".equals(itemMap.get(ItemKey_row2)))
            row2 = itemMap.get(ItemKey_row2).toString();

        return row2;
    }
    private String getItemKey_row3(Map itemMap) {
        String row3 = null;
        if (!"".equals(itemMap.get(ItemKey_row3)))
            row3 = itemMap.get(ItemKey_row3).toString();

        return row3;
    }

}
