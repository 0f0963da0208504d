/*
 * Collects a leave request from a form and sends it to a server. onCreate binds the confirm button
 * and the type, start and end fields to one shared onClick, pre-fills the start and end times, and
 * loads the user id and account from the saved login. onClick sends the type field to a fixed list
 * dialog, the time fields to wheel-picker dialogs, and the confirm button to attemptQingjia.
 * attemptQingjia checks the fields, copies them into the qingjia* fields and asks for
 * confirmation. Confirming starts UserQingjiaTask, which posts those fields over HTTP in the
 * background, reports the reply and clears the form on success.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.ixtalix.ha.comm.time.JudgeDate;
import com.ixtalix.ha.comm.time.ScreenInfo;
import com.ixtalix.ha.comm.time.WheelMain;
import com.ixtalix.ha.ylkq.entity.UserInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QingjiaActivity extends BaseActivity {
	private UserInfo userInfo = null;
	private Intent intent;
	private UserQingjiaTask mAuthTask = null;
	private Dialog mLoadingDialog = null;
	/**
	 * Same pattern that the picker dialogs check with JudgeDate.isDate before parsing the field
	 * text into a Calendar.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	WheelMain wheelMain;
	/**
	 * Starts true, so the pickers take both date and time and produce text that matches
	 * dateFormat.
	 */
	private boolean hasTime = true;
	
	private String userId;
	private String account;
	private String qingjiaType;
	private String qingjiaShiyou;
	/**
	 * Filled by attemptQingjia and read later by UserQingjiaTask on its background thread, so they
	 * hold the values as they were when the form was checked.
	 */
	private String qingjiaStartTime;
	private String qingjiaEndTime;
	private String qingjiaTotalTime;

	private Button btnComfirmReg;
	private EditText qingjiaShiyouView, qingjiaTypeView,
			qingjiaStartTimeView, qingjiaEndTimeView, qingjiaTotalTimeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qingjia);
		
		btnComfirmReg = (Button) findViewById(R.id.qingjia_comfirm_button);
		btnComfirmReg.setOnClickListener(this);
		qingjiaTypeView = (EditText) findViewById(R.id.qingjia_input_type);
		qingjiaTypeView.setOnClickListener(this);
		qingjiaStartTimeView = (EditText) findViewById(R.id.qingjia_input_starttime);
		qingjiaStartTimeView.setOnClickListener(this);
		qingjiaEndTimeView = (EditText) findViewById(R.id.qingjia_input_endtime);
		qingjiaEndTimeView.setOnClickListener(this);
		
		// Pre-filled values must match the yyyy-MM-dd HH:mm form that the pickers and
		// attemptQingjia expect.
		qingjiaStartTimeView.setText(ToolUtils.getCurrentDate());
		qingjiaEndTimeView.setText(ToolUtils.getCurrentAfterDay());

		// userId and account stay null when no saved login is found.
		userInfo = CommonFuc.getLoginInfo(this);
		if (userInfo != null) {
			userId = userInfo.getUserId();
			account = userInfo.getAccount();
		}
		
		iniForm();
	}

	/**
	 * Must run after account is loaded in onCreate, because the right button's visibility is
	 * chosen by comparing account.
	 */
	private void iniForm() {
		getTopBar();
		// 设置顶部左侧按钮
		mTitle_Tv.setText("请假单");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置顶部右侧按钮
		mRight_Btn.setVisibility(account.equals("64907") ? View.INVISIBLE
				: View.VISIBLE);
		mRight_Btn.setText("请假记录");
		mRight_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the intent that started this screen, so its extras are carried over to
				// the record screen.
				intent = getIntent();
				intent.setClass(QingjiaActivity.this,
						QingjiaRecordActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnComfirmReg.getId()) {
			// For this account value the request is never submitted; the dialog's OK button closes
			// the screen.
			if (account.equals("64907")) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("公司老总就不用请假了吧！！！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
			} else {
				attemptQingjia();
			}
		} else if (v.getId() == qingjiaTypeView.getId()) {
			// The order of this array must match the case indexes in onselect, which map the
			// chosen position back to the same text.
			String[] types = { "事假", "病假", "婚假", "调休", "倒休", "年假" };
			new AlertDialog.Builder(this).setTitle("请假类别")
					.setItems(types, onselect).setNegativeButton("取消", null)
					.show();
		} else if (v.getId() == qingjiaStartTimeView.getId()) {
			attemptStartTime();
		} else if (v.getId() == qingjiaEndTimeView.getId()) {
			attemptEndTime();
		}
	}

	public void attemptStartTime() {
		final View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
         // The wheelMain field is replaced on every call, so the OK handler below reads the picker
         // that was just built.
         wheelMain = new WheelMain(timepickerview,hasTime);
		
		wheelMain.screenheight = screenInfo.getHeight();
		String time = qingjiaStartTimeView.getText().toString();
		// Defaults to the current time; it is replaced only when the field text matches the
		// pattern, and a failed parse also leaves the current time.
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, and it is passed to the picker unchanged.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}
			new AlertDialog.Builder(this)
				.setTitle("时间选择")
				.setView(timepickerview)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						qingjiaStartTimeView.setText(wheelMain.getTime()); 
					}
				   })
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
					}
				})
				.show();
	}

	public void attemptEndTime() {
		final View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		// Same steps as attemptStartTime, but it reads from and writes to the end time field.
		ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview,hasTime);
		
		wheelMain.screenheight = screenInfo.getHeight();
		String time = qingjiaEndTimeView.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}
			new AlertDialog.Builder(this)
				.setTitle("时间选择")
				.setView(timepickerview)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						qingjiaEndTimeView.setText(wheelMain.getTime()); 
					}
				   })
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	public void attemptQingjia() {

		boolean cancel = false;
		int i = 0;
		View focusView = null;

		qingjiaTypeView = (EditText) findViewById(R.id.qingjia_input_type);
		// The reason field is only looked up here, so these lookups must run before any setError
		// or getText call on it.
		qingjiaShiyouView = (EditText) findViewById(R.id.qingjia_input_shiyou);
		qingjiaStartTimeView = (EditText) findViewById(R.id.qingjia_input_starttime);
		qingjiaEndTimeView = (EditText) findViewById(R.id.qingjia_input_endtime);

		// Trimmed values are stored in fields for the background task as well as for the checks
		// below.
		qingjiaType = qingjiaTypeView.getText().toString().trim();
		qingjiaShiyou = qingjiaShiyouView.getText().toString().trim();
		qingjiaStartTime = qingjiaStartTimeView.getText().toString().trim();
		qingjiaEndTime = qingjiaEndTimeView.getText().toString().trim();

		// Reset errors.
		qingjiaTypeView.setError(null);
		qingjiaShiyouView.setError(null);
		qingjiaStartTimeView.setError(null);
		qingjiaEndTimeView.setError(null);

		// 请假类别为空校验
		if (TextUtils.isEmpty(qingjiaType)) {
			qingjiaTypeView.setError(getString(R.string.vaild_qingjia_type_empty));
			if (i == 0) {
				focusView = qingjiaTypeView;
			}
			cancel = true;
		}

		// 请假事由为空校验
		if (TextUtils.isEmpty(qingjiaShiyou)) {
			qingjiaShiyouView.setError(getString(R.string.vaild_qingjia_shiyou_empty));
			if (focusView == null) {
				focusView = qingjiaShiyouView;
			}
			cancel = true;
		} else if (qingjiaShiyou.length() > 40) {
			qingjiaShiyouView.setError(getString(R.string.vaild_qingjia_shiyou_max_length));
			if (focusView == null) {
				focusView = qingjiaShiyouView;
			}
			cancel = true;
		}

		// 开始时间校验
		if (TextUtils.isEmpty(qingjiaStartTime)) {
			qingjiaStartTimeView.setError(getString(R.string.vaild_qingjia_starttime_empty));
			if (focusView == null) {
				focusView = qingjiaStartTimeView;
			}
			cancel = true;
		} else {
			// Appending ":00" turns yyyy-MM-dd HH:mm into yyyy-MM-dd HH:mm:ss (10:30 becomes
			// 10:30:00); a negative result from CompareTime flags the start time.
			if (ToolUtils.CompareTime(qingjiaStartTime + ":00", "") < 0) {
				qingjiaStartTimeView.setError(getString(R.string.vaild_qingjia_starttime_error));
				if (focusView == null) {
					focusView = qingjiaStartTimeView;
				}
				cancel = true;
			}
		}

		// 结束时间不能为空且必须晚于开始时间
		if (TextUtils.isEmpty(qingjiaEndTime)) {
			qingjiaEndTimeView.setError(getString(R.string.vaild_qingjia_endtime_empty));
			if (focusView == null) {
				focusView = qingjiaEndTimeView;
			}
			cancel = true;
		} else if (!TextUtils.isEmpty(qingjiaStartTime)) {
			// Both times start with the pattern "yyyy-MM-dd HH", which is 4+1+2+1+2+1+2 = 13
			// characters, so equal 13-character prefixes reject an end time that falls on the same
			// day and the same hour field as the start.
			if (qingjiaStartTime.substring(0, 13).equals(
					qingjiaEndTime.substring(0, 13))) {
				qingjiaEndTimeView.setError(getString(R.string.vaild_qingjia_startend_error));
				if (focusView == null) {
					focusView = qingjiaEndTimeView;
				}
				cancel = true;
			}
		}
		// End must be strictly later than start: a CompareTime result of zero or more sets the
		// error.
		if (ToolUtils.CompareTime(qingjiaStartTime + ":00",
				qingjiaEndTime + ":00") >= 0) {
			qingjiaEndTimeView.setError(getString(R.string.vaild_qingjia_startdyend_error));
			if (focusView == null) {
				focusView = qingjiaEndTimeView;
			}
			cancel = true;
		}

		// The 15-day limit from getTwoTimeDays applies to every type except the last entry in the
		// type list.
		if (!qingjiaType.equals("年假")) {
			if (ToolUtils.getTwoTimeDays(qingjiaStartTime + ":00",qingjiaEndTime + ":00") > 15) {
				qingjiaEndTimeView.setError(getString(R.string.vaild_qingjia_maxdays_error));
				if (focusView == null) {
					focusView = qingjiaEndTimeView;
				}
				cancel = true;
			}
		}

		try {
			// When cancel is true, focusView is set, because every branch that sets cancel also
			// fills focusView if it is still null.
			if (cancel) {
				// There was an error; focus the first form field with an error.
				focusView.requestFocus();
			} else {
				String qingjiaTime = ToolUtils.getTwoTimeTotal(qingjiaStartTime
						+ ":00", qingjiaEndTime + ":00");
				// The confirm text is built as " type(total)" followed by the start and end times
				// on their own lines, with the total taken from getTwoTimeTotal.
				String resultDetail = " " + qingjiaType + "(" + qingjiaTime
						+ ")";
				String resultDesc = "\n 从" + qingjiaStartTime + "\n 到"
						+ qingjiaEndTime + "\n";

				new AlertDialog.Builder(this).setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(resultDetail + resultDesc)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// Connectivity is checked only after the user confirms; with no
								// network, a toast is shown and no task or loading dialog is
								// created.
								if (!NetUtil.isNetworkConnected(getApplicationContext())) {
									Toast.makeText(getApplicationContext(),"网络连接不存在，请检查网络！",
											Toast.LENGTH_LONG).show();
								} else {
									// Show a progress spinner and kick off a
									// background task to submit the leave
									// request.
									mLoadingDialog = CommonFuc
											.createLoadingDialog(
													QingjiaActivity.this,
													"正在提交信息,请稍等......");
									// The loading dialog is shown before the task starts, and it
									// is dismissed in onPostExecute or onCancelled.
									mLoadingDialog.show();
									mAuthTask = new UserQingjiaTask();
									mAuthTask.execute((Void) null);
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		} catch (Exception e) {
			// Any exception thrown while checking or building the dialog is shown as a short toast
			// with its message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// 事项类型选择
	private DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// which is the position in the types array from onClick; any other index leaves the
			// field unchanged.
			switch (which) {
			case 0: {
				qingjiaTypeView.setText("事假");
				break;
			}
			case 1: {
				qingjiaTypeView.setText("病假");
				break;
			}
			case 2: {
				qingjiaTypeView.setText("婚假");
				break;
			}
			case 3: {
				qingjiaTypeView.setText("调休");
				break;
			}
			case 4: {
				qingjiaTypeView.setText("倒休");
				break;
			}
			case 5: {
				qingjiaTypeView.setText("年假");
				break;
			}
			default:
				break;
			}
		}
	};

	// 实现提交请假信息功能
	public class UserQingjiaTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			Log.d("mytag","工号：" + account);
			Log.d("mytag","用户ID：" + userId);
			Log.d("mytag","请假类型：" + qingjiaType);
			Log.d("mytag","开始时间：" + qingjiaStartTime);
			Log.d("mytag","结束时间：" + qingjiaEndTime);
			Log.d("mytag", "调用新增请假接口");

			// Returned unchanged if the HTTP call throws, after it is passed to
			// CommonFuc.requestFailed with the exception.
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params = new HashMap<String, String>();
			try {
				params.put("method", "ha.ylkq.qingjia");
				// msg is a brace-wrapped string of key:"value" pairs separated by semicolons, and
				// the field values are inserted as they are.
				params.put("msg","{user:\"" + userId + "\"" + ";account:\"" + account + "\""
								+ ";apply_starttime:\"" + qingjiaStartTime + "\""
								+ ";apply_endtime:\"" + qingjiaEndTime + "\""
								+ ";apply_type:\"" + qingjiaType + "\""
								+ ";apply_desc:\"" + qingjiaShiyou + "\"}");
				result = new HttpCall().execute(HttpBLEConf.BASE_URL, params);
			} catch (Exception e) {
				CommonFuc.requestFailed(QingjiaActivity.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			// Cleared first so that a finished task is no longer referenced.
			mAuthTask = null;
			String state = ret.get("state").toString();
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			// A state of "1" takes the failure path: the server message is logged and a generic
			// network error toast is shown.
			if (state.equals("1")) {
				String message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(getApplicationContext(),R.string.server_net_error, Toast.LENGTH_SHORT).show();
			} else {
				// Otherwise returninfo holds JSON whose code and detail strings decide the
				// outcome; a JSON error is only logged.
				String resultStr = ret.get("returninfo").toString();
				try {
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");
					// Code "0000" counts as success: detail is shown in a dialog, and its OK
					// button clears all four fields. Any other code shows detail as a toast.
					if (returnCode.equals("0000")) {
						Log.d("mytag", returnDetail);
						new AlertDialog.Builder(QingjiaActivity.this).setTitle("提示")
								.setIcon(android.R.drawable.ic_dialog_info).setMessage(returnDetail)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												qingjiaTypeView.setText("");
												qingjiaShiyouView.setText("");
												qingjiaStartTimeView.setText("");
												qingjiaEndTimeView.setText("");
											}
										}).show();
					} else {
						Log.d("mytag", returnDetail);
						Toast.makeText(getApplicationContext(), returnDetail,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.d("mytag", e.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Performs the same cleanup as onPostExecute, so the loading dialog does not stay open
			// after a cancel.
			mAuthTask = null;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}
}
