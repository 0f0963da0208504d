/*
 * Sends one attendance clock-in request off the UI thread and shows the server's answer. Either
 * constructor opens a loading dialog, which stays up until onPostExecute or onCancelled closes it.
 * When dakaType is "0", doInBackground starts a beacon scan. The scan callback builds and posts
 * the request itself, while the task thread blocks on a one-second poll until the callback has
 * filled the shared result map. Any other dakaType posts a GPS request at once. The result's
 * "state" then decides between an error toast and reading the server's code and detail.
 */
package com.jalnovia.ha.ylkq.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalnovia.ha.comm.AlertDialog;
import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.ylkq.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mt.mtblesdk.MTBeacon;
import mt.mtblesdk.MTBeaconManager;
import mt.mtblesdk.MTScanCallBack;

import org.json.JSONObject;

public class Copy_2_of_DakaTask extends AsyncTask<Map, Void, Map> {
	private Dialog mLoadingDialog;
	private Activity targetActivity;
	/**
	 * Holds the request fields by name. The Map constructor replaces this map with the caller's
	 * own map, so later writes such as "minor" also land in the caller's map.
	 */
	private Map<String, String> inputMap = new HashMap<String, String>();
	private String dakatype;
	private SharedPreferences sharedPre;
	private MTBeaconManager mMTBeaconManager;

	/**
	 * Skips the network check and sets only dakaType. Every other field read in doInBackground is
	 * therefore null, and jsonString sends each one as the quoted text "null".
	 */
	public Copy_2_of_DakaTask(Activity activity, String dakatype) {
		mLoadingDialog = CommonFuc.createLoadingDialog(activity,
				"正在搜索信号进行打卡,请稍等......");
		mLoadingDialog.show();
		targetActivity = activity;
		this.dakatype = dakatype;
		inputMap.put("dakaType", dakatype);
	}

