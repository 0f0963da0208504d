/*
 * Submits a manual GPS-based clock-in or clock-out and shows the server's reply on the calling
 * screen. The constructor checks the network, shows a loading dialog and keeps the caller's field
 * map. doInBackground turns that map into a JSON-like "msg" and sends it through HttpCall.
 * onPostExecute reads "state" and "returninfo". On code "0000" it updates three text views, saves
 * the record under the same "kaoqininfo" keys that DakaTask reads, and builds a reply dialog;
 * otherwise it shows the detail in a toast.
 */
package com.jalnovia.ha.ylkq.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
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
import java.util.Map;

import org.json.JSONObject;

public class GpsDakaTask extends AsyncTask<Map, Void, Map> {
    /**
     * Starts as an empty map, so the field is non-null even when the constructor takes the offline
     * branch.
     */
    private Map<String, String> inputMap = new HashMap<String, String>();
    private Dialog mLoadingDialog;
    private Activity targetActivity;
    private SharedPreferences sharedPre;
    public GpsDakaTask(Activity activity, Map<String, String> inMap) {
        // When offline, only a toast is shown and the task is cancelled, so it never runs.
        if (!NetUtil.isNetworkConnected(activity)) {
            Toast.makeText(activity, "网络连接不存在，请检查网络！", Toast.LENGTH_LONG)
                    .show();
            // In this branch targetActivity and mLoadingDialog are left null.
            cancel(true);
        } else {
            mLoadingDialog = CommonFuc.createLoadingDialog(activity, "正在提交信息,请稍等......");
            mLoadingDialog.show();
            this.targetActivity = activity;        
            inputMap = inMap;
        }
    }

    @Override
    protected Map<String, Object> doInBackground(Map... params) {
    	Log.d("mytag", "user："+inputMap.get("account"));
    	Log.d("mytag", "dakaType："+inputMap.get("dakaType"));
    	Log.d("mytag", "optType："+inputMap.get("optType"));
    	Log.d("mytag", "optMothod："+inputMap.get("optMothod"));
    	Log.d("mytag", "optDesc："+inputMap.get("optDesc"));
    	Log.d("mytag", "latitude："+inputMap.get("latitude"));
    	Log.d("mytag", "longitude："+inputMap.get("longitude"));
    	Log.d("mytag", "address："+inputMap.get("address"));
        // If hc.execute throws, result is still this empty map when requestFailed receives it.
        Map<String, Object> result = new HashMap();
        HashMap<String, String> m = new HashMap();
        try {
            m.put("method", "ha.ylkq.gpskaoqin");
            // Every value is escaped and wrapped in double quotes while keys stay bare, and bleId
            // is always "0". For example, an address of He said "hi" is sent as He said \"hi\".
            m.put("msg", "{user:\"" + escapeJson(inputMap.get("account"))
            	+ "\",daka_type:\""+ escapeJson(inputMap.get("dakaType"))
                + "\",opt_type:\""+ escapeJson(inputMap.get("optType"))
            	+ "\",opt_mothod:\""+ escapeJson(inputMap.get("optMothod"))
            	+ "\",opt_desc:\""+ escapeJson(inputMap.get("optDesc"))
            	+ "\",latitude:\""+ escapeJson(inputMap.get("latitude"))
            	+ "\",longitude:\""+ escapeJson(inputMap.get("longitude"))
            	+ "\",address:\""+ escapeJson(inputMap.get("address"))
            	+ "\",bleId:\"0\"}");
            HttpCall hc = new HttpCall();
            // On an exception, result is marked as a failed call.
            result = hc.execute(HttpBLEConf.BASE_URL, m);
        } catch (Exception e) {
        	CommonFuc.requestFailed(targetActivity, result, e);
        }

        return result;
    }

