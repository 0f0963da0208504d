/*
 * Loads a list of notices from the server into a ListView and opens a detail screen for the tapped
 * notice. Users whose role is "3" or "4" also get a visible publish button. onCreate sets up the
 * top bar, then attemptMsgListInfo starts a single UserMsgListTask. The task posts a fixed query
 * off the main thread, and its onPostExecute parses the reply with parse and attaches a
 * MessageAdapter. The listinfo field is shared by the task, which fills it, and the item click
 * listener, which reads the tapped row back out of it by position.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.MessageInfo;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.ixtalix.ha.ylkq.entity.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GonggaoActivity extends BaseActivity {
	private Dialog mLoadingDialog;
	private Intent intent;
	private ListView  msgList = null;
	/**
	 * Replaced on each successful reply; the adapter is built on this same list object, so click
	 * positions line up with the rows shown.
	 */
	private List<MessageInfo> listinfo = new ArrayList<MessageInfo>();
	private infomationListListener clickListener = new infomationListListener();
	/**
	 * Non-null while a request is in flight; onPostExecute and onCancelled reset it, so
	 * attemptMsgListInfo cannot start a second request meanwhile.
	 */
	private UserMsgListTask mAuthTask = null;
	private UserInfo userInfo;
	private MessageInfo msgInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggao);
		iniForm();

	}

	private void iniForm() {
		getTopBar();
		mTitle_Tv.setText("系统通知中心");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public  void onClick(View v) {
			finish();
		}
		});
		
		// When no login info comes back the role check is skipped, but the publish click handler
		// below is attached either way.
		userInfo =CommonFuc.getLoginInfo(this);
		if(userInfo != null){
		// Only roles 3 and 4 may publish notices
		if(userInfo.getRole().equals("3")|| userInfo.getRole().equals("4")){
			mRight_Btn.setText("发布 \t");
			mRight_Btn.setVisibility(View.VISIBLE);
		}
		}
		mRight_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View v) {
				intent = new Intent();
				intent.setClass(GonggaoActivity.this, PublishMsgActivity.class);
				startActivity(intent);
			}
		});
		attemptMsgListInfo();
	}
	
	public void attemptMsgListInfo() {
		msgList = (ListView)findViewById(R.id.message_listview);
		try {
			// The empty branch is taken when a task is already running, so the call then does
			// nothing and shows no dialog.
			if (mAuthTask != null) {		
			} else if(!NetUtil.isNetworkConnected(this)){		
				Toast.makeText(this, "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
			} else {
					// The dialog is dismissed later by the task's onPostExecute or onCancelled.
					mLoadingDialog = CommonFuc.createLoadingDialog(this, "正在加载数据，请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserMsgListTask();
					mAuthTask.execute((Void) null);
				}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Every element must be an object holding all five string keys, since getString throws
	 * JSONException otherwise and the whole list is lost. A null array yields an empty list, and a
	 * two-element array yields two entries in the same order.
	 */
	public static List<MessageInfo> parse(JSONArray obj)
			throws IOException, JSONException {
		List<MessageInfo> newslist = new ArrayList<MessageInfo>();
		if (obj != null) {
			for (int i = 0; i < obj.length(); i++) {
				JSONObject newsJson = obj.getJSONObject(i);
				MessageInfo info = new MessageInfo();
				info.setId(newsJson.getString("msgId"));
				info.setMsgType(newsJson.getString("msgType"));
				info.setTitle(newsJson.getString("msgTitle"));		
				info.setTime(newsJson.getString("msgTime"));					
				info.setContent(newsJson.getString("msgContent"));	
				newslist.add(info);
			}
			return newslist;
		}
		return newslist;
	}
	
	public class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<MessageInfo> list;
		private Context context;
		public MessageAdapter(Context context, List<MessageInfo> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		/**
		 * Swaps the backing list only; this method does not tell the ListView to redraw.
		 */
		public void setData(List<MessageInfo> data_){
			this.list = data_;
		}
		
		@Override
		public long getItemId(int position) {
			// The id is simply the position, so ids change if the list order changes.
			return position;
		}
		private class GridHolder {
			TextView message_time;
			TextView meaage_style_title;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			GridHolder holder;
			// Recycled rows reuse the holder kept in the view's tag, so the two findViewById
			// lookups happen only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_style, null);
				holder = new GridHolder();
				
				holder.message_time = (TextView) convertView.findViewById(R.id.meaage_style_time1);
				holder.meaage_style_title = (TextView) convertView.findViewById(R.id.meaage_style_title1);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
	
			MessageInfo info = this.list.get(index);
			// A null entry skips both setText calls, so that row keeps whatever text its recycled
			// view already showed.
			if(info != null){
				holder.message_time.setText(info.getTime());
				holder.meaage_style_title.setText(info.getTitle());
			}
				
    	   return convertView;
		}
	}
	public class UserMsgListTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			
			Log.d("mytag", "调用查询消息列表接口");
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params1 = new HashMap<String, String>();
			try {
				params1.put("method", "ha.ylkq.queryMsgList");
				// The filter is sent as this literal string, not built from any field.
				params1.put("msg", "{msgtype:0}");
				// The returned map is read in onPostExecute under the keys "state", "message" and
				// "returninfo".
				result = new HttpCall().execute(HttpBLEConf.BASE_URL, params1);
			}catch (Exception e) {
				// On an exception, the map handed to requestFailed is the one returned below.
				CommonFuc.requestFailed(GonggaoActivity.this, result, e);
			}
			return result;
			
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			// Cleared first so a later attemptMsgListInfo call can start a new request.
			mAuthTask = null;
			String state = ret.get("state").toString();
			if(mLoadingDialog != null){
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
			}
			// A state of "1" shows the generic server error string; any other state is treated as
			// a reply to parse.
			if (state.equals("1")) {
				String message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast toast =  Toast.makeText(getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				String resultStr = ret.get("returninfo").toString();
				try {
					// returninfo is JSON text with code, detail and data. For example,
					// {"code":"0000","detail":"ok","data":[...]} takes the success path, and its
					// data is read as text and re-parsed as an array.
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");
					if(returnCode.equals("0000")){		
						
						String returnData = new JSONObject(resultStr).getString("data");
						Log.d("mytag", returnData);
						listinfo = parse(new JSONArray(returnData));
						// An empty result sets neither an adapter nor the click listener, so the
						// ListView stays unchanged.
						if(listinfo.size() >0 ){
							MessageAdapter adapter = new MessageAdapter(getApplicationContext(), listinfo);
							msgList.setAdapter(adapter);
							msgList.setOnItemClickListener(clickListener);
						}
					}else{
						Log.d("mytag", returnDetail);
						Toast toast =  Toast.makeText(getApplicationContext(), returnDetail, Toast.LENGTH_SHORT);
						toast.show();	
					}
				} catch (Exception e) {
					Log.d("mytag", e.getMessage());
				}			
			}
		}

		@Override
		protected void onCancelled() {
			// Performs the same cleanup as onPostExecute, so a cancelled task still clears the
			// in-flight flag and the dialog.
			mAuthTask = null;
			if(mLoadingDialog != null){
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
			}
		}	
	}
	
	public class infomationListListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),MessageInfoActivity.class);
				// The position is used directly as an index into listinfo; each field goes to the
				// detail screen as a separate string extra.
				intent.putExtra("msgId", listinfo.get(position).getId());
				intent.putExtra("msgType", listinfo.get(position).getMsgType());
				intent.putExtra("title", listinfo.get(position).getTitle());
				intent.putExtra("time", listinfo.get(position).getTime());
				intent.putExtra("contents",listinfo.get(position).getContent());
				startActivity(intent);

			} catch (Exception e) {
			}

		}
	}
}
