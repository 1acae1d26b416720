/*
 * Turns course records (maps keyed by the string constants below, with start and end times as
 * epoch milliseconds) into the data of two timetable views, held in static fields that every
 * method here shares. getSourseTwoDayTitle must run first. It builds the Monday-to-Sunday day
 * window around the current month, with one title row and six blank slot rows per day, and a
 * '#'-joined list of the window's "M.d" keys. getDataListView_ForCourseTwoSix then writes a record
 * into its day's slot row. getDataListView_ForCourseOneViewPage places a record in a 42-cell page
 * grid, whose page comes from getViewPageNumberFromDay and whose row comes from
 * getLineNumberFromDay.
 */
package com.zy.student.util;

import com.zy.student.adapter.CourseTwoDayAdapter;
import com.zy.student.adapter.CourseTwoDayListViewAdapter;
import com.zy.student.excption.ClientException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseSubjectUtil {
    /**
     * Keys read from each incoming course record; the two extraction methods treat a missing key
     * as an empty string.
     */
    public static String _CLASSNAME = "courseName";
    public static String _GRADENAME = "gradeName";
    public static String _CLASSJIANG = "seatNo";
    public static String _CLASSBASIC = "schoolAreaName";
    public static String _CLASSROOM = "lessonRoom";
    public static String _CLASSTEACHER = "teacherName";
    public static String _STARTTIME = "startDate";
    public static String _ENDTIME = "endDate";
    public static Calendar calendar = Calendar.getInstance();
    public static SimpleDateFormat format_ymdhms = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
    /**
     * Produces unpadded year-month-day text, the shape DateUtil.dayForWeek and dayForWeek_String
     * parse.
     */
    public static SimpleDateFormat format_ymd = new SimpleDateFormat("yyyy-M-d");
    public static SimpleDateFormat format_hm = new SimpleDateFormat("HH:mm");
    /**
     * Hour of day 0 to 23 without padding, parsed as an int by getLineNumberFromDay.
     */
    public static SimpleDateFormat format_hour = new SimpleDateFormat("H");
    //用来转换日期和存取日期的，类似于日期的Diconaring;
    public static SimpleDateFormat format_m_d = new SimpleDateFormat("M.d");

    /**
     * @init[ 功课表两调listview](用来存储标题内容)
     */
    public static List<Map> titleweekday_listmap = null;

    /**
     * @init[ 功课表两调listview](用来存储listview内容)
     */
    public static Map<String, List<Map>> listviewforSix_maplist = null;

    /**
     * @init[ 功课表两调listview的内容存取](这里类似于所有日期的字典，用来匹配所有日期是否匹配与根据日期来获取数据)
     */
    public static StringBuffer month_and_day_strString = null;

    /**
     * @init[ 课表一调pageView](这个map用来存储课表一调gradeview的内容)
     */
    public static Map<Integer, Object> pageviewGridViewData = null;
    /**
     * Holds the raw record for each grid cell, keyed by the cell index as a string; neither it nor
     * pageviewGridViewData is created in this class, so both must be assigned before records are
     * placed.
     */
    public static Map<String, Map> pageviewGridMap = null;

    /**
     * @param key
     * @return Map<String,List<Map>>
     * @use[两调内容监听]
     * @command[]
     */
    public static Map<String, List<Map>> getListViewForSix_MapList(String key) {
        // Each of the six maps is one two-hour slot of the day, as numbered by
        // getLineNumberFromDay, with all three text rows empty until a record fills them.
        List<Map> lm = new ArrayList<Map>();
        for (int i = 1; i <= 6; i++) {
            Map map = new HashMap();
            map.put(CourseTwoDayListViewAdapter.ItemKey_row1, "");
            map.put(CourseTwoDayListViewAdapter.ItemKey_row2, "");
            map.put(CourseTwoDayListViewAdapter.ItemKey_row3, "");
            lm.add(map);
        }
        // listviewforSix_maplist must already exist. Any list stored under this key is replaced
        // with six blank rows.
        listviewforSix_maplist.put(key, lm);
        // Returns the whole shared map, not only the list just stored.
        return listviewforSix_maplist;
    }

    /**
     * @param map ： 数据库过来的一条信息
     * @return void
     * @use[本用户 课表二调的数据处理]
     * @command[]
     */
    public static void getDataListView_ForCourseTwoSix(Map map) {
        // Each field falls back to an empty string when absent, so only the two times can stop the
        // method.
        String className;
        if (map.get(_CLASSNAME) == null) {
            className = "";
        } else {
            className = map.get(_CLASSNAME).toString();
        }

        String gradeName;
        if (map.get(_GRADENAME) == null) {
            gradeName = "";
        } else {
            gradeName = map.get(_GRADENAME).toString();
        }

        String classJiang;
        if (map.get(_CLASSJIANG) == null) {
            classJiang = "";
        } else {
            classJiang = map.get(_CLASSJIANG).toString();
        }

        String classbasic;
        if (map.get(_CLASSBASIC) == null) {
            classbasic = "";
        } else {
            classbasic = map.get(_CLASSBASIC).toString();
        }

        String classRoom;
        if (map.get(_CLASSROOM) == null) {
            classRoom = "";
        } else {
            classRoom = map.get(_CLASSROOM).toString();
        }

        String classTeacher;
        if (map.get(_CLASSTEACHER) == null) {
            classTeacher = "";
        } else {
            classTeacher = map.get(_CLASSTEACHER).toString();
        }

        String startTime;
        if (map.get(_STARTTIME) == null) {
            startTime = "";
        } else {
            startTime = map.get(_STARTTIME).toString();
        }

        String endTime;
        if (map.get(_ENDTIME) == null) {
            endTime = "";
        } else {
            endTime = map.get(_ENDTIME).toString();
        }
        // A missing time raises ClientException, while a present but non-numeric time makes
        // Long.parseLong throw NumberFormatException instead.
        if ("".equals(startTime) || "".equals(endTime)) {
            throw new ClientException("开始时间不能为空");
        }
        Date endTimeDate = new Date(Long.parseLong(endTime));
        Date startDatteDate = new Date(Long.parseLong(startTime));

        // The unpadded "M.d" key (e.g. "3.5" for the fifth of March) matches the keys
        // getSourseTwoDayTitle stores.
        String mdString = format_m_d.format(startDatteDate);

        // Slot 1 to 6. For example, a start at 14:30 gives hour 14 and slot 4, so the row at list
        // index 3 is filled.
        int hour = getLineNumberFromDay(startDatteDate);

        if (listviewforSix_maplist == null) {
            throw new ClientException("列表初始化失败");
        }
        List<Map> listmMaps = (List<Map>) listviewforSix_maplist.get(mdString);
        // A day outside the built window has no list, and the record is dropped without error; a
        // second record in the same slot overwrites the first.
        if (listmMaps != null) {
            Map<String, Object> mapItems = listmMaps.get(hour - 1);
            mapItems.put(CourseTwoDayListViewAdapter.ItemKey_row1, className + "---" + gradeName);
            mapItems.put(CourseTwoDayListViewAdapter.ItemKey_row2, "时间:" + format_hm.format(startDatteDate) + "-" + format_hm.format(endTimeDate));
            // The constant 1.1 is nonzero, so one_to_one_getTeacherName never gives its zero-count
            // label here; the record must carry teacherType, or toString throws.
            mapItems.put(CourseTwoDayListViewAdapter.ItemKey_row3, classbasic + classRoom + "   " + classJiang + "   " + DateUtil.one_to_one_getTeacherName(classTeacher, map.get("teacherType").toString(), 1.1));
        }
    }

    /**
     * Places one record in the paged grid, where each page is 6 slot rows by 7 weekday columns
     * with Monday first; the page is the week of the window that holds the start day.
     */
    public static void getDataListView_ForCourseOneViewPage(Map map) {
        String className;
        if (map.get(_CLASSNAME) == null) {
            className = "";
        } else {
            className = map.get(_CLASSNAME).toString();
        }

        String gradeName;
        if (map.get(_GRADENAME) == null) {
            gradeName = "";
        } else {
            gradeName = map.get(_GRADENAME).toString();
        }

        String classJiang;
        if (map.get(_CLASSJIANG) == null) {
            classJiang = "";
        } else {
            classJiang = map.get(_CLASSJIANG).toString();
        }

        String classbasic;
        if (map.get(_CLASSBASIC) == null) {
            classbasic = "";
        } else {
            classbasic = map.get(_CLASSBASIC).toString();
        }

        String classRoom;
        if (map.get(_CLASSROOM) == null) {
            classRoom = "";
        } else {
            classRoom = map.get(_CLASSROOM).toString();
        }

        String classTeacher;
        if (map.get(_CLASSTEACHER) == null) {
            classTeacher = "";
        } else {
            classTeacher = map.get(_CLASSTEACHER).toString();
        }

        String startTime;
        if (map.get(_STARTTIME) == null) {
            startTime = "";
        } else {
            startTime = map.get(_STARTTIME).toString();
        }

        String endTime;
        if (map.get(_ENDTIME) == null) {
            endTime = "";
        } else {
            endTime = map.get(_ENDTIME).toString();
        }
        if ("".equals(startTime) || "".equals(endTime)) {
            throw new ClientException("开始时间不能为空");
        }
        Date endTimeDate = new Date(Long.parseLong(endTime));
        Date startDatteDate = new Date(Long.parseLong(startTime));

        String mdString = format_m_d.format(startDatteDate);

        int viewpage = getViewPageNumberFromDay(mdString);

        int line = getLineNumberFromDay(startDatteDate);
        //这个然后通过这个日期去获取星期几，方便获取其在viewpage中的索引位置.
        String dayString = format_ymd.format(startDatteDate);
        int week = DateUtil.dayForWeek(dayString);
        // dayForWeek gives Monday=1 to Sunday=7, and subtracting one turns that into a column
        // index 0 to 6.
        week = week - 1;
        // Example: the window's tenth day (index 9, so page 1), starting at 16:00 (slot 5) on a
        // Wednesday (column 2), gives 42 + 28 + 2 = 72.
        int mapIndex = (viewpage * 42) + ((line - 1) * 7) + week;

        if (pageviewGridViewData == null) {
            throw new ClientException("pageviewGridViewData异常");
        }

        // Cell text is three lines: course, room and the start-end time range. A later record in
        // the same cell replaces the earlier one in both maps.
        pageviewGridViewData.put(mapIndex, className + "\n" + classRoom + "\n" +
                format_hm.format(startDatteDate) + "-" + format_hm.format(endTimeDate));
        pageviewGridMap.put(mapIndex + "", map);
    }

    /**
     * Builds the window only when either cached structure is null; otherwise it returns the
     * existing title list unchanged, so building another month needs those fields set back to
     * null.
     */
    public static List<Map> getSourseTwoDayTitle() {
        if (titleweekday_listmap == null || listviewforSix_maplist == null) {
            // All three shared structures are replaced together, and listviewforSix_maplist exists
            // before getListViewForSix_MapList is called below.
            listviewforSix_maplist = new HashMap<String, List<Map>>();
            titleweekday_listmap = new ArrayList<Map>();
            month_and_day_strString = new StringBuffer();
            int year = DateUtil.getYearForStr();
            int month = DateUtil.getMonthForStr();
            try {
                //获取本月的第一天查询日期
                Date firstDate = DateUtil.getCalcMonthFirstDay();
                //获取本月第一天所在周的周一
                Date firstDateBefore = DateUtil.getMonthFirstDay_andFirstWeek();
                //比较以上两日期的差值
                int diff = DateUtil.dateDiff(firstDate, firstDateBefore);
                //动态添加firstDate查询日期
                int i;
                String month_day;
                // diff counts both ends, so the loop adds diff - 1 leading days. If the 1st is a
                // Thursday, diff is 4 and offsets -3, -2 and -1 add Monday to Wednesday; a 1st on
                // Monday adds none.
                for (i = 1; i < diff; i++) {
                    Map m = new HashMap();
                    //动态添加第一天之前到周一的每一天日期和星期
                    Date beforDate = DateUtil.addDays(firstDate, i - diff);
                    //获取月.日字符串
                    month_day = DateUtil.getMonthAndDay_toSetDay(beforDate);
                    m.put(CourseTwoDayAdapter.ItemKey_row1, month_day);
                    m.put(CourseTwoDayAdapter.ItemKey_row2, DateUtil.dayForWeek_String(format_ymd.format(beforDate)));
                    //初始化listview数据
                    getListViewForSix_MapList(month_day);
                    titleweekday_listmap.add(m);
                    month_and_day_strString.append(month_day + "#");
                }
                int month_firstday = DateUtil.getCalcMonthFirstDay_Day();
                int month_endday = DateUtil.getCalcMonthEndDay_Day();
                // month_firstday is always 1, so this covers every day of the month.
                for (i = month_firstday; i <= month_endday; i++) {
                    Map m = new HashMap();
                    String dayStr = "";
                    // Keys and labels use the unpadded month and day, matching format_m_d and
                    // getMonthAndDay_toSetDay.
                    dayStr = year + "-" + month + "-" + i;
                    m.put(CourseTwoDayAdapter.ItemKey_row1, month + "." + i);
                    m.put(CourseTwoDayAdapter.ItemKey_row2, DateUtil.dayForWeek_String(dayStr));
                    //初始化listview数据
                    getListViewForSix_MapList(month + "." + i);
                    titleweekday_listmap.add(m);
                    month_and_day_strString.append(month + "." + i + "#");
                }

                //获取本月的最后一天
                Date endDate = DateUtil.getCalcMonthEndDay();
                //获取查询的结束日期(周日)
                Date endDateBefore = DateUtil.getMonthEndDay_andEndWeek();
                //比较以上两日期的差值
                int diff_end = DateUtil.dateDiff(endDateBefore, endDate);
                // Counts the same way as the leading loop: a month ending on Friday gives diff_end
                // 3 and adds Saturday and Sunday, and one ending on Sunday adds nothing.
                for (i = 1; i < diff_end; i++) {
                    Map m = new HashMap();
                    //动态添加最后一天之后的每一天日期和星期
                    Date endBeforeDate = DateUtil.addDays(endDate, i);
                    //获取月.日字符串
                    month_day = DateUtil.getMonthAndDay_toSetDay(endBeforeDate);
                    m.put(CourseTwoDayAdapter.ItemKey_row1, month_day);
                    m.put(CourseTwoDayAdapter.ItemKey_row2, DateUtil.dayForWeek_String(format_ymd.format(endBeforeDate)));
                    //初始化listview数据
                    getListViewForSix_MapList(month_day);
                    titleweekday_listmap.add(m);
                    // Only the last trailing day omits the '#'. With no trailing days the string
                    // ends in '#', which split drops, so the key list has one entry per window day
                    // either way.
                    if (i == (diff_end - 1)) {
                        month_and_day_strString.append(month_day);
                    } else {
                        month_and_day_strString.append(month_day + "#");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure is printed and rethrown as ClientException.
                throw new ClientException(ex);
            }
        }
        return titleweekday_listmap;
    }

    /**
     * 根据日期获取所属的View_page索引值
     *
     * @param str
     * @return
     */
    public static int getViewPageNumberFromDay(String str) {
        // Returns the zero-based week of the window that holds str. The window starts on a Monday
        // and has whole weeks, so every 7 keys make one page; a key not in the list gives 0, the
        // same as a first-week day.
        int number = 0;
        // Throws IllegalStateException until getSourseTwoDayTitle has filled the key list.
        if (month_and_day_strString == null || month_and_day_strString.length() < 1) {
            throw new IllegalStateException("初始化查询日期失败!");
        }
        String[] splitStrings = month_and_day_strString.toString().split("#");
        int i = 0;
        for (; i < splitStrings.length; i++) {
            if (str.equals(splitStrings[i])) {
                // Example: the key at index 9 is on page 9 / 7 = 1.
                number = i / 7;
                break;
            }
        }
        return number;
    }

    /**
     * Maps the start hour to a slot 1 to 6. Hours before 10 are slot 1, and each two hours from 10
     * to 17 is one slot (10-11 is 2, up to 16-17 is 5). Hour 18 onward is slot 6.
     */
    public static int getLineNumberFromDay(Date day) {
        int line = 1;
        String f_dString = format_hour.format(day);
        int daynumber = Integer.parseInt(f_dString);
        if (daynumber >= 10) {
            if (daynumber >= 10 && daynumber < 12) {
                line = 2;
            } else if (daynumber >= 12 && daynumber < 14) {
                line = 3;
            } else if (daynumber >= 14 && daynumber < 16) {
                line = 4;
            } else if (daynumber >= 16 && daynumber < 18) {
                line = 5;
            } else if (daynumber >= 18) {
                line = 6;
            }
        }
        return line;
    }
}
