/*
 * Turns JSON text into nested plain Java maps and lists, and a list of maps back into a JSON array
 * string.
 */
package com.zy.student.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON objects become HashMap, arrays ArrayList; JSON null stays JSONObject.NULL, whose
 * toString() is "null". Text that is not a JSON object gives an empty map.
 */
public class JsonUtil {

	public static Map<String, Object> toMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			// Any parse failure is logged through L and gives an empty map, so callers cannot tell
			// bad text from an empty object.
			L.i("JsonUtil.toMap: " + e);
			return new HashMap<String, Object>();
		}
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	/**
	 * Recurses so objects and arrays become maps and lists at every depth; other values stay as
	 * org.json gives them, so {"success":true} maps "success" to Boolean true.
	 */
	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value;
	}

	public static String setListString(List<Map<String, Object>> list) {
		// Each map in the list becomes a JSON object in the array.
		return new JSONArray(list).toString();
	}
}
