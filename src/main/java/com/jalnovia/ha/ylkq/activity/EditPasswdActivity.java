/*
 * Lets a logged-in user change their password by entering the old password and the new one twice.
 * The account field is prefilled from the stored login info, and both the confirm button and the
 * title-bar save button call attemptEditPasswd. That method validates the form on the UI thread
 * and copies the trimmed values into fields. It then starts UserEditPasswdTask, which reads those
 * fields on a background thread and posts them to the server. onPostExecute shows either a success
 * dialog that closes the screen or an error toast.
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
import com.ixtalix.ha.ylkq.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditPasswdActivity extends BaseActivity {
	private UserInfo userInfo;
	private Button btnResetPasswd;
	private EditText userNameView, userPwdView,orginPwdView,userPwd2View;
	private String userName,orginPwd,userPwd,userPwd2;

	
	/**
	 * Non-null only while a request is in flight, so attemptEditPasswd ignores repeat taps until
	 * onPostExecute or onCancelled sets it back to null.
	 */
	private UserEditPasswdTask mAuthTask = null;
	private Dialog mLoadingDialog;
	// 定义Intent
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_passwd);
		// When no login info is stored this is null, and the account field keeps whatever the
		// layout gives it.
		userInfo=CommonFuc.getLoginInfo(this);  
		userNameView = (EditText) findViewById(R.id.register_input_name);
		if(userInfo!=null){
			userNameView.setText(userInfo.getAccount());
		}
		btnResetPasswd = (Button) findViewById(R.id.edit_passwd_comfirm_button);
		// The activity itself is passed as the listener, so taps on the confirm button reach
		// onClick below, which picks the button by id.
		btnResetPasswd.setOnClickListener(this);
		iniForm();
	}

	/**
	 * 初始化页面控件
	 */
	private void iniForm() {
		// 标题栏
		getTopBar();
		mTitle_Tv.setText("用户密码修改");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPasswdActivity.this.finish();
			}
		});
		mRight_Btn.setText("保存 	");
		mRight_Btn.setVisibility(View.VISIBLE);
		// The title-bar save button calls the same method as the confirm button, so both share the
		// in-flight guard on mAuthTask.
		mRight_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 attemptEditPasswd();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnResetPasswd.getId()) {// 修改密码点击事件
			attemptEditPasswd();
		}

	}
	/**
	 * Reads and trims the four fields, checks them, and marks every failing field with an error.
	 * If any check fails it focuses the first failing field; otherwise it checks the network and
	 * starts the task. The task reads userName, orginPwd and userPwd from the fields set here, so
	 * those must be set before execute.
	 */
	public void attemptEditPasswd() {
		if (mAuthTask != null) {	
			return;
		}
		userNameView = (EditText) findViewById(R.id.register_input_name);
		userPwdView = (EditText) findViewById(R.id.register_input_password);
		userPwd2View = (EditText) findViewById(R.id.register_input_password2);
		orginPwdView = (EditText) findViewById(R.id.register_input_orgin_passwd);

		
	    // Values are trimmed, so " abc123 " is checked and sent as "abc123". The account name gets
	    // no validation here and is sent as read.
	    userName = userNameView.getText().toString().trim();
		userPwd = userPwdView.getText().toString().trim();
		userPwd2 = userPwd2View.getText().toString().trim();
		orginPwd = orginPwdView.getText().toString().trim();
		
		// Reset errors.
		userPwdView.setError(null);
		userPwd2View.setError(null);
		orginPwdView.setError(null);
		
		// Every check below runs, so several fields can show errors at once. focusView is set only
		// while still null, so it keeps the first failure in the order original, new, confirm. For
		// example, an empty original password plus a mismatched confirmation marks both fields,
		// but focus goes to the original password field.
		boolean cancel = false;
		View focusView=null;
		// 验证输入合法
		
		if (TextUtils.isEmpty(orginPwd)) {
			orginPwdView.setError(getString(R.string.vaild_reg_user_orgin_passwd_empty));
			if(focusView==null)focusView = orginPwdView;
			cancel = true;
		}else{
			if(ToolUtils.isCharacter(orginPwd)){//全是特殊字符
				orginPwdView.setError(getString(R.string.vaild_user_passwd_error));
				if(focusView==null)focusView = orginPwdView;
				cancel = true;
				
			}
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
				// The trimmed length must be 6 to 20 inclusive: 5 characters gets the min-length
				// error, 20 passes and 21 gets the max-length error.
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
			// This compares with userPwd even when userPwd already failed its own checks, so a
			// mismatch error can appear alongside a length error.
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
				// When offline, only a toast is shown and no task is created, so mAuthTask stays
				// null and the user can tap again.
				if(!NetUtil.isNetworkConnected(getApplicationContext())){
					Toast.makeText(getApplicationContext(),"网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
				}
				else{
					mLoadingDialog = CommonFuc.createLoadingDialog(this, "正在验证信息,请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserEditPasswdTask();
					mAuthTask.execute((Void) null);				
				}
			}
			

		}catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();		
      }

	}


	/**
	 * Asynchronous task that asks the server to change the user's password.
	 */
	public class UserEditPasswdTask extends AsyncTask<Void, Void, Map<String, Object>> {

     
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// 调用服务器方法
			Log.d("mytag", "工号："+userName);	
			Log.d("mytag", "调用修改密码接口");	

			Map<String, Object> res = new HashMap<String, Object>();
			HashMap<String, String> HashMsg = new HashMap<String, String>();		
			try{
				HashMsg.put("method", "ha.ylkq.chgpass");
				// JSONObject.quote wraps and escapes each value, so user abc, old password x1 and
				// new password y123456 produce {user:"abc";orginpwd:"x1";pass:"y123456"}.
				HashMsg.put("msg", "{user:"+JSONObject.quote(userName)+";orginpwd:"+JSONObject.quote(orginPwd)+";pass:"+JSONObject.quote(userPwd)+"}");
				HttpCall httpCall = new HttpCall();
				res = httpCall.execute(HttpBLEConf.BASE_URL, HashMsg);
			} catch (Exception e) {
				CommonFuc.requestFailed(EditPasswdActivity.this, res, e);
			}
			// If the call throws, the map above is returned marked as failed (state "1").
			return res;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			mAuthTask = null;
		    // State "1" is handled as a request failure: the message is only logged and the user
		    // sees the generic server error. Any other state goes on to parse returninfo as JSON.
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
					// Code "0000" means success; detail holds the server's text, which is shown to
					// the user on both success and failure.
					String returnCode =new JSONObject(resultStr).getString("code");//返回状态0000 表示成功
					String returnDetail = new JSONObject(resultStr).getString("detail");//返回信息
					if(returnCode.equals("0000")){//接口返回数据 成功
						Log.d("mytag", returnDetail);						
						// On success the user must confirm the dialog. Its button clears the three
						// password fields and then finishes the activity.
						new AlertDialog.Builder(EditPasswdActivity.this)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(returnDetail)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										orginPwdView.setText("");
										userPwdView.setText("");
										userPwd2View.setText("");
										EditPasswdActivity.this.finish();	
									}

								}).show();
					}else{//此处返回失败
	                	Log.d("mytag", returnDetail);	
                    	// On a non-"0000" code the server's detail is shown as a toast and the
                    	// form stays open for another try.
                    	Toast.makeText(getApplicationContext(),returnDetail, Toast.LENGTH_SHORT).show();	
					}
				}
				catch(Exception e)
				{
					Log.d("mytag", e.getMessage());	
					// If returninfo is missing its keys or is not JSON, the user sees the same
					// generic error as for a failed request.
					Toast.makeText(getApplicationContext(),R.string.server_net_error, Toast.LENGTH_SHORT).show();
				}				
			}

		}

		@Override
		protected void onCancelled() {
			// This repeats the cleanup from onPostExecute so that a cancelled task does not block
			// later attempts or leave the loading dialog up.
			mAuthTask = null;
		    if ( mLoadingDialog!= null&&mLoadingDialog.isShowing()){  
		    	mLoadingDialog.dismiss();
		    }
		}
	}
}
