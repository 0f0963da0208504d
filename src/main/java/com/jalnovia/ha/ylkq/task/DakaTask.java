/*
 * Runs one automatic clock-in or clock-out attempt by Bluetooth beacon in the background and shows
 * the outcome on the calling screen. doInBackground reads the saved account and today's saved
 * attendance record, and may set the static StaticPool flags that stop further automatic attempts.
 * It then either fills the result at once, or starts a beacon scan whose callback sends the
 * matching beacon's minor to the server and fills a shared map that the background thread polls.
 * onPostExecute branches on the "state" entry. On a server code of "0000" it updates three text
 * views, sets the same flags and saves the record to the "kaoqininfo" preferences that the next
 * run reads.
 */
package com.jalnovia.ha.ylkq.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.StaticPool;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.ylkq.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mt.mtblesdk.MTBeacon;
import mt.mtblesdk.MTBeaconManager;
import mt.mtblesdk.MTScanCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result map holds string keys such as "state", "message" and "minor", plus whatever HttpCall
 * returns, such as "returninfo". A dakatype of "1" is paired with the sign-in flag and "2" with
 * the sign-out flag.
 */
public class DakaTask extends AsyncTask<Map, Void, Map> {
    private Activity targetActivity;
    private Dialog mLoadingDialog;
    /**
     * Holds 0 until doInBackground sets it; onPostExecute compares it with JELLY_BEAN_MR2, so it
     * must be set before that check runs.
     */
    private int currentapiVersion = 0;
    /**
     * Created only when a scan starts; onCancelled stops the scan only if this was set.
     */
    private MTBeaconManager mMTBeaconManager;
    private String dakatype;
    /**
     * Reassigned to different preference files in turn, first "userinfo" and then "kaoqininfo", so
     * its value depends on which step ran last.
     */
    private SharedPreferences sharedPre;
    public DakaTask(Activity activity, String dakatype) {
        this.targetActivity = activity;
        this.dakatype = dakatype;
    }

