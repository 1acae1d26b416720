/*
 * Checks, without any screen, the rules the app's screens rest on. It covers how JsonUtil turns a
 * server reply into maps, lists and printable values, and how UserConfigManager sorts a login's
 * child into its VIP and classroom lists. It also covers how HttpUtil sends a multipart upload and
 * reports a failed fetch, and AppUtil's checks on phone numbers and password characters. Each test
 * feeds literal input and asserts on the result. The upload test runs its own short-lived HTTP
 * server on a free port, apart from SchoolServer.
 */
package com.zy.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import com.zy.student.framework.UserConfigManager;
import com.zy.student.util.AppUtil;
import com.zy.student.util.HttpUtil;
import com.zy.student.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The rules that the shell's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest extends TestSupport {

	@Test
	public void jsonBecomesMutableMapsListsAndPrintableValues() {
		// The reply holds one value of each kind a reply can carry: a boolean, a small whole
		// number, a number too large for int, a fraction, a null, a string array and an array of
		// objects.
		Map<String, Object> map = JsonUtil.toMap(
				"{\"success\":true,\"n\":7,\"t\":1407121884000,\"d\":2.5,\"data\":null,\"ids\":[\"a\",\"b\"],"
						+ "\"rows\":[{\"x\":1}]}");
		assertEquals(Boolean.TRUE, map.get("success"));
		// Integer 7 is expected, so a small whole number must come back as Integer; a Long or
		// Double would not equal it.
		assertEquals(7, map.get("n"));
		// Read back through its text, so any type that prints plain digits passes, while a Double,
		// which prints in exponent form, makes parseLong throw.
		assertEquals(1407121884000L, Long.parseLong("" + map.get("t")));
		assertEquals(2.5, map.get("d"));
		// A JSON null must come back as an object whose text is "null"; a Java null here would
		// throw NullPointerException on toString.
		assertEquals("null", map.get("data").toString());
		assertEquals("[a, b]", map.get("ids").toString());
		Map row = (Map) ((List) map.get("rows")).get(0);
		// The nested map must accept a null key and the list must accept additions, so both must
		// be mutable collections that allow null keys.
		row.put(null, "kept");
		((List) map.get("rows")).add(row);
		assertEquals("kept", row.get(null));
		// A reply that is not JSON at all, such as this network error marker, must give an empty
		// map rather than throw.
		assertTrue(JsonUtil.toMap("NETWORK_EXC").isEmpty());
		assertEquals("[{\"x\":1}]", JsonUtil.setListString((List) JsonUtil.toMap("{\"l\":[{\"x\":1}]}").get("l")));
	}

	/**
	 * Wraps the data in the success envelope that a login reply has and loads it into the holder
	 * that getInstance returns.
	 */
	private UserConfigManager loginAs(String data) {
		UserConfigManager ucm = UserConfigManager.getInstance();
		ucm.setACCOUNT_USER_MAP(JsonUtil.toMap("{\"success\":true,\"data\":" + data + "}"));
		return ucm;
	}

	@Test
	public void childrenAreSplitIntoVipAndClassroomLists() {
		// isStms is given as the string "true" here, so a flag sent as text must count as well as
		// a JSON boolean.
		UserConfigManager both = loginAs("{\"fullName\":\"A\",\"isVip\":true,\"isStms\":\"true\"}");
		assertEquals(1, both.getACCOUNT_USER_CHILDREN_MAP(UserConfigManager.CHILDREN_TYPE_VIP).size());
		assertEquals(1, both.getACCOUNT_USER_CHILDREN_MAP(UserConfigManager.CHILDREN_TYPE_CLASSROOM).size());
		// Each case loads into the same holder, so it is emptied before the next case, whose
		// counts would otherwise include these children.
		both.clearUserConfigManager();

		UserConfigManager vipOnly = loginAs("{\"fullName\":\"A\",\"isVip\":true,\"isStms\":false}");
		assertEquals(1, vipOnly.getCHILDREN_VIP_MAP().size());
		assertEquals(0, vipOnly.getCHILDREN_CLASSROOM_MAP().size());
		vipOnly.clearUserConfigManager();

		// An empty fullName gives no child in either list, even with both flags set.
		UserConfigManager noName = loginAs("{\"fullName\":\"\",\"isVip\":true,\"isStms\":true}");
		assertEquals(0, noName.getCHILDREN_VIP_MAP().size());
		assertEquals(0, noName.getCHILDREN_CLASSROOM_MAP().size());
	}

	@Test
	public void uploadsGiveEachFileOneHeaderAndAFailedFetchThrows() throws Exception {
		StringBuilder sent = new StringBuilder();
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			sent.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The length 2 is the byte count of "ok", the body written just below.
			ex.sendResponseHeaders(200, 2);
			try (OutputStream out = ex.getResponseBody()) {
				out.write("ok".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/";
		File first = File.createTempFile("first", ".txt"), second = File.createTempFile("second", ".txt");
		Files.write(first.toPath(), "AAA".getBytes(StandardCharsets.UTF_8));
		Files.write(second.toPath(), "BBB".getBytes(StandardCharsets.UTF_8));
		try {
			assertEquals("ok", HttpUtil.upload(url, new File[] { first, second }, null));
		} finally {
			// Stopped in finally so that a failed upload still frees the port; the checks below
			// read only the recorded body.
			server.stop(0);
		}
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
		// occurrences even at the body's end: "aXbX" split on "X" gives 3 pieces, so 2
		// occurrences. Exactly 1 means each file got one part header, neither dropped nor
		// repeated.
		assertEquals(1, sent.toString().split("filename=\"" + first.getName(), -1).length - 1);
		assertEquals(1, sent.toString().split("filename=\"" + second.getName(), -1).length - 1);
		try {
			// The server is stopped by now, so nothing listens at the URL and getContent must
			// throw IOException rather than return text.
			HttpUtil.getContent(url);
			fail("an unreachable address gave content");
		} catch (IOException expected) {
		}
	}

	@Test
	public void phoneNumbersAndPasswordCharacters() {
		// Eleven digits starting with 1 pass; ten digits, a leading 2 or a letter fail.
		assertTrue(AppUtil.isPhoneNumberNO("13800138000"));
		assertFalse(AppUtil.isPhoneNumberNO("1380013800"));
		assertFalse(AppUtil.isPhoneNumberNO("23800138000"));
		assertFalse(AppUtil.isPhoneNumberNO("1380013800a"));
		assertTrue(AppUtil.isNumberAndLetter("abc123XYZ"));
		assertFalse(AppUtil.isNumberAndLetter("abc 123"));
		// A space and characters outside the Latin letters fail, even next to valid digits.
		assertFalse(AppUtil.isNumberAndLetter("密码123"));
	}
}
