/*
 * Shows the draw results for a single lottery activity, listing each participant's real name and
 * account, draw time and points. It is opened with param_id and param_name extras. onCreate reads
 * the logged-in account through CommonFuc.getLoginInfo, then iniForm puts the activity name in the
 * title and starts the first load. attemptActivityListInfo runs one UserActivityResultListTask at
 * a time, which sends the account and param_id to the server. onPostExecute then parses the
 * returned array with this class's own parse and binds a new ActivityAdapter whose rows are
 * display-only.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.ixtalix.ha.ylkq.entity.ActivityInfo;
import com.ixtalix.ha.ylkq.entity.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResultActivity extends BaseActivity {

	// 网络相关变量
	private UserActivityResultListTask mAuthTask = null; // 抽奖结果列表
	/**
	 * Created for each load and dismissed when the task finishes or is cancelled.
	 */
	private Dialog mLoadingDialog;
	// UI相关变量
	/*信息列表框架*/
	private ListView activityList=null;
	private List<ActivityInfo> listinfo = new ArrayList<ActivityInfo>();
	private Intent intent;
			
	/**
	 * Filled from the launching intent and sent to the server as activityType.
	 */
	private String param_id ;
	private String param_name ;
	/*登录信息*/
	private UserInfo userInfo;	
	private ActivityInfo activityInfo;	
	/**
	 * Stays null when no login info is found, and is placed into the request text as it is.
	 */
	private String account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_result);
		// Read before iniForm so the account is already set when the first request is built.
		userInfo=CommonFuc.getLoginInfo(this);
		if(userInfo!=null){
			account=userInfo.getAccount();
		}
		iniForm();
	}
	
    private void iniForm() {
		
		getTopBar();
		mTitle_Tv.setText("抽奖结果");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mRight_Btn.setText("刷新 \t");
		mRight_Btn.setVisibility(View.VISIBLE);
		mRight_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptActivityListInfo();
			}
		});
		
		Intent intent_=getIntent();
		if (intent_ != null) {
			// If the intent has no extras, getExtras returns null and the call below throws; the
			// catch then leaves the title as set above and param_id as null.
			try {
				Bundle bundle = getIntent().getExtras();
				param_id = bundle.getString("param_id");
				param_name = bundle.getString("param_name");
				mTitle_Tv.setText("抽奖结果[" + param_name + "]");
			} catch (Exception e) {
			}
		}
		
		// The initial load runs here; the refresh button repeats the same call.
		attemptActivityListInfo();
		
    }
    
	// 异步加载服务器上的抽奖结果列表
	public void attemptActivityListInfo() {

		activityList = (ListView) findViewById(R.id.activity_result_listview);
		
		try {
			// A non-null mAuthTask means a load is still running, so refresh taps during loading
			// are ignored until the task clears the field.
			if (mAuthTask == null) {
				// Offline, only a toast appears and no task starts, so a later refresh can try
				// again.
				if (!NetUtil.isNetworkConnected(this)) {
					Toast.makeText(ActivityResultActivity.this, "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
				} else {
					mLoadingDialog = CommonFuc.createLoadingDialog(
							ActivityResultActivity.this, "正在加载数据，请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserActivityResultListTask();
					mAuthTask.execute((Void) null);
				}

			}
		} catch (Exception e) {

		}

	}
	/*抽奖结果*/
	public class ActivityAdapter extends BaseAdapter {

		private List<ActivityInfo> list;
		private Context context;
		private LayoutInflater mInflater;

		/**
		 * Keeps the given list reference; rows reflect that list in its order.
		 */
		public ActivityAdapter(Context ctx, List<ActivityInfo> list_) {
			context = ctx;
			list = list_;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setData(List<ActivityInfo> data_) {
			list = data_;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// The row view is inflated and its four TextViews cached in a GridHolder once;
			// recycled views reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_result_style,null);
				holder = new GridHolder();
				holder.acitity_seq = (TextView) convertView.findViewById(R.id.result_number_no);
				holder.acitity_acount = (TextView) convertView.findViewById(R.id.activity_style_title);
				holder.acitity_time = (TextView) convertView.findViewById(R.id.activity_style_time);
				holder.acitity_result = (TextView) convertView.findViewById(R.id.activity_style_state);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			
			ActivityInfo mInfo =list.get(position);
			
			if(mInfo!=null){
				// Positions are 0-based, so the shown number is one higher and padded below 10:
				// position 0 shows "01", position 9 shows "10", and position 99 shows "100".
				int pos=position+1;
				holder.acitity_seq.setText(pos<10?"0"+pos:pos+"");
				holder.acitity_acount.setText(mInfo.getUserRealname()+"["+mInfo.getActivityAccount()+"]");
				
				// substring(11) drops the first eleven characters; for a time laid out as
				// yyyy-MM-dd HH:mm:ss this leaves HH:mm:ss.
				holder.acitity_time.setText("抽奖时间:"+mInfo.getActivityTime().substring(11));
				holder.acitity_result.setText("点数:"+mInfo.getActivityResult());
			}
		
			return convertView;
		}

		private class GridHolder {
			TextView acitity_seq;
			TextView acitity_acount;
			TextView acitity_time;
			TextView acitity_result;
		}
	}
    
	/*  调用服务器端信息列表借口*/
	public class UserActivityResultListTask extends AsyncTask<Void, Void, Map<String, Object>> {
		public UserActivityResultListTask() {
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Log.d("mytag", "调用抽奖结果接口");
			Log.d("mytag", "账号："+account);
			Log.d("mytag", "类型："+param_id);
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params1 = new HashMap<String, String>();
			try {
				// 设置操作名
				params1.put("method", "ha.ylkq.activityResult");
				// 设置参数
				params1.put("msg", "{account:\""+account+"\",activityType:\""+param_id+"\"}");

				// 执行操作
				result = new HttpCall().execute(HttpBLEConf.BASE_URL, params1);
			} catch (Exception e) {
				CommonFuc.requestFailed(ActivityResultActivity.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			// Cleared first so a refresh is possible again whatever the outcome.
			mAuthTask = null;
			String state = ret.get("state").toString();

			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			// 失败
			if (state.equals("1")) {// 如果网络错误，提示错误

				String message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(ActivityResultActivity.this.getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
			} else {// 如果网络正确
				// When state is not "1", returninfo holds a JSON object with code, detail and
				// data.
				String resultStr = ret.get("returninfo").toString();
				// 解析返回值
				try {
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");
					if (returnCode.equals("0000")) { // 成功处理

						String returnData = new JSONObject(resultStr).getString("data");
						Log.d("mytag", returnData);
						// listinfo changes only if parse succeeds; on an exception the earlier
						// rows stay on screen.
						listinfo = parse(new JSONArray(returnData));
						
						// An empty result replaces the previous rows too. No click listener is set,
						// so the rows are display-only.
						ActivityAdapter mycontrol = new ActivityAdapter(getApplicationContext(), listinfo);
						activityList.setAdapter(mycontrol);
					} else { // 失败

						Log.d("mytag", returnDetail);
						Toast.makeText(ActivityResultActivity.this.getApplicationContext(), returnDetail, Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null" before
					// logging, and the user also sees the generic server error toast.
					Log.d("mytag", String.valueOf(e.getMessage()));
					Toast.makeText(ActivityResultActivity.this.getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		protected void onCancelled() {
			// Same cleanup as in onPostExecute, so a cancelled load does not block later
			// refreshes.
			mAuthTask = null;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

		}
	}
	
	// 解析json
	public static List<ActivityInfo>  parse(JSONArray obj) throws IOException,JSONException {
		// Result entries use keys different from the activity list (activity_account, realname,
		// activity_result, activity_time). A missing key throws JSONException and fails the whole
		// array, and the caller shows the generic error.
		List<ActivityInfo> newslist = new ArrayList<ActivityInfo>();

		// A null array yields an empty list, which clears the rows when bound.
		if (obj != null) {
			for (int i = 0; i < obj.length(); i++) {
				JSONObject newsJson = obj.getJSONObject(i);
				ActivityInfo info = new ActivityInfo();

				// param_id and param_name are required in every entry as well, even though the
				// rows do not display them.
				info.setParamId(newsJson.getString("param_id"));
				info.setParamName(newsJson.getString("param_name"));
				info.setActivityAccount(newsJson.getString("activity_account"));
				info.setUserRealname(newsJson.getString("realname"));
				info.setActivityResult(newsJson.getString("activity_result"));
				info.setActivityTime(newsJson.getString("activity_time"));

				newslist.add(info);

			}
			return newslist;
		} else {

			return newslist;
		}

	}

	
}
