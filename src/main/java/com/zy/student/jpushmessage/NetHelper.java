/*
 * Wraps HttpUtil and NetUtil in calls that return "" or false instead of failing.
 */
package com.zy.student.jpushmessage;

import android.content.Context;

import com.zy.student.util.HttpUtil;
import com.zy.student.util.NetUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class NetHelper {

	public static boolean networkIsAvailable(Context context) {
		return NetUtil.getNetworkState(context) != NetUtil.NETWORK_NONE;
	}

	/** GET, 失败时返回"" */
	public static String GetContentFromUrl(String url) {
		try {
			return new String(HttpUtil.getContent(url), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** POST表单 (filePath不为null时带上文件), 失败时返回"" */
	public static String GetContentFromUrlByPostParamsOrFile(String url, List<NameValuePair> params, String filePath) {
		Map<String, String> form = new HashMap<String, String>();
		// Names repeated in params end with the last value, since the form is a map; params must
		// not be null.
		for (NameValuePair p : params) {
			form.put(p.getName(), p.getValue());
		}
		// No path gives an empty file array, so the request carries only the form fields.
		File[] files = filePath == null ? new File[0] : new File[] { new File(filePath) };
		String result = HttpUtil.upload(url, files, form);
		return result == null ? "" : result;
	}
}
