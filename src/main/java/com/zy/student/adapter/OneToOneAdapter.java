/*
 * Binds a list of maps to rows of a one-to-one lesson list, one map per row. A row is inflated
 * only when no recycled view is passed in, and its widgets are kept in a ViewHolder set as the
 * view's tag. Each "row_N" entry, read through its getItemKey helper, fills one text view, and
 * empty values are shown as a single space. A separate "arrangementNid" entry decides whether the
 * arrangement layout is visible and which prompt string resource is shown. The list is shared with
 * the caller, so outside edits appear only after refreshData.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

public class OneToOneAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, and getData hands the same object back.
     */
    private List<Map> list;
    private LayoutInflater mInflater;

    private Activity activity;

    public static String ItemKey_row1="row_1";         //导师姓名
    public static String ItemKey_row2="row_2";        //学术
    public static String ItemKey_row3="row_3";        //所在学校
    /**
     * row_4, row_5 and row_6 fill the keshi1, keshi12 and textView4 views in getView.
     */
    public static String ItemKey_row4="row_4";
    public static String ItemKey_row5="row_5";
    public static String ItemKey_row6="row_6";
    public static String ItemKey_row7="row_7";        //开课时间
    public static String ItemKey_row8="row_8";        //开课时间段
    public static String ItemKey_row9="row_9";        //有效出勤率
    public static String ItemKey_row10="row_10";      //已消费课时

    public OneToOneAdapter(Activity activity, List<Map> list) {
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
        // The position serves as the id, so an id identifies a slot, not a particular map.
        return position;
    }

    public List<Map> getData(){
        return list;
    }

    public void insertData(Map data){
        // Appending at list.size() puts the map after the last row, so a five-row list gets it at
        // position 5; the notify call then makes the list view draw it.
        list.add(list.size(), data);
        this.notifyDataSetChanged();
    }

    public void refreshData(){
        // Call this after editing the list passed to the constructor or returned by getData,
        // because the adapter cannot see such edits on its own.
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        String row1 = null;
        String row2 = null;
        String row3 = null;
        String row4 = null;
        String row5 = null;
        String row6 = null;
        String row7 = null;
        String row8 = null;
        String row9 = null;
        String row10 = null;

        // A recycled view was produced by an earlier call of this method, so its tag holds the
        // ViewHolder set below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.one_to_one_listview_item, null);
            // The layout ids carry a "_2" suffix, while the holder fields keep the shorter names.
            holder.oneormany_textview_teacher = (TextView) convertView.findViewById(R.id.oneormany_textview_teacher_2);
            holder.oneormany_textview_subject=(TextView) convertView.findViewById(R.id.oneormany_textview_subject_2);
            holder.oneormany_textview_school=(TextView) convertView.findViewById(R.id.oneormany_textview_school_2);
            holder.oneormany_textview_keshi1=(TextView) convertView.findViewById(R.id.oneormany_textview_keshi1_2);
            holder.oneormany_textview_keshi12=(TextView) convertView.findViewById(R.id.oneormany_textview_keshi12_2);
            holder.textView4=(TextView) convertView.findViewById(R.id.textView4_2);
            holder.oneormany_textview_year=(TextView) convertView.findViewById(R.id.oneormany_textview_year_2);
            holder.oneormany_textview_time=(TextView) convertView.findViewById(R.id.oneormany_textview_time_2);
            holder.oneormany_textview_chuqin=(TextView) convertView.findViewById(R.id.oneormany_textview_chuqin_2);
            holder.onetoone_xiaofei_keshi=(TextView) convertView.findViewById(R.id.onetoone_xiaofei_keshi);

            holder.onetoneLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_onetoone_tovisiable);
            holder.onetone_listview_item_tishi_textView = (TextView) convertView.findViewById(R.id.onetone_listview_item_tishi_textView);

            convertView.setTag(holder);
        }
        // Each helper below returns null for an empty-string value and the value's toString
        // otherwise. All ten row keys must therefore be present with non-null values, or the call
        // throws NullPointerException.
        Map mapMember=list.get(position);
        row1=getItemKey_row1(mapMember);
        row2=getItemKey_row2(mapMember);
        row3=getItemKey_row3(mapMember);
        row4=getItemKey_row4(mapMember);
        row5=getItemKey_row5(mapMember);
        row6=getItemKey_row6(mapMember);
        row7=getItemKey_row7(mapMember);
        row8=getItemKey_row8(mapMember);
        row9=getItemKey_row9(mapMember);
        row10=getItemKey_row10(mapMember);

        // Writing " " for a null keeps a recycled row from showing the previous map's text; for
        // example, row_1 = "" leaves the teacher view holding a single space.
        if(row1!=null)
            holder.oneormany_textview_teacher.setText(row1);
        else
            holder.oneormany_textview_teacher.setText(" ");

        if(row2!=null)
            holder.oneormany_textview_subject.setText(row2);
        else
            holder.oneormany_textview_subject.setText(" ");

        if(row3!=null)
            holder.oneormany_textview_school.setText(row3);
        else
            holder.oneormany_textview_school.setText(" ");

        if(row4!=null)
            holder.oneormany_textview_keshi1.setText(row4);
        else
            holder.oneormany_textview_keshi1.setText(" ");

        if(row5!=null)
            holder.oneormany_textview_keshi12.setText(row5);
        else
            holder.oneormany_textview_keshi12.setText(" ");
        if(row6!=null)
            holder.textView4.setText(row6);
        else
            holder.textView4.setText(" ");

        if(row7!=null)
            holder.oneormany_textview_year.setText(row7);
        else
            holder.oneormany_textview_year.setText(" ");

        if(row8!=null)
            holder.oneormany_textview_time.setText(row8);
        else
            holder.oneormany_textview_time.setText(" ");

        if(row9!=null)
            holder.oneormany_textview_chuqin.setText(row9);
        else
            holder.oneormany_textview_chuqin.setText(" ");

        if(row10!=null)
            holder.onetoone_xiaofei_keshi.setText(row10);
        else
            holder.onetoone_xiaofei_keshi.setText(" ");

        // This key is not one of the ItemKey constants and is read without a helper, so it must be
        // present and non-null. The check matches a value whose text is "null" after trimming, not
        // a Java null.
        String arrangementId = mapMember.get("arrangementNid").toString().trim();
        if(arrangementId.equals("null")){
            // With no arrangement, the layout is set to GONE so it takes no space, and the prompt
            // switches to the no-arrangement string. Both branches set both views, so a recycled
            // row never keeps the other state.
            holder.onetoneLayout.setVisibility(View.GONE);
            holder.onetone_listview_item_tishi_textView.setText(R.string.onetone_listview_item_tishi_nohave);
        }else{
            holder.onetoneLayout.setVisibility(View.VISIBLE);
            holder.onetone_listview_item_tishi_textView.setText(R.string.onetone_listview_item_tishi);
        }

        return convertView;
    }

    /**
     * Holds the widgets of one inflated row so later binds skip findViewById; it lives in the row
     * view's tag.
     */
    public class ViewHolder {

        TextView oneormany_textview_teacher;
        TextView oneormany_textview_subject;
        TextView oneormany_textview_school;
        TextView oneormany_textview_keshi1;
        TextView oneormany_textview_keshi12;
        TextView textView4;
        TextView oneormany_textview_year;
        TextView oneormany_textview_time;
        TextView oneormany_textview_chuqin;
        TextView onetoone_xiaofei_keshi;

        TextView onetone_listview_item_tishi_textView;
        LinearLayout onetoneLayout;
    }

    /**
     * Returns null only for a value equal to the empty string and the value's toString otherwise,
     * so an Integer 3 becomes "3". The helpers for row_2 to row_10 below apply the same rule to
     * their own key.
     */
    private String getItemKey_row1(Map itemMap) {
        String row1 = null;
        if (!"".equals(itemMap.get(ItemKey_row1)))
            row1 = itemMap.get(ItemKey_row1).toString();

        return row1;
    }

    private String getItemKey_row2(Map itemMap) {
        String row2 = null;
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

    private String getItemKey_row4(Map itemMap) {
        String row4 = null;
        if (!"".equals(itemMap.get(ItemKey_row4)))
            row4 = itemMap.get(ItemKey_row4).toString();

        return row4;
    }

    private String getItemKey_row5(Map itemMap) {
        String row5 = null;
        if (!"".equals(itemMap.get(ItemKey_row5)))
            row5 = itemMap.get(ItemKey_row5).toString();

        return row5;
    }
    private String getItemKey_row6(Map itemMap) {
        String row6 = null;
        if (!"".equals(itemMap.get(ItemKey_row6)))
            row6 = itemMap.get(ItemKey_row6).toString();

        return row6;
    }

    private String getItemKey_row7(Map itemMap) {
        String row7 = null;
        if (!"".equals(itemMap.get(ItemKey_row7)))
            row7 = itemMap.get(ItemKey_row7).toString();

        return row7;
    }
    private String getItemKey_row8(Map itemMap) {
        String row8 = null;
        if (!"".equals(itemMap.get(ItemKey_row8)))
            row8 = itemMap.get(ItemKey_row8).toString();

        return row8;
    }
    private String getItemKey_row9(Map itemMap) {
        String row9 = null;
        if (!"".equals(itemMap.get(ItemKey_row9)))
            row9 = itemMap.get(ItemKey_row9).toString();

        return row9;
    }
    private String getItemKey_row10(Map itemMap) {
        String row10 = null;
        if (!"".equals(itemMap.get(ItemKey_row10)))
            row10 = itemMap.get(ItemKey_row10).toString();

        return row10;
    }

}
