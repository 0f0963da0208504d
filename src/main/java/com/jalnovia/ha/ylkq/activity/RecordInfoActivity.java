/*
 * Shows one user's attendance clock-in records for a single day. The account and createTime come
 * from the launching intent's extras; createTime also sets the title, and both form the query that
 * UserRecordInfoTask sends. attemptRecordInfo uses mAuthTask to keep requests from overlapping,
 * shows a loading dialog and starts the task. onPostExecute closes the dialog, parses the returned
 * array with parse and binds it to the list through RecordInfoAdapter. Refresh repeats the same
 * query with the same values.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.RecordInfoAdapter;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.ixtalix.ha.ylkq.entity.RecordInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户考勤打卡记录
 * 
 * 查询用户某天的考勤打卡记录
 */
public class RecordInfoActivity extends BaseActivity {
	private List<RecordInfo> listinfo = new ArrayList<RecordInfo>();
	private ListView recordList = null;
	private String account = "";
	private String createTime = "";
	private Dialog mLoadingDialog; // 等待对话框
	/**
	 * Non-null while a request is in flight; a new task starts only after onPostExecute or
	 * onCancelled sets it back to null.
	 */
	private UserRecordInfoTask mAuthTask = null; // 请求
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_info);
		iniForm();
	}

	/**
	 * 初始化表单
	 */
	private void iniForm() {
		getTopBar(); // 得到顶部操作栏

		intent = getIntent();
		if (intent != null) {
			// The extras bundle is read with no null check of its own, so the starting intent must
			// carry both account and createTime.
			Bundle bundle = getIntent().getExtras();
			account = bundle.getString("account");
			createTime = bundle.getString("createTime");
		}

		// createTime must have at least 8 characters: indices 4–5 are shown as the month and 6–7
		// as the day, as in a yyyyMMdd value; a shorter string throws
		// StringIndexOutOfBoundsException here.
		mTitle_Tv.setText("考勤信息[" + createTime.substring(4, 6) + "月"+ createTime.substring(6, 8) + "日]");

		// 设置后退按钮
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置刷新按钮
		mRight_Btn.setText("刷新 	");
		mRight_Btn.setVisibility(View.VISIBLE);
		mRight_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh sends the same account and createTime that iniForm read, so it reloads
				// the same day.
				attemptRecordInfo(account, createTime);
			}
		});

		attemptRecordInfo(account, createTime);
	}
	
	/**
	 * 获取Record日志信息
	 * 
	 * @param accountStr 工号
	 * @param createTimeStr 创建时间
	 */
	public void attemptRecordInfo(String accountStr, String createTimeStr) {
		recordList = (ListView) findViewById(R.id.record_info_listview);

		try {
			if (mAuthTask == null) {
				// 判断网络是否存在
				if (!NetUtil.isNetworkConnected(this)) {
					Toast.makeText(this, "网络连接不存在，请检查网络！",Toast.LENGTH_LONG).show();
					return;
				}
				// 显示等待对话框
				mLoadingDialog = CommonFuc.createLoadingDialog(this,"正在加载数据，请稍等......");
				mLoadingDialog.show();
				// 请求
				mAuthTask = new UserRecordInfoTask();
				// The task receives the fields account and createTime, not the parameters
				// accountStr and createTimeStr; both callers pass those same fields.
				mAuthTask.execute(account, createTime);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 用户考勤信息日志请求异步任务
	 */
	public class UserRecordInfoTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Log.d("mytag", "工号：" + params[0]);
			Log.d("mytag", "时间：" + params[1]);
			Log.d("mytag", "调用考勤查询列表接口");
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params1 = new HashMap<String, String>();

			try {
				params1.put("method", "ha.ylkq.queryKaoqinInfo");
				// account and createTime are concatenated into msg without quotes, separated by a
				// comma.
				params1.put("msg", "{account:" + params[0] + ",createTime:"+ params[1] + "}");
				result = new HttpCall().execute(HttpBLEConf.BASE_URL, params1);
			} catch (Exception e) {
				// On an exception the same result map is passed to CommonFuc.requestFailed and
				// then returned, so onPostExecute reads whatever that call leaves in it.
				CommonFuc.requestFailed(RecordInfoActivity.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			// Cleared first so refresh works again even if the handling below returns early or
			// throws.
			mAuthTask = null;
			String state = ret.get("state").toString();

			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			// A state of "1" marks a failed call; any other value is treated as a reply whose
			// returninfo JSON holds code, detail and data.
			if (state.equals("1")) {
				String message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String resultStr = ret.get("returninfo").toString();
				try {
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");

					// Only code "0000" counts as success; any other code shows the server's detail
					// text and leaves the earlier rows.
					if (returnCode.equals("0000")) {
						String returnData = new JSONObject(resultStr).getString("data");
						Log.d("mytag", returnData);
						listinfo = parse(new JSONArray(returnData)); // 请求数据解析
						// The adapter is set whatever the size, so an empty result clears the previous rows.
						RecordInfoAdapter adapter = new RecordInfoAdapter(getApplicationContext(), listinfo); // 若解析数据成功，则加载刷卡记录日志
						recordList.setAdapter(adapter);
					} else {
						Log.d("mytag", returnDetail);
						Toast.makeText(getApplicationContext(), returnDetail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse error, including a missing key in any record, skips the adapter
					// update, so the earlier rows stay visible.
					Log.d("mytag", e.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// The dialog is closed here too, because onPostExecute does not run after
			// cancellation.
			mAuthTask = null;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}

	}

	// 用户考勤信息日志JSON解析
	public static List<RecordInfo> parse(JSONArray obj) throws IOException,
			JSONException {
		// Builds one RecordInfo per array element, in order. A null array gives an empty list, and
		// any absent key makes getString throw, which fails the whole parse.
		List<RecordInfo> newslist = new ArrayList<RecordInfo>();
		if (obj == null) {
			return newslist;
		}
		for (int i = 0; i < obj.length(); i++) {
			JSONObject newsJson = obj.getJSONObject(i);
			RecordInfo info = new RecordInfo();
			info.setAccount(newsJson.getString("account"));
			info.setRealname(newsJson.getString("realname"));
			info.setCreateTime(newsJson.getString("createTime"));
			info.setOptType(newsJson.getString("optType"));

			info.setOptState(newsJson.getString("optState"));
			info.setOptDesc(newsJson.getString("optDesc"));
			info.setAddress(newsJson.getString("address"));
			info.setDakaType(newsJson.getString("dakaType"));

			info.setDistance(newsJson.getString("distance"));
			info.setBleId(newsJson.getString("bleId"));
			newslist.add(info);
		}
		return newslist;

	}

}
