/*
 * Shows one draw item from string extras on the launching intent, restores the user's earlier
 * points from SharedPreferences, and lets the user ask the server for a draw. The confirm button
 * goes through onClick to attemptActivityListInfo, which shows a loading dialog and starts
 * UserActivityStartTask. Its onPostExecute parses the returned JSON array with parse, joins the
 * points into the two result views and writes those texts back under the same preference keys that
 * onCreate reads. mAuthTask is the shared guard: it is non-null while a request runs, and
 * onPostExecute or onCancelled clears it. An item click listener and a list adapter for
 * ActivityInfo rows are also defined here.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class ActivityStartActivity extends BaseActivity {
	private TextView activityDescView;
	private TextView activityStartTimeView;
	private TextView activityEndTimeView;
	private TextView activityRuleTypeView;
	private TextView activityStateView;
	private TextView activityResultView;
	private TextView activityCurrResultView;
	private TextView activityPersonsView;
	private TextView activityMinmaxNumberView;
	private Button btnActivityStart;
	private Dialog mLoadingDialog;
	/**
	 * Non-null only while a UserActivityStartTask is running; attemptActivityListInfo ignores
	 * clicks until onPostExecute or onCancelled sets it back to null.
	 */
	private UserActivityStartTask mAuthTask = null;
	private String account;
	private String param_id;
	private String param_name;
	private String param_desc;
	private String param_state;
	private String start_time;
	private String end_time;
	private String min_number;
	private String max_number;
	private String rule_type;
	private UserInfo userInfo;
	/**
	 * Replaced by every successful parse in onPostExecute; infomationListListener reads it by list
	 * position, so it must hold the rows an adapter is showing.
	 */
	private List<ActivityInfo> listinfo=new ArrayList<ActivityInfo>();
	private SharedPreferences sharedPre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_start);
		userInfo = CommonFuc.getLoginInfo(this);
		if (userInfo != null) {
			account = userInfo.getAccount();
		}
		btnActivityStart = (Button)findViewById(R.id.activity_comfirm_button);
		// Clicks arrive at this class's onClick override, which starts a draw only for this
		// button.
		btnActivityStart.setOnClickListener(this);
		activityDescView = (TextView)this.findViewById(R.id.activity_start_type_desc);
		activityStartTimeView = (TextView)this.findViewById(R.id.activity_start_type_start_time);
		activityEndTimeView = (TextView)this.findViewById(R.id.activity_start_type_end_time);
		activityRuleTypeView = (TextView)this.findViewById(R.id.activity_start_type_rule_type);
		activityStateView = (TextView)this.findViewById(R.id.activity_start_type_state);
		activityResultView = (TextView)this.findViewById(R.id.activity_start_type_user_result);
		activityCurrResultView = (TextView)this.findViewById(R.id.activity_start_type_curr_result);
		activityPersonsView = (TextView)this.findViewById(R.id.activity_start_type_persons);
		activityMinmaxNumberView = (TextView)this.findViewById(R.id.activity_start_type_min_max_number);
		// Must run before mTitle_Tv, mLeft_Btn or mRight_Btn are used. setContentView above
		// replaced the base layout, so the top bar ids must exist in activity_activity_start.
		this.getTopBar();
		mTitle_Tv.setText("抽奖中心");
		Intent intent=this.getIntent();
		if (intent!=null){
			// Any missing extra, such as a null rule_type or param_state reaching equals, throws
			// here. The catch swallows it, so every later view and the cached points keep their
			// layout defaults.
			try{
				Bundle data=this.getIntent().getExtras();
				param_id=data.getString("param_id");
				param_name=data.getString("param_name");
				param_desc=data.getString("param_desc");
				param_state=data.getString("param_state");
				start_time=data.getString("start_time");
				end_time=data.getString("end_time");
				min_number=data.getString("min_number");
				max_number=data.getString("max_number");
				rule_type=data.getString("rule_type");
				mTitle_Tv.setText(param_name);
				this.activityDescView.setText("本次奖数:"+param_desc);
				this.activityPersonsView.setText("中奖名额:"+param_desc);
				this.activityStartTimeView.setText("开始时间:"+start_time);
				this.activityEndTimeView.setText("结束时间:"+end_time);
				// Only "-1" selects the largest-point rule; every other value, including an empty
				// string, is shown as the smallest-point rule.
				if (rule_type.equals("-1")) {
					this.activityRuleTypeView.setText("中奖规则:最大点");
				}else{
					this.activityRuleTypeView.setText("中奖规则:最小点");
				}
				// Only state "1" shows the draw button, so a draw can be requested only while the
				// item is running. A value outside 0 to 2 leaves the button and state text as the
				// layout has them.
				if (param_state.equals("0")) {
					this.activityStateView.setText("待设定");
					btnActivityStart.setVisibility(View.INVISIBLE);
				}else if (param_state.equals("1")) {
					this.activityStateView.setText("摇号中");
					this.activityStateView.setTextColor(Color.parseColor("#5bb44c"));
					btnActivityStart.setVisibility(View.VISIBLE);
				}else if (param_state.equals("2")) {
					this.activityStateView.setText("已开奖");
					this.activityStateView.setTextColor(Color.RED);
					btnActivityStart.setVisibility(View.INVISIBLE);
				}
				this.activityMinmaxNumberView.setText("点数区间:"+min_number+"~"+max_number);
				//先读取本地记录
				sharedPre= this.getApplicationContext().getSharedPreferences("activityInfo", Context.MODE_PRIVATE);
				// The stored marker is start_time followed by param_id, so the cache counts only
				// while the item keeps its start time. For start time T and id 7, the stored "T7"
				// must equal the current "T7"; after a reschedule it differs and the placeholder
				// is shown instead.
				String  startTime=sharedPre.getString("activityStartTime"+param_id,"");
				if (startTime.equals(start_time+param_id)){
					String result=sharedPre.getString("activityResult"+param_id,"");
					String finalresult=sharedPre.getString("activityFinalResult"+param_id,"");
					activityResultView.setText(result);
					activityCurrResultView.setText(finalresult);
				}else{
					// onPostExecute checks for this exact placeholder text to decide whether it
					// may fill in points from a failed response.
					activityResultView.setText("我的点数:还没有");
					activityCurrResultView.setText("");
				}
			}catch (Exception e){

			}
		}
		//默认显示左边按钮，并且实现 其方法
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		 mRight_Btn.setVisibility(View.VISIBLE);
		 mRight_Btn.setText("查询结果\t");
		 // Opens the result screen with only param_id and param_name; no draw is made.
		 mRight_Btn.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
			 try{
				 Intent intent = new Intent();
				 intent.setClass(getApplicationContext(), ActivityResultActivity.class);
				 intent.putExtra("param_id", param_id);
				 intent.putExtra("param_name", param_name);
				 startActivity(intent);
			 }catch (Exception e){

			 }
		 }
		 });
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==btnActivityStart.getId()){
			attemptActivityListInfo();
		}
	}
	public void attemptActivityListInfo(){
		try{
			// A second click while a request is still running does nothing, so two draws are never
			// sent at once.
			if (mAuthTask == null) {
				boolean isNetWorkExist = NetUtil.isNetworkConnected(this);
				if (!isNetWorkExist) {
					Toast.makeText(this,"网络连接不存在，请检查网络！",Toast.LENGTH_LONG).show();
				} else {
					// Dismissed again in onPostExecute or onCancelled.
					mLoadingDialog=CommonFuc.createLoadingDialog(this,"正在加载数据，请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserActivityStartTask();
					mAuthTask.execute((Void)null);
				}
			}
		}catch(Exception e){

		}
	}

	/**
	 * Builds one ActivityInfo per array element from six string keys. If any element lacks one of
	 * these keys, getString throws JSONException and the whole parse fails to the caller. A null
	 * array gives an empty list. State and times are not set on these records.
	 */
	public static List<ActivityInfo> parse(JSONArray obj) throws IOException, JSONException {
		List<ActivityInfo> newslist = new ArrayList<ActivityInfo>();
			if(obj!=null)
			{
				for (int i = 0; i < obj.length(); i++) {
					JSONObject newsJson=obj.getJSONObject(i);
					ActivityInfo info=new ActivityInfo();
					info.setParamId(newsJson.getString("param_id"));
					info.setParamName(newsJson.getString("param_name"));
					info.setActivityAccount(newsJson.getString("activity_account"));
					info.setUserRealname(newsJson.getString("realname"));
					info.setActivityResult(newsJson.getString("activity_result"));
					info.setActivityTime(newsJson.getString("activity_time"));
					newslist.add(info);
				}
				return newslist;
			}
		return newslist;
	}
	public class UserActivityStartTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {

			Log.d("mytag", "调用抽奖接口");
			Log.d("mytag", "账号："+account);
			Log.d("mytag", "类型："+param_id);
			// Starts empty. If the call throws, CommonFuc.requestFailed gets this map, and
			// whatever it leaves there is returned to onPostExecute.
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params1 = new HashMap<String, String>();
			HttpCall http = new HttpCall();
			try {
				params1.put("method", "ha.ylkq.activityStart");
				// The message text is built by hand with unquoted keys, and param_id is sent as
				// the activityType.
				params1.put("msg", "{account:\""+account+"\",activityType:\""+param_id+"\"}");
				result = http.execute(HttpBLEConf.BASE_URL, params1);
			} catch (Exception e) {
				CommonFuc.requestFailed(ActivityStartActivity.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			String state="";
			String message="";
			String returnData="";
			String resultStr="";
			// Cleared first so the next click can start a new request even if the handling below
			// throws.
			mAuthTask = null;
			state = ret.get("state").toString();
			if(mLoadingDialog!=null){
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
			}
			// A state of "1" is treated as a transport failure. The server message is only logged,
			// and the user sees the generic network error.
			if (state.equals("1")) {
				message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(getApplicationContext(),R.string.server_net_error, Toast.LENGTH_SHORT).show();
			} else {
				resultStr = ret.get("returninfo").toString();
				try {
					String returnCode="";
					String returnDetail="";
					returnCode=new JSONObject(resultStr).getString("code");
					returnDetail=new JSONObject(resultStr).getString("detail");
					// "0000" is the success code. On any other code, detail still becomes the
					// dialog text in the else branch.
					if (returnCode.equals("0000")) {
						returnData=new JSONObject(resultStr).getString("data");
						Log.d("mytag",returnData);
						// data is a JSON array of the user's draw records. With points 12 and 30
						// the view reads "我的点数:【12】【30】" and the current result shows 30, the last
						// element.
						listinfo =parse(new JSONArray(returnData));
						if (listinfo.size()>0){
							String result="";
							for(int i=0;i<listinfo.size();i++){
								if (i>0){
									result=result+"】【";
								}
								result=result+listinfo.get(i).getActivityResult();
							}
							activityResultView.setText("我的点数:【"+result+"】");
							activityCurrResultView.setText(listinfo.get(listinfo.size()-1).getActivityResult());
						}
						// The points are stored only when the user presses the positive button. If
						// the dialog is dismissed another way, such as with the back key, nothing
						// is saved and the next onCreate shows the placeholder.
						new AlertDialog.Builder(ActivityStartActivity.this).setTitle("提示")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(returnDetail)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										sharedPre=getApplicationContext().getSharedPreferences("activityInfo", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor=sharedPre.edit();
										editor.putString("activityStartTime"+param_id,start_time+param_id);
										// The formatted view texts are saved as they are, and
										// onCreate puts them back without reformatting.
										editor.putString("activityResult"+param_id,activityResultView.getText().toString());
										editor.putString("activityFinalResult"+param_id,activityCurrResultView.getText().toString());
										editor.commit();
									}
								}).show();
					}else{
						Log.d("mytag",returnDetail);
						// Runs only when the result view is empty or shows the "还没有" placeholder
						// that onCreate sets when no cached text matches.
						if (activityResultView.getText().toString().equals("") || activityResultView.getText().toString().equals("我的点数:还没有")){
							//补取最新信息记录至本地
							returnData=new JSONObject(resultStr).getString("data");
							Log.d("mytag",returnData);
							if (returnData!=null && !returnData.equals("")){
								listinfo =parse(new JSONArray(returnData));
								if (listinfo.size()>0){
									String result="";
									for(int i=0;i<listinfo.size();i++){
										if (i>0){
											result=result+"】【";
										}
										result=result+listinfo.get(i).getActivityResult();
									}
									activityResultView.setText("我的点数:【"+result+"】");
									activityCurrResultView.setText(listinfo.get(listinfo.size()-1).getActivityResult());
									sharedPre=getApplicationContext().getSharedPreferences("activityInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor=sharedPre.edit();
									editor.putString("activityStartTime"+param_id,start_time+param_id);
									editor.putString("activityResult"+param_id,activityResultView.getText().toString());
									editor.putString("activityFinalResult"+param_id,activityCurrResultView.getText().toString());
									editor.commit();
								}

							}
						}
						// Shown for every non-"0000" code, whether or not the view was filled
						// above.
						new AlertDialog.Builder(ActivityStartActivity.this).setTitle("提示")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(returnDetail)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
					}
				} catch (Exception e) {
					Log.d("mytag", e.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Does the same cleanup as onPostExecute, so a cancelled task neither blocks new
			// clicks nor leaves the loading dialog on screen.
			mAuthTask = null;
			if(mLoadingDialog!=null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}
	}
	public class infomationListListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				try{
					Intent intent = new Intent();
					// State "0" only shows a notice. "1" reopens this screen and "2" opens the
					// result screen, each with only the id and name as extras. Any other state
					// does nothing.
					if (listinfo.get(position).getParamState().equals("0")){
						new AlertDialog.Builder(ActivityStartActivity.this).setTitle("提示")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage("对不起,该奖项还没有开始!")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
					}else if (listinfo.get(position).getParamState().equals("1")) {
						intent.setClass(getApplicationContext(), ActivityStartActivity.class);
						intent.putExtra("param_id",listinfo.get(position).getParamId());
						intent.putExtra("param_name",listinfo.get(position).getParamName());
						startActivity(intent);
					}else if (listinfo.get(position).getParamState().equals("2")) {
						intent.setClass(getApplicationContext(), ActivityResultActivity.class);
						intent.putExtra("param_id",listinfo.get(position).getParamId());
						intent.putExtra("param_name",listinfo.get(position).getParamName());
						startActivity(intent);
					}
				}catch(Exception e){

				}
		}
	}
	public class ActivityAdapter extends BaseAdapter {
		private List<ActivityInfo> list ;
		private LayoutInflater mInflater;
		private Context context;
		public ActivityAdapter(Context c, List<ActivityInfo> list) {
			context = c;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged themselves before
		 * the rows redraw.
		 */
		public void setData(List<ActivityInfo> data_) {
			list = data_;
		}
		private class GridHolder {
			TextView acitity_name;
			TextView acitity_time;
			TextView acitity_state;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			GridHolder holder;
			// Holder pattern: the three TextViews are looked up once per inflated row and reused
			// through the tag when a row is recycled.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_info_style, null);
				holder = new GridHolder();
				holder.acitity_name = (TextView) convertView.findViewById(R.id.activity_style_title);
				holder.acitity_time = (TextView) convertView.findViewById(R.id.activity_style_time);
				holder.acitity_state = (TextView) convertView.findViewById(R.id.activity_style_state);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			ActivityInfo info = list.get(index);
			if (info != null) {
				holder.acitity_name.setText(info.getParamName());
				if(info.getParamState().equals("0")){
					holder.acitity_time.setText("抽奖时间[待设定]");
					holder.acitity_state.setText("待设定");
					holder.acitity_state.setTextColor(Color.parseColor("#555555"));
				}else if (info.getParamState().equals("1")) {
					// Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" timestamp are HH:mm. A string
					// shorter than 16 characters throws StringIndexOutOfBoundsException.
					holder.acitity_time.setText("抽奖时间["+info.getStartTime().substring(11,16)+"-"+info.getEndTime().substring(11,16)+"]");
					holder.acitity_state.setText("已开始");
					holder.acitity_state.setTextColor(Color.parseColor("#5bb44c"));
				}else if (info.getParamState().equals("2")) {
					holder.acitity_time.setText("抽奖时间["+info.getStartTime().substring(11,16)+"-"+info.getEndTime().substring(11,16)+"]");
					holder.acitity_state.setText("已结束");
					holder.acitity_state.setTextColor(Color.RED);
				}
			}
			return convertView;
		}
	}
}
