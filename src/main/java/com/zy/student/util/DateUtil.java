/*
 * Date and label helpers for the timetable and attendance screens. Month calculations clone the
 * shared calendar field, whose date fixes the month they work on, and leave it unchanged.
 * getMonthFirstDay_andFirstWeek and getMonthEndDay_andEndWeek widen that month to whole
 * Monday-to-Sunday weeks and cache the bounds in startQueryDate and endQueryDate. Weekday helpers
 * number days Monday 1 to Sunday 7. The remaining methods format epoch milliseconds into display
 * strings, map attendance codes to labels and put a six-month date range into a Bundle.
 */
package com.zy.student.util;

import android.os.Bundle;
import android.widget.TextView;

import com.zy.student.excption.ClientException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

    public static Calendar calendar = Calendar.getInstance();
    public static SimpleDateFormat format_Y_M_D = new SimpleDateFormat("yyyy-M-d");
    public static SimpleDateFormat format_Y_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat format_Y_MM_DD_HH_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat format_M_D = new SimpleDateFormat("MM-dd");
    public static SimpleDateFormat format_H_M = new SimpleDateFormat("HH:mm");
    /**
     * Bounds cached by the two week-widening methods; once set, each is returned as is until it is
     * set back to null, even if calendar moves to another month.
     */
    public static Date startQueryDate = null;
    public static Date endQueryDate = null;


    /***********************getCalendar_Date***********************************************************/

    /**
     * @param date+              month
     * @return
     * @use[根据月份，获取其后多少个月的日期对象。]
     */
    static public Date addMonths(Date date, int months) {
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();//获得一个当前时间的日历对象
        gc.setTime(date);//然后将你要累加的时间加入该对象
        // Adding months clamps the day to the target month's length, so the 31st plus one month
        // into a 30-day month gives the 30th.
        gc.add(Calendar.MONTH, months);
        // The deprecated year-minus-1900 constructor rebuilds the date at local midnight, dropping
        // the time of day.
        return new Date(gc.get(Calendar.YEAR) - 1900, gc.get(Calendar.MONTH),
                gc.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param date n
     * @return
     * @use[根据传入日期，计算几天后的日期对象]
     */
    static public Date addDays(Date date, int n) {
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();//获得一个当前时间的日历对象
        gc.setTime(date);//然后将你要累加的时间加入该对象
        gc.add(Calendar.DATE, n);    //在日期上增加n天
        // Returns midnight of the shifted day; 15:00 on the 30th of a 30-day month plus 3 gives
        // 00:00 on the 3rd of the next month.
        return new Date(gc.get(Calendar.YEAR) - 1900, gc.get(Calendar.MONTH),
                gc.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param
     * @return Date
     * @use[获取查询的第一天]
     * @command[]
     */
    static public Date getCalcMonthFirstDay() {
        // Works on a clone so the shared calendar is left unchanged. That calendar is set when
        // the class loads and renewed each time the timetable opens.
        Calendar cpcalendar = (Calendar) calendar.clone();
        // The result keeps calendar's time of day, not midnight.
        cpcalendar.set(Calendar.DATE, 1);
        Date firstDate = new Date(cpcalendar.getTimeInMillis());
        return firstDate;
    }

    /**
     * @param
     * @return 本月最后一天
     * @use[获取查询的最后天]
     * @command[]
     */
    static public Date getCalcMonthEndDay() {
        Calendar cpcalendar = (Calendar) calendar.clone();
        // Moving to the 1st before adding a month avoids clamping. From the 31st, adding a month
        // could land on the 28th, and stepping back a day would miss the month end; from the 1st,
        // +1 month -1 day gives the true last day, e.g. the 29th in a leap-year February.
        cpcalendar.set(Calendar.DATE, 1);
        cpcalendar.add(Calendar.MONTH, 1);
        cpcalendar.add(Calendar.DATE, -1);
        Date firstDate = new Date(cpcalendar.getTimeInMillis());
        return firstDate;
    }

    static public int getCalcMonthFirstDay_Day() {
        Calendar cpcalendar = (Calendar) calendar.clone();
        cpcalendar.set(Calendar.DATE, 1);
        return cpcalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day number of the month's last day, 28 to 31, found by the same
     * first-of-next-month-minus-one step.
     */
    static public int getCalcMonthEndDay_Day() {
        Calendar cpcalendar = (Calendar) calendar.clone();
        cpcalendar.set(Calendar.DATE, 1);
        cpcalendar.add(Calendar.MONTH, 1);
        cpcalendar.add(Calendar.DATE, -1);
        return cpcalendar.get(Calendar.DAY_OF_MONTH);
    }

    static public int getYearForStr() {
        return calendar.get(Calendar.YEAR);
    }

    static public int getMonthForStr() {
        // Calendar.MONTH is zero-based, so one is added to give 1 to 12.
        return (calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * @param
     * @return
     * @use[获取星期]
     * @command[]
     */
    static public String dayForWeek_String(String pTime) {
        String week = null;
        int dayForWeek = 0;
        Calendar cpcalendar = (Calendar) calendar.clone();
        try {
            // On a parse failure the error is only printed and the clone keeps calendar's date, so
            // the label then belongs to that day.
            cpcalendar.setTime(format_Y_M_D.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Converts Calendar's Sunday=1 to Saturday=7 numbering to Monday=1 to Sunday=7, so
        // Wednesday's 4 becomes 3.
        if (cpcalendar.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = 7;
        } else {
            dayForWeek = cpcalendar.get(Calendar.DAY_OF_WEEK) - 1;
        }
        // Every value 1 to 7 has a label, so week is never null on return.
        switch (dayForWeek) {
            case 1:
                week = "周一";
                break;
            case 2:
                week = "周二";
                break;
            case 3:
                week = "周三";
                break;
            case 4:
                week = "周四";
                break;
            case 5:
                week = "周五";
                break;
            case 6:
                week = "周六";
                break;
            case 7:
                week = "周日";
                break;
        }
        return week;
    }

    static public int dayForWeek(String pTime) {
        int dayForWeek = 0;
        Calendar cpcalendar = (Calendar) calendar.clone();
        try {
            cpcalendar.setTime(format_Y_M_D.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
            // Unlike dayForWeek_String, a parse failure here raises ClientException.
            throw new ClientException("日期转换异常");
        }
        if (cpcalendar.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = 7;
        } else {
            dayForWeek = cpcalendar.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayForWeek;
    }

    static public Date getMonthFirstDay_andFirstWeek() {
        if (startQueryDate != null) {
            return startQueryDate;
        }
        Calendar cpcalendar = (Calendar) calendar.clone();
        Date firtDate = getCalcMonthFirstDay();
        // Making Monday the first day of the week keeps set(DAY_OF_WEEK, MONDAY) inside the week
        // that holds the 1st; with a Sunday-first week, a 1st on Sunday would move forward to the
        // next Monday.
        cpcalendar.setFirstDayOfWeek(Calendar.MONDAY);
        cpcalendar.setTime(firtDate);
        // The Monday of the week (Monday to Sunday) that holds the 1st.
        cpcalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        startQueryDate = cpcalendar.getTime();
        // Keeps calendar's time of day, as getCalcMonthFirstDay does, so the two dates differ by
        // whole days when dateDiff compares them.
        return cpcalendar.getTime();
    }

    /**
     * @param
     * @return
     * @use[获取最后一天之后的周日，方便查询功课表]
     * @command[]
     */
    static public Date getMonthEndDay_andEndWeek() {
        if (endQueryDate != null) {
            return endQueryDate;
        }
        Calendar cpcalendar = (Calendar) calendar.clone();
        Date endDate = getCalcMonthEndDay();
        // Makes Sunday the end of the week rather than its start; otherwise set(DAY_OF_WEEK,
        // SUNDAY) would step back to the Sunday before the month end.
        cpcalendar.setFirstDayOfWeek(Calendar.MONDAY);
        cpcalendar.setTime(endDate);
        // The Sunday of the week (Monday to Sunday) that holds the last day.
        cpcalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        endQueryDate = cpcalendar.getTime();
        return cpcalendar.getTime();
    }

    /**
     * Counts the days between the two dates inclusively: the whole-day difference, truncated and
     * made absolute so argument order does not matter, plus one. For example, a Monday and the
     * following Thursday give 3 + 1 = 4.
     */
    static public int dateDiff(Date fromDate, Date toDate) {
        int pages = 1;
        long day = Math.abs((toDate.getTime() - fromDate.getTime()) / (24 * 60 * 60 * 1000));
        pages += day;
        return pages;
    }

    static public String getMonthAndDay_toSetDay(Date date) {
        Calendar cpcalendar = (Calendar) calendar.clone();
        cpcalendar.setTime(date);
        // Gives unpadded "M.d" such as "12.1", the same shape as the timetable's day keys.
        return ((cpcalendar.get(Calendar.MONTH) + 1) + "." + cpcalendar.get(Calendar.DAY_OF_MONTH));
    }
    /*******************格式化日期**************************/
    /**
     * @param
     * @return String
     * @use[是否出勤]
     */
    public static String getIsAttended(int state){
        // Codes 0 and 1 get labels, and any other code gives an empty string.
        String s = "";
        switch (state) {
            case 0:
                s = "未到";
                break;
            case 1:
                s = "出勤";
                break;
        }
        return s;
    }

    /**
     * @param
     * @return String
     * @use[只要监测出来来过，就不考虑逃课什么的]
     * @command[]
     */
    public static String checkInState(int checkInState, int flag) {
        String s = "";
        // When checkInState is 1, flag picks the kind of attendance; other states are labelled
        // directly. Values not listed give an empty string.
        if (checkInState == 1) {
            switch (flag) {
                case 1:
                    s = "出勤";
                    break;
                case 2:
                    s = "调入";
                    break;
                case 3:
                    s = "调出";
                    break;
                case 4:
                    s = "试听";
                    break;
            }
        } else {
            switch (checkInState) {
                case 0:
                    s = "未开始";
                    break;
                case 2:
                    s = "迟到";
                    break;
                case 3:
                    s = "请假";
                    break;
                case 4:
                    s = "旷课";
                    break;
            }
        }

        return s;
    }

    /**
     * Millisecond values here are read in the default time zone.
     */
    public static String one_to_one_getMonthDay(long l) {
        Date date = new Date(l);
        return format_M_D.format(date);
    }

    public static String one_to_one_getYearMonthDay(long l) {
        Date date = new Date(l);
        return format_Y_MM_DD.format(date);
    }

    public static String getYearMonthDayHHMMSS(long l) {
        Date date = new Date(l);
        return format_Y_MM_DD_HH_SS.format(date);
    }

    public static String one_to_one_getWeek(long l) {
        Date date = new Date(l);
        // Goes through a year-month-day string because dayForWeek_String only takes text.
        return dayForWeek_String(format_Y_M_D.format(date));
    }

    public static String one_to_one_getHourTime_From_to(long start, long to) {
        Date startdDate = new Date(start);
        Date todDate = new Date(to);
        return format_H_M.format(startdDate) + "-" + format_H_M.format(todDate);
    }

    public static String one_to_one_getTeacherName(String teacher, String teacherType, double planLessonCount) {
        // A zero lesson count overrides every other case; teacher and teacherType must be
        // non-null.
        if (planLessonCount == 0) {
            teacher = "无";
        } else if (teacher.trim().equals("null") || teacher.trim().isEmpty()) {
            teacher = "暂无";
        } else if (!teacherType.contains("专职")) {
            // When teacherType lacks the listed substring, the result is the name's first
            // character plus a title suffix; the earlier check ensures the name is not empty here.
            teacher = teacher.substring(0, 1) + "老师";
        }
        return teacher;
    }

    /*****************************SET GET DATE*********************************************/
    public static void oneToOneHistoryBundle(Bundle bundle, TextView _START_DATE_BTN, TextView _END_DATE_BTN) {
        {
            // The range ends at today's date as "yyyy-MM-dd", and the end text view, when given,
            // shows the same string.
            String endD = DateUtil.format_Y_MM_DD.format(new Date());
            bundle.putSerializable("endDate", endD);
            if (_END_DATE_BTN != null) {
                _END_DATE_BTN.setText(endD);
            }
        }
        {
            // The start is six months back via addMonths, so a day that the earlier month lacks
            // clamps to that month's last day.
            String startD = DateUtil.format_Y_MM_DD.format(DateUtil.addMonths(new Date(), -6));
            bundle.putSerializable("startDate", startD);
            if (_START_DATE_BTN != null) {
                _START_DATE_BTN.setText(startD);
            }
        }
    }
}