	/**
	 * Without a network only a toast is shown and the task is cancelled, so it never runs.
	 */
	public Copy_2_of_DakaTask(Activity activity, Map<String, String> inMap) {
		if (!NetUtil.isNetworkConnected(activity)) {
			Toast.makeText(activity, "网络连接不存在，请检查网络！", Toast.LENGTH_LONG)
					.show();
			cancel(true);
		} else {
			mLoadingDialog = CommonFuc.createLoadingDialog(activity,
					"正在提交信息,请稍等......");
			mLoadingDialog.show();
			targetActivity = activity;
			inputMap = inMap;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Map<String, Object> doInBackground(Map... param) {
		Log.d("mytag", "user："+inputMap.get("account"));
		Log.d("mytag", "dakaType："+inputMap.get("dakaType"));
		Log.d("mytag", "optType："+inputMap.get("optType"));
		Log.d("mytag", "optMothod："+inputMap.get("optMothod"));
		Log.d("mytag", "optDesc："+inputMap.get("optDesc"));
		Log.d("mytag", "latitude："+inputMap.get("latitude"));
		Log.d("mytag", "longitude："+inputMap.get("longitude"));
		Log.d("mytag", "address："+inputMap.get("address"));
		Map<String, Object> result = new HashMap<String, Object>();
		HashMap<String, String> params = new HashMap<String, String>();
		// A dakaType entry is required here. "0" selects the beacon path, and every other value
		// selects the GPS path.
		if (inputMap.get("dakaType").equals("0")) {
			// 手机设备发现蓝牙功能
			Log.d("mytag", "打卡模式--->手机设备发现蓝牙功能");

			mMTBeaconManager = new MTBeaconManager(
					targetActivity.getApplicationContext());
			// The request is built and sent inside OnScan, on whichever thread the scanner calls
			// back on. doInBackground only sees the outcome through the result map.
			mMTBeaconManager.StartScan(new MTScanCallBack() {
				@Override
				public void OnScan(List<MTBeacon> mtbeacon_list) {
					for (int i = 0; i < mtbeacon_list.size(); i++) {
						Log.d("扫描BLE基站结果", "Mac-->"
								+ mtbeacon_list.get(i).GetDevice().getAddress()
								+ ",Major-->" + mtbeacon_list.get(i).GetMajor()
								+ ",Minor-->" + mtbeacon_list.get(i).GetMinor()
								+ ",Distance-->"
								+ mtbeacon_list.get(i).GetAveragerDistance());
						// Since & binds tighter than ||, a beacon passes only with major 10 and
						// minor 11 or 12. For example, major 10 with minor 13 gives false || (true
						// & true), which is true, so that beacon is skipped.
						if (mtbeacon_list.get(i).GetMajor() != 10
								|| mtbeacon_list.get(i).GetMinor() != 11
								& mtbeacon_list.get(i).GetMinor() != 12)
							continue; // 只处理 major 为10、minor 为11或12的基站

						// The first accepted beacon stops the scan, and its minor is stored for
						// the request and for the wait below.
						mMTBeaconManager.StopScan();
						inputMap.put("minor", mtbeacon_list.get(i).GetMinor()
								+ "");
						result.put("minor", inputMap.get("minor"));
						if (inputMap.get("minor") != null) {
							Log.d("mytag","扫描基站--->成功");
							try {
								params.put("method", "ha.ylkq.kaoqin");
								// The msg text is a hand-built object with unquoted keys and
								// jsonString-quoted values, so an account of a yields
								// {user:"a",...}.
								params.put(
										"msg",
										"{user:" + jsonString(inputMap.get("account"))
												+ ",daka_type:"
												+ jsonString(inputMap.get("dakaType"))
												+ ",opt_type:"
												+ jsonString(inputMap.get("optType"))
												+ ",opt_mothod:"
												+ jsonString(inputMap.get("optMothod"))
												+ ",opt_desc:"
												+ jsonString(inputMap.get("optDesc"))
												+ ",latitude:"
												+ jsonString(inputMap.get("latitude"))
												+ ",longitude:"
												+ jsonString(inputMap.get("longitude"))
												+ ",address:"
												+ jsonString(inputMap.get("address"))
												+ ",bleId:"
												+ jsonString(inputMap.get("minor")) + "}");

								result.putAll(new HttpCall().execute(
										HttpBLEConf.BASE_URL, params));
							} catch (Exception e) {
								CommonFuc.requestFailed(targetActivity, result, e);
							}
						} else {
							Log.d("mytag","扫描基站--->失败");
							// 采用gps
							try {
								// This branch sends a GPS-style request, with daka_type fixed to
								// "1" and bleId fixed to "0".
								params.put("method", "ha.ylkq.kaoqin");
								params.put(
										"msg",
										"{user:" + jsonString(inputMap.get("account"))
												+ ",daka_type:\"1"
												+ "\",opt_type:"
												+ jsonString(inputMap.get("optType"))
												+ ",opt_mothod:"
												+ jsonString(inputMap.get("optMothod"))
												+ ",opt_desc:"
												+ jsonString(inputMap.get("optDesc"))
												+ ",latitude:"
												+ jsonString(inputMap.get("latitude"))
												+ ",longitude:"
												+ jsonString(inputMap.get("longitude"))
												+ ",address:"
												+ jsonString(inputMap.get("address"))
												+ ",bleId:\"0"
												+ "\"}");
								result.putAll(new HttpCall().execute(
										HttpBLEConf.BASE_URL, params));
							} catch (Exception e) {
								CommonFuc.requestFailed(targetActivity, result, e);
							}
						}
						// Only the first accepted beacon in each batch is handled.
						break;
					}
					// No accepted beacon in this batch: stop scanning and end the wait as a
					// failure.
					if (result.get("minor") == null) {
						mMTBeaconManager.StopScan();
						// Putting "minor" "0" together with state "1" satisfies the wait loop
						// below and makes onPostExecute show the error toast.
						result.put("minor", "0");
						result.put("message", "没有检测到基站,蓝牙扫描取消");
						result.put("state", "1");
					}
				}
			});

			// This thread polls once a second and exits when result holds both a "minor" and a
			// "state" key, or the task is cancelled (onCancelled then stops the scan). Nothing in
			// this class calls notify, so every wake-up comes from the timeout or an interrupt.
			synchronized (this) {
				while (!isCancelled() && (result.get("minor") == null
						|| result.get("state") == null)) {
					try {
						// 每秒检查一次
						wait(1000L);
					} catch (InterruptedException e) {
						Log.d("DakaTask-->doInBackground",
								String.valueOf(e.getMessage()));
					}
				}
			}
		} else {// gps打卡
			Log.d("mytag", "打卡模式--->GPS打卡");
			try {
				params.put("method", "ha.ylkq.kaoqin");
				// On the GPS path, daka_type keeps the caller's value and bleId is always "0".
				params.put("msg",
						"{user:" + jsonString(inputMap.get("account")) + ",daka_type:"
								+ jsonString(inputMap.get("dakaType"))
								+ ",opt_type:" + jsonString(inputMap.get("optType"))
								+ ",opt_mothod:" + jsonString(inputMap.get("optMothod"))
								+ ",opt_desc:" + jsonString(inputMap.get("optDesc"))
								+ ",latitude:" + jsonString(inputMap.get("latitude"))
								+ ",longitude:" + jsonString(inputMap.get("longitude"))
								+ ",address:" + jsonString(inputMap.get("address"))
								+ ",bleId:\"0\"}");
				result.putAll(new HttpCall().execute(HttpBLEConf.BASE_URL,
						params));
			} catch (Exception e) {
				CommonFuc.requestFailed(targetActivity, result, e);
			}
		}
		
		Log.d("mytag", "结束。。。。。。。。。。。");
		if (result != null) {
			String state = result.get("state").toString();
			Log.d("mytag", "state=" + state);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map ret) {
		Log.d("mytag", "开始。。。。。。。。。。。");
		if (ret != null) {
			Log.d("mytag", ret.toString());
			// A state of "1" shows the user a generic server/network toast, and the stored message
			// is only logged.
			String state = ret.get("state").toString();
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (state.equals("1")) {
				String message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(this.targetActivity, R.string.server_net_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Any other state expects "returninfo" to hold a JSON object with code and detail,
				// where code "0000" counts as success. A parse failure is only logged, so the user
				// sees no message.
				String resultStr = ret.get("returninfo").toString();
				try {
					String returnCode = new JSONObject(resultStr)
							.getString("code");
					String returnDetail = new JSONObject(resultStr)
							.getString("detail");
					if (returnCode.equals("0000")) {
						Log.d("mytag", returnDetail);
						final AlertDialog ad = new AlertDialog(targetActivity);
						ad.setEditTexVisibility(false);
						// The title depends on optType: "1" gives the sign-in prompt, and any
						// other value gives the sign-out prompt.
						ad.setTitle(" "
								+ (inputMap.get("optType").equals("1") ? "签到提示"
										: "签退提示"));
						ad.setMessage(returnDetail);
						ad.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.dismiss();
								// Dismissing the dialog clears "minor" in inputMap, which is
								// shared with the caller's map when the Map constructor was used.
								inputMap.put("minor", "");
							}
						});
					} else {
						Log.d("mytag", returnDetail);
						Toast.makeText(targetActivity, returnDetail,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.d("mytag", e.getMessage());
				}

			}
		} else {
			Log.d("mytag", "返回的result为null");
		}

	}

	/**
	 * Turns a value into a quoted, escaped JSON string. For example, null becomes "null" and a"b
	 * becomes "a\"b".
	 */
	private static String jsonString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	private void clossLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		this.clossLoadingDialog();
		if (mMTBeaconManager != null) {
			mMTBeaconManager.StopScan();
		}

	}

	/**
	 * Parses datestr with the given pattern and formats it back with the same pattern, which
	 * normalizes it to that layout. Unparseable input returns an empty string.
	 */
	public String getDateTimeString(String format, String datestr) {
		SimpleDateFormat sm = new SimpleDateFormat(format);
		String s = "";
		try {
			s = sm.format(sm.parse(datestr));
		} catch (ParseException e) {
		}
		return s;
	}

	/**
	 * Formats the current time with the given pattern, using the default time zone and locale.
	 */
	public String getNowDateString(String format) {
		SimpleDateFormat sm = new SimpleDateFormat(format);
		return sm.format(new Date());
	}
}
