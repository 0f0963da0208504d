/*
 * Two static helpers: a connectivity check on the active network, and a version lookup that posts
 * a method name and a JSON-like message through HttpCall and digs the answer out of nested JSON.
 */
package com.jalnovia.ha.comm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalnovia.ha.comm.HttpBLEConf;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络工具：网络是否连接，版本检查
 */
public class NetUtil {

	/**
	 * 判断网络是否连接：当前活动网络存在且已连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 版本检查：向服务器查询最新版本。
	 * 返回最新版本号（三位）加更新内容，调用失败或返回码不是 0000 时返回 ""
	 */
	public static String CheckVersion(String versionCode) {
		String result = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "ha.ylkq.checkVersion");
		// The code is inserted unquoted, e.g. "105" yields {versionCode:105}.
		params.put("msg", "{versionCode:" + versionCode + "}");
		Map<String, Object> ret = new HttpCall().execute(HttpBLEConf.BASE_URL, params);
		try {
			// The state "1" branch only logs and leaves ""; otherwise returninfo must parse as
			// JSON with code "0000" for data to be read, and any exception on the way is logged
			// and also leaves "".
			if (ret.get("state").toString().equals("1")) {
				Log.d("mytag", ret.get("message").toString());
			} else {
				JSONObject returninfo = new JSONObject(ret.get("returninfo").toString());
				if (returninfo.getString("code").equals("0000")) {
					JSONObject data = new JSONObject(returninfo.getString("data"));
					// The two strings are joined with no separator, e.g. "105" and "Bug fixes"
					// give "105Bug fixes".
					result = data.getString("versionCode") + data.getString("updateContent");
				} else {
					Log.d("mytag", returninfo.getString("detail"));
				}
			}
		} catch (Exception e) {
			Log.d("mytag", "版本检查失败:" + e.getMessage());
		}
		return result;
	}
}
