/*
 * Holds app-wide constants: server hosts, relative API paths, integer request codes, storage
 * paths, database names and paging limits. The API paths have no host and must be joined to one
 * before use. Most paths pair with an int code of the same stem, such as URL_MESSAGE_INFO with
 * URL_MESSAGE_STATE, and FmcService passes URL_USER_LOGIN_STATE, not a path, to build its login
 * URL. The one mutable member is isBackground, a shared static flag with no synchronization, so
 * every reader sees whatever was written last.
 */
package com.zy.student.util;

/**
 * 全局配置信息类
 * 
 */
public class Config {
	/** 服务器地址 */
	public static final String APP_HOST = "http://s.host.example";
	/**
	 * All three host constants hold the same value, so switching among them changes nothing unless
	 * one of them is edited.
	 */
	public static final String APP_HOST_2 = "http://s.host.example";        
	public static final String APP_HOST_3 = "http://s.host.example";
	/**
	 * API_MINI_HOST already ends in a path segment, so any path appended to it is nested under
	 * app_mini rather than under the server root.
	 */
	public static final String API_MINI_HOST = "http://app.mini.example/app_mini";
	public static final String API_SEND_MESSAGE = "/app/netschool/classGroup!sendMsg.do";
	public static final String ADMIN = "admin";
	/** 应用程序包名 */
	public static final String APP_PACKAGE_NAME = "com.zy.student";
	/** 拍照或从资源文件拷贝的图片临时放置路径 */
	public static final String TEMP_IMAGES_LOCATION = "/sdcard/studentPlatform/images/";
	/** 系统异常日志存放路径 */
	public static final String APP_EXCEPTION_LOCATION = "/sdcard/studentPlatform/exception/";
	/**
	 * A key name, not a URL; its value is simply its own text.
	 */
	public final static String IS_REGIST_FINISH = "IS_REGIST_FINISH";// 注册是否完成
	/** 应用程序检查更新 */
	public static final String APP_UPDATE_URL = "/front/appMan/checkUpdate?appsName=zystudent&clientVersion={clientVersion}";
	/** 用户登录接口 */
	public static final String URL_USER_LOGIN_INFO = "/api/student_app/login";
	/** 一对一课堂 课程状态接口路径 */
	public static final String URL_ONE_TO_ONE_CLASS = "/front/app/parent!personalHoursConsumedList.do";
	/** 一对一课堂 课程详情接口路径 */
	public static final String URL_ONE_TO_ONE_CLASSDETAIL_INFO = "/front/app/parent!personalHoursConsumedInfo.do";
	/** 一对一课堂 课程达成详情接口路径 */
	public static final String URL_ONE_TO_ONE_HISTORYCLASS_INFO = "/front/app/parent!personalHoursConsumedHistory.do";
	/** 一对一课堂 历史报读记录接口路径 */
	public static final String URL_ONE_TO_ONE_HISTORY_READER_INFO = "/front/app/parent!personalEnrollinHistory.do";
	/** 一对一课堂 培训服务协议接口路径 */
	public static final String URL_ONE_TO_ONE_TRANSLATION_INFO = "/front/app/parent!personalEnrollinAgreement.do";
	/** 课程接口详情接口 */
	public static final String URL_CLASS_SERVICE_DETAIL_INFO = "/api/student_app/class_attendance_info";
	/** 课程信息接口 */
	public static final String URL_CLASS_SERVICE_INFO = "/api/student_app/class_attendance_list";
	/** 应用是否处于后台 */
	public static boolean isBackground = false;
	/** 课程信息接口 */
	public static final String URL_COURSE_ONE_WEEK_INFO = "/api/student_app/curriculum_datas";
	/** 二选课程接口详情接口 */
	public static final String URL_COURSE_THREE_CLASS_INFO = "/api/student_app/student_course_list";
	/** 班服课程接口详情接口 */
	public static final String URL_COURSE_THREE_CLASS_BANFU_INFO = "/api/student_app/stms_course_info";
	/** VIP课程接口详情接口 */
	public static final String URL_COURSE_THREE_CLASS_GEFU_INFO = "/api/student_app/vip_course_info";
	/** 修改密码 */
	public static final String URL_PASSWORD_CHANGE_INFO = "/api/student_app/modify_password";
	/** 消息列表接口 */
	public static final String URL_MESSAGE_INFO = "/api/student_app/notice_list";
	/** 消息详情接口 */
	public static final String URL_MESSAGE_DETAIL_INFO = "/api/student_app/view_moblie?msgId=";
	/** 用户信息 */
	public static final String URL_USERMESSAGE_INFO = "/api/student_app/view_profile";
	/** 用户保存个人信息接口 */
	public static final String URL_SAVE_PARENT_MESSAGE_INFO = "/api/student_app/update_profile";
	/** 用户换绑手机号 */
	public static final String URL_USERCHANGENUMBER_INFO = "/api/student_app/modify_mobile";
	/** 再次注册时修改信息 */
	public static final String URL_REGIST_AGAIN_INFO = "/api/student_app/rebind_data";
	/**我的作业接口**/
	public static final String URL_MYHOMEWORK_LISTVIEW_INFO = "/api/homework_app/current";
	/**历史作业接口**/
	public static final String URL_MYHOMEWORK_HISTORY_LISTVIEW_INFO = "/api/homework_app/history";
	/**作业详情接口**/
	public static final String URL_MYHOMEWORK_DETAIL_INFO = "/api/homework_app/lecture";
	/**做业具体列表**/
	public static final String URL_MYHOMEWORK_ZUOYE_DETAIL_INFO = "/api/homework_app/homework_list";
	/** 获取手机验证码 发送验证码 */
	public static final String URL_PHONECODE_INFO = "/api/student_app/send_captcha";
	/** 验证用户验证码接口 */
	public static final String URL_CHECKPHONE_CAPTCHA_INFO = "/api/student_app/check_mobile_captcha";
	/** 验证用户手机号接口 */
	public static final String URL_CHECKPHONE_PASSWORD_INFO = "/api/student_app/check_mobile";
	/** 保存用户注册时的信息 */
	public static final String URL_REGIST_PARENTMESSAGE_INFO = "/api/student_app/register_save";
	/** 用户咨询拆分的接口 */
	public static final String URL_SPILT_INFO = "/api/student_app/parent/split/add";
	/** 课堂反馈主页接口 */
	public static final String URL_CLASSROOM_FEEDBACK_INFO = "/api/student_app/feedback/list";
	/** 课堂反馈我的课程接口 */
	public static final String URL_CLASSROOM_HISTORY_SPINNER_INFO = "/api/student_app/personalcourse/list";
	/** 课堂反馈选中课程下的所有历史记录列表 */
	public static final String URL_CLASSROOM_HISTORY_DATE_INFO = "/api/student_app/feedback/history/list";
	/** 课堂反馈历史详情页 */
	public static final String URL_CLASSROOM_DETAIL_INFO = "/api/student_app/feedback/view";
	/**
	 * Result-state tags for failed requests: NETWORK_EXC marks a network failure and PARSE_EXC a
	 * reply that could not be parsed.
	 */
	public final static String LReqResultState_NETWORK_EXC = "NETWORK_EXC";
	public final static String LReqResultState_PARSE_EXC = "PARSE_EXC";
	/**
	 * Request codes 1 to 11 cover the one-to-one, class service and course endpoints. Each value
	 * is distinct, so a handler can switch on the code alone.
	 */
	public static final int URL_ONE_TO_ONE_CLASS_STATE = 1;
	public static final int URL_ONE_TO_ONE_CLASSDETAIL_STATE = 2;
	public static final int URL_ONE_TO_ONE_HISTORYCLASS_STATE = 3;
	public static final int URL_ONE_TO_ONE_HISTORY_READER_STATE = 4;
	public static final int URL_ONE_TO_ONE_TRANSLATION_STATE = 5;
	public static final int URL_CLASS_SERVICE_STATE = 6;
	public static final int URL_CLASS_SERVICE_DETAIL_STATE = 7;
	public static final int URL_COURSE_ONE_WEEK_STATE = 8;
	public static final int URL_COURSE_THREE_CLASS = 9;
	public static final int URL_COURSE_THREE_BANFU_CLASS = 10;
	public static final int URL_COURSE_THREE_GEFU_CLASS = 11;
	/**
	 * Codes of 100 and above are not declared in order and are spread over this block and the ones
	 * below. For example, 100 to 104 and 117 appear further down, so before adding a code, check
	 * every block for a value that is already taken.
	 */
	public static final int URL_PASSWORD_CHANGE_STATE = 109;
	public static final int URL_MESSAGE_STATE = 110;
	public static final int URL_MESSAGE_DETAIL_STATE = 112;
	public static final int URL_USERMESSAGE_STATE = 113;
	public static final int URL_USERCHANGENUMBER_STATE = 114;
	public static final int URL_REGIST_AGAIN_STATE = 115;
	public static final int URL_CHECKPHONE_CAPTCHA_STATE = 116;
	public static final int URL_MYHOMEWORK_LISTVIEW_STATE = 118;
	public static final int URL_MYHOMEWORK_HISTORY_LISTVIEW_STATE = 119;
	/**
	 * 105 sits out of sequence here; 106 to 108, 111, 120 and 121 follow in the next lines.
	 */
	public static final int URL_PHONECODE_STATE = 105;
	/** 手机号是否存在 */
	public static final int URL_CHECKPHONE_PASSWORD_STATE = 106;
	/** 保存用户信息 */
	public static final int URL_REGIST_PARENTMESSAGE_STATE = 107;
	/** 用户登录 */
	public static final int URL_USER_LOGIN_STATE = 108;
	/** 用户保存个人信息接口返回 */
	public static final int URL_SAVE_PARENT_MESSAGE_STATE = 111;
	/** 我的作业详情 */
	public static final int URL_MYHOMEWORK_DETAILSTATE = 120;
	/** 作业详情 */
	public static final int URL_MYHOMEWORK_ZUOYE_DETAILSTATE = 121;

