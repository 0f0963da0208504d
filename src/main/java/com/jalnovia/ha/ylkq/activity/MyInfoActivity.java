/*
 * Shows the signed-in user's profile in editable fields, lets the user change the portrait,
 * validates the form and sends the update to the server. A portrait comes from the camera or the
 * gallery: request code 2 or 3 leads to cropImage, whose result (code 1) is turned into a Base64
 * JPEG string held in base64. attemptRegister copies the form into instance fields and starts
 * UserInfoTask, which reads those fields in the background. On a success code, the reply's
 * portrait value and the form values are saved to local login info and the activity closes.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.ImageUtil;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.ixtalix.ha.ylkq.entity.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *	type:			个人信息
 */
public class MyInfoActivity extends BaseActivity {
	/**
	 * Loaded in iniForm from the stored login info; it fills the form and supplies the userId sent
	 * on save.
	 */
	private UserInfo userInfo;
	private Dialog mLoadingDialog;
	/**
	 * Set when a submit starts and cleared in onPostExecute and onCancelled.
	 */
	private UserInfoTask mAuthTask = null;
	private Button btnComfirmReg;
	private TextView imgTextView;
	private RoundImageView userPortrait;

	private EditText acctNoView;
	private EditText realNameView;
	private EditText emailView;
	private EditText mobileView;