    // 转义字符串值中的引号等特殊字符，null保持为"null"
    private static String escapeJson(String value) {
        // A missing value becomes the text null inside the quotes, so the server receives the
        // string "null" rather than a JSON null.
        if (value == null) {
            return "null";
        }
        // JSONObject.quote escapes the text and adds surrounding quotes, which the substring
        // strips; for example, a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    @Override
    protected void onPostExecute(Map ret) {
        String state = ret.get("state").toString();
        TextView qiandaotv = (TextView) targetActivity.findViewById(R.id.dakatime);
        TextView qiantuitv = (TextView) targetActivity.findViewById(R.id.qiantui_time);
        TextView infotv = (TextView) targetActivity.findViewById(R.id.kqmessage);
     
        String message = "";
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (state.equals("1")) {
            message = ret.get("message").toString();
            Log.d("mytag", message);
            // Shows the fixed server_net_error string rather than the logged message.
            Toast.makeText(targetActivity, R.string.server_net_error, Toast.LENGTH_SHORT).show();
        } else {
            // Any state other than "1" is expected to carry "returninfo"; a missing entry fails
            // here, outside the try.
            String resultStr=ret.get("returninfo").toString();			
			try {
				String returnCode = new JSONObject(resultStr).getString("code");
				String returnDetail = new JSONObject(resultStr).getString("detail");
				if(returnCode.equals("0000")){
					Log.d("mytag", returnDetail);
					//返回打卡的数据,签到时间/签到状态,签退时间/签退状态,考勤小计
					String data = new JSONObject(resultStr).getString("data");
					// The views and saved record change only when "data" is a non-empty string;
					// otherwise only the dialog below is built.
					if(!data.toString().equals("") && data != null){
						String datamessage = "本周小计:迟到"+new JSONObject(data).getString("sbcd_count")+"次、早退"
								+new JSONObject(data).getString("xbzt_count")+"次、请假"+new JSONObject(data).getString("bzqj_count")+"次";
						String dakaTime = new JSONObject(data).getString("time");
						String qiandaoTime = new JSONObject(data).getString("qiandaoTime");
		       			String qiandaoState = new JSONObject(data).getString("qiandaoState");
		       			String qiantuiTime = new JSONObject(data).getString("qiantuiTime");
		       			String qiantuiState = new JSONObject(data).getString("qiantuiState");	     
		       			
		                if(!qiandaoTime.equals("") && qiandaoTime != null){
		                	qiandaotv.setText("签到时间:"+qiandaoTime+"["+qiandaoState+"]");
		                }else{
		                	qiandaotv.setText("签到时间:"+"暂无记录");
		                }
		                if(!qiantuiTime.equals("") && qiantuiTime != null){
		                	qiantuitv.setText("签退时间:"+qiantuiTime+"["+qiantuiState+"]");
		                }else{
		                	qiantuitv.setText("签退时间:"+"暂无记录");
		                }
		                infotv.setText(datamessage);
						//保存当前用户最新的打卡记录（日期、时间、考勤小计）和签到时间[状态]、签退时间[状态]
		        		sharedPre = targetActivity.getApplicationContext().getSharedPreferences("kaoqininfo",Activity.MODE_PRIVATE); 
	 	        		SharedPreferences.Editor editor = sharedPre.edit();    
	 	        		// Unlike DakaTask, no "dakatag" is written, so any earlier value is left
	 	        		// unchanged.
	 	        		editor.putString("dakatime", dakaTime);  
	 	        		editor.putString("qiandaoTime", qiandaoTime); 
	 	        		editor.putString("qiandaoState", qiandaoState); 
	 	        		editor.putString("qiantuiTime", qiantuiTime);
	 	        		editor.putString("qiantuiState", qiantuiState); 
	 	        		editor.putString("message", datamessage); 
	 	        		editor.commit();
					}
					// The dialog is built for every "0000" reply, with the server detail as its
					// message, even when data was empty.
					AlertDialog ad = new AlertDialog(targetActivity);
					ad.setEditTexVisibility(false);
					// An optType of "1" selects the sign-in title; any other value selects the
					// sign-out title.
					ad.setTitle(" "+((inputMap.get("optType").equals("1")) ? "签到提示" : "签退提示"));
		            ad.setMessage(returnDetail);
		            ad.setPositiveButton("确\t\t定", new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	ad.dismiss();
		                }
		            });		            		            			
				}else{
					Log.d("mytag", returnDetail);
					Toast.makeText(targetActivity, returnDetail, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.d("mytag", String.valueOf(e.getMessage()));
			}
        }
    }

    /**
     * Does nothing unless a dialog exists and is showing.
     */
    private void clossLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        // Dismisses the loading dialog from the constructor when the task is cancelled.
        clossLoadingDialog();
    }
    
	//日期的格式化
	public String getDateTimeString(String formatType,String dateTime){
		// Returns the input reformatted through the given pattern, or "" when parsing fails.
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