	/** 校区 日期接口 */
	public static final String URL_CHILDREN_AREA_INFO = "/api/homework_app/getAreaIdAndPeriods";
	/** 当前在读校区 年级 */
	public static final int URL_CHILDREN_AREA_STATE = 117;
	/** 用户咨询拆分接口*/
	public static final int URL_SPILT_STATE = 104;
	/** 课堂反馈主页 */
	public static final int URL_CLASSROOM_FEEDBACK_STATE = 100;
	/** 课堂反馈历史课程下拉框 */
	public static final int URL_CLASSROOM_HISTORY_SPINNER_STATE = 102;
	/**
	 * Code 101 pairs with URL_CLASSROOM_DETAIL_INFO, while the history spinner uses 102 and the
	 * history date list uses 103.
	 */
	public static final int URL_CLASSROOM_DETAIL_STATE = 101;
	/** 课堂反馈选中课程下的所有历史记录列表 */
	public static final int URL_CLASSROOM_HISTORY_DATE_STATE = 103;
	/**
	 * Name of the local database file; the DB_ constants that follow are plain table names.
	 */
	public static final String DB_FILE_NAME = "studentPlatform.db";
	// 联系人表名
	public static final String DB_CONTACTS_TABLE = "contacts";

	// 对话记录保存
	public static final String DB_DIALOGUE_RECORD_TABLE = "dialogue_record";
	/**
	 * Page length of 20 items; a separate limit caps stored dialogue records at 30 and each query
	 * or update batch at 50.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Android's URL prefix for files in the app's assets folder; appending a file name gives a
	 * loadable asset URL.
	 */
	public static final String LOCAL_PATH ="file:///android_asset/";
	/**  通知*/
	public static final int INIT_NOTIFICATION_NOTIFY = 10011;
	// 基础表名
	/**  区域表*/
	public static final String DB_BASE_AREA_TABLE = "BASE_AREA";
	/**  年级表*/
	public static final String DB_BASE_GRADE_TABLE = "grade";
	// 对话记录 - 保存的最大条数
	public static final int DIALOGUE_SIZE = 30;
	// 每次查询或更新最大数量
	public static final int QUERY_TOTAL = 50;
	/**
	 * Key names for a start and end number. With STARTNO_INDEX 1 and ENDNO_INDEX 1000 the default
	 * range runs from 1 through 1000, which is 1000 items if both ends count.
	 */
	public static final String STARTNO = "startNo";
	public static final String ENDNO = "endNo";
	public static final int STARTNO_INDEX = 1;
	public static final int ENDNO_INDEX = 1000;
}
