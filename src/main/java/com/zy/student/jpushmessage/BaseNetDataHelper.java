package com.zy.student.jpushmessage;

import android.util.Log;

import com.zy.student.adapter.entity.Result;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseNetDataHelper {

	public static Result getResultByPostFile(String urlPath,
			List<NameValuePair> params,String filePath) {
		Result result = new Result();
		String tmpdata = NetHelper.GetContentFromUrlByPostParamsOrFile(urlPath,
					params,filePath);
		// An empty response sets only the network error message. On a parse failure the Result
		// gets a parse error message. The server message is read only when success is false.
		if (!"".equals(tmpdata)) {
			try {
				JSONObject jsonObject = new JSONObject(tmpdata);
				result.setSuccess(jsonObject.getBoolean("success"));
				if (!result.isSuccess()) {
					result.setMessage(jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("解析数据异常");
			}
		} else {
			result.setMessage("网络错误");
		}
		Log.i("BaseDataHelper", tmpdata);

		return result;

	}

}
