/*
 * Shows the lottery activities fetched from the server and opens a different screen for a tapped
 * row depending on its state. onCreate sets the layout, and iniForm wires the top bar; both the
 * first load and the refresh button call attemptActivityListInfo. That method runs at most one
 * UserActivityListTask at a time, guarded by mAuthTask being null. The task posts the query off
 * the main thread, and onPostExecute parses the returned data array with parse into listinfo, then
 * binds a fresh ActivityAdapter built on that same list. Because infomationListListener indexes
 * listinfo by the tapped position, its entries line up with the rows shown.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class ActivityInfoActivity extends BaseActivity {

	/*信息列表框架*/
	private ListView activityList=null;
	/**
	 * Replaced as a whole by each successful load and never edited in place; the click listener
	 * reads entries from it by row position.
	 */
	private List<ActivityInfo> listinfo = new ArrayList<ActivityInfo>();
	/**
	 * One instance is reused for every refresh and attached again each time a new adapter is
	 * bound.
	 */
	private infomationListListener	clickListener		=	new infomationListListener();
	
	// 网络相关变量
	private UserActivityListTask mAuthTask = null; // 调用抽奖活动接口
	
	/**
	 * Created anew for each load and dismissed in onPostExecute or onCancelled.
	 */
	private Dialog mLoadingDialog;
	// UI相关变量
	private Intent intent;
	
	/*登录信息*/
	private UserInfo userInfo;	
	private ActivityInfo activityInfo;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_info);
		iniForm();
	}
	
    private void iniForm() {
		
		getTopBar();
		mTitle_Tv.setText("抽奖活动中心");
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
		
		// The initial load runs here; the refresh button repeats the same call.
		attemptActivityListInfo();
		
    }
    
	// 异步加载服务器上的抽奖列表
	public void attemptActivityListInfo() {

		// Looked up before the task starts, so onPostExecute always has the ListView to bind to.
		activityList = (ListView) findViewById(R.id.activity_listview);
		
		try {
			// A non-null mAuthTask means a load is still running, so a refresh tap during loading
			// does nothing; the task sets the field back to null when it finishes or is cancelled.
			if (mAuthTask == null) {
				// Offline, only a toast appears and no task is created, so mAuthTask stays null
				// and a later refresh can try again.
				if (!NetUtil.isNetworkConnected(this)) {
					Toast.makeText(ActivityInfoActivity.this, "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
				} else {
					mLoadingDialog = CommonFuc.createLoadingDialog(
							ActivityInfoActivity.this, "正在加载数据，请稍等......");
					// Shown before execute so the dialog is visible for the whole background call.
					mLoadingDialog.show();
					mAuthTask = new UserActivityListTask();
					mAuthTask.execute((Void) null);
				}

			}
		} catch (Exception e) {

		}

	}

	/*抽奖活动列表数据*/
	public class ActivityAdapter extends BaseAdapter {

		private List<ActivityInfo> list;
		private Context context;
		private LayoutInflater mInflater;

		/**
		 * Keeps the list reference it is given, so rows follow that list's contents and order.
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
			// The row position serves as the id; no id from the data is used.
			return position;
		}

		/**
		 * Only swaps the backing list reference; nothing else is refreshed here.
		 */
		public void setData(List<ActivityInfo> data_) {
			list = data_;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// A new row view is inflated and its four TextViews looked up once, then cached in a
			// GridHolder via setTag; recycled views reuse that holder instead of searching again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_info_style,
						null);
				holder = new GridHolder();
				holder.acitity_name = (TextView) convertView.findViewById(R.id.activity_style_title);
				holder.acitity_rule = (TextView) convertView.findViewById(R.id.activity_style_rule_type);
				holder.acitity_time = (TextView) convertView.findViewById(R.id.activity_style_time);
				holder.acitity_state = (TextView) convertView.findViewById(R.id.activity_style_state);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			
			ActivityInfo mInfo =list.get(position);
			
			if(mInfo!=null){
				holder.acitity_name.setText(mInfo.getParamName());
				
				// State codes choose the texts and colour: "0" not yet set, "1" drawing, "2"
				// drawn. For any other code only the name is set.
				if(mInfo.getParamState().equals("0")){//待设定
					holder.acitity_time.setText("抽奖时间[待设定]");
					holder.acitity_state.setText("待设定");
					holder.acitity_state.setTextColor(Color.parseColor("#555555"));
					holder.acitity_rule.setText("规则:未知");
					
				}else if(mInfo.getParamState().equals("1")){//摇号中
					// substring(11,16) takes characters 11 to 15; for a time laid out as
					// yyyy-MM-dd HH:mm:ss that is the HH:mm part, so the row shows a start–end
					// range such as [HH:mm-HH:mm].
					holder.acitity_time.setText("抽奖时间["+mInfo.getStartTime().substring(11,16) + "-" +  mInfo.getEndTime().substring(11, 16)+"]");
					holder.acitity_state.setText("摇号中");
					holder.acitity_state.setTextColor(Color.parseColor("#5bb44c"));
					// A rule type of exactly "-1" is shown as the maximum-point rule; every other
					// value is shown as the minimum-point rule.
					holder.acitity_rule.setText("规则:"+(mInfo.getRuleType().equals("-1")? "最大点":"最小点"));
					
				}else if(mInfo.getParamState().equals("2")){ //已开奖
					holder.acitity_time.setText("抽奖时间["+mInfo.getStartTime().substring(11,16) + "-" +  mInfo.getEndTime().substring(11, 16)+"]");
					holder.acitity_state.setText("已开奖");
					holder.acitity_state.setTextColor(Color.RED);
					holder.acitity_rule.setText("规则:"+(mInfo.getRuleType().equals("-1")? "最大点":"最小点"));
				}
			}
		
			return convertView;
		}

		private class GridHolder {
			TextView acitity_name;
			TextView acitity_rule;
			TextView acitity_time;
			TextView acitity_state;
		}
	}
    
	/*  调用服务器端信息列表借口*/
	public class UserActivityListTask extends AsyncTask<Void, Void, Map<String, Object>> {
		public UserActivityListTask() {
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Log.d("mytag", "调用抽奖活动列表接口");
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params1 = new HashMap<String, String>();
			try {
				// 设置操作名
				params1.put("method", "ha.ylkq.activityQuery");
				// 设置参数
				params1.put("msg", "{activityType:''}");

				// 执行操作
				result = new HttpCall().execute(HttpBLEConf.BASE_URL, params1);
			} catch (Exception e) {
				// The result map from before the call is handed to CommonFuc.requestFailed and is
				// also what this method returns.
				CommonFuc.requestFailed(ActivityInfoActivity.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			// Cleared before anything else so a later refresh can start a new task whatever the
			// outcome here.
			mAuthTask = null;
			String state = ret.get("state").toString();

			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			// 失败
			if (state.equals("1")) {
				// 提示

				String message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(ActivityInfoActivity.this.getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
			} else {
				// When state is not "1", returninfo holds a JSON object carrying code, detail and
				// data.
				String resultStr = ret.get("returninfo").toString();
				// 解析返回值
				try {
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");
					// Only code "0000" counts as success; any other code shows the server's detail
					// text as a toast.
					if (returnCode.equals("0000")) { // 成功

						String returnData = new JSONObject(resultStr).getString("data");
						Log.d("mytag", returnData);
						// listinfo is assigned only after parse returns, so a JSONException leaves
						// both listinfo and the displayed rows unchanged.
						listinfo = parse(new JSONArray(returnData));
						
						// An empty result replaces the previous rows too, so the rows always match listinfo.
						ActivityAdapter mycontrol = new ActivityAdapter(getApplicationContext(), listinfo);
						activityList.setAdapter(mycontrol);
						// Attached again because each refresh installs a new adapter on the
						// ListView.
						activityList.setOnItemClickListener(clickListener);

					} else { // 失败

						Log.d("mytag", returnDetail);
						Toast.makeText(ActivityInfoActivity.this.getApplicationContext(), returnDetail, Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					// Parse errors on this screen are only logged; no toast is shown.
					Log.d("mytag", e.getMessage());
				}
			}

		}

		@Override
		protected void onCancelled() {
			// Mirrors the cleanup in onPostExecute so a cancelled load does not block later
			// refreshes or leave the dialog open.
			mAuthTask = null;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

		}
	}
	
	// 解析json
	public static List<ActivityInfo>  parse(JSONArray obj) throws IOException,JSONException {
		// Every element must carry all nine keys; getString throws JSONException on a missing key,
		// which aborts the whole array. For example, a two-element array yields two ActivityInfo
		// objects in the same order, and a null array yields an empty list.
		List<ActivityInfo> newslist = new ArrayList<ActivityInfo>();

		if (obj != null) {
			for (int i = 0; i < obj.length(); i++) {
				JSONObject newsJson = obj.getJSONObject(i);
				ActivityInfo info = new ActivityInfo();

				info.setParamId(newsJson.getString("param_id"));
				info.setParamName(newsJson.getString("param_name"));
				info.setParamDesc(newsJson.getString("param_desc"));
				info.setParamState(newsJson.getString("param_state"));
				info.setStartTime(newsJson.getString("start_time"));
				info.setEndTime(newsJson.getString("end_time"));
				info.setMinNumber(newsJson.getString("min_number"));
				info.setMaxNumber(newsJson.getString("max_number"));
				info.setRuleType(newsJson.getString("rule_type"));
 
				newslist.add(info);

			}
			return newslist;
		} else {

			return newslist;
		}

	}

	/* 进入详细页面实现函数 */
	public class infomationListListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			try {
				//根据活动状态进行判断
				Intent intent = new Intent();
				// The tapped row's state selects the action: "0" shows a dialog saying the prize
				// is not set yet, "1" opens ActivityStartActivity, and "2" opens
				// ActivityResultActivity.
				if (listinfo.get(position).getParamState().equals("0")) {
					new AlertDialog.Builder(ActivityInfoActivity.this)
							.setTitle("提示")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage("对不起,该奖项还没有设定!")
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									  }).show();
				} else if (listinfo.get(position).getParamState().equals("1")) {
					intent.setClass(getApplicationContext(), ActivityStartActivity.class);
					// All nine parsed fields are passed as extras under the same key names used in
					// the JSON.
					intent.putExtra("param_id", listinfo.get(position).getParamId());
					intent.putExtra("param_name", listinfo.get(position).getParamName());
					intent.putExtra("param_desc", listinfo.get(position).getParamDesc());
					intent.putExtra("param_state", listinfo.get(position).getParamState());
					intent.putExtra("start_time", listinfo.get(position).getStartTime());
					intent.putExtra("end_time", listinfo.get(position).getEndTime());
					intent.putExtra("min_number", listinfo.get(position).getMinNumber());
					intent.putExtra("max_number", listinfo.get(position).getMaxNumber());
					intent.putExtra("rule_type", listinfo.get(position).getRuleType());
					startActivity(intent);
				} else if (listinfo.get(position).getParamState().equals("2")) {
					intent.setClass(getApplicationContext(), ActivityResultActivity.class);
					// Only the id and name are passed; ActivityResultActivity reads exactly these
					// two extras in its iniForm.
					intent.putExtra("param_id", listinfo.get(position).getParamId());
					intent.putExtra("param_name", listinfo.get(position).getParamName());
					startActivity(intent);
				}

			} catch (Exception e) {

			}
		}
	}
}