	/**
	 * Snapshot of the form taken in attemptRegister before the task starts; the background task
	 * and its result dialog read these fields, not the views.
	 */
	private String acctNo;
	private String userId;
	private String realName;
	private String email;
	private String mobile;
	private String sim;
	private String userPic;
	private Intent intent;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		btnComfirmReg = (Button) findViewById(R.id.myinfo_comfirm_button);
		btnComfirmReg.setOnClickListener(this);
		userPortrait = (RoundImageView) findViewById(R.id.img_user_portrait);
		userPortrait.setOnClickListener(this);
		imgTextView = (TextView) findViewById(R.id.img_user_upload);
		imgTextView.setOnClickListener(this);
		// Read once at creation and sent with every update.
		sim = CommonFuc.getSimImsi(MyInfoActivity.this);
		iniForm();
	}

	/**
	 * 初始化界面
	 */

	private void iniForm() {
		getTopBar();
		mTitle_Tv.setText("我的信息");
		mLeft_Btn.setText("	返回");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mRight_Btn.setText("保存 	");
		mRight_Btn.setVisibility(View.VISIBLE);
		userInfo = CommonFuc.getLoginInfo(MyInfoActivity.this);
		realNameView = (EditText) findViewById(R.id.register_input_realname);
		emailView = (EditText) findViewById(R.id.register_input_email);
		acctNoView = (EditText) findViewById(R.id.register_input_acct);
		mobileView = (EditText) findViewById(R.id.register_input_mobile);
		realNameView.setText(userInfo.getRealName());
		emailView.setText(userInfo.getMail());
		acctNoView.setText(userInfo.getAccount());
		mobileView.setText(userInfo.getMobile());
		// 装载图像
		mImageLoader = new ImageUtil().initImageLoader(MyInfoActivity.this, mImageLoader, "userpic");
		userPortrait = (RoundImageView) findViewById(R.id.img_user_portrait);
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// A non-empty stored "userpic" value is shown from HttpBLEConf.picUrl plus that value and
		// also copied into base64, so a save without a new photo sends the stored value instead of
		// "no_pic.png".
		String userpicUrl = mySharedPreferences.getString("userpic", "");
		if (!"".equals(userpicUrl)) {
			mImageLoader.displayImage(HttpBLEConf.picUrl + userpicUrl, userPortrait);
			base64 = userpicUrl;
		} else {
			userPortrait.setImageResource(R.drawable.default_portrait);
		}

		mLeft_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		mRight_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// The confirm button and the top-bar save button both lead to attemptRegister.
		if (v.getId() == btnComfirmReg.getId()) {
			attemptRegister();
		} else if (v.getId() == imgTextView.getId() || v.getId() == userPortrait.getId()) {
			String[] items = { "拍照上传", "本地相册" };
			new AlertDialog.Builder(this).setTitle("图片来源").setItems(items, onselect)
					.setNegativeButton("取消", null).show();

		}

	}

	private DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index in items: 0 is the camera (request 2), 1 is the album (request
			// 3).
			switch (which) {
			case 0:// 照相

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a fixed file in the external storage root; request 2 in
				// onActivityResult reopens the file by the same name, so the two names must stay
				// equal.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "default_portrait.jpg")));
				startActivityForResult(intent, 2);
				break;
			case 1:
				// 选择已有图片
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				// 限制可选的图片类型时可直接写 "image/jpeg"、"image/png" 等
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(albumIntent, 3);
				break;
			}
		}
	};
	/**
	 * Value sent as userPic: this default, the stored portrait value from iniForm, or the Base64
	 * JPEG of a cropped picture.
	 */
	private String base64 = "no_pic.png";

	/**
	 * base64转为bitmap
	 * 
	 * @param imgBase64Str
	 * @return
	 */
	public Bitmap getBitmap(String imgBase64Str) {
		// Returns null when decoding throws or when the bytes do not form an image.
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(imgBase64Str, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave base64 and the portrait unchanged; the super call runs
		// in every case.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) { // 裁剪后的图片
				Uri uri = data.getData();
				Bitmap uriBitmap = null;
				if (uri != null) {
					// Treats the result URI's path as a file path.
					uriBitmap = BitmapFactory.decodeFile(uri.getPath());
				}
				// A file decode is tried first. Only the fallback reads the "data" extra that
				// cropImage requests with return-data. Whichever picture is found rewrites base64.
				if (uriBitmap == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						uriBitmap = (Bitmap) bundle.get("data");
					}
				}
				if (uriBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// 以100%质量压缩
					uriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					base64 = "";
					// 经过Base64编码得到String类型的图片
					base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				}
				// If neither lookup gave a bitmap, this clears the portrait while base64 keeps its
				// earlier value.
				userPortrait.setImageBitmap(uriBitmap);
			} else if (requestCode == 2) {
				String name = "default_portrait.jpg";
				File file = new File(Environment.getExternalStorageDirectory() + "/" + name);
				// Camera chain: request 2 crops the saved photo, and the crop returns as request
				// 1.
				cropImage(Uri.fromFile(file));
			} else if (requestCode == 3) {// 相册选择的
				cropImage(data.getData());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 截取图片
	public void cropImage(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a 1:1 crop scaled to 120 by 120 pixels; return-data makes the result carry the
		// bitmap in the "data" extra read under request 1.
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);

		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);// 不启用人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * 点击提交时的操作
	 */
	public void attemptRegister() {
		// Captures the values the background task will send, including the current portrait
		// string.
		userId = userInfo.getUserId();
		realName = realNameView.getText().toString().trim();
		email = emailView.getText().toString().trim();
		acctNo = acctNoView.getText().toString().trim();
		mobile = mobileView.getText().toString().trim();
		userPic = base64;

		// 重置错误
		realNameView.setError(null);
		emailView.setError(null);
		acctNoView.setError(null);
		mobileView.setError(null);

		// Every failing field gets an error, but focusView keeps the first failure in the order
		// account, real name, email, mobile. Example: an empty account and a bad mobile both show
		// errors and focus goes to the account. The account needs at least 4 characters ("123"
		// fails, "1234" passes); email may be empty, mobile may not.
		boolean cancel = false;
		View focusView = null;

		// 工号验证
		if (!TextUtils.isEmpty(acctNo)) {
			if (acctNo.length() < 4) {
				acctNoView.setError(getString(R.string.vaild_reg_user_acct_error));
				focusView = acctNoView;
				cancel = true;
			}
		} else {
			acctNoView.setError(getString(R.string.vaild_reg_user_acct_empty));
			focusView = acctNoView;
			cancel = true;
		}
		// 用户名验证
		if (TextUtils.isEmpty(realName)) {
			realNameView.setError(getString(R.string.vaild_reg_user_realname_empty));
			focusView = focusView == null ? realNameView : focusView;
			cancel = true;
		} else if (!ToolUtils.isRealName(realName)) {
			realNameView.setError(getString(R.string.vaild_reg_user_realname_error));
			focusView = focusView == null ? realNameView : focusView;
			cancel = true;
		}

		// 邮箱验证
		if (!TextUtils.isEmpty(email)) {
			if (!ToolUtils.isMail(email)) {
				emailView.setError(getString(R.string.vaild_reg_user_email_error2));
				focusView = focusView == null ? emailView : focusView;
				cancel = true;
			}
		}
		// 手机验证
		if (!TextUtils.isEmpty(mobile)) {
			if (!ToolUtils.isMobileNumber(mobile)) {
				mobileView.setError(getString(R.string.vaild_reg_user_mobile_error));
				focusView = focusView == null ? mobileView : focusView;
				cancel = true;
			}
		} else {
			mobileView.setError(getString(R.string.vaild_reg_user_mobile_empty));
			focusView = focusView == null ? mobileView : focusView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			// Only checked once the form is valid; with no network a toast is shown and no task
			// starts.
			Boolean netState = NetUtil.isNetworkConnected(getApplicationContext());
			if (netState == false) {
				Toast.makeText(getApplicationContext(), "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
			} else {
				// Dismissed in onPostExecute when the task returns.
				mLoadingDialog = CommonFuc.createLoadingDialog(MyInfoActivity.this, "正在验证用户信息,请稍等......");
				mLoadingDialog.show();
				mAuthTask = new UserInfoTask();
				mAuthTask.execute((Void) null);
			}
		}
	}

	// 后台提交用户信息修改的任务
	public class UserInfoTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Log.d("mytag", "头像：" + userPic);
			Log.d("mytag", "工号：" + acctNo);
			Log.d("mytag", "姓名：" + realName);
			Log.d("mytag", "手机：" + mobile);
			Log.d("mytag", "邮箱：" + email);
			Log.d("mytag", "SIM：" + sim);
			Log.d("mytag", "调用修改用户信息口");
			Map<String, Object> ret = new HashMap<String, Object>();
			HashMap<String, String> pamap = new HashMap<String, String>();
			try {
				pamap.put("method", "ha.ylkq.updateuser");
				pamap.put("userPic", userPic);
				pamap.put(
						"msg",
						"{email:" + JSONObject.quote(email) + ";realname:" + JSONObject.quote(realName) + ";account:" + JSONObject.quote(acctNo)
								+ ";mobile:" + JSONObject.quote(mobile) + ";sim:" + JSONObject.quote(sim) + "}");
				HttpCall caller = new HttpCall();
				// On success the map from HttpCall replaces ret; if the call throws, ret stays the
				// empty map built above and is passed to requestFailed.
				ret = caller.execute(HttpBLEConf.BASE_URL, pamap);
			} catch (Exception e) {
				CommonFuc.requestFailed(MyInfoActivity.this, ret, e);
			}
			return ret;
		}

		/*
		 * 处理提交结果
		 */
		@Override
		protected void onPostExecute(Map<String, Object> ret) {
			mAuthTask = null;
			// "state" equal to "1" is treated as a request failure; any other value means
			// returninfo holds a JSON reply with code, detail and data.
			String state = ret.get("state").toString();
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (state.equals("1")) {
				String message = ret.get("message").toString();
				Log.d("mytag", message);
				Toast.makeText(getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				String returninfo = ret.get("returninfo").toString();
				try {
					String code = new JSONObject(returninfo).getString("code");
					final String detail = new JSONObject(returninfo).getString("detail");
					// Code "0000" is success: the reply's data.userpic replaces userPic and detail
					// is shown in a dialog. Nothing is saved until the user taps its button.
					if (code.equals("0000")) {
						Log.d("mytag", detail);
						String dataInfo = new JSONObject(returninfo).getString("data");
						Log.d("mytag", "dataInfo=" + dataInfo);
						userPic = "";
						userPic = new JSONObject(dataInfo).getString("userpic");
						new AlertDialog.Builder(MyInfoActivity.this).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage(detail).setPositiveButton("确定", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Re-reads the stored login info so fields not on this form are
								// kept; a new UserInfo is used when none is stored.
								userInfo = CommonFuc.getLoginInfo(getApplicationContext());
								if(userInfo == null){
									userInfo = new UserInfo();
								}else{
									userInfo = CommonFuc.getLoginInfo(getApplicationContext());
								}
								userInfo.setUserId(userId);
								userInfo.setRealName(realName);
								userInfo.setMail(email);
								userInfo.setAccount(acctNo);
								userInfo.setMobile(mobile);
								// The portrait is stored only when base64 is longer than 10
								// characters. The default "no_pic.png" is exactly 10, so with no
								// portrait chosen or stored, the stored portrait stays as it was.
								if(base64.length()>10){
									userInfo.setUserpic(userPic);
								}
								CommonFuc.saveLoginInfo(getApplicationContext(),userInfo);
								MyInfoActivity.this.finish();
							}
							
						}).show();
					} else {
						Log.d("mytag", detail);
						// Any other code shows the server's detail as a toast and keeps the
						// activity open for another try.
						Toast.makeText(getApplicationContext(), detail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A reply that cannot be parsed is only logged; the loading dialog is already
					// gone, so the user sees no message.
					Log.d("mytag", e.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Clears the reference so the state matches a finished task.
			mAuthTask = null;
		}
	}

}
