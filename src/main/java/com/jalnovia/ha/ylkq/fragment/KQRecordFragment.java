/*
 * Loads the logged-in account's daily attendance list from the server on an AsyncTask and shows it
 * in a ListView whose rows open a detail screen. attemptRecordInfo reads the account from the
 * "userinfo" preferences, shows a loading dialog and starts UserRecordTask. The task's
 * onPostExecute parses the reply with parse, stores it in listinfo and sets the adapter. A
 * non-null mAuthTask marks a request in flight, and listinfo is shared with recordListListener,
 * which indexes it by the clicked position.
 */
package com.jalnovia.ha.ylkq.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.RecordListAdapter;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.activity.RecordInfoActivity;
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
 * 考勤记录页：当前登录账号每天一条的考勤汇总（签到、签退），最新的一天在前。
 * 页面显示时和点刷新时加载，点某一天打开 RecordInfoActivity 查看当天的打卡明细。
 */
public class KQRecordFragment extends Fragment{
	
	/**
	 * Found through the activity in onActivityCreated, so it stays null until then.
	 */
	private ListView recordList = null;
	private String account;
	private List<RecordInfo> listinfo = new ArrayList<RecordInfo>();
	/**
	 * Non-null only between execute and onPostExecute or onCancelled, which both reset it.
	 * attemptRecordInfo starts nothing while it is set.
	 */
	private UserRecordTask mAuthTask = null;
	private Dialog mLoadingDialog;
	private recordListListener clickListener = new recordListListener();
	protected TextView mTitle_Tv;
	protected TextView mRight_Btn;
	/**
	 * Toggled by setUserVisibleHint. True means the current visible period has already triggered a
	 * load.
	 */
	private boolean mHasLoadedOnce = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View newsLayout = inflater.inflate(R.layout.activity_kaoqin_record, container, false);
        return newsLayout;
    }
    
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
		Log.d("mytag", "KQRecord，mHasLoadedOnce=" + mHasLoadedOnce);
    	// 列表通过 activity 查找（record_listview 在主页各页中唯一）；标题栏和刷新按钮在审批页里
    	// 也有同名的 id，所以从本页自己的 view 里查找。
    	recordList = (ListView) getActivity().findViewById(R.id.record_listview);
		mTitle_Tv = (TextView) getView().findViewById(R.id.top_title);
		mTitle_Tv.setText("考勤记录");
		mRight_Btn = (TextView) getView().findViewById(R.id.top_right);
		mRight_Btn.setVisibility(View.VISIBLE);
		// The refresh button calls attemptRecordInfo directly, so it ignores mHasLoadedOnce but
		// still waits for any request in flight.
		mRight_Btn.setText("刷新\t");
		mRight_Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				attemptRecordInfo();
			}
		});
    }
    
	public void attemptRecordInfo(){
		Log.d("mytag", "KQRecord，attemptRecordInfo=" + mHasLoadedOnce);
		// 每次都重新读取登录信息，没有登录信息时账号为 ""
		SharedPreferences sharedPre = getActivity().getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
		account = sharedPre.getString("account", "");
		// Exceptions from the preference read, the network check or the dialog are swallowed here,
		// so a failed attempt shows nothing more.
		try{
			// 同一时间只有一个请求，加载中点刷新不起作用
			if(mAuthTask == null){
				if (!NetUtil.isNetworkConnected(getActivity())) {	
					Toast.makeText(getActivity(), "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
				} else{
					mLoadingDialog = CommonFuc.createLoadingDialog(getActivity(),"正在加载数据，请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserRecordTask();
					mAuthTask.execute((Void) null);
				}
			}
		}catch(Exception e){}	
	}
	
	/**
	 * 在后台查询考勤记录列表，返回 HttpCall 的结果
	 */
	public class UserRecordTask extends AsyncTask<Void,Void,Map<String,Object>> {
		@Override
		protected Map<String,Object> doInBackground(Void... params) {
			Log.d("mytag","工号："+ account);
			Log.d("mytag","调用查询考勤记录列表接口");
			Map<String,Object> result  = new HashMap<String,Object>() ; 
			HashMap<String,String> params1 =  new HashMap<String,String>();
			try {
				params1.put("method", "ha.ylkq.queryKaoqinList");
				// The account goes into msg without quotes, so the body reads like
				// {account:zhangsan}.
				params1.put("msg", "{account:"+account+"}"); 	
				result = new HttpCall().execute(HttpBLEConf.BASE_URL,params1);
			} catch (Exception e) {
				Log.d("mytag", String.valueOf(e.getMessage()));
				// 后台线程不能弹出Toast，交给onPostExecute按失败处理
				result.put("state", "1");
				result.put("message", String.valueOf(e.getMessage()));
			}
			return result;
		}
		@Override
		protected void onPostExecute(Map<String,Object> ret ) {
			// Cleared first, so a new refresh is allowed even if the handling below throws.
			mAuthTask = null;
			String state = ret.get("state").toString();
        	if(mLoadingDialog != null && mLoadingDialog.isShowing())
        		mLoadingDialog.dismiss();
			if(state.equals("1")){
				String message =  ret.get("message").toString();
				Log.d("mytag", message);
				// The user sees server_net_error; the exception text goes only to the log.
				Toast.makeText(getActivity(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
			}else{
				String resultStr =  ret.get("returninfo").toString();
				try {
					String returnCode = new JSONObject(resultStr).getString("code");
					// "detail" is read before the code is tested. A reply without it therefore
					// lands in the catch below and leaves the list unchanged, even when the code
					// is "0000".
					String returnDetail = new JSONObject(resultStr).getString("detail");
					// Only "0000" counts as success, and "data" must then hold a JSON array string
					// with one object per day.
					if(returnCode.equals("0000")){
						String returnData = new JSONObject(resultStr).getString("data");
						Log.d("mytag", returnData);
						listinfo = parse(new JSONArray(returnData));
						// 没有记录时保留之前的列表
						if(listinfo.size()>0){
							RecordListAdapter adapter = new RecordListAdapter(getActivity(),listinfo);
							recordList.setAdapter(adapter);
							// The listener reads listinfo at click time, so it follows whatever
							// list the last successful reply stored.
							recordList.setOnItemClickListener(clickListener);
						}
					}
					else{
						Log.d("mytag", returnDetail);
						Toast.makeText(getActivity(), returnDetail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.d("mytag", String.valueOf(e.getMessage()));
				}				
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
        	if(mLoadingDialog != null && mLoadingDialog.isShowing())
        		mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * 把每一天的记录转成 RecordInfo，保持数组顺序。任何一项缺少字段时抛出 JSONException。
	 */
	public static List<RecordInfo> parse(JSONArray obj) throws IOException, JSONException {
		List<RecordInfo> newslist = new ArrayList<RecordInfo>();
		// A null array gives an empty list. getString throws on a missing key, so one incomplete
		// entry discards the whole reply.
		if(obj != null){
			for(int i=0; i<obj.length(); i++){		
				JSONObject newsJson = obj.getJSONObject(i);
				RecordInfo info = new RecordInfo();
				info.setRealname(newsJson.getString("realname"));
				info.setUserpic(newsJson.getString("userpic"));
				info.setCreateTime(newsJson.getString("createTime"));
				info.setQiandaoTime(newsJson.getString("qiandaoTime"));
				info.setQiandaoState(newsJson.getString("qiandaoState"));
				info.setQiantuiTime(newsJson.getString("qiantuiTime"));
				info.setQiantuiState(newsJson.getString("qiantuiState"));
				newslist.add(info);
			}
		}
		return newslist;
	}
	
	@Override   
	  public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Each call that does not start a load clears the flag. So two visible calls in a row load
		// once, and the second call only clears it.
		try {
			// 页面每次变为可见时请求一次；离开页面时清除标记，下次显示时重新请求
			if (isVisibleToUser && !mHasLoadedOnce) {
				mHasLoadedOnce = true;
				attemptRecordInfo();
			} else {
				mHasLoadedOnce = false;
			}
		} catch (Exception e) {} 
	}
	
	/**
	 * 打开点中那一天的打卡明细：当前账号和那一天的日期（yyyyMMdd）
	 */
	public class recordListListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// An exception while building or starting the intent is swallowed, and the click then
			// does nothing.
			try{
				Intent intent = new Intent();
				intent.setClass(getActivity(),RecordInfoActivity.class);
				// account is the value read at the last attemptRecordInfo, the same one the shown
				// list was fetched for.
				intent.putExtra("account", account);
				intent.putExtra("createTime", listinfo.get(position).getCreateTime());
				startActivity(intent);
			}catch(Exception e){}			
		}
	}
}
