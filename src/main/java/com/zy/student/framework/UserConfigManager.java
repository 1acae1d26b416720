/*
 * Process-wide holder of the logged-in account's data, reached through the lazily created instance
 * from getInstance. setACCOUNT_USER_MAP stores the account map, keeps its "data" map as the child
 * record and files that record into the VIP and classroom lists by its flags. The getters then
 * read from "data" or from those lists. clearUserConfigManager drops the instance and nulls its
 * fields, so the next getInstance starts empty.
 */
package com.zy.student.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserConfigManager {
	// 儿童身份标识
	public static final String CHILDREN_TYPE_CLASSROOM = "1";// 之一：课堂点滴
	public static final String CHILDREN_TYPE_VIP = "2"; // 之二：优优会员

	// 儿童key
	public static final String STUDENT_NO_STRING = "studentNo";// 学号
	public static final String STUDENT_UID_STRING = "studentId";// 学生ID
	public static final String STUDENT_ID_STRING = "studentId";// 学生ID

	// 儿童key
	public static final String STUDENT_MYHOMEWORK_BIZ = "bizMemberId";// 作业管家标识

	private static UserConfigManager uniqueInstance = null;

	private Map<String, Object> USERREGIST_MAP = new HashMap<String, Object>();// 注册用户信息
	private Map<String, Object> ACCOUNT_USER_MAP = null; // 登录用户信息(包括所有儿童信息)
	private Map<String, Object> USER_ALL_CHILDREN_MAP = null; // 用户所有儿童信息
	private List<Map<String, Object>> CHILDREN_MAP_VIP = new ArrayList<Map<String, Object>>();// 用户VIP儿童信息
	private List<Map<String, Object>> CHILDREN_MAP_CLASSROOM = new ArrayList<Map<String, Object>>();// 用户课堂点滴儿童信息

	private List<Map<String, Object>> CHILDREN_MAP_AREA = null;

	private UserConfigManager() {

	}

	public static UserConfigManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new UserConfigManager();
		}
		System.out.println("uniqueInstance=" + uniqueInstance);
		return uniqueInstance;
	}

	// 清空用户信息
	public void clearUserConfigManager() {
		// After this, getInstance builds a new object with fresh lists, while code still holding
		// this one sees null maps; CHILDREN_MAP_AREA is not reset.
		uniqueInstance = null;
		USERREGIST_MAP = null;
		ACCOUNT_USER_MAP = null; // 登录用户信息(包括所有儿童信息)
		USER_ALL_CHILDREN_MAP = null; // 用户所有儿童信息
		CHILDREN_MAP_VIP = null;// 用户VIP儿童信息
		CHILDREN_MAP_CLASSROOM = null;// 用户课堂点滴儿童信息
	}

	public List<Map<String, Object>> getCHILDREN_MAP_AREA() {
		return CHILDREN_MAP_AREA;
	}

	public void setCHILDREN_MAP_AREA(List<Map<String, Object>> cHILDREN_MAP_AREA) {
		CHILDREN_MAP_AREA = cHILDREN_MAP_AREA;
	}

	public Map<String, Object> getUserregistMap() {
		return USERREGIST_MAP;
	}

	public void setUserregistMap(Map<String, Object> _USERREGIST_MAP) {
		USERREGIST_MAP = _USERREGIST_MAP;
	}

	public Map<String, Object> getACCOUNT_USER_MAP() {
		return ACCOUNT_USER_MAP;
	}

	// 获取用户ID
	public String getUser_NumberId() {
		// Concatenating with "" turns the value into text: memberID 1024 gives "1024", and a
		// missing memberID gives "null".
		return ((Map) this.ACCOUNT_USER_MAP.get("data")).get("memberID") + "";
	}

	// 获取用户密码
	public String getUser_Password() {
		return ((Map) this.ACCOUNT_USER_MAP.get("data")).get("password") + "";
	}

	// 获取用户信息
	public Object getUser_memberExtraInfo() {
		return ((Map) this.ACCOUNT_USER_MAP.get("data"))
				.get("memberExtraInfo");
	}

	public String getVipString() {
		// Expects data.vipStudentId to be a map whose "string" entry is a list; with ["88", "99"]
		// the result is "88".
		Map map = (Map) ((Map) this.ACCOUNT_USER_MAP.get("data"))
				.get("vipStudentId");
		List gradList = (List) map.get("string");
		// 当前账号下面没有VIP宝贝 直接返回null
		if (gradList == null || gradList.isEmpty()) {
			return null;
		}
		// 取第一个元素做为vipId 转字符串
		return "" + gradList.get(0);
	}

	public List<Map<String, Object>> getUSER_ALL_CHILDREN_MAP() {
		// Builds a new one-element list on each call, holding null if no account with a "data" map
		// has been set.
		List<Map<String, Object>> constChildren = new ArrayList<Map<String, Object>>();
		constChildren.add(USER_ALL_CHILDREN_MAP);
		return constChildren;
	}

	public List<Map<String, Object>> getCHILDREN_VIP_MAP() {
		return CHILDREN_MAP_VIP;
	}

	public List<Map<String, Object>> getCHILDREN_CLASSROOM_MAP() {
		return CHILDREN_MAP_CLASSROOM;
	}

	// 设置所有儿童信息
	public void setACCOUNT_USER_MAP(Map<String, Object> _ACCOUNT_USER_MAP) {
		// The account map is replaced, but the VIP and classroom lists are only appended to, so
		// setting the same account twice lists its record twice; without "data" the earlier child
		// record stays.
		ACCOUNT_USER_MAP = _ACCOUNT_USER_MAP;
		if (_ACCOUNT_USER_MAP.get("data") != null) {
			Map dataMap = (Map) _ACCOUNT_USER_MAP.get("data");
			USER_ALL_CHILDREN_MAP = dataMap;

			// 有名字才表示有数据
			if (USER_ALL_CHILDREN_MAP.get("fullName") != null
					&& !USER_ALL_CHILDREN_MAP.get("fullName").toString()
							.equals("")) {
				// 1.VIP儿童
				boolean isVip = Boolean.parseBoolean(USER_ALL_CHILDREN_MAP.get(
						"isVip").toString());
				// parseBoolean gives true only for the text "true" in any letter case, so "1" or
				// "yes" files nothing; a missing isVip or isStms entry fails on toString first.
				if (isVip) {
					CHILDREN_MAP_VIP.add(USER_ALL_CHILDREN_MAP);
				}
				// 2.课堂点滴儿童
				boolean isStms = Boolean.parseBoolean(USER_ALL_CHILDREN_MAP
						.get("isStms").toString());
				if (isStms) {
					CHILDREN_MAP_CLASSROOM.add(USER_ALL_CHILDREN_MAP);
				}
			}
		}
	}

	// 获取儿童信息
	public List<Map<String, Object>> getACCOUNT_USER_CHILDREN_MAP(
			String childrenType) {
		// 课堂点滴儿童
		if (childrenType.equals(UserConfigManager.CHILDREN_TYPE_CLASSROOM)) {
			return CHILDREN_MAP_CLASSROOM;
		}
		// 优优会员儿童
		else if (childrenType.equals(UserConfigManager.CHILDREN_TYPE_VIP)) {
			return CHILDREN_MAP_VIP;
		}
		// Any type other than "1" or "2" gets null; a null childrenType fails on the first equals.
		return null;
	}
}
