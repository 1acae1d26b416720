/*
 * Stand-in for the school's HTTP server, which can't be had here. It answers each endpoint that
 * the app calls with the JSON that the app reads, computed from its state: seeded from
 * stubs/seed.json and kept in memory while it runs. Captchas, which the school would send by SMS,
 * are printed to this server's log. The app's hosts reach it through stubs/hosts.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class SchoolServer {
	public static final int PORT = 80;
	private static SchoolServer running;

	interface Endpoint {
		Object answer(Map<String, String> p) throws Exception;
	}

	private final JSONObject seed;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	/** Starts the server once per JVM; a second call keeps it. */
	public static synchronized void start() throws Exception {
		if (running != null) {
			return;
		}
		SchoolServer server = new SchoolServer(new File("stubs/seed.json"));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), PORT), 50);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		running = server;
		System.out.println("[school server] listening on port " + PORT);
	}

	SchoolServer(File seedFile) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		endpoints.put("/api/student_app/login", this::login);
		endpoints.put("/api/student_app/send_captcha", this::sendCaptcha);
		endpoints.put("/api/student_app/check_mobile", this::checkMobile);
		endpoints.put("/api/student_app/check_mobile_captcha", this::checkMobileCaptcha);
		endpoints.put("/api/student_app/register_save", this::registerSave);
		endpoints.put("/api/student_app/rebind_data", this::rebindData);
		endpoints.put("/api/student_app/modify_password", this::modifyPassword);
		endpoints.put("/api/student_app/view_profile", this::viewProfile);
		endpoints.put("/api/student_app/update_profile", this::updateProfile);
		endpoints.put("/api/student_app/modify_mobile", this::modifyMobile);
		endpoints.put("/api/homework_app/getAreaIdAndPeriods", p -> ok(new JSONArray().put(
				new JSONObject().put("periods", seed.getJSONArray("periods")))));
		endpoints.put("/zywx_mini/front/appMan/checkUpdate", this::checkUpdate);
		endpoints.put("/api/student_app/curriculum_datas", this::curriculum);
		endpoints.put("/api/student_app/notice_list", this::noticeList);
		endpoints.put("/api/student_app/view_moblie", this::noticePage);
		endpoints.put("/api/student_app/parent/split/add", this::complaint);
		endpoints.put("/api/homework_app/current", this::homeworkCurrent);
		endpoints.put("/api/homework_app/history", this::homeworkHistory);
		endpoints.put("/api/homework_app/lecture", this::homeworkLectures);
		endpoints.put("/api/homework_app/homework_list", this::homeworkList);
		endpoints.put("/api/student_app/feedback/list", this::feedbackList);
		endpoints.put("/api/student_app/feedback/view", this::feedbackView);
		endpoints.put("/api/student_app/personalcourse/list", this::personalCourses);
		endpoints.put("/api/student_app/feedback/history/list", this::feedbackHistory);
		endpoints.put("/app/netschool/classGroup!sendMsg.do", this::sendMessage);
		endpoints.put("/front/app/parent!personalHoursConsumedList.do", this::hoursConsumedList);
		endpoints.put("/front/app/parent!personalHoursConsumedInfo.do", this::hoursConsumedInfo);
		endpoints.put("/front/app/parent!personalHoursConsumedHistory.do", this::hoursConsumedHistory);
		endpoints.put("/front/app/parent!personalEnrollinHistory.do", this::enrollinHistory);
		endpoints.put("/front/app/parent!personalEnrollinAgreement.do", this::enrollinAgreement);
		endpoints.put("/api/student_app/class_attendance_list", this::attendanceList);
		endpoints.put("/api/student_app/class_attendance_info", this::attendanceInfo);
		endpoints.put("/api/student_app/student_course_list", this::studentCourses);
		endpoints.put("/api/student_app/stms_course_info", p -> courseSessions(p, "courseNo", "lectureCount", null));
		endpoints.put("/api/student_app/vip_course_info", p -> courseSessions(p, "gradeNo", "lessionHour", "topCourseNo"));
	}

	private static volatile boolean offline;

	/** While on, each request is dropped unanswered, as a lost network would drop it. */
	public static void offline(boolean on) {
		offline = on;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		if (offline) {
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		System.out.println("[school server] " + ex.getRequestMethod() + " " + path + " " + p);
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		try {
			Object answer;
			if (path.startsWith("/zywx_mini/download/")) {
				answer = apk(path);
			} else if (path.startsWith("/images/teacher/") || path.startsWith("/notice/")) {
				answer = picture(path);
			} else {
				Endpoint e = endpoints.get(path);
				answer = e == null ? null : e.answer(p);
			}
			if (answer == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof byte[]) {
				type = "application/octet-stream";
				body = (byte[]) answer;
			} else {
				type = answer instanceof String ? "text/html; charset=UTF-8" : type;
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("success", true).put("msg", "操作成功").put("data", data);
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("success", false).put("msg", msg).put("data", JSONObject.NULL);
	}

	private final Map<String, String> captchas = new HashMap<String, String>();
	private final JSONArray appeals = new JSONArray();
	private final Random random = new Random();
	private int nextMember = 100;

	/** The captcha last sent to the number, as the SMS would carry it. */
	public static synchronized String sentCaptcha(String mobile) {
		return running.captchas.get(mobile);
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; value != null && i < list.length(); i++) {
			if (value.equals(list.getJSONObject(i).optString(key, null))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	JSONObject account(String username) throws Exception {
		return find(seed.getJSONArray("accounts"), "username", username);
	}

	/** The account when the password is its own, else null. */
	private JSONObject signedIn(Map<String, String> p) throws Exception {
		JSONObject account = account(p.get("username"));
		return account != null && account.getString("password").equals(p.get("password")) ? account : null;
	}

	private JSONObject student(JSONObject account) throws Exception {
		return find(seed.getJSONArray("students"), "clientID", account.optString("clientID", null));
	}

	private JSONObject accountByMember(String memberId) throws Exception {
		JSONArray accounts = seed.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (loginData(accounts.getJSONObject(i)).getString("memberID").equals(memberId)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** What a login returns: the account, with the school's record of its bound child. */
	JSONObject loginData(JSONObject account) throws Exception {
		JSONObject student = student(account);
		JSONObject child = account.optJSONObject("child");
		JSONObject d = new JSONObject();
		d.put("memberID", student != null ? student.getString("memberID") : account.getString("memberID"));
		d.put("accountID", account.getString("username"));
		d.put("fullName", student != null ? student.getString("fullName") : child != null ? child.optString("fullName") : "");
		d.put("isVip", student != null && student.getBoolean("isVip"));
		d.put("isStms", student != null && student.getBoolean("isStms"));
		d.put("mainPhoneNum", account.getString("mobile"));
		d.put("slavePhoneNum", student != null ? student.getString("slavePhoneNum") : JSONObject.NULL);
		d.put("trainingCenterName", student != null ? student.get("trainingCenterName") : JSONObject.NULL);
		d.put("gradeName", student != null ? student.get("gradeName") : JSONObject.NULL);
		d.put("memberExtraInfo", account.getJSONObject("profile"));
		JSONArray vip = student != null ? student.getJSONArray("vipStudentNo") : new JSONArray();
		d.put("vipStudentId", new JSONObject().put("string", vip));
		d.put("vipStudentNo", new JSONObject().put("string", vip));
		d.put("stmsStudentNo", new JSONObject().put("string", student != null ? student.getJSONArray("stmsStudentNo") : new JSONArray()));
		return d;
	}

	/** 108: the account's data, with its password, when username and password match. */
	private Object login(Map<String, String> p) throws Exception {
		JSONObject account = signedIn(p);
		if (account == null) {
			return fail("账号或密码错误");
		}
		return ok(loginData(account).put("password", account.getString("password")));
	}

	/** 105: makes a code for the number and sends it, here to the log. */
	private Object sendCaptcha(Map<String, String> p) throws Exception {
		String mobile = p.get("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail("手机号码有误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(mobile, code);
		System.out.println("[school server] SMS to " + mobile + ": 验证码 " + code);
		return ok(JSONObject.NULL);
	}

	private boolean captchaOk(Map<String, String> p) {
		String code = captchas.get(p.get("mobile"));
		return code != null && code.equals(p.get("captcha"));
	}

	/** The school's children whose phone is the number, each with the account bound to it or null. */
	private Object childrenOf(String mobile) throws Exception {
		JSONArray students = seed.getJSONArray("students"), found = new JSONArray();
		for (int i = 0; i < students.length(); i++) {
			JSONObject s = students.getJSONObject(i);
			if (s.getString("mainPhoneNum").equals(mobile) || s.getString("slavePhoneNum").equals(mobile)) {
				JSONObject bound = find(seed.getJSONArray("accounts"), "clientID", s.getString("clientID"));
				found.put(new JSONObject(s.toString()).put("accountID", bound == null ? JSONObject.NULL : bound.get("username")));
			}
		}
		return found.length() == 0 ? JSONObject.NULL : found;
	}

	/** 106: registration check: the code, a free user name, then the number's children. */
	private Object checkMobile(Map<String, String> p) throws Exception {
		if (!captchaOk(p)) {
			return fail("验证码错误");
		}
		if (account(p.get("username")) != null) {
			return fail("用户名已存在");
		}
		return ok(childrenOf(p.get("mobile")));
	}

	/** 116: the code, then the number's children. */
	private Object checkMobileCaptcha(Map<String, String> p) throws Exception {
		return captchaOk(p) ? ok(childrenOf(p.get("mobile"))) : fail("验证码错误");
	}

	/** Binds the chosen child, or keeps the unenrolled child or the appeal, as the request says. */
	private void bind(JSONObject account, Map<String, String> p) throws Exception {
		account.remove("clientID");
		account.remove("child");
		if (p.get("bindDatas") != null) {
			String clientId = new JSONObject(p.get("bindDatas")).optString("clientId");
			if (find(seed.getJSONArray("accounts"), "clientID", clientId) == null) {
				account.put("clientID", clientId);
			}
		}
		if (p.get("unenrollDatas") != null) {
			account.put("child", new JSONObject(p.get("unenrollDatas")));
		}
		if (p.get("enrolledDatas") != null) {
			appeals.put(new JSONObject(p.get("enrolledDatas")).put("username", account.getString("username")));
		}
	}

	private JSONObject newAccount(String username, String password, String mobile, String email) throws Exception {
		JSONObject account = new JSONObject().put("username", username).put("password", password).put("mobile", mobile)
				.put("email", email == null ? "" : email).put("memberID", "M" + (nextMember++));
		account.put("profile", new JSONObject().put("email", account.getString("email")));
		seed.getJSONArray("accounts").put(account);
		return account;
	}

	/** 107: a new account with its child, or one account for each child given with its own name. */
	private Object registerSave(Map<String, String> p) throws Exception {
		if (p.get("children") != null) {
			JSONArray children = new JSONArray(p.get("children"));
			JSONObject first = null;
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.getJSONObject(i);
				if (account(child.getString("accUserID")) != null) {
					return fail("账号" + child.getString("accUserID") + "已存在");
				}
			}
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.getJSONObject(i);
				JSONObject account = newAccount(child.getString("accUserID"), p.get("password"), p.get("mobile"), "");
				bind(account, Map.of("bindDatas", new JSONObject().put("clientId", child.optString("clientID")).toString()));
				first = first == null ? account : first;
			}
			return first == null ? fail("没有孩子账号") : ok(new JSONObject().put("accountID", first.getString("username"))
					.put("password", first.getString("password")));
		}
		if (p.get("username") == null || p.get("username").isEmpty() || account(p.get("username")) != null) {
			return fail("用户名已存在");
		}
		JSONObject account = newAccount(p.get("username"), p.get("password"), p.get("mobile"), p.get("email"));
		bind(account, p);
		return ok(new JSONObject().put("accountID", account.getString("username")).put("password", account.getString("password")));
	}

	/** 115: binds the signed-in account anew. */
	private Object rebindData(Map<String, String> p) throws Exception {
		JSONObject account = signedIn(p);
		if (account == null) {
			return fail("账号或密码错误");
		}
		bind(account, p);
		return ok(JSONObject.NULL);
	}

	/** 109: the member's new password. */
	private Object modifyPassword(Map<String, String> p) throws Exception {
		JSONObject account = accountByMember(p.get("memberId"));
		if (account == null || p.get("password") == null || p.get("password").isEmpty()) {
			return fail("修改失败");
		}
		account.put("password", p.get("password"));
		return ok(JSONObject.NULL);
	}

	/** 113: the signed-in account's profile, also as the list of its children's profiles. */
	private Object viewProfile(Map<String, String> p) throws Exception {
		JSONObject account = signedIn(p);
		if (account == null) {
			return fail("账号或密码错误");
		}
		JSONObject d = loginData(account);
		JSONObject child = new JSONObject().put("fullName", d.get("fullName")).put("accUserID", d.get("accountID"))
				.put("mainPhoneNum", d.get("mainPhoneNum")).put("memberExtraInfo", d.get("memberExtraInfo"));
		return ok(d.put("childMemberProfile", new JSONObject().put("memberProfileDTO", new JSONArray().put(child))));
	}

	/** 111: the parent's form (qq, email, school, grade, gender), or the children's list. */
	private Object updateProfile(Map<String, String> p) throws Exception {
		JSONObject account = accountByMember(p.get("memberId"));
		if (account == null) {
			return fail("没有这个账号");
		}
		JSONObject profile = account.getJSONObject("profile");
		if (p.get("children") != null) {
			JSONObject child = new JSONArray(p.get("children")).getJSONObject(0);
			profile.put("accQQ", child.opt("accQQ")).put("email", child.opt("accEmail"))
					.put("sourceSchool", child.opt("sourceSchool")).put("sourceGrade", child.opt("sourceGrade"));
		} else {
			profile.put("accQQ", p.get("qq")).put("email", p.get("email")).put("sourceSchool", p.get("schoolName"))
					.put("sourceGrade", p.get("gradeName")).put("gender", p.get("gender"));
		}
		return ok(JSONObject.NULL);
	}

	/** 114: the signed-in account's new number, when the code sent to it is given. */
	private Object modifyMobile(Map<String, String> p) throws Exception {
		JSONObject account = signedIn(p);
		if (account == null) {
			return fail("账号或密码错误");
		}
		if (!captchaOk(p)) {
			return fail("验证码错误");
		}
		account.put("mobile", p.get("mobile"));
		return new JSONObject().put("success", true).put("msg", "手机号码修改成功").put("data", JSONObject.NULL);
	}

	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-M-d");

	private static long millis(LocalDate day, String hhmm) {
		return day.atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The student's courses, or those that match the given fields. */
	private List<JSONObject> courses(String studentId, String... fieldValue) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray courses = seed.getJSONArray("courses");
		next: for (int i = 0; i < courses.length(); i++) {
			JSONObject c = courses.getJSONObject(i);
			for (int f = 0; f + 1 < fieldValue.length; f += 2) {
				if (fieldValue[f] != null && !c.getString(fieldValue[f]).equals(fieldValue[f + 1])) {
					continue next;
				}
			}
			if (c.getString("studentId").equals(studentId)) {
				found.add(c);
			}
		}
		return found;
	}

	/** The days of a weekly course between two days, both included. */
	private static List<LocalDate> sessions(JSONObject course, LocalDate from, LocalDate to) throws Exception {
		List<LocalDate> days = new ArrayList<LocalDate>();
		LocalDate first = LocalDate.parse(course.getString("from")), last = LocalDate.parse(course.getString("to"));
		for (LocalDate d = from.isAfter(first) ? from : first; !d.isAfter(to) && !d.isAfter(last); d = d.plusDays(1)) {
			if (d.getDayOfWeek().getValue() == course.getInt("weekday")) {
				days.add(d);
			}
		}
		return days;
	}

	/** 8: the student's lessons between startDate and endDate. */
	private Object curriculum(Map<String, String> p) throws Exception {
		LocalDate from = LocalDate.parse(p.get("startDate"), YMD), to = LocalDate.parse(p.get("endDate"), YMD);
		JSONArray lessons = new JSONArray();
		for (JSONObject c : courses(p.get("studentId"))) {
			for (LocalDate day : sessions(c, from, to)) {
				JSONObject lesson = new JSONObject();
				for (String key : new String[] { "courseName", "gradeName", "seatNo", "schoolAreaName", "lessonRoom", "teacherName", "teacherType" }) {
					lesson.put(key, c.get(key));
				}
				lessons.put(lesson.put("startDate", millis(day, c.getString("start"))).put("endDate", millis(day, c.getString("end"))));
			}
		}
		return ok(lessons);
	}

	/** 9: the courses that the student is enrolled in. */
	private Object studentCourses(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : courses(p.get("studentId"))) {
			JSONObject row = new JSONObject();
			for (String key : new String[] { "businessType", "courseName", "gradeName", "courseNo", "schoolAreaName", "gradeNo", "topCourseNo", "classTeacherName" }) {
				row.put(key, c.get(key));
			}
			list.put(row);
		}
		return ok(list);
	}

	/** 10 and 11: every session of the chosen course, numbered (10) or with its hours (11). */
	private Object courseSessions(Map<String, String> p, String key, String countField, String key2) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : courses(p.get("studentId"), key, p.get(key), key2, key2 == null ? null : p.get(key2))) {
			int n = 0;
			for (LocalDate day : sessions(c, LocalDate.MIN, LocalDate.MAX)) {
				long start = millis(day, c.getString("start")), end = millis(day, c.getString("end"));
				list.put(new JSONObject().put(countField, countField.equals("lectureCount") ? ++n : (end - start) / 3600000.0)
						.put("startDate", start).put("endDate", end));
			}
		}
		return ok(list);
	}

	/** The entries of a seed list that belong to the student, or whose key is the value. */
	private List<JSONObject> of(String list, String key, String value) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = seed.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(key).equals(value)) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	private static double attendedHours(JSONObject arrangement) throws Exception {
		double hours = 0;
		JSONArray records = arrangement.getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).getInt("isAttended") == 1) {
				hours += records.getJSONObject(i).getDouble("lessionCount");
			}
		}
		return hours;
	}

	private static JSONObject record(JSONObject r) throws Exception {
		LocalDate day = LocalDate.parse(r.getString("day"));
		return new JSONObject().put("isAttended", r.getInt("isAttended")).put("lessionCount", r.get("lessionCount"))
				.put("timeFrom", millis(day, r.getString("start"))).put("timeTo", millis(day, r.getString("end")));
	}

	/** 1: the VIP student's hours, and each subject's arrangement with its latest lesson. */
	private Object hoursConsumedList(Map<String, String> p) throws Exception {
		double plan = 0, remain = 0;
		JSONArray details = new JSONArray();
		for (JSONObject a : of("oneToOne", "studentId", p.get("studentId"))) {
			double left = a.getDouble("planLessionCount") - attendedHours(a);
			plan += a.getDouble("planLessionCount");
			remain += left;
			JSONObject d = new JSONObject();
			for (String key : new String[] { "arrangementNid", "teacherName", "teacherPositionName", "planLessionCount", "subjectName",
					"gradeName", "trainingCenterName", "trainingCenterNid", "subjectNid", "gradeNid" }) {
				d.put(key, a.get(key));
			}
			JSONArray records = a.getJSONArray("records");
			JSONObject last = records.length() == 0 ? new JSONObject().put("isAttended", 0).put("lessionCount", 0)
					.put("timeFrom", JSONObject.NULL).put("timeTo", JSONObject.NULL) : record(records.getJSONObject(records.length() - 1));
			for (String key : new String[] { "isAttended", "lessionCount", "timeFrom", "timeTo" }) {
				d.put(key, last.get(key));
			}
			details.put(d.put("reaminLessionCount", left));
		}
		JSONObject count = new JSONObject().put("lessionCount", plan).put("inLessionCount", 0).put("remainLessionCount", remain)
				.put("remainInLessionCount", 0).put("totalLessionCount", remain);
		return ok(new JSONObject().put("lessionCountArray", new JSONObject().put("lessionCountModel", new JSONArray().put(count)))
				.put("arrangementArray", new JSONObject().put("arrangementDetailModel", details)));
	}

	/** 2: the lessons of one arrangement, entries startNo to endNo. */
	private Object hoursConsumedInfo(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : of("oneToOne", "studentId", p.get("studentId"))) {
			if (a.getString("trainingCenterNid").equals(p.get("trainingCenterId")) && a.getString("gradeNid").equals(p.get("gradeId"))
					&& a.getString("subjectNid").equals(p.get("subjectId"))) {
				JSONArray records = a.getJSONArray("records");
				int from = Integer.parseInt(p.get("startNo")), to = Math.min(Integer.parseInt(p.get("endNo")), records.length());
				for (int i = from - 1; i < to; i++) {
					list.put(record(records.getJSONObject(i)));
				}
			}
		}
		return ok(new JSONObject().put("arrangementHistoryDetailModel", list));
	}

	/** 3: the hours attended between startDate and endDate, by grade and subject. */
	private Object hoursConsumedHistory(Map<String, String> p) throws Exception {
		LocalDate from = LocalDate.parse(p.get("startDate")), to = LocalDate.parse(p.get("endDate"));
		Map<String, JSONObject> rows = new java.util.LinkedHashMap<String, JSONObject>();
		for (JSONObject a : of("oneToOne", "studentId", p.get("studentId"))) {
			JSONArray records = a.getJSONArray("records");
			for (int i = 0; i < records.length(); i++) {
				JSONObject r = records.getJSONObject(i);
				LocalDate day = LocalDate.parse(r.getString("day"));
				if (r.getInt("isAttended") == 1 && !day.isBefore(from) && !day.isAfter(to)) {
					JSONObject row = rows.computeIfAbsent(a.getString("gradeName") + a.getString("subjectName"), k -> new JSONObject());
					row.put("gradeName", a.getString("gradeName")).put("subjectName", a.getString("subjectName"))
							.put("lessionCount", row.optDouble("lessionCount", 0) + r.getDouble("lessionCount"));
				}
			}
		}
		return ok(new JSONObject().put("attendedLessionCountModel", new JSONArray(rows.values())));
	}

	/** 4: the student's enrolment agreements. */
	private Object enrollinHistory(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : of("agreements", "studentId", p.get("studentId"))) {
			list.put(new JSONObject().put("gradeName", a.get("gradeName")).put("lessionCount", a.get("lessionCount"))
					.put("applyAgreementSummaryNid", a.get("applyAgreementSummaryNid"))
					.put("applyDate", millis(LocalDate.parse(a.getString("applyDate")), "00:00")));
		}
		return ok(new JSONObject().put("summerHistoryModel", list));
	}

	/** 5: one agreement, with a table of subjects for each training centre. */
	private Object enrollinAgreement(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : of("agreements", "applyAgreementSummaryNid", p.get("agreementId"))) {
			JSONObject d = new JSONObject(a.toString());
			JSONArray centers = (JSONArray) d.remove("centers"), model = new JSONArray();
			for (int i = 0; i < centers.length(); i++) {
				JSONObject c = centers.getJSONObject(i);
				model.put(new JSONObject().put("trainingCenterName", c.get("trainingCenterName"))
						.put("detailList", new JSONObject().put("detailModel", c.getJSONArray("details"))));
			}
			d.put("firstLessonDate", millis(LocalDate.parse(a.getString("firstLessonDate")), "00:00"));
			list.put(d.put("trainingCenterDetailList", new JSONObject().put("trainingCenterDetailModel", model)));
		}
		return ok(new JSONObject().put("summerHistoryDetailModel", list));
	}

	private static JSONObject classLesson(JSONObject c, JSONObject l) throws Exception {
		LocalDate day = LocalDate.parse(l.getString("day"));
		return new JSONObject().put("lessionSequenceNO", l.getInt("no")).put("lessionDay", millis(day, c.getString("start")))
				.put("endLessionTime", millis(day, c.getString("end"))).put("checkInState", l.getInt("checkInState")).put("flag", l.getInt("flag"));
	}

	/** 6: the student's classes, each with its last lesson held and the lessons left. */
	private Object attendanceList(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : of("classes", "studentId", p.get("studentId"))) {
			JSONArray lessons = c.getJSONArray("lessons");
			JSONObject last = lessons.getJSONObject(0);
			int left = 0;
			for (int i = 0; i < lessons.length(); i++) {
				if (lessons.getJSONObject(i).getInt("checkInState") == 0) {
					left++;
				} else {
					last = lessons.getJSONObject(i);
				}
			}
			JSONObject row = classLesson(c, last);
			for (String key : new String[] { "subjectsClassID", "subjectsClassName", "gradeName", "teacherName", "trainingCenterName" }) {
				row.put(key, c.get(key));
			}
			list.put(row.put("countLessionNumber", lessons.length()).put("diffLessionNumber", left));
		}
		return ok(new JSONObject().put("studentSubjectClssLastLessionFlagModel", list));
	}

	/** 7: every lesson of one class with its attendance. */
	private Object attendanceInfo(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : of("classes", "subjectsClassID", p.get("subjectClassId"))) {
			if (c.getString("studentId").equals(p.get("studentId"))) {
				JSONArray lessons = c.getJSONArray("lessons");
				for (int i = lessons.length() - 1; i >= 0; i--) {
					list.put(classLesson(c, lessons.getJSONObject(i)));
				}
			}
		}
		return ok(new JSONObject().put("studentSubjectsClassLessionFlagModel", list));
	}

	private final JSONArray messages = new JSONArray();

	private static boolean hasFeedback(JSONObject lesson) {
		return !lesson.isNull("feedback");
	}

	/** 100: the member's lessons that the teacher gave feedback on, newest first. */
	private Object feedbackList(Map<String, String> p) throws Exception {
		List<JSONObject> lessons = of("lessons", "studentId", p.get("memberId"));
		lessons.sort((a, b) -> b.optString("day").compareTo(a.optString("day")));
		JSONArray list = new JSONArray();
		for (JSONObject l : lessons) {
			if (hasFeedback(l)) {
				LocalDate day = LocalDate.parse(l.getString("day"));
				list.put(new JSONObject().put("lessonNo", l.get("lessonNo")).put("courseName", l.get("courseName"))
						.put("teacherName", l.get("teacherName")).put("lessonHour", l.get("lessonHour"))
						.put("lessonStartDate", millis(day, l.getString("start"))).put("lessonEndDate", millis(day, l.getString("end"))));
			}
		}
		return ok(list);
	}

	/** 101: one lesson's feedback; data is null when the lesson has none. */
	private Object feedbackView(Map<String, String> p) throws Exception {
		List<JSONObject> found = of("lessons", "lessonNo", p.get("lessonNo"));
		if (found.isEmpty() || !hasFeedback(found.get(0))) {
			return fail("没有课堂反馈信息");
		}
		JSONObject l = found.get(0);
		LocalDate day = LocalDate.parse(l.getString("day"));
		return ok(new JSONObject().put("lessonStartDate", millis(day, l.getString("start"))).put("lessonEndDate", millis(day, l.getString("end")))
				.put("lessonHour", l.get("lessonHour")).put("seatName", l.get("seatName")).put("teachingFeedbackMsg", l.get("feedback"))
				.put("teacherName", l.get("teacherName")).put("bizTeacherId", l.get("bizTeacherId"))
				.put("imageUrl", "http://school.example" + teacherPicture(l.getString("teacherName"))));
	}

	/** 102: the member's courses: one row for each grade and course. */
	private Object personalCourses(Map<String, String> p) throws Exception {
		Map<String, JSONObject> rows = new java.util.LinkedHashMap<String, JSONObject>();
		for (JSONObject l : of("lessons", "studentId", p.get("memberId"))) {
			rows.putIfAbsent(l.getString("gradeNo") + l.getString("topCourseNo"), new JSONObject().put("gradeNo", l.get("gradeNo"))
					.put("topCourseNo", l.get("topCourseNo")).put("gradeName", l.get("gradeName")).put("topCourseName", l.get("topCourseName")));
		}
		return ok(new JSONArray(rows.values()));
	}

	/** 103: the lessons of the grade and course, feedBackStatus 1 where there is feedback. */
	private Object feedbackHistory(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject l : of("lessons", "studentId", p.get("memberId"))) {
			if (l.getString("gradeNo").equals(p.get("gradeNo")) && l.getString("topCourseNo").equals(p.get("courseNo"))) {
				LocalDate day = LocalDate.parse(l.getString("day"));
				list.put(new JSONObject().put("lessonNo", l.get("lessonNo")).put("lessonHour", l.get("lessonHour"))
						.put("feedBackStatus", hasFeedback(l) ? 1 : 0)
						.put("startDate", millis(day, l.getString("start"))).put("endDate", millis(day, l.getString("end"))));
			}
		}
		return ok(list);
	}

	private static String teacherPicture(String teacherName) {
		return "/images/teacher/" + teacherName.hashCode() + ".png";
	}

	/** A held notice's or teacher's picture: a square of a colour that the path picks; null for any other path. */
	private byte[] picture(String path) throws Exception {
		boolean held = !of("notices", "picUrl", path).isEmpty();
		JSONArray lessons = seed.getJSONArray("lessons");
		for (int i = 0; i < lessons.length(); i++) {
			held |= path.equals(teacherPicture(lessons.getJSONObject(i).getString("teacherName")));
		}
		if (!held) {
			return null;
		}
		// Every notice or teacher picture comes back as one flat 48 by 48 PNG whose colour follows
		// the path's hash, not as a photo, so a client can decode the image but gets no real
		// picture content.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The chat's send path: keeps the message. */
	private Object sendMessage(Map<String, String> p) throws Exception {
		if (p.get("content") == null || p.get("content").isEmpty() || p.get("receiverId") == null) {
			return fail("消息不能为空");
		}
		messages.put(new JSONObject(p));
		return ok(JSONObject.NULL);
	}

	/** The field of each kept entry whose key is the value. */
	private static List<String> fieldOf(JSONArray kept, String key, String value, String field) throws Exception {
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < kept.length(); i++) {
			if (kept.getJSONObject(i).getString(key).equals(value)) {
				found.add(kept.getJSONObject(i).getString(field));
			}
		}
		return found;
	}

	/** The messages that the chat sent to the receiver. */
	public static synchronized List<String> sentMessages(String receiverId) throws Exception {
		return fieldOf(running.messages, "receiverId", receiverId, "content");
	}

	/** The names of the enrolled children that the account's appeals give. */
	public static synchronized List<String> appealsOf(String username) throws Exception {
		return fieldOf(running.appeals, "username", username, "fullName");
	}

	private List<JSONObject> homeworkCourses(Map<String, String> p) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : of("homeworkCourses", "studentId", p.get("bizMemberId"))) {
			if (c.getString("periodNo").equals(p.get("periodNo"))) {
				found.add(c);
			}
		}
		return found;
	}

	private static final String[] COURSE_FIELDS = { "courseName", "gradeName", "teacherName", "schollAreaName", "periodNo", "gradeCode",
			"bizClassTypeNo", "bizClassNo", "bizSubjectId", "businessType" };

	private static JSONObject courseRow(JSONObject c) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : COURSE_FIELDS) {
			row.put(key, c.get(key));
		}
		return row;
	}

	/** The index of the course's last lecture held by today, or -1. */
	private static int currentLecture(JSONArray lectures) throws Exception {
		int current = -1;
		for (int i = 0; i < lectures.length(); i++) {
			if (!LocalDate.parse(lectures.getJSONObject(i).getString("day")).isAfter(LocalDate.now())) {
				current = i;
			}
		}
		return current;
	}

	/**
	 * 118: each course of the period with its current lecture: type 0 with the lecture's homework
	 * handed in, 4 before the first lecture, 1 without lectures.
	 */
	private Object homeworkCurrent(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : homeworkCourses(p)) {
			JSONArray lectures = c.getJSONArray("lectures");
			int current = currentLecture(lectures);
			JSONObject row = courseRow(c).put("totalLecureNum", lectures.length()).put("leftLectureNum", lectures.length() - current - 1);
			if (lectures.length() == 0) {
				row.put("type", "1").put("leftLectureNum", 0);
			} else if (current < 0) {
				row.put("type", "4");
			} else {
				JSONObject l = lectures.getJSONObject(current);
				JSONArray homework = l.getJSONArray("homework");
				int handedIn = 0;
				for (int i = 0; i < homework.length(); i++) {
					handedIn += homework.getJSONObject(i).getString("status").isEmpty() ? 0 : 1;
				}
				LocalDate day = LocalDate.parse(l.getString("day"));
				row.put("type", "0").put("lectureId", l.get("lectureId")).put("lectureName", l.get("lectureName"))
						.put("lectureStartDate", millis(day, l.getString("start"))).put("lectureEndDate", millis(day, l.getString("end")))
						.put("totalHomeworkNum", homework.length()).put("commitHomeworkNum", handedIn);
			}
			list.put(row);
		}
		return ok(list);
	}

	/** 119: the period's courses; one without lectures has no totalLecureNum. */
	private Object homeworkHistory(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : homeworkCourses(p)) {
			JSONArray lectures = c.getJSONArray("lectures");
			JSONObject row = courseRow(c);
			if (lectures.length() > 0) {
				row.put("totalLecureNum", lectures.length()).put("leftLectureNum", lectures.length() - currentLecture(lectures) - 1);
			}
			list.put(row);
		}
		return ok(list);
	}

	/** 120: the course's lectures, each with the status of its homework ("--" when there is none). */
	private Object homeworkLectures(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : homeworkCourses(p)) {
			if (!c.getString("bizClassNo").equals(p.get("bizClassNo"))) {
				continue;
			}
			JSONArray lectures = c.getJSONArray("lectures");
			for (int i = 0; i < lectures.length(); i++) {
				JSONArray homework = lectures.getJSONObject(i).getJSONArray("homework");
				String status = homework.length() == 0 ? "--" : "已完成";
				for (int h = 0; h < homework.length(); h++) {
					String s = homework.getJSONObject(h).getString("status");
					status = s.isEmpty() ? "未完成" : s.equals("0") && !status.equals("未完成") ? "待批改" : status;
				}
				list.put(new JSONObject().put("lectureId", lectures.getJSONObject(i).get("lectureId"))
						.put("lectureName", lectures.getJSONObject(i).get("lectureName")).put("status", status));
			}
		}
		return ok(list);
	}

	/** 121: the homework of one lecture with its status and score. */
	private Object homeworkList(Map<String, String> p) throws Exception {
		for (JSONObject c : of("homeworkCourses", "studentId", p.get("bizMemberId"))) {
			JSONArray lectures = c.getJSONArray("lectures");
			for (int i = 0; i < lectures.length(); i++) {
				if (lectures.getJSONObject(i).getString("lectureId").equals(p.get("lectureId"))) {
					return ok(lectures.getJSONObject(i).getJSONArray("homework"));
				}
			}
		}
		return ok(new JSONArray());
	}

	private final JSONArray complaints = new JSONArray();

	/** 110: the school's notices, newest first. */
	private Object noticeList(Map<String, String> p) throws Exception {
		List<JSONObject> notices = new ArrayList<JSONObject>();
		JSONArray all = seed.getJSONArray("notices"), content = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			notices.add(all.getJSONObject(i));
		}
		notices.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
		for (JSONObject n : notices) {
			java.time.LocalDateTime at = java.time.LocalDateTime.parse(n.getString("createDate").replace(' ', 'T'));
			content.put(new JSONObject().put("id", n.get("id")).put("title", n.get("title")).put("summary", n.get("summary"))
					.put("picUrl", n.get("picUrl")).put("createDate", millis(at.toLocalDate(), at.toLocalTime().toString())));
		}
		return ok(new JSONObject().put("content", content));
	}

	/** 112: the notice's page. */
	private Object noticePage(Map<String, String> p) throws Exception {
		List<JSONObject> found = of("notices", "id", p.get("msgId"));
		if (found.isEmpty()) {
			return null;
		}
		JSONObject n = found.get(0);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.getString("title") + "</title></head><body><h3>"
				+ n.getString("title") + "</h3><p>" + n.getString("content") + "</p></body></html>";
	}

	/** 104: keeps a member's complaint; one without member or text, or over 255 characters, is refused. */
	private Object complaint(Map<String, String> p) throws Exception {
		String memberId = p.getOrDefault("memberId", ""), content = p.getOrDefault("content", "");
		if (memberId.isEmpty() || content.isEmpty() || content.length() > 255) {
			return new JSONObject().put("success", false);
		}
		complaints.put(new JSONObject(p));
		return new JSONObject().put("success", true);
	}

	/** The complaints kept for the member. */
	public static synchronized List<String> complaintsOf(String memberId) throws Exception {
		return fieldOf(running.complaints, "memberId", memberId, "content");
	}

	/** Update check: the held version when it is newer than the client's. */
	private Object checkUpdate(Map<String, String> p) throws Exception {
		JSONObject v = seed.getJSONObject("version");
		if (compareVersions(v.getString("version"), p.getOrDefault("clientVersion", "")) <= 0) {
			return new JSONObject().put("success", false).put("message", "已是最新版本");
		}
		return new JSONObject().put("success", true).put("version", v.getString("version"))
				.put("updateContent", v.getString("updateContent"))
				.put("url", "http://app.update.example/zywx_mini/download/zystudent-" + v.getString("version") + ".apk");
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		return s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	/** The package that the update check offers: the held version's bytes, of its size. */
	private Object apk(String path) throws Exception {
		JSONObject v = seed.getJSONObject("version");
		if (!path.equals("/zywx_mini/download/zystudent-" + v.getString("version") + ".apk")) {
			return null;
		}
		// The body only repeats this label until it reaches the held size, so the download has the
		// offered name and length but, unlike a real APK, which is a ZIP archive, it cannot be
		// opened or installed as a package.
		byte[] label = ("zystudent " + v.getString("version") + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[v.getInt("size")];
		for (int i = 0; i < file.length; i++) {
			file[i] = label[i % label.length];
		}
		return file;
	}
}