    @Override
    protected Map doInBackground(Map... params) {
        Map<String, String> inputMap = new HashMap<String, String>();
        // The scan callback writes this map and the polling loop below reads it, so it is wrapped
        // as a synchronized map.
        final Map<String, String> result = Collections.synchronizedMap(new HashMap<String, String>());
        HttpCall hc = new HttpCall();
        //获取用户信息
    	sharedPre = targetActivity.getApplicationContext().getSharedPreferences("userinfo",Activity.MODE_PRIVATE); 
        // Falls back to "" when no account is saved; the value is later placed in the request
        // without quotes.
        String username = sharedPre.getString("account", "");
        //获取API版本号      
        currentapiVersion = Build.VERSION.SDK_INT;
        Log.d("mytag", "currentapiVersion="+currentapiVersion);
        TextView tv = (TextView) targetActivity.findViewById(R.id.dakatime);
        TextView qiantuitv = (TextView) targetActivity.findViewById(R.id.qiantui_time);
        TextView infotv = (TextView) targetActivity.findViewById(R.id.kqmessage);
        //判断当天是否打过卡,如果没有则进行打卡操作
    	sharedPre = targetActivity.getApplicationContext().getSharedPreferences("kaoqininfo",Activity.MODE_PRIVATE);
		String dakatime = sharedPre.getString("dakatime", "");
		//通过判断打卡时间的年月日是否和当前年月日进行比较，初步判断当天是否打过卡
		String message = sharedPre.getString("message", "");
		String qiandaoTime = sharedPre.getString("qiandaoTime", "");  
		String qiantuiTime = sharedPre.getString("qiantuiTime", "");
		String qiandaoState = sharedPre.getString("qiandaoState", "");  
		String qiantuiState = sharedPre.getString("qiantuiState", "");
		 
        // getDateTimeString returns "" for an empty or unparseable saved time, so such a record
        // never matches today's yyyyMMdd string and neither flag is set here.
        if (message != null && !message.equals("") && getDateTimeString("yyyyMMdd",dakatime).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
        	// Only a saved state of exactly "正常" sets the flag. The flags are static, so they stay
        	// set for every later task in the same process.
        	if(!qiandaoTime.equals("") && qiandaoTime != null && qiandaoState.equals("正常")){
        		StaticPool.BLE_QIANDAO_TAG = true;//设置成功签到以后，就不再执行自动打卡
        	}
        	if(!qiantuiTime.equals("") && qiantuiTime != null && qiantuiState.equals("正常")){
        		StaticPool.BLE_QIANTUI_TAG = true; //设置成功签退以后，就不再执行自动打卡
        	}
        }
        
        try {
			// Below API 18 no scan is started, and state "3" with minor "0" ends the task at once.
			if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				result.put("minor", "0");
				result.put("state", "3");
				result.put("message","手机蓝牙版本太低,请使用手工打卡功能!");   
			}else if( (!StaticPool.BLE_QIANDAO_TAG && dakatype.equals("1")) || 
					  (!StaticPool.BLE_QIANTUI_TAG && dakatype.equals("2"))
					){
				// A scan starts only when the flag for the requested type is still unset.
				mMTBeaconManager = new MTBeaconManager(targetActivity.getApplicationContext());
				mMTBeaconManager.StartScan(new MTScanCallBack() {
					// 监听基站扫描结果
					@Override
					public void OnScan(List<MTBeacon> mtbeacon_list) {
						// An empty scan list gives state "2" with minor "0", which ends the wait
						// loop.
						if (mtbeacon_list.isEmpty()) {
							mMTBeaconManager.StopScan();
							result.put("minor", "0");
							result.put("state", "2");
							result.put("message","已打过卡或没有检测到基站,蓝牙自动扫描取消");
						} else {
							// The first beacon with major 10 and minor 11 or 12 is used, and the
							// loop breaks after it, so later matches in the same list are ignored.
							for (int i = 0; i < mtbeacon_list.size(); i++) {
								Log.d("扫描BLE基站结果",
										"Mac-->"
												+ mtbeacon_list.get(i)
														.GetDevice()
														.getAddress()
												+ ",Major-->"
												+ mtbeacon_list.get(i)
														.GetMajor()
												+ ",Minor-->"
												+ mtbeacon_list.get(i)
														.GetMinor()
												+ ",Distance-->"
												+ mtbeacon_list.get(i)
														.GetAveragerDistance());
								// 判断major和minor值是否符合要求
								if (mtbeacon_list.get(i).GetMajor() == 10	&& (mtbeacon_list.get(i).GetMinor() == 11 || mtbeacon_list.get(i).GetMinor() == 12)) {
									mMTBeaconManager.StopScan();
									// The minor is stored as its decimal text; for example, minor
									// 12 becomes "12".
									result.put("minor", mtbeacon_list.get(i)
											.GetMinor() + "");
									if (result.get("minor") != null) {
										inputMap.put("method","ha.ylkq.kaoqin");
										// For account abc, dakatype "1" and minor 11, this gives
										// {user:abc,opt_type:'1',ble_id:'11'}.
										inputMap.put("msg","{user:"+ username+ ",opt_type:'"+ dakatype + "',ble_id:'"+ result.get("minor") + "'}");
										// On this path the wait loop needs "state" to be present,
										// so the task finishes only once the map returned by
										// HttpCall supplies it.
										result.putAll(hc.execute(HttpBLEConf.BASE_URL,inputMap));
									}
									break;
								}
							}
							// Beacons were heard but none matched: stop scanning and end the wait
							// as an empty scan does.
							if (result.get("minor") == null) {
								mMTBeaconManager.StopScan();
								result.put("minor", "0");
								result.put("message","已打过卡或没有检测到基站,蓝牙自动扫描取消");
								result.put("state", "2");
							}
						}
					}
				});
				// 获取扫描结果
				synchronized (this) {
		            // No notify is shown, so wait(1000) times out every second and rechecks. The
		            // loop exits when both "minor" and "state" are set, or when the task is
		            // cancelled (onCancelled then stops the scan).
		            while (!isCancelled() && (result.get("minor") == null || result.get("state") == null)) {
		                try {
		                	this.wait(1*1000);
		                } catch (InterruptedException e) {
		                     Log.d("DakaTask-->doInBackground", String.valueOf(e.getMessage()));
		                }
		            }
		            // Returning here leaves the try block directly, so the fallback return at the
		            // end is reached only by the other branches.
		            return result; //必须等待回调函数处理完成后才可以返回值
		    	}
			}else{
				// The flag for this type is already set, so "state" is set without a "minor", and
				// onPostExecute takes the state "2" branch.
				result.put("state", "2");
				result.put("message","已打过卡,蓝牙自动扫描取消");
			}
		} catch (Exception e) {
			// Any exception is marked as a failure, so onPostExecute shows its message.
			Log.d("DakaTask-->", String.valueOf(e.getMessage()));
			result.put("state", "1");
			result.put("message", "请求错误:" + e.getMessage());
			// doInBackground runs off the UI thread, so the toast is posted to the activity's UI
			// thread.
			targetActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(targetActivity.getApplicationContext(), "手机蓝牙版本太低,请使用手工打卡功能!",Toast.LENGTH_LONG).show();
				}
			});
			clossLoadingDialog();
		}
        return result;       
    }

    @Override
    protected void onPostExecute(Map result) {        
        // Every branch below expects a "state" entry; a missing one makes toString fail before any
        // view is touched.
        String state = result.get("state").toString();
        TextView qiandaotv = (TextView) targetActivity.findViewById(R.id.dakatime);
        TextView qiantuitv = (TextView) targetActivity.findViewById(R.id.qiantui_time);
        TextView infotv = (TextView) targetActivity.findViewById(R.id.kqmessage);

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (state.equals("1")) {
            String message = result.get("message").toString();
            Log.d("mytag", message);
            Toast.makeText(targetActivity, message, Toast.LENGTH_SHORT).show();
        } else if (state.equals("2")) {
            String message = result.get("message").toString();
            Log.d("mytag", message);
        } else if (state.equals("3") && StaticPool.BLE_ISEXISTS_TAG == false) {
        	String message = result.get("message").toString();
        	Log.d("mytag", message);
        	Toast.makeText(targetActivity,message, Toast.LENGTH_SHORT).show();
        	StaticPool.BLE_ISEXISTS_TAG = true;
        } else if (result != null && result.get("minor") != null) {
        	// Besides an API level of 18 or higher, this needs a "returninfo" entry, which only
        	// the server call path can supply.
        	if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 && result.get("returninfo") != null){
        		try {
     					String resultStr=result.get("returninfo").toString();
     					// returninfo is JSON text with "code" and "detail"; on "0000" it also has
     					// a "data" string that is itself parsed as JSON.
     					String returnCode = new JSONObject(resultStr).getString("code");
     					String returnDetail = new JSONObject(resultStr).getString("detail");
     					if(returnCode.equals("0000")){
     	       			String data = new JSONObject(resultStr).getString("data");
     	       			String dakaTime = new JSONObject(data).getString("time");
     	       			//周小计 000; 迟到次数: 000; 早退次数: 000; 请假次数: 000
     	       			String message = "本周小计:迟到"+new JSONObject(data).getString("sbcd_count")+"次、早退"
     	       					+new JSONObject(data).getString("xbzt_count")+"次、请假"+new JSONObject(data).getString("bzqj_count")+"次";
     	       			String qiandaoTime = new JSONObject(data).getString("qiandaoTime");
    	       			String qiandaoState = new JSONObject(data).getString("qiandaoState");
     	       			String qiantuiTime = new JSONObject(data).getString("qiantuiTime");
    	       			String qiantuiState = new JSONObject(data).getString("qiantuiState");	
    	       			
    	       			Toast.makeText(targetActivity.getApplicationContext(), "系统已通过蓝牙基站"+result.get("minor")+"自动完成打卡,打卡时间为"+dakaTime, Toast.LENGTH_LONG).show();
    	       			
    	                // Each time is shown with its state in brackets, or a no-record text when
    	                // empty; setting the flag here blocks further automatic attempts of that
    	                // type.
    	                if(!qiandaoTime.equals("") && qiandaoTime != null){
    	                	qiandaotv.setText("签到时间:"+qiandaoTime+"["+qiandaoState+"]");
    	                	StaticPool.BLE_QIANDAO_TAG = true;   //设置成功签到以后，就不再执行自动打卡
    	                }else{
    	                	qiandaotv.setText("签到时间:"+"暂无记录");
    	                }
    	                if(!qiantuiTime.equals("") && qiantuiTime != null){
    	                	qiantuitv.setText("签退时间:"+qiantuiTime+"["+qiantuiState+"]");
    	                	StaticPool.BLE_QIANTUI_TAG = true; //设置成功签退以后，就不再执行自动打卡
    	                }else{
    	                	qiantuitv.setText("签退时间:"+"暂无记录");
    	                }
    	                infotv.setText(message);
    					//保存当前用户最新的打卡记录（日期、时间、考勤小计）和签到时间[状态]、签退时间[状态]
    	        		sharedPre = targetActivity.getApplicationContext().getSharedPreferences("kaoqininfo",Activity.MODE_PRIVATE); 
     	        		SharedPreferences.Editor editor = sharedPre.edit();   
     	        		// dakatag is the date part of qiandaoTime in yyyyMMdd form, or "" when it
     	        		// cannot be parsed.
     	        		editor.putString("dakatag", getDateTimeString("yyyyMMdd",qiandaoTime)); 
     	        		editor.putString("dakatime", dakaTime);  
     	        		editor.putString("qiandaoTime", qiandaoTime); 
     	        		editor.putString("qiandaoState", qiandaoState); 
     	        		editor.putString("qiantuiTime", qiantuiTime);
     	        		editor.putString("qiantuiState", qiantuiState); 
     	        		editor.putString("message", message); 
     	        		// commit writes the preferences synchronously, so doInBackground on the
     	        		// next run reads these values.
     	        		editor.commit();
     	        	}else if(dakatype.equals("1") && !StaticPool.BLE_QIANDAO_TAG){
     	        		if(returnDetail.contains("蓝牙自动打卡失败")){
     	        			StaticPool.BLE_QIANDAO_TAG = true;   //蓝牙自动打卡失败以后，就不再执行自动签到
     	        		}
     	        		Log.d("mytag", returnDetail);
     	        		clossLoadingDialog();
     	        	}else if(dakatype.equals("2") && !StaticPool.BLE_QIANTUI_TAG){
     	        		if(returnDetail.contains("蓝牙自动打卡失败")){
     	        			StaticPool.BLE_QIANTUI_TAG = true;   //蓝牙自动打卡失败以后，就不再执行自动签退
     	        		}
     	        		Log.d("mytag", returnDetail);
     	        		clossLoadingDialog();
     	        	}
     			} catch (JSONException jex) {
     	            Toast.makeText(targetActivity.getApplicationContext(), "由于系统原因，蓝牙自动打卡失败,请及时联系管理员。", Toast.LENGTH_LONG).show();
     	            clossLoadingDialog();
     			}  
        		clossLoadingDialog();	
        	}
        } else {
            // This is reached when there is no "minor" and the state is none of the above.
            Toast.makeText(targetActivity.getApplicationContext(), "附近没有蓝牙基站,请使用手工打卡功能!", Toast.LENGTH_LONG).show();
            clossLoadingDialog();
        }
    }

    /**
     * Does nothing unless a dialog exists and is showing, so repeated calls in the branches above
     * have no extra effect.
     */
    private void clossLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        // Stopping the scan here, together with the isCancelled check in the wait loop, lets a
        // cancelled task leave the loop.
        clossLoadingDialog();
        if (mMTBeaconManager != null) {
            mMTBeaconManager.StopScan();
        }
    }

	//日期的格式化
	public String getDateTimeString(String formatType,String dateTime){
		// Parses with the pattern and formats back with the same pattern. For "yyyyMMdd", text
		// starting with eight date digits yields just those digits, since parse ignores trailing
		// text; a ParseException yields "".
		SimpleDateFormat sm = new SimpleDateFormat(formatType);
		String dateString = "";
		try {
			//用格式化将字符串转化为date
			Date date = sm.parse(dateTime);
			//用格式化将date转化为字符串
			dateString = sm.format(date);
		} catch (ParseException e) {
			//转换错误
		}
		return dateString;	
	}

	// 获取当前时间并且格式化
	public String getNowDateString(String formatType) {
		// Formats the current time with the given pattern in the default locale and time zone.
		SimpleDateFormat sm = new SimpleDateFormat(formatType);
		return sm.format(new Date());
	}    
}
