/*
 * Shows the current user's attendance records as a list. onCreate shows a loading dialog and
 * starts UserRecordTask. The task reads the saved account, queries the server method
 * ha.kq.querykqinfo, and on the UI thread turns the returned records into list rows through parse.
 * mAuthTask is non-null only while a query runs, which stops a second task from starting; it is
 * cleared when the task finishes or is cancelled.
 */
package com.jalnovia.ha.ylkq.query;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.ylkq.activity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordQuery extends ListActivity{
	private String userName;
	
	private UserRecordTask mAuthTask = null;
	private Dialog mLoadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a query only when none is running.
		if (mAuthTask==null) {
			mLoadingDialog=CommonFuc.createLoadingDialog(
					RecordQuery.this, "正在加载信息,请稍等......");	
			mLoadingDialog.show();
			mAuthTask=new UserRecordTask();
			mAuthTask.execute((Void)null);
		}
	}
	
	public class UserRecordTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Log.d("mytag", "账号："+userName);
			Log.d("mytag", "调用考勤信息接口");
			Map<String,Object> result=new HashMap<String,Object>();
			HashMap<String,String> params1=new HashMap<String,String>();
			try {
				SharedPreferences sharedPre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				userName = sharedPre.getString("account","");
				params1.put("method", "ha.kq.querykqinfo");
				// Keys are left unquoted and only the value is JSON-quoted, so account abc gives
				// {user:"abc"} and an empty account gives {user:""}.
				params1.put("msg", "{user:"+JSONObject.quote(userName)+"}");
				// 调用HttpCall方法
				result = new HttpCall().execute(HttpBLEConf.BASE_URL,params1);
			} catch (Exception e) {
				// On failure the result handed to requestFailed is returned unchanged, so
				// onPostExecute sees whatever that helper put into it.
				CommonFuc.requestFailed(RecordQuery.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> ret) {
			mAuthTask = null;
			// State "1" means failure; any other value is treated as success, and returninfo is
			// read.
			String state=ret.get("state").toString();
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
    		if(state.equals("1")){
    			String message=ret.get("message").toString();
    			Log.d("mytag", message);
				Toast.makeText(getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
    		}else{
    			String resultStr=ret.get("returninfo").toString();
    			try {
					// returninfo is a JSON object whose UserResultKQ field holds the record array
					// as a string, so the array is parsed in a second step.
					String UserResultKQ = new JSONObject(resultStr).getString("UserResultKQ");
					
					List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
					listItems=parse(new JSONArray(UserResultKQ));
		        	
					// Each row's name and kqtime values are bound to the views with matching ids
					// in record_list_item.
					SimpleAdapter adapter = new SimpleAdapter(getApplication(), 
							listItems, 
							R.layout.record_list_item, 
							new String[] {"name","kqtime"}, 
							new int[] {R.id.name,R.id.kqtime});
				    setListAdapter(adapter);
				} catch (Exception e) {
					// Parse errors are only logged, and no adapter is set, so the list stays
					// empty.
					Log.d("mytag", e.getMessage());
				} 
    		}
		}
		@Override
		protected void onCancelled() {
			mAuthTask = null;
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * A null array gives an empty list. A record missing REALNAME or CREATE_TIME throws
	 * JSONException, and no rows are returned. For example, {"REALNAME":"A","CREATE_TIME":"08:30"}
	 * becomes name A and kqtime "打卡时间：08:30".
	 */
	public static List parse(JSONArray obj) throws IOException,JSONException {
      List newslist = new ArrayList();

      if (obj != null) {
          for (int i = 0; i < obj.length(); i++) {
              JSONObject newsJson = obj.getJSONObject(i);
              Map news = new HashMap();
              news.put("name", newsJson.getString("REALNAME"));
              news.put("kqtime", "打卡时间："+newsJson.getString("CREATE_TIME"));
              newslist.add(news);
          }
      }
      return newslist;
	}
}
