/*
 * Submits one attendance punch to the server method ha.ylkq.kaoqin, using the values in inputMap.
 * When dakaType is "0", doInBackground starts a BLE beacon scan. The scan callback sends the
 * request and fills result, while the background thread polls until result holds both minor and
 * state. Any other dakaType sends the request at once with bleId "0". onPostExecute closes the
 * loading dialog and reports the outcome from state and from returninfo's code and detail.
 * onCancelled closes the dialog and stops any scan.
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

public class CopyOfDakaTask extends AsyncTask<Map, Void, Map> {
	/**
	 * Holds the request fields account, dakaType, optType, optMothod, optDesc, latitude, longitude
	 * and address, plus minor once a beacon matches. The first constructor replaces this map with
	 * the caller's map.
	 */
	private Map<String, String>  inputMap = new HashMap<String, String> ();
	private Dialog mLoadingDialog;
	private MTBeaconManager mMTBeaconManager;
	private Activity targetActivity; 
	private String dakatype;
	private SharedPreferences sharedPre;
	  
	/**
	 * The dialog, activity and input map are set only when a network is connected. Otherwise
	 * the task is cancelled, so it never runs.
	 */
	public CopyOfDakaTask(Activity activity,Map<String, String> inMap){
		if(!NetUtil.isNetworkConnected(activity)){
			Toast.makeText(activity, "网络连接不存在，请检查网络！",Toast.LENGTH_LONG) .show();
			cancel(true);
		}else{
			mLoadingDialog=CommonFuc.createLoadingDialog(
					activity, "正在提交信息,请稍等......");	
			mLoadingDialog.show();
			this.targetActivity=activity;
			this.inputMap=inMap;	
		} 
	}
	/**
	 * This constructor puts only dakaType into inputMap, the one key doInBackground needs to pick a
	 * mode.
	 */
	public CopyOfDakaTask(Activity activity,String dakatype){
			// Unlike the other constructor, this one does no network check.
			mLoadingDialog=CommonFuc.createLoadingDialog(
					activity, "正在搜索信号进行打卡,请稍等......");	
			mLoadingDialog.show();
			this.targetActivity=activity;
			this.dakatype = dakatype;
			this.inputMap.put("dakaType", dakatype);
	}
	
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
		Map<String,Object> result=new HashMap<String,Object>();
		HashMap<String,String> params=new HashMap<String,String>();
		
		if(inputMap.get("dakaType").equals("0")){  // 蓝牙打卡
			Log.d("mytag", "打卡模式--->手机设备发现蓝牙功能");
			// Kept in a field so that onCancelled can stop the scan.
			mMTBeaconManager = new MTBeaconManager(this.targetActivity.getApplicationContext());
			// Runs on each scan batch. The first beacon with major 10 and minor 11 or 12 stops the
			// scan and is submitted. Other beacons are only logged; a batch without such a beacon
			// stops the scan and ends the wait as a failure.
			mMTBeaconManager.StartScan(new MTScanCallBack() {				
				@Override
				public void OnScan(List<MTBeacon> mtbeacon_list) {
					//打印基站 Mac、Major、Minor 及距离
					for (int i = 0; i < mtbeacon_list.size(); i++) { 
						Log.d("扫描BLE基站结果", "Mac-->"+mtbeacon_list.get(i).GetDevice().getAddress()+",Major-->"+mtbeacon_list.get(i).GetMajor()+",Minor-->"+mtbeacon_list.get(i).GetMinor()+",Distance-->"+mtbeacon_list.get(i).GetAveragerDistance());
						// Only beacons with major 10 and minor 11 or 12 count. For example, major
						// 10 and minor 12 is sent as bleId "12".
						if (mtbeacon_list.get(i).GetMajor()==10 &&(mtbeacon_list.get(i).GetMinor()==11||mtbeacon_list.get(i).GetMinor()==12)){
							mMTBeaconManager.StopScan();
							// Storing minor in result meets one of the two conditions the wait
							// loop checks; state comes from the merged HTTP response.
							inputMap.put("minor",mtbeacon_list.get(i).GetMinor()+"");
							result.put("minor", inputMap.get("minor"));
							if(inputMap.get("minor")!=null){
								Log.d("mytag", "扫描基站--->成功");
								try {
									params.put("method", "ha.ylkq.kaoqin");
									// Each value goes through jsonString, so a missing key is sent
									// as the string "null".
									params.put("msg", "{user:"+jsonString(inputMap.get("account"))+",daka_type:"+jsonString(inputMap.get("dakaType"))+",opt_type:"+jsonString(inputMap.get("optType"))
											+",opt_mothod:"+jsonString(inputMap.get("optMothod"))//考勤调用方法
											+",opt_desc:"+jsonString(inputMap.get("optDesc"))//考勤说明
											+",latitude:"+jsonString(inputMap.get("latitude"))+",longitude:"+jsonString(inputMap.get("longitude"))+",address:"+jsonString(inputMap.get("address"))
											+",bleId:"+jsonString(inputMap.get("minor"))+"}");//考勤的beaconid
									// 调用HttpCall方法
									result.putAll(new HttpCall().execute(HttpBLEConf.BASE_URL,params));
									if(result!=null){
										Log.d("mytag", "result="+result.toString());
									}
								} catch (Exception e) {
									CommonFuc.requestFailed(targetActivity, result, e);
								}
							}else{
								Log.d("mytag", "扫描基站--->失败");
								try {
									params.put("method", "ha.ylkq.kaoqin");
									params.put("msg", "{user:"+jsonString(inputMap.get("account"))+",daka_type:\""+1+"\",opt_type:"+jsonString(inputMap.get("optType"))
											+",opt_mothod:"+jsonString(inputMap.get("optMothod"))//考勤调用方法
											+",opt_desc:"+jsonString(inputMap.get("optDesc"))//考勤说明
											+",latitude:"+jsonString(inputMap.get("latitude"))+",longitude:"+jsonString(inputMap.get("longitude"))+",address:"+jsonString(inputMap.get("address"))
											+",bleId:\""+"0"+"\"}");//考勤的beaconid
									// 调用HttpCall方法
									result.putAll(new HttpCall().execute(HttpBLEConf.BASE_URL,params));
								} catch (Exception e) {
									CommonFuc.requestFailed(targetActivity, result, e);
								}
							}
							// Stops at the first match, so later beacons in the same batch are
							// neither logged nor checked.
							break;
						}
					}
					if(result.get("minor")==null){
						mMTBeaconManager.StopScan();
						result.put("minor", "0");
						result.put("message", "没有检测到基站,蓝牙扫描取消");
						// State "1" makes onPostExecute show the server error toast.
						result.put("state", "1");
					}
				}				
			});
			// Polls once per second and blocks this thread until result holds both minor and
			// state, or the task is cancelled (onCancelled then stops the scan).
			synchronized(this) {  
	            // The HTTP request in Bluetooth mode runs inside the scan callback, not on this
	            // thread; this thread only waits for its result.
	            while (!isCancelled()&&(result.get("minor")==null||result.get("state")==null)) {  
	                try {  
	                    wait(1000);  
	                } catch (InterruptedException e) {  
	                	Log.d("DakaTask-->doInBackground", String.valueOf(e.getMessage()));
	                }  
	            }  
	        } 
		}else{  // GPS打卡
			Log.d("mytag", "打卡模式--->GPS打卡");
			try {
				params.put("method", "ha.ylkq.kaoqin");
				// In GPS mode, dakaType is sent as given and bleId is fixed at "0".
				params.put("msg", "{user:"+jsonString(inputMap.get("account"))+",daka_type:"+jsonString(inputMap.get("dakaType"))+",opt_type:"+jsonString(inputMap.get("optType"))
						+",opt_mothod:"+jsonString(inputMap.get("optMothod"))//考勤调用方法
						+",opt_desc:"+jsonString(inputMap.get("optDesc"))//考勤说明
						+",latitude:"+jsonString(inputMap.get("latitude"))+",longitude:"+jsonString(inputMap.get("longitude"))+",address:"+jsonString(inputMap.get("address"))
						+",bleId:\""+"0"+"\"}");//考勤的beaconid
				// 调用HttpCall方法
				result.putAll(new HttpCall().execute(HttpBLEConf.BASE_URL,params));
			} catch (Exception e) {
				CommonFuc.requestFailed(targetActivity, result, e);
			}
		}

		
		
		Log.d("mytag", "结束。。。。。。。。。。。");
		if(result!=null){
			// Relies on state having been set by HttpCall, requestFailed or the scan callback; a
			// missing state throws here.
			String state=result.get("state").toString();
			Log.d("mytag", "state="+state);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map ret) {
		Log.d("mytag", "开始。。。。。。。。。。。");
    	if(ret != null){
			 clossLoadingDialog();
			Log.d("mytag", ret.toString());
    		// State "1" means the request failed; any other value is read as a server answer.
    		String state=ret.get("state").toString();
    		if(state.equals("1")){
    			String message=ret.get("message").toString();
    			Log.d("mytag", message);
				Toast.makeText(targetActivity, R.string.server_net_error, Toast.LENGTH_SHORT).show();
    		}else{
    			String resultStr=ret.get("returninfo").toString();
    			try {
					// Both code and detail must exist in returninfo; otherwise the exception is
					// only logged and nothing is shown.
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");
					if(returnCode.equals("0000")){
						Log.d("mytag", returnDetail);
				    	final AlertDialog ad = new AlertDialog(targetActivity);  
				    	ad.setEditTexVisibility(false);
				    	// optType "1" gives the sign-in title 签到提示 and any other value gives the
				    	// sign-out title 签退提示; optType must be present in inputMap.
				    	ad.setTitle(" "+(inputMap.get("optType").equals("1")?"签到提示":"签退提示") );  
				    	ad.setMessage(returnDetail);  
				    	ad.setPositiveButton("确定", new View.OnClickListener() {  
							public void onClick(View v) {  
								ad.dismiss();  
							}  
						});  
					}else{
						Log.d("mytag", returnDetail);
						Toast.makeText(targetActivity, returnDetail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.d("mytag", e.getMessage());
				} 
    		}
    	}else{
    		Log.d("mytag", "返回的result为null");
    	}
	}
	
	/**
	 * String.valueOf turns null into "null" before quoting, and JSONObject.quote escapes quotes
	 * and backslashes.
	 */
	private static String jsonString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}
	
	/**
	 * Does nothing when no dialog was created or it is already dismissed, so it can be called more
	 * than once.
	 */
	private void clossLoadingDialog(){
		if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}
	
    @Override
    protected void onCancelled() {
    	clossLoadingDialog();
    	if(mMTBeaconManager!=null){
    		mMTBeaconManager.StopScan();
    	}
    }
    
	/**
	 * @param format
	 *            日期格式，如 yyyy-MM-dd HH:mm:ss
	 * @param datestr
	 *            日期字符串
	 * @return 按格式重新格式化后的字符串，解析失败时为空串
	 */
	public String getDateTimeString(String format, String datestr) {
		// The string is parsed and then formatted with the same pattern, so it comes back in
		// normalized form; for example, pattern HH:mm turns "8:5" into "08:05".
		SimpleDateFormat sm = new SimpleDateFormat(format);
		String s = "";
		try {
			Date date = sm.parse(datestr);
			s = sm.format(date);
		} catch (ParseException e) {
		}
		return s;
	}

	/**
	 * Formats the current moment with the default locale and time zone.
	 */
	public String getNowDateString(String format) {
		SimpleDateFormat sm = new SimpleDateFormat(format);
		return sm.format(new Date());
	}

}
