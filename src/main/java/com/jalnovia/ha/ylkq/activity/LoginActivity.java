/*
 * Shows the login screen: it fills the account and password from the saved login info, checks the
 * input, sends the credentials on a background task and, on a success code, copies the returned
 * profile into the saved UserInfo and opens MainActivity. onCreate also reads the package version
 * for the label and, when a network is present, starts a thread that asks the server for a newer
 * version and opens an update prompt. attemptLogin is the only place that starts UserLoginTask,
 * and a non-null mAuthTask blocks a second submit until onPostExecute or onCancelled clears it.
 * Pressing back twice quickly ends the process.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.StaticPool;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.ImageUtil;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.ixtalix.ha.ylkq.entity.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText userNameView;
	private EditText userPwdView;
	private TextView realNameView;
	// 显示版本号 以及 公司版权
	private TextView versionTextView, companyRightView;

	// 免密登录
	private RoundImageView userPortrait;
	private CheckBox checkRememberPwd;
	private Button btnComfirmLogin;
	private TextView btnRegisterUser, linkFindUserPasswd;
	private Intent intent;
	/**
	 * attemptLogin captures userName and userPwd trimmed, and the background task reads them
	 * later, so the request uses the values at submit time rather than anything typed afterwards.
	 */
	private String userName;
	private String userPwd;
	private String sim;
	private ImageLoader mImageLoader;

	// 当前应用版本
	private int versionCode = -1;
	private String versionName = "";
	/**
	 * Loaded in onCreate from CommonFuc.getLoginInfo; onPostExecute writes the remember flag and
	 * the returned profile into this same object before saving it.
	 */
	private UserInfo userInfo;

	/**
	 * Non-null while a login request is running, which is what stops a second submit.
	 */
	private UserLoginTask mAuthTask = null;
	// 登录提示框
	private Dialog mLoadingDialog;

	// 点击一次退出系统
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		checkRememberPwd = (CheckBox) findViewById(R.id.remember_user);
		userInfo = CommonFuc.getLoginInfo(this);

		userNameView = (EditText) findViewById(R.id.login_input_name);
		userPwdView = (EditText) findViewById(R.id.login_input_password);

		realNameView = (TextView) findViewById(R.id.user_real_name);
		versionTextView = (TextView) findViewById(R.id.versionText);
		companyRightView = (TextView) findViewById(R.id.company_right);

		// 头像插件
		ImageUtil imageUtil = new ImageUtil();
		mImageLoader = imageUtil.initImageLoader(this, mImageLoader, "userpic");
		userPortrait = (RoundImageView) findViewById(R.id.user_portrait);

		// With no extras, regUser stays empty, which selects the branch below that restores both
		// the account and the password.
		Bundle bundle = this.getIntent().getExtras();
		String regUser = "";
		if (bundle == null) {
			regUser = "";
		} else {
			regUser = bundle.getString("regUser");
		}

		sim = CommonFuc.getSimImsi(this);

		// 免密登录
		try {
			if (userInfo != null) {
				// A non-empty regUser fills in only the account, clears and focuses the password
				// field, and saves userInfo with an empty password so the stored one is wiped too;
				// otherwise both saved values are restored.
				if (!regUser.equals("")) {
					userNameView.setText(userInfo.getAccount());
					userPwdView.setText("");
					userPwdView.requestFocus();
					userInfo.setPasswd("");
					CommonFuc.saveLoginInfo(this, userInfo);
				} else {
					userNameView.setText(userInfo.getAccount());
					userPwdView.setText(userInfo.getPasswd());
				}
				// The remember box is ticked whenever saved info exists, so the next successful
				// login keeps storing the password unless the user unticks it.
				checkRememberPwd.setChecked(true);
				realNameView.setText(userInfo.getRealName());

				String userpicUrl = userInfo.getUserpic();
				// An empty userpic falls back to the bundled default portrait; otherwise the
				// stored relative path is appended to HttpBLEConf.picUrl.
				if (!"".equals(userpicUrl)) {

					mImageLoader.displayImage(HttpBLEConf.picUrl + userpicUrl,
							userPortrait);
				} else {
					userPortrait
							.setImageResource(R.drawable.default_portrait);
				}
			}

			// 获取当前应用版本信息
			String pName = "com.jalnovia.ha.ylkq.activity";
			// The version lookup uses a fixed package name; any exception in this block, from the
			// prefill or the lookup, is only printed, and the click listeners below are still
			// attached.
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					pName,
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
			versionTextView.setText("版本V" + versionName);

			companyRightView
					.setText(companyRightView.getText().toString()
							+ new SimpleDateFormat("yyyy")
									.format(new Date()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		btnComfirmLogin = (Button) findViewById(R.id.login_comfirm_button);
		btnComfirmLogin.setOnClickListener(this);

		btnRegisterUser = (TextView) findViewById(R.id.new_uesr_register);
		btnRegisterUser.setOnClickListener(this);

		linkFindUserPasswd = (TextView) findViewById(R.id.find_uesr_passwd);
		linkFindUserPasswd.setOnClickListener(this);

		// The update check only starts when NetUtil reports a connection at creation time, and
		// nothing on this screen retries it later.
		if (NetUtil.isNetworkConnected(this)) {
			// 检查版本
			checkVerison();
		}
	}

	// 事件实现
	@Override
	public void onClick(View v) {
		if (v.getId() == this.btnComfirmLogin.getId()) {

			CommonFuc.getSimImsi(this);
			// 登录
			attemptLogin();
		} else if (v.getId() == this.btnRegisterUser.getId()) {
			// Register and find-password reuse this activity's own Intent, so any extras it
			// carries, such as regUser, go on to the next screen.
			intent = this.getIntent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			this.startActivity(intent);

		} else if (v.getId() == this.linkFindUserPasswd.getId()) {
			intent = this.getIntent();
			intent.setClass(LoginActivity.this, FindPasswdActivity.class);
			this.startActivity(intent);
		}
	}

	// 异步处理
	public class UserLoginTask extends
			AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Log.d("mytag", "工号：" + userName);
			Log.d("mytag", "调用登录接口");
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String clienType = "ios";
			try {
				paramMap.put("method", "ha.ylkq.login");
				// The msg value is a hand-built JSON-like string: user and pass go through
				// JSONObject.quote so that quotes and backslashes in them are escaped, while sim
				// and the client type are only wrapped in plain quotes.
				paramMap.put(
						"msg",
						"{user:" + JSONObject.quote(userName) + ",pass:" + JSONObject.quote(userPwd)
								+ ",sim:\"" + sim + "\",clienttype:\""
								+ clienType + "\"}");
				// On success HttpCall's map replaces the empty one; if the call throws, result
				// stays the empty map, CommonFuc.requestFailed receives it with the exception, and
				// that map is what onPostExecute gets.
				result = new HttpCall().execute(HttpBLEConf.BASE_URL, paramMap);

			} catch (Exception e) {

				CommonFuc.requestFailed(LoginActivity.this, result, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Clearing the guard first lets attemptLogin run again, however the result below turns
			// out.
			mAuthTask = null;
			// 1 为失败
			String state = result.get("state").toString();

			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
			// A state of "1" means the request itself failed: the server message is only logged,
			// and the user sees the generic network-error string.
			if (state.equals("1")) {
				String message = result.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(getApplicationContext(),
						R.string.server_net_error, Toast.LENGTH_SHORT).show();
			} else {

				// returninfo is a JSON string that is parsed again for each field; a missing key
				// or bad JSON throws into the catch, which only logs, so no toast is shown in that
				// case.
				String resultStr = result.get("returninfo").toString();
				try {
					String returnCode = new JSONObject(resultStr)
							.getString("code");
					String returnDetail = new JSONObject(resultStr)
							.getString("detail");

					// The remember choice is written into userInfo before the code check, but it
					// is only saved on the success path through saveLoginInfo.
					if (checkRememberPwd.isChecked()) {
						userInfo.setPasswd(userPwd);
						userInfo.setIsFlag("1");
					} else {
						userInfo.setPasswd("");
						userInfo.setIsFlag("");
					}
					// 0000 返回成功
					if (returnCode.equals("0000")) {
						// On success the data object must hold all nine keys read below, because
						// getString throws on a missing key and the whole success path is then
						// skipped.
						String dataInfo = new JSONObject(resultStr)
								.getString("data");
						Log.d("mytag", "dataInfo=" + dataInfo);
						String returnUserId = new JSONObject(dataInfo)
								.getString("userid");
						String returnAccount = new JSONObject(dataInfo)
								.getString("account");
						String returnRealName = new JSONObject(dataInfo)
								.getString("realname");
						String returnMobile = new JSONObject(dataInfo)
								.getString("mobile");
						String retunrnUserpic = new JSONObject(dataInfo)
								.getString("userpic");
						String returnEmail = new JSONObject(dataInfo)
								.getString("email");
						String returnRole = new JSONObject(dataInfo)
								.getString("role");
						String returnSection = new JSONObject(dataInfo)
								.getString("section");
						String returnParentid = new JSONObject(dataInfo)
								.getString("parentid");

						userInfo.setUserId(returnUserId);
						userInfo.setRealName(returnRealName);
						userInfo.setAccount(returnAccount);
						userInfo.setMobile(returnMobile);
						userInfo.setMail(returnEmail);
						userInfo.setUserpic(retunrnUserpic);
						userInfo.setRole(returnRole);
						userInfo.setSection(returnSection);
						userInfo.setParentid(returnParentid);

						// Account and user id go into static StaticPool fields so they outlive
						// this activity after it finishes.
						StaticPool.account = returnAccount;
						StaticPool.userid = returnUserId;
						Log.d("mytag", "returnUserId=" + returnUserId);
						Log.d("mytag", "returnAccount=" + returnAccount);
						Log.d("mytag", "returnRealName=" + returnRealName);
						Log.d("mytag", "retunrnUserpic=" + retunrnUserpic);
						Log.d("mytag", "returnRole=" + returnRole);

						// 返回内容
						Log.d("mytag", returnDetail);

						// 保存用户信息到本地
						CommonFuc.saveLoginInfo(getApplicationContext(),
								userInfo);

						// Calling finish right after startActivity removes the login screen, so
						// pressing back in MainActivity does not return here.
						intent = getIntent();
						intent.setClass(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();

					} else {
						// Any code other than 0000 shows the server's detail text to the user as a
						// toast.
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
			// Cancelling also clears the guard and hides the dialog, the same as onPostExecute.
			mAuthTask = null;
			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 登陆之前验证
	 */
	public void attemptLogin() {
		// Returns silently while a request is still running.
		if (mAuthTask != null) {
			return;
		}

		// The checks run in field order and focusView keeps the first failing field, so with both
		// fields invalid both show errors but the account field gets the focus.
		boolean cancel = false;
		// 聚焦
		View focusView = null;

		// Store values at the time of the login attempt.
		userName = userNameView.getText().toString().trim();
		userPwd = userPwdView.getText().toString().trim();

		// Reset errors.
		userNameView.setError(null);
		userPwdView.setError(null);

		if (TextUtils.isEmpty(userName)) {
			userNameView.setError(getString(R.string.vaild_user_name_empty));
			if (focusView == null)
				focusView = userNameView;
			cancel = true;
		} else {
			// After trimming, an account such as "abc" (three characters) is rejected.
			if (userName.length() < 4) {
				userNameView.setError(getString(R.string.vaild_reg_user_acct_error));
				if (focusView == null)
					focusView = userNameView;
				cancel = true;
			}
		}

		if (TextUtils.isEmpty(userPwd)) {
			userPwdView.setError(getString(R.string.vaild_user_passwd_empty));
			if (focusView == null)
				focusView = userPwdView;
			cancel = true;
		} else {
			// When ToolUtils.isCharacter returns true the password is rejected before the length
			// checks run; after that only lengths from 6 to 20 inclusive pass, so "12345" is too
			// short and 21 characters is too long.
			if (ToolUtils.isCharacter(userPwd)) {
				userPwdView.setError(getString(R.string.vaild_user_passwd_error));
				if (focusView == null)
					focusView = userPwdView;
				cancel = true;
			} else {
				if (userPwd.length() < 6) {
					userPwdView.setError(getString(R.string.vaild_user_passwd_min_length));
					if (focusView == null)
						focusView = userPwdView;
					cancel = true;
				} else if (userPwd.length() > 20) {
					userPwdView.setError(getString(R.string.vaild_user_passwd_max_length));
					if (focusView == null)
						focusView = userPwdView;
					cancel = true;
				}
			}
		}

		try {

			if (cancel) {
				focusView.requestFocus();
			} else {
				boolean isConnNetWork = NetUtil
						.isNetworkConnected(getApplicationContext());
				// When offline, only a long toast is shown and no task is created, so mAuthTask
				// stays null and the user can try again.
				if (!isConnNetWork) {
					Toast.makeText(getApplicationContext(), "网络连接不存在，请检查网络！",
							Toast.LENGTH_LONG).show();
				} else {
					// The dialog is shown before the task starts and is dismissed only by
					// onPostExecute or onCancelled.
					mLoadingDialog = CommonFuc.createLoadingDialog(
							LoginActivity.this, "正在登录,请稍等......");
					mLoadingDialog.show();
					mAuthTask = new UserLoginTask();
					mAuthTask.execute((Void) null);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// firstTime starts at 0, so the first back press always lands here; presses at t=0 and
			// t=1500 ms end the process, while presses at t=0 and t=2500 ms only show the toast
			// twice.
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(LoginActivity.this, "再按一次 退出程序",
						Toast.LENGTH_SHORT).show(); // 显示提示信息
				firstTime = secondTime;// 更新firstTime
				ret = true;
			} else { // 两次按键小于2秒时，退出应用
				System.exit(0);
			}
			break;
		}
		// Only a consumed back press returns true directly; every other key goes to the
		// superclass.
		return ret ? ret : super.onKeyUp(keyCode, event);
	}

	/**
	 * 版本检查 检测是否有新版本
	 */
	private void checkVerison() {
		// Runs off the main thread because it calls the network, and it overwrites versionCode and
		// versionName from the package info.
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				String pName = "com.jalnovia.ha.ylkq.activity";
				try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(
							pName,
							PackageManager.GET_CONFIGURATIONS);
					versionCode = pinfo.versionCode;
					versionName = pinfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// 获取流中信息，最多尝试3次
				String resultStr = "";
				int num = 0;
				// NetUtil.CheckVersion is tried at most three times and stops at the first
				// non-empty reply; after three empty replies nothing happens.
				while (ToolUtils.isEmpty(resultStr) && num < 3) {
					resultStr = NetUtil.CheckVersion(versionCode + "");
					num++;
				}

				if (!ToolUtils.isEmpty(resultStr)) {
					// Spaces are stripped, then the first three characters become bbh and the rest
					// the update text, so substring(0, 3) needs at least three characters to
					// remain.
					resultStr = resultStr.replaceAll(" ", "");
					String bbh = resultStr.substring(0, 3);
					String content = resultStr.substring(3);

					// An update is assumed when bbh does not contain versionCode as text: with
					// versionCode 12, bbh "012" means no update and "013" means an update, and
					// StaticPool records the flag and the text before the prompt opens.
					if (!bbh.contains(versionCode + "")) {
						Log.d("mytag", "发现新版本。。。。。。。");
						StaticPool.isNewVersion = 1;
						StaticPool.updateContent = content;
						showUpdateTip(content);
					}
				}
			}
		};

		thread.start();
	}

	// 更新提示
	private void showUpdateTip(String content) {
		Log.d("mytag", "开始提示更新。。。。。。。");
		// Reuses this activity's Intent, adding the content extra, to open UpdateApkAlertDelog; it
		// is called from the version-check thread.
		intent = this.getIntent();
		// 指定intent要启动的类
		intent.setClass(LoginActivity.this, UpdateApkAlertDelog.class);
		intent.putExtra("content", content);
		// 启动一个新的Activity
		this.startActivity(intent);
	}

	/**
	 * Single-method callback that receives an untyped result object.
	 */
	public interface ICallbackResult {
		public void OnBackResult(Object o);
	}
}
