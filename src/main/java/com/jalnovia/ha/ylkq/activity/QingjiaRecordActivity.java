/*
 * Shows the current user's leave requests in a list and opens a detail screen when a row is
 * tapped. onCreate wires the back and refresh buttons and starts the first load through
 * attemptQingjiaInfo. That method reads the account and user id from the "userinfo" preferences,
 * shows a loading dialog and runs UserShenpiTask. The task posts the query off the UI thread, then
 * on the UI thread closes the dialog, turns the returned array into listinfo with parse and binds
 * it to the list. The item listener reads listinfo by row position, so the list and the adapter
 * must be built from the same data.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.ShenpiListAdapter;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.ixtalix.ha.ylkq.entity.ShenpiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假记录
 * 
 * 显示请假列表
 */
public class QingjiaRecordActivity extends BaseActivity {
	private ListView shenpiList = null; // 审批列表
	/**
	 * Replaced, not appended to, on each successful load; row clicks index into it, so it must be
	 * the list the current adapter was built from.
	 */
	private List<ShenpiInfo> listinfo = new ArrayList<ShenpiInfo>(); // 存储审批信息数据源
	private infomationListListener clickListener = new infomationListListener();
	private Dialog mLoadingDialog; // 等待对话框
	private String account; // 工号
	private String userId; // 用户ID
	/**
	 * attemptQingjiaInfo returns at once while this is false.
	 */
	private boolean mHasLoadedOnce = true;
	/**
	 * Non-null while a request is in flight; attemptQingjiaInfo starts no new task until
	 * onPostExecute or onCancelled sets it back to null.
	 */
	private UserShenpiTask mAuthTask = null; // 请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoqin_shenpi);
		getTopBar();
		mTitle_Tv.setText("请假列表");

		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRight_Btn.setVisibility(View.VISIBLE);
		mRight_Btn.setText("刷新	");
		mRight_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing refresh during a load does nothing, because attemptQingjiaInfo skips
				// while mAuthTask is set.
				attemptQingjiaInfo();
			}
		});

		attemptQingjiaInfo();
	}

	/**
	 * 获取请假信息
	 */
	public void attemptQingjiaInfo() {
		if (!mHasLoadedOnce) {
			return;
		}

		// The account and user id are read again on every call, so a refresh uses the values
		// stored at that moment; a missing key gives an empty string.
		SharedPreferences sharedPre = getApplicationContext()
				.getSharedPreferences("userinfo", MODE_PRIVATE);
		account = sharedPre.getString("account", "");
		userId = sharedPre.getString("userid", "");
		shenpiList = (ListView) findViewById(R.id.shenpi_listview);

		try {
			if (mAuthTask == null) {
				// Without a network only a toast is shown and no dialog is opened, so there is
				// nothing left to dismiss.
				if (!NetUtil.isNetworkConnected(this)) {
					Toast.makeText(this, "网络连接不存在，请检查网络！",
							Toast.LENGTH_LONG).show();
					return;
				}
				// 显示等待对话框
				mLoadingDialog = CommonFuc.createLoadingDialog(this,
						"正在加载数据，请稍等......");
				mLoadingDialog.show();
				// 发起请求
				mAuthTask = new UserShenpiTask();
				// doInBackground reads the account and userId fields on the worker thread, so they
				// must be assigned before execute.
				mAuthTask.execute((Void) null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 请假信息请求异步任务
	 */
	public class UserShenpiTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Log.d("mytag", "工号：" + account);
			Log.d("mytag", "用户ID：" + userId);
			Log.d("mytag", "调用查询请假列表接口");
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params1 = new HashMap<String, String>();
			try {
				params1.put("method", "ha.ylkq.queryshenpi");
				// The msg text is built by string concatenation around userId and account, with
				// queryType fixed at 0.
				params1.put("msg", "{user:\"" + userId + "\";account:\""+ account + "\";queryType:0}");
				result = new HttpCall().execute(HttpBLEConf.BASE_URL, params1);
			} catch (Exception e) {
				// On an exception the same result map is passed to CommonFuc.requestFailed and
				// then returned, so onPostExecute reads whatever that call leaves in it.
				CommonFuc.requestFailed(QingjiaRecordActivity.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			// Cleared first so a new load can start even if the handling below returns early or
			// throws.
			mAuthTask = null;
			// A state of "1" marks a failed call and gets the generic server error toast; any
			// other value is treated as a reply whose returninfo holds JSON with code, detail and
			// data.
			String state = ret.get("state").toString();

			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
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
					// text and leaves the earlier rows in place.
					if (returnCode.equals("0000")) {
						String returnData = new JSONObject(resultStr).getString("data");
						Log.d("mytag", returnData);
						listinfo = parse(new JSONArray(returnData)); // 初始化请假信息数据源
						// The adapter is set whatever the size, so an empty result clears the rows of
						// an earlier load.
						ShenpiListAdapter adapter = new ShenpiListAdapter(getApplicationContext(), listinfo);
						shenpiList.setAdapter(adapter);
						shenpiList.setOnItemClickListener(clickListener);
					} else {
						Log.d("mytag", returnDetail);
						Toast.makeText(getApplicationContext(), returnDetail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A JSON error here, including a missing key in any item inside parse, skips
					// the adapter update; listinfo is assigned only after parse returns, so the
					// earlier list stays on screen.
					Log.d("mytag", e.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// The dialog is closed here as well, because onPostExecute does not run for a
			// cancelled task.
			mAuthTask = null;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}

	}

	// 实现OnItemClickListener 类
	public class infomationListListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ShenpiActivity.class);
				intent.putExtra("shenpiType", "0");
				// Every extra comes from the entry at the clicked position; several are sent with
				// Chinese captions already prefixed, and shenpiType is fixed at "0".
				intent.putExtra("shenpiApplyId", listinfo.get(position).getApplyId());
				intent.putExtra("shenpiApplyUserPic", listinfo.get(position).getUserpic());
				intent.putExtra("shenpiApplyUserRealName", listinfo.get(position).getRealname());
				intent.putExtra("shenpiAuditUser", listinfo.get(position).getAuditUser());
				intent.putExtra("shenpiAccount", listinfo.get(position).getAccount());
				intent.putExtra("shenpiTypeName", "请假类别:" + listinfo.get(position).getApplyType());
				intent.putExtra("shenpiAuditState", "当前状态:" + listinfo.get(position).getAuditState());
				intent.putExtra("shenpiTimeStat", "请假时长:" + (ToolUtils.getTimeTotal(listinfo.get(position).getApplyTimeTotal(), 0)));
				// Start and end are joined with a hyphen; the end time is also sent on its own as
				// shenpiEndTime.
				intent.putExtra("shenpiTimeDesc", "起始时间:" + listinfo.get(position).getApplyStarttime() + "-" + listinfo.get(position).getApplyEndtime());
				intent.putExtra("shenpiEndTime", "结束时间:" + listinfo.get(position).getApplyEndtime());
				intent.putExtra("shenpiApplyTime", "申请时间:" + listinfo.get(position).getApplyTime());
				intent.putExtra("shenpiContents", listinfo.get(position).getApplyDesc());
				intent.putExtra("shenpiAuditUserPic", listinfo.get(position).getAuditUserPic());
				intent.putExtra("shenpiOverTime", listinfo.get(position).getOverTime());
				intent.putExtra("shenpiAuditUserRealName", listinfo.get(position).getAuditUserRealName());
				intent.putExtra("shenpiAuditDescInfo", listinfo.get(position).getAuditDesc());
				intent.putExtra("shenpiAuditTime", listinfo.get(position).getAuditTime());
				startActivity(intent);
			} catch (Exception e) {
				// String.valueOf turns a null exception message into the text "null" before
				// logging.
				Log.d("mytag", String.valueOf(e.getMessage()));
			}

		}
	}

	// 用户请假信息JSON解析
	public static List<ShenpiInfo> parse(JSONArray obj) throws IOException, JSONException {
		// Builds one ShenpiInfo per array element, in array order. A null array gives an empty
		// list. getString throws JSONException when any listed key is absent, so one incomplete
		// item fails the whole parse.
		List<ShenpiInfo> newslist = new ArrayList<ShenpiInfo>();
		if (obj == null) {
			return newslist;
		}
		for (int i = 0; i < obj.length(); i++) {
			JSONObject newsJson = obj.getJSONObject(i);
			ShenpiInfo info = new ShenpiInfo();
			info.setUserId(newsJson.getString("userId"));
			info.setAccount(newsJson.getString("account"));
			info.setUserpic(newsJson.getString("userpic"));
			info.setRealname(newsJson.getString("realname"));
			info.setApplyId(newsJson.getString("applyId"));
			info.setApplyStarttime(newsJson.getString("applyStarttime"));
			info.setApplyEndtime(newsJson.getString("applyEndtime"));
			info.setApplyType(newsJson.getString("applyType"));
			info.setApplyDesc(newsJson.getString("applyDesc"));
			info.setAuditState(newsJson.getString("auditState"));
			info.setApplyTimeTotal(newsJson.getString("applyTimeTotal"));
			info.setApplyTime(newsJson.getString("applyTime"));
			info.setAuditUser(newsJson.getString("auditUser"));
			info.setCommintTime(newsJson.getString("commintTime"));
			info.setAuditUserPic(newsJson.getString("auditUserPic"));
			info.setOverTime(newsJson.getString("overTime"));
			info.setAuditUserRealName(newsJson.getString("auditUserRealName"));
			info.setAuditDesc(newsJson.getString("auditDesc"));
			info.setAuditTime(newsJson.getString("auditTime"));
			newslist.add(info);
		}
		return newslist;

	}

}
