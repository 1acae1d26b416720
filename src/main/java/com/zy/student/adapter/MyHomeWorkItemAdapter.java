/*
 * Binds a list of string-keyed maps to rows of a homework list layout, one map per row. getView
 * inflates a row only when no recycled view is passed in, and keeps that row's widgets in a
 * ViewHolder stored as the view's tag. It then reads each "row_N" entry through a getItemKey
 * helper and writes it into a fixed text view. The "row_7" entry is not shown as text; it selects
 * a prompt message, the prompt's color and whether the lesson-count block is visible. Callers that
 * change the list must call refreshData so the list view redraws.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

public class MyHomeWorkItemAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, so the caller and this adapter share the same
     * rows; each entry is expected to be a Map keyed by the ItemKey constants below.
     */
    private List<Map> list;
    private LayoutInflater mInflater;

    private Activity activity;

    /**
     * These are the map keys getView reads. row_7 carries a status code from "0" to "5" rather
     * than display text, and each of the other nine keys feeds one text view.
     */
    public static String ItemKey_row1="row_1";
    public static String ItemKey_row2="row_2";
    public static String ItemKey_row3="row_3";
    public static String ItemKey_row4="row_4";
    public static String ItemKey_row5="row_5";
    public static String ItemKey_row6="row_6";
    public static String ItemKey_row7="row_7";
    public static String ItemKey_row8="row_8";
    public static String ItemKey_row9="row_9";
    public static String ItemKey_row10="row_10";

    public MyHomeWorkItemAdapter(Activity activity,List<Map> list) {
        this.activity = activity;
        this.list = list;
        // The inflater is fetched once here and reused for every new row built in getView.
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a slot in the list, not a particular
        // map.
        return position;
    }

    /**
     * Returns the live list, not a copy; edits made through it reach the screen only after
     * refreshData.
     */
    public List<Map> getData(){
        return list;
    }

    public void insertData(Map data){
        // Adding at index list.size() appends, so a three-row list gets the new map at position 3;
        // the notify call then makes the list view ask for the new row.
        list.add(list.size(), data);
        this.notifyDataSetChanged();
    }

    public void refreshData(){
        // Needed after the backing list is changed from outside, since the adapter has no other
        // way to learn of such edits.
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
        String row8 = null;
        String row9 = null;
        String row10 = null;
        // A recycled view comes from an earlier call of this method, so its tag holds the
        // ViewHolder set in the else branch.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.myhomework_listview_item, null);
            // The widgets are looked up once per inflated row; later binds of the same view reuse
            // them through the holder instead of calling findViewById again.
            holder.myhomework_textview_subject = (TextView) convertView.findViewById(R.id.myhomework_textview_subject);
            holder.myhomework_textview_teacher = (TextView) convertView.findViewById(R.id.myhomework_textview_teacher);
            holder.myhomework_textview_week = (TextView) convertView.findViewById(R.id.myhomework_textview_week);
            holder.myhomework_textview_year = (TextView) convertView.findViewById(R.id.myhomework_textview_year);
            holder.myhomework_textview_time = (TextView) convertView.findViewById(R.id.myhomework_textview_time);
            holder.myhomework_textview_keshi = (TextView) convertView.findViewById(R.id.myhomework_textview_keshi);
            holder.myhomework_tishi=(TextView) convertView.findViewById(R.id.myhomework_tishi);
            holder.myhomework_textview_totalLecureNum=(TextView) convertView.findViewById(R.id.myhomework_textview_totalLecureNum);
            holder.myhomework_textview_leftLectureNum=(TextView) convertView.findViewById(R.id.myhomework_textview_leftLectureNum);
            holder.myhomework_textview_school=(TextView) convertView.findViewById(R.id.myhomework_textview_school);
            holder.myhomework_LinearLayout_keshi=(LinearLayout)convertView.findViewById(R.id.myhomework_LinearLayout_keshi);
            convertView.setTag(holder);
        }
        // Each getItemKey helper turns an empty-string value into null and converts any other
        // value with toString. Each of these keys must therefore be present with a non-null value,
        // or the call throws NullPointerException.
        Map mapMember=list.get(position);
        row1=getItemKey_row1(mapMember);
        row2=getItemKey_row2(mapMember);
        row3=getItemKey_row3(mapMember);
        row4=getItemKey_row4(mapMember);
        row5=getItemKey_row5(mapMember);
        row6=getItemKey_row6(mapMember);
        row8=getItemKey_row8(mapMember);
        row9=getItemKey_row9(mapMember);
        row10=getItemKey_row10(mapMember);

        // row_7 is read directly rather than through a helper. Codes 0, 1 and 2 show the prompt
        // with the lesson-count layout visible, while codes 3, 4 and 5 set that layout to GONE so
        // it takes no space. A value outside "0" to "5" changes nothing here, so a recycled row
        // keeps the prompt text, color and visibility it last had.
        if("0".equals(mapMember.get(ItemKey_row7).toString())){//老师未布置作业
            holder.myhomework_tishi.setText("老师暂未布置作业,请先完成其它作业");
            holder.myhomework_tishi.setTextColor(Color.parseColor("#ff000000"));
            holder.myhomework_LinearLayout_keshi.setVisibility(View.VISIBLE);

        }else if("1".equals(mapMember.get(ItemKey_row7).toString())){//待完成作业,本课作业已发布，请及时完成
            holder.myhomework_tishi.setText("本讲作业已发布,请及时完成");
            holder.myhomework_tishi.setTextColor(Color.parseColor("#fc8300"));
            holder.myhomework_LinearLayout_keshi.setVisibility(View.VISIBLE);
        }else if("2".equals(mapMember.get(ItemKey_row7).toString())){
            holder.myhomework_tishi.setText("作业已完成!点击查看详情>>>");
            holder.myhomework_tishi.setTextColor(Color.parseColor("#8abc39"));
            holder.myhomework_LinearLayout_keshi.setVisibility(View.VISIBLE);
        }else if("3".equals(mapMember.get(ItemKey_row7).toString())){
            holder.myhomework_tishi.setText("暂无课程安排");
            holder.myhomework_tishi.setTextColor(Color.parseColor("#fc8300"));
            holder.myhomework_LinearLayout_keshi.setVisibility(View.GONE);
        }else if("4".equals(mapMember.get(ItemKey_row7).toString())){
            holder.myhomework_tishi.setText("本次课无需提交作业");
            holder.myhomework_tishi.setTextColor(Color.parseColor("#fc8300"));
            holder.myhomework_LinearLayout_keshi.setVisibility(View.GONE);
        }else if("5".equals(mapMember.get(ItemKey_row7).toString())){

            holder.myhomework_tishi.setText("未到开课时间");
            holder.myhomework_tishi.setTextColor(Color.parseColor("#fc8300"));
            holder.myhomework_LinearLayout_keshi.setVisibility(View.GONE);
        }
        // A null from the helper, meaning an empty value, becomes a single space, which overwrites
        // text a recycled row may still show; for example, row_1 = "" leaves " " in the subject
        // view.
        if(row1!=null)
            holder.myhomework_textview_subject.setText(row1);
        else
            holder.myhomework_textview_subject.setText(" ");

        if(row2!=null)
            holder.myhomework_textview_teacher.setText(row2);
        else
            holder.myhomework_textview_teacher.setText(" ");

        if(row3!=null)
            holder.myhomework_textview_week.setText(row3);
        else
            holder.myhomework_textview_week.setText(" ");

        if(row4!=null)
            holder.myhomework_textview_year.setText(row4);
        else
            holder.myhomework_textview_year.setText(" ");

        if(row5!=null)
            holder.myhomework_textview_time.setText(row5);
        else
            holder.myhomework_textview_time.setText(" ");

        if(row6!=null)
            holder.myhomework_textview_keshi.setText(row6);
        else
            holder.myhomework_textview_keshi.setText(" ");

        // row_8 and row_9 fill the total and remaining count views. There is no row7 local because
        // row_7 is consumed by the status branch above.
        if(row8!=null)
            holder.myhomework_textview_totalLecureNum.setText(row8);
        else
            holder.myhomework_textview_totalLecureNum.setText(" ");

        if(row9!=null)
            holder.myhomework_textview_leftLectureNum.setText(row9);
        else
            holder.myhomework_textview_leftLectureNum.setText(" ");

        if(row10!=null)
            holder.myhomework_textview_school.setText(row10);
        else
            holder.myhomework_textview_school.setText(" ");

        return convertView;
    }

    /**
     * Holds the widgets found in one inflated row and is stored as that view's tag, so
     * findViewById runs only once per inflated view.
     */
    public class ViewHolder {

        TextView myhomework_textview_subject;
        TextView myhomework_textview_teacher;
        TextView myhomework_textview_week;
        TextView myhomework_textview_year;
        TextView myhomework_textview_time;
        TextView myhomework_textview_keshi;
        TextView myhomework_tishi;
        TextView myhomework_textview_totalLecureNum;
        TextView myhomework_textview_leftLectureNum;
        TextView myhomework_textview_school;
        LinearLayout myhomework_LinearLayout_keshi;
    }

    /**
     * Returns null only when the value equals the empty string; a value of another type is turned
     * into text by its toString, so an Integer 12 becomes "12". The other helpers below apply the
     * same rule to their own key.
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
