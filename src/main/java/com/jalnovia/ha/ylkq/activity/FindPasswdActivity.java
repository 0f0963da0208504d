/*
 * Resets a forgotten password by sending the account, a mobile number and a new password to the
 * server. attemptFindPasswd validates the four fields on the UI thread and stores the trimmed
 * values in fields. It then starts UserFindPasswdTask, which posts them from a background thread.
 * On success the user confirms a dialog and is sent to LoginActivity with the account and a reset
 * flag. On failure a toast or log entry is all that follows.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswdActivity extends BaseActivity {
	private Button btnResetPasswd;
	private EditText userNameView, userPwdView,mobileView,userPwd2View;
	private String userName,mobile,userPwd,userPwd2;
	// 定义Intent
	private Intent intent;
	/**
	 * Non-null only while a request is running; attemptFindPasswd returns at once in that state,
	 * and onPostExecute and onCancelled clear it.
	 */
	private UserFindPasswdTask mAuthTask = null;
	private Dialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_passwd);
		btnResetPasswd = (Button) findViewById(R.id.find_passwd_comfirm_button);
		btnResetPasswd.setOnClickListener(this);
		iniForm();
	}

	/**
	 * 初始化页面控件
	 */
	private void iniForm() {
		// 标题栏
		getTopBar();
		mTitle_Tv.setText("用户找回密码");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPasswdActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnResetPasswd.getId()) {// 重置密码点击事件
			attemptFindPasswd();
		}

	}
	/**
	 * Every field is checked and errors are set on each failing one. focusView keeps the first
	 * failure in the order account, mobile, new password, confirmation. The task reads userName,
	 * mobile and userPwd from the fields assigned here, so they are set before execute runs.
	 */
	public void attemptFindPasswd() {
		if (mAuthTask != null) {	
			return;
		}
		userNameView = (EditText) findViewById(R.id.register_input_acct);
		userPwdView = (EditText) findViewById(R.id.register_input_password);
		userPwd2View = (EditText) findViewById(R.id.register_input_password2);
		mobileView = (EditText) findViewById(R.id.register_input_mobile);
		
		
	    userName = userNameView.getText().toString().trim();
		userPwd = userPwdView.getText().toString().trim();
		userPwd2 = userPwd2View.getText().toString().trim();
		mobile = mobileView.getText().toString().trim();
		
		// Reset errors.
		userNameView.setError(null);
		userPwdView.setError(null);
		userPwd2View.setError(null);
		mobileView.setError(null);
		
		boolean cancel = false;
		View focusView = null;
		 
		// 验证输入合法
		if (TextUtils.isEmpty(userName)) {
			userNameView.setError(getString(R.string.vaild_reg_user_acct_empty));
			if(focusView==null)focusView = userNameView;
			cancel = true;
		} else if (userName.length() < 4) {
			userNameView.setError(getString(R.string.vaild_reg_user_acct_error));
			if(focusView==null)focusView = userNameView;
			cancel = true;
		} 
		// The mobile number is required: an empty value gets the empty-field message, and a
		// non-empty value must also pass ToolUtils.isMobileNumber.
		if(!TextUtils.isEmpty(mobile)){
			if(!ToolUtils.isMobileNumber(mobile))
			{
				//手机号不合法
				mobileView.setError(getString(R.string.vaild_reg_user_mobile_error));
				if(focusView==null)focusView = mobileView;
				cancel = true;
			}
			
		}else{
			//手机号为空
			mobileView.setError(getString(R.string.vaild_reg_user_mobile_empty));
			if(focusView==null)focusView = mobileView;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(userPwd)) {
			userPwdView.setError(getString(R.string.vaild_user_passwd_empty));
			if(focusView==null)focusView = userPwdView;
			cancel = true;
		}else{
			if(ToolUtils.isCharacter(userPwd)){//全是特殊字符
				userPwdView.setError(getString(R.string.vaild_user_passwd_error));
				if(focusView==null)focusView = userPwdView;
				cancel = true;				
			}else{
				// The new password must be 6 to 20 characters after trimming: 5 fails the minimum,
				// 20 passes and 21 fails the maximum.
				if (userPwd.length() < 6) {
					userPwdView.setError(getString(R.string.vaild_user_passwd_min_length));
					if(focusView==null)focusView = userPwdView;
					cancel = true;
				} else if(userPwd.length() > 20){//密码最多6-20个字符
					userPwdView.setError(getString(R.string.vaild_user_passwd_max_length));
					if(focusView==null)focusView = userPwdView;
					cancel = true;
				}
			}	
		}
		if (TextUtils.isEmpty(userPwd2)) {
			userPwd2View.setError(getString(R.string.vaild_reg_user_passwd2_empty));
			if(focusView==null)focusView = userPwd2View;
			cancel = true;
		}else{
			// The confirmation is compared with userPwd even if userPwd failed its own checks, so
			// both fields can show errors together.
			if(!userPwd.equals(userPwd2)){//两次输入密码不一致
				userPwd2View.setError(getString(R.string.vaild_reg_user_passwd2_error));
				if(focusView==null)focusView = userPwd2View;
				cancel = true;
			}
		}
		
		//验证网络
		try{
			if (cancel) {
				// 验证信息不合法
				focusView.requestFocus();
			} else {
				// When offline, no task is created, so mAuthTask stays null and the user can retry
				// once connected.
				if(!NetUtil.isNetworkConnected(getApplicationContext())){
					Toast.makeText(getApplicationContext(),"网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
				}
				else{
					mLoadingDialog = CommonFuc.createLoadingDialog(this, "正在验证工号和手机号的一致性,请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserFindPasswdTask();
					mAuthTask.execute((Void) null);				
				}
			}
			

		}catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();		
      }

	}


	/**
	 * Asynchronous task that asks the server to reset the user's password.
	 */
	public class UserFindPasswdTask extends AsyncTask<Void, Void, Map<String, Object>> {

     
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// 调用服务器方法
			Log.d("mytag", "工号："+userName);	
		    Log.d("mytag", "手机号 ："+mobile);	
			Log.d("mytag", "调用重置密码接口");	

			Map<String, Object> res = new HashMap<String, Object>();
			HashMap<String, String> HashMsg = new HashMap<String, String>();		
			try{
				HashMsg.put("method", "ha.ylkq.findpw");
				// Each value is escaped by JSONObject.quote, so account abcd, mobile m and
				// password p123456 give {user:"abcd";mobile:"m";pass:"p123456"}.
				HashMsg.put("msg", "{user:"+JSONObject.quote(userName)+";mobile:"+JSONObject.quote(mobile)+";pass:"+JSONObject.quote(userPwd)+"}");
				HttpCall httpCall = new HttpCall();
				res = httpCall.execute(HttpBLEConf.BASE_URL, HashMsg);
			} catch (Exception e) {
				CommonFuc.requestFailed(FindPasswdActivity.this, res, e);
			}
			// If the call throws, the map above is returned marked as failed (state "1").
			return res;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {

			mAuthTask = null;
		    // State "1" is treated as a failed request and shows the generic server error. Any
		    // other state parses returninfo for code and detail.
		    String state=ret.get("state").toString();
		    if ( mLoadingDialog!= null&&mLoadingDialog.isShowing()){  
		    	mLoadingDialog.dismiss();
		    }
		    if(state.equals("1")){
	        	String message = ret.get("message").toString();
	            Log.d("mytag", message);	
	            Toast.makeText(getApplicationContext(),R.string.server_net_error, Toast.LENGTH_SHORT).show();	
			}else{
				String resultStr = ret.get("returninfo").toString();	
				try{
					String returnCode =new JSONObject(resultStr).getString("code");//返回状态0000 表示成功
					String returnDetail = new JSONObject(resultStr).getString("detail");//返回信息
					if(returnCode.equals("0000")){//接口返回数据 成功
						Log.d("mytag", returnDetail);						
						new AlertDialog.Builder(FindPasswdActivity.this)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(returnDetail)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										//返回登录页面
										dialog.dismiss();	
										// This reuses the intent that started this screen and adds
										// resetPwd=success and accountNo to it. LoginActivity
										// therefore receives those two extras plus any extras this
										// screen was launched with. This screen then finishes, so
										// back does not return to it.
										intent = getIntent();
										//添加数据
										Bundle bundle = new Bundle();
										bundle.putString("resetPwd", "success");
										bundle.putString("accountNo", userName);
										intent.putExtras(bundle);														
										intent.setClass(FindPasswdActivity.this, LoginActivity.class);
										FindPasswdActivity.this.startActivity(intent);
										FindPasswdActivity.this.finish();
									}

								}).show();
					}else{//此处返回失败
	                	Log.d("mytag", returnDetail);	
	                	// For a non-"0000" code the server's detail text is shown and the form
	                	// stays open.
	                	Toast.makeText(getApplicationContext(),returnDetail, Toast.LENGTH_SHORT).show();	
					}
				}
				catch(Exception e)
				{
					// A parse failure here is only logged; no toast is shown, and the loading
					// dialog has already been dismissed above.
					Log.d("mytag", e.getMessage());	

				}				
			}

		}

		@Override
		protected void onCancelled() {
			// This clears the guard and the loading dialog the same way onPostExecute does, so a
			// cancelled request does not block a new attempt.
			mAuthTask = null;
		    if ( mLoadingDialog!= null&&mLoadingDialog.isShowing()){  
		    	mLoadingDialog.dismiss();
		    }
		}
	}
}
