/*
 * Loads ShenpiInfo records for the stored account and user id from the server and shows them in a
 * ListView, with detail opening in ShenpiActivity on a row click. A load starts from the refresh
 * button, from setUserVisibleHint when the page becomes visible, or from onActivityCreated when
 * the hint arrived earlier. UserShenpiTask posts the query off the main thread, then parses the
 * reply and replaces listinfo and the adapter on the main thread. mAuthTask allows only one
 * request in flight, and mHasLoadedOnce coordinates the two visibility paths. The click listener
 * reads listinfo by row position, so listinfo must stay the same list the adapter shows.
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
import com.jalnovia.ha.comm.ShenpiListAdapter;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.activity.ShenpiActivity;
import com.ixtalix.ha.ylkq.entity.ShenpiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KQShenpiFragment extends Fragment{
	
	private ListView shenpiList = null;
	private String account;
	private String userId;
	/**
	 * Replaced as a whole on each successful load, and the same instance goes to the adapter, so
	 * row positions and listinfo indexes match.
	 */
	private List<ShenpiInfo> listinfo = new ArrayList<ShenpiInfo>();
	/**
	 * Non-null only while a request runs; it is cleared in onPostExecute and onCancelled, and
	 * attemptShenpiInfo starts nothing while it is set.
	 */
	private UserShenpiTask mAuthTask = null;
	private Dialog mLoadingDialog;
	private infomationListListener clickListener = new infomationListListener();
	protected TextView mTitle_Tv;
	protected TextView mRight_Btn;
	/**
	 * Set true when a visibility-driven load starts. Any setUserVisibleHint call that does not
	 * start a load resets it to false, so hiding and then showing the page again reloads.
	 */
	private boolean mHasLoadedOnce = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View newsLayout = inflater.inflate(R.layout.activity_kaoqin_shenpi, container, false);
        return newsLayout;
    }
    
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
		Log.d("mytag", "KQShenpi，mHasLoadedOnce=" + mHasLoadedOnce);
    	// The list is found in the activity's view tree, while the title and button below come
    	// from the fragment's own view.
    	shenpiList = (ListView) getActivity().findViewById(R.id.shenpi_listview);
		mTitle_Tv = (TextView) getView().findViewById(R.id.top_title);
		mTitle_Tv.setText("审批列表");
		mRight_Btn = (TextView) getView().findViewById(R.id.top_right);
		mRight_Btn.setVisibility(View.VISIBLE);
		mRight_Btn.setText("刷新\t");
		mRight_Btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				attemptShenpiInfo();
			}
		});
		// A visible hint that came before the page was attached could not load; load now.
		if (getUserVisibleHint() && !mHasLoadedOnce) {
			mHasLoadedOnce = true;
			attemptShenpiInfo();
		}
    }
    
	public void attemptShenpiInfo(){
		Log.d("mytag", "KQShenpi，attemptShenpiInfo=" + mHasLoadedOnce);
		// The credentials are reread on every attempt, so the request uses whatever the
		// preferences hold at that moment.
		SharedPreferences sharedPre = getActivity().getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
		account = sharedPre.getString("account", "");
		userId= sharedPre.getString("userid", "");
		try{
			// A tap on refresh while a request is running does nothing, which keeps a second
			// dialog and task from stacking up.
			if(mAuthTask == null){
				if (!NetUtil.isNetworkConnected(getActivity())) {	
					Toast.makeText(getActivity(), "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
				} else{
					mLoadingDialog = CommonFuc.createLoadingDialog(getActivity(),"正在加载数据，请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserShenpiTask();
					mAuthTask.execute((Void) null);
				}
			}
		}catch(Exception e){}	
	}
	
	public class UserShenpiTask extends AsyncTask<Void,Void,Map<String,Object>> {
		@Override
		protected Map<String,Object> doInBackground(Void... params) {
			Log.d("mytag","工号："+ account);
			Log.d("mytag","用户ID："+ userId);
			Log.d("mytag","调用查询审批列表接口");
			Map<String,Object> result  = new HashMap<String,Object>() ; 
			HashMap<String,String> params1 =  new HashMap<String,String>();
			try {
				params1.put("method", "ha.ylkq.queryshenpi");
				// The body is built by concatenation with semicolon separators, and queryType is
				// fixed at 1; userId "7" and account "a1" give
				// {user:"7";account:"a1";queryType:1}.
				params1.put("msg", "{user:\""+userId+"\";account:\""+account+"\";queryType:1}"); 	
				  result = new HttpCall().execute(HttpBLEConf.BASE_URL,params1);
				
			} catch (Exception e) {
				// If execute threw, result still holds the empty map created above, so that empty
				// map is what gets passed here and returned.
				CommonFuc.requestFailed(getActivity(), result, e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Map<String,Object> ret ) {
			// Cleared before anything else so that refresh works again even if the code below
			// throws.
			mAuthTask = null;
			String state = ret.get("state").toString();
        	if(mLoadingDialog != null && mLoadingDialog.isShowing())
        		mLoadingDialog.dismiss();
			// State "1" goes to the error toast; any other state is read as a reply whose
			// returninfo JSON carries code, detail and data.
			if(state.equals("1")){
				String message =  ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(getActivity(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
			}else{
				String resultStr =  ret.get("returninfo").toString();
				try {
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");
					// Only code "0000" replaces the list; any other code shows the server's detail
					// text and leaves the current rows as they are.
					if(returnCode.equals("0000")){
						String returnData = new JSONObject(resultStr).getString("data");
						Log.d("mytag", returnData);
						listinfo = parse(new JSONArray(returnData));
						// The adapter is set whatever the count, so an empty list clears the old rows.
						ShenpiListAdapter adapter = new ShenpiListAdapter(getActivity(),listinfo);
						shenpiList.setAdapter(adapter);
						shenpiList.setOnItemClickListener(clickListener);
					}
					else{
						Log.d("mytag", returnDetail);
						Toast.makeText(getActivity(), returnDetail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A JSON or parse failure lands here, and because listinfo is assigned only
					// after parse returns, the previous list and adapter stay in place.
					Log.d("mytag", e.getMessage());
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
	 * Builds one ShenpiInfo per array element from nineteen string keys. getString throws
	 * JSONException on any missing key, which aborts the whole parse rather than skipping the
	 * element. A null array gives an empty list.
	 */
	public static List<ShenpiInfo> parse(JSONArray obj) throws IOException, JSONException {
		List<ShenpiInfo> newslist = new ArrayList<ShenpiInfo>();
		if(obj != null){
			for(int i=0; i<obj.length(); i++){		
				JSONObject newsJson = obj.getJSONObject(i);
				ShenpiInfo info = new ShenpiInfo();
				Log.d("mytag", "info" + i);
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
		}else{
			return newslist;
		}
	}
	
	/**
	 * Reached when a pager changes page visibility, possibly before the view exists; in that case
	 * attemptShenpiInfo throws and the catch below resets the flag.
	 */
	@Override   
	  public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		try {
			if (isVisibleToUser && !mHasLoadedOnce) {
				mHasLoadedOnce = true;
				//Activity启动后第一次当页面显示时进行网络请求  
				attemptShenpiInfo();
			} else {
				mHasLoadedOnce = false;
			}
		} catch (Exception e) {
			// Not attached yet: onActivityCreated loads instead.
			mHasLoadedOnce = false;
		} 
	}
	
	/**
	 * Opens the detail screen for the clicked row, passing that row's listinfo entry fields as
	 * string extras.
	 */
	public class infomationListListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try{
				Intent intent = new Intent();
				intent.setClass(getActivity(),ShenpiActivity.class);
				// The type extra is always "1" for rows from this list.
				intent.putExtra("shenpiType","1");
				intent.putExtra("shenpiApplyId", listinfo.get(position).getApplyId());
				intent.putExtra("shenpiApplyUserPic", listinfo.get(position).getUserpic());
				intent.putExtra("shenpiApplyUserRealName", listinfo.get(position).getRealname());
				intent.putExtra("shenpiAuditUser", listinfo.get(position).getAuditUser());
				intent.putExtra("shenpiAccount", listinfo.get(position).getAccount());
				intent.putExtra("shenpiTypeName", "请假类别:" + listinfo.get(position).getApplyType());
				intent.putExtra("shenpiAuditState", "当前状态:" + listinfo.get(position).getAuditState());
				// The raw total goes through ToolUtils.getTimeTotal with a second argument of 0
				// before the label is prefixed.
				intent.putExtra("shenpiTimeStat", "请假时长:" + ToolUtils.getTimeTotal(listinfo.get(position).getApplyTimeTotal(),0));
				// Start and end times are joined with "-" into one string, and the end time is
				// also sent on its own in the next extra.
				intent.putExtra("shenpiTimeDesc", "起始时间:" + listinfo.get(position).getApplyStarttime() + "-" + listinfo.get(position).getApplyEndtime());
				intent.putExtra("shenpiEndTime", "结束时间:" + listinfo.get(position).getApplyEndtime());
				intent.putExtra("shenpiApplyTime", "申请时间:" + listinfo.get(position).getApplyTime());			
				intent.putExtra("shenpiContents", listinfo.get(position).getApplyDesc());	
				intent.putExtra("shenpiAuditUserPic", listinfo.get(position).getAuditUserPic());
				intent.putExtra("shenpiOverTime", listinfo.get(position).getOverTime());			
				intent.putExtra("shenpiAuditUserRealName", listinfo.get(position).getAuditUserRealName());
				intent.putExtra("shenpiAuditDescInfo", listinfo.get(position).getAuditDesc());	
				intent.putExtra("shenpiAuditTime", listinfo.get(position).getAuditTime());	
				// Any exception while reading the row or starting the activity is caught, so such
				// a click simply does nothing.
				startActivity(intent);
			}catch(Exception e){}			
		}
	}
}
