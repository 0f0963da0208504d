/*
 * Runs the new-user registration screen: it collects an account, a password typed twice, a real
 * name, a mobile number and an optional portrait, checks them, and sends them to the server on a
 * background task. A portrait comes from the camera (request 2) or the gallery (request 3), then
 * goes through the system crop screen (request 1). The cropped bitmap is stored as a base64 JPEG
 * in the base64 field. attemptRegister copies the form and base64 into fields that
 * UserRegisterTask reads, so it must run before the task starts. On success the task saves a
 * UserInfo and opens LoginActivity.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.ixtalix.ha.ylkq.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This instance's onClick handles clicks from the confirm button, the portrait image and its
 * caption.
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * UI控件定义
	 */
	private Button btnComfirmReg;
	/**
	 * Clicking this caption or the portrait image opens the same picture-source dialog.
	 */
	private TextView imgTextView; //用户上传

	private RoundImageView imgView;
	
	/**
	 * Shown just before the task starts; onPostExecute dismisses it.
	 */
	private Dialog mLoadingDialog;
	/**
	 * Set only in the success dialog, from getIntent(), and then retargeted to LoginActivity.
	 */
	private Intent intent;
	
	private EditText acctNoView;
	private EditText userPwdView;
	private EditText userPwd2View;
	private EditText realNameView;
	private EditText mobileView;
	
	/**
	 * 用户信息
	 */
	private String realName;
	/**
	 * Holds the base64 portrait at submit time; after a successful reply it is replaced by the
	 * server's "userpic" value.
	 */
	private String userPic;
	private String acctNo;
	private String userPwd;
	private String userPwd2;
	private String mobile;
	
	// 弹出选择框
	private DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its picture to this file instead of returning it, and the
				// request-2 branch of onActivityResult reads the same path, so both paths must
				// stay equal.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "default_portrait.jpg")));
				startActivityForResult(intentFromCapture, 2);
				break;
			case 1:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentFromGallery, 3);
				break;
			default:
				break;
			}
		}
	};
	
	//默认为空图片
	private String base64 = "no_pic.png";

	
	//SIM卡号
	private String sim = "";
	/**
	 * Filled in onCreate; an empty sim stops attemptRegister from submitting.
	 */
	private String tel = "";

	/**
	 * Set when a registration starts; cleared when the task finishes or is cancelled.
	 */
	private UserRegisterTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regsiter);
		btnComfirmReg = (Button) findViewById(R.id.login_comfirm_button);
		btnComfirmReg.setOnClickListener(this);
		
		imgView = (RoundImageView) findViewById(R.id.img_user_portrait);
		imgView.setOnClickListener(this);
		imgTextView = (TextView) findViewById(R.id.img_user_upload);
		imgTextView.setOnClickListener(this);
		sim = CommonFuc.getSimImsi(RegisterActivity.this);
		tel = CommonFuc.getMobileNumber(RegisterActivity.this);
		mobileView = (EditText) findViewById(R.id.register_input_mobile);
		//设置手机号
		mobileView.setText(tel);

		iniForm();
 
	}
	
	private void iniForm(){
		getTopBar(); //查找标题头函数  
		mTitle_Tv.setText("新用户注册");
		mLeft_Btn.setVisibility(View.VISIBLE);
		mLeft_Btn.setText(" 返回");
		//设置默认头像
		RoundImageView imgView_default = (RoundImageView) findViewById(R.id.img_user_portrait);
		// Only the image changes here; base64 keeps its initial value until a picture is cropped.
		imgView_default.setImageResource(R.drawable.default_portrait);
		
		
		//返回按钮
		mLeft_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭当前界面
				finish();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == this.btnComfirmReg.getId()) {
			attemptRegister();
		} else if(v.getId() == this.imgTextView.getId() || v.getId() == this.imgView.getId()){
			String[] items = new String[] { "拍照上传", "本地相册" };
			// The item order must stay aligned with the cases in onselect.
			new AlertDialog.Builder(this).setTitle("图片来源").setItems(items, onselect).setNegativeButton("取消", null).show();
		}
	}
	
	/**
	 * Returns null if decoding throws or if the bytes do not form an image, because
	 * decodeByteArray returns null in that case.
	 */
	public Bitmap getBitmap(String imgBase64Str){
		Bitmap photo = null;
	    try{
	        //base64字符串转Bitmap对象        
	        byte[] bitmapArray = Base64.decode(imgBase64Str, Base64.DEFAULT);
	        photo =BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
	    return photo;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, captures and crops change nothing.
		if (resultCode == RESULT_OK) {
			// Request code 1 is the crop result from cropImage, which asked for return-data.
			if (requestCode == 1) { // 返回的数据
				Bitmap photo = null;
				Uri mUri = data.getData();
				if (mUri != null) {
					photo = BitmapFactory.decodeFile(mUri.getPath());
				}
				// A photo decoded from the URI path, else the bitmap returned in the extras under
				// "data", is encoded into base64. Without either, base64 keeps its earlier value,
				// which starts as "no_pic.png".
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
					}
				}
				if (photo != null) {
					// 将Bitmap转成base64位 jpg 或者png 字符串
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The image is encoded as JPEG at quality 100, even though the crop request
					// named PNG as outputFormat.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					base64 = "";
					base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				}
				imgView.setImageBitmap(photo);

			} else if (requestCode == 2) { // 调用拍照之后
				// Rebuilds the path that the camera intent in onselect wrote to.
				File temp = new File(Environment.getExternalStorageDirectory() + "/" + "default_portrait.jpg");
				cropImage(Uri.fromFile(temp));
			} else if (requestCode == 3) {
				cropImage(data.getData());
			}
		}
		// Results of every code and status are also passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks for a square 1:1 crop scaled to 120x120 with the bitmap returned in the extras; the
	 * result comes back as request code 1.
	 */
	public void cropImage(Uri uri) { // 调用系统裁剪图片功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * 注册用户
	 */
	public void attemptRegister() {
		// Every check below sets an error on its field and cancel. Focus goes to the first failing
		// field in the order account, password, repeat password, real name, mobile.
		boolean cancel = false;
		boolean focusViewTab = false;
		View focusView = null;
		acctNoView = (EditText) findViewById(R.id.register_input_acct);
		userPwdView = (EditText) findViewById(R.id.register_input_password);
		userPwd2View = (EditText) findViewById(R.id.register_input_password2);
		realNameView =  (EditText) findViewById(R.id.register_input_realname);
	
		// 格式校验
		acctNo =  acctNoView.getText().toString().trim();
		userPwd = userPwdView.getText().toString().trim();
		userPwd2 = userPwd2View.getText().toString().trim(); 
		realName = realNameView.getText().toString().trim(); 
		// Takes a snapshot of the portrait chosen so far; a later pick does not affect a task
		// already running.
		userPic = base64;
 

		mobile = mobileView.getText().toString().trim();
		

	
		// Clears the errors left from the previous attempt so that only the current failures show.
		acctNoView.setError(null);
		userPwdView.setError(null);
		userPwd2View.setError(null);
		realNameView.setError(null); 
		mobileView.setError(null);
 

 
 
		// The account must be non-empty and at least 4 characters; "abc" fails.
		if (TextUtils.isEmpty(acctNo)) {
			acctNoView.setError(getString(R.string.vaild_reg_user_acct_empty));
			if (focusViewTab == false) {  
				focusViewTab = true;
				focusView = acctNoView;
			}
			cancel = true;
		} else if (acctNo.length() < 4) {
			acctNoView.setError(getString(R.string.vaild_reg_user_acct_error));
			if (focusViewTab == false) {  
				focusViewTab = true;
				focusView = acctNoView;
			}
			cancel = true;
		}
 
		
		// Because of the else-if chain, only the first failing password rule is shown. An accepted
		// length is 6 to 20 inclusive: 5 or 21 characters fail.
		if (TextUtils.isEmpty(userPwd)) {
			userPwdView.setError(getString(R.string.vaild_user_passwd_empty));
			if (focusView == null) {
				focusView = userPwdView;
			}
			cancel = true;
		} else if (ToolUtils.isCharacter(userPwd)) {
			userPwdView.setError(getString(R.string.vaild_user_passwd_error));
			if (focusView == null) {
				focusView = userPwdView;
			}
			cancel = true;
		} else if (userPwd.length() < 6) {
			userPwdView.setError(getString(R.string.vaild_user_passwd_min_length));
			if (focusView == null) {
				focusView = userPwdView;
			}
			cancel = true;
		}else if (userPwd.length() > 20) {
			userPwdView.setError(getString(R.string.vaild_user_passwd_max_length));
			if (focusView == null) {
				focusView = userPwdView;
			}
			cancel = true;
		}
		
		if (TextUtils.isEmpty(userPwd2)){
			userPwd2View.setError(getString(R.string.vaild_reg_user_passwd2_empty));
			if (focusView == null) {
				focusView = userPwd2View;
			}
			cancel = true;
		} else if (!userPwd.equals(userPwd2)) {
			userPwd2View.setError(getString(R.string.vaild_reg_user_passwd2_error));
			if (focusView == null) {
				focusView = userPwd2View;
			}
			cancel = true;
		}
		
		if (TextUtils.isEmpty(realName)){
			realNameView.setError(getString(R.string.vaild_reg_user_realname_empty));
			if (focusView == null) {
				focusView = realNameView;
			}
			cancel = true;
		} else if (!ToolUtils.isRealName(realName)) {
			realNameView.setError(getString(R.string.vaild_reg_user_realname_error));
			if (focusView == null) {
				focusView = realNameView;
			}
			cancel = true;
		}
		
		// The mobile number is required, and a non-empty value must pass isMobileNumber.
		if (TextUtils.isEmpty(mobile) == false) {
			if (!ToolUtils.isMobileNumber(mobile)) {
				mobileView.setError(getString(R.string.vaild_reg_user_mobile_error));
				if (focusView == null) {
					focusView = mobileView;
				}
				cancel = true;
			} 
		}else{
			mobileView.setError(getString(R.string.vaild_reg_user_mobile_empty));
			if (focusView == null) {
				focusView = mobileView;
			}
			cancel = true;
		}
		
		// An empty IMSI only shows a toast. Field errors stay visible, but no focus is moved and
		// nothing is submitted.
		if(sim.equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.vaild_reg_user_sim_empty),Toast.LENGTH_LONG).show();
		}else{
			if (cancel) {
				// Whenever cancel is true, one of the failing checks has set focusView, so it is
				// non-null here.
				focusView.requestFocus();
			} else {
				  // 检查网络是否连接
	            if(NetUtil.isNetworkConnected(getApplicationContext())){ 
				// 如果用户注册登录成功，跳转到用户登录界面
				mLoadingDialog = CommonFuc.createLoadingDialog(RegisterActivity.this, "正在验证注册用户信息,请稍等......");
				mLoadingDialog.show();
				mAuthTask = new UserRegisterTask();  
				mAuthTask.execute((Void) null);
	            }else{
	        		Toast.makeText(getApplicationContext(), "网络连接不存在，请检查网络！",Toast.LENGTH_LONG).show();
	        	} 
			}	
		}
	}

	/**
	 * 后台提交注册信息,成功后保存用户信息并跳转到登录界面
	 */
	
	public class UserRegisterTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Log.d("mytag", "头像："+userPic);
			Log.d("mytag", "工号："+acctNo);
			Log.d("mytag", "姓名："+realName);
			Log.d("mytag", "手机："+mobile);
			Log.d("mytag", "SIM："+sim);
 
			//执行网络连接任务
			Log.d("mytag", "调用用户注册口");
	 
			// If the call throws, this map, which starts empty, is passed with the exception to
			// CommonFuc.requestFailed and then returned. onPostExecute reads its "state" key.
			Map<String, Object> result = new HashMap<String, Object>();
			HashMap<String, String> params1 = new HashMap<String, String>();
	
			try {
			//请求参数
			   params1.put("method", "ha.ylkq.regist"); 
			   params1.put("userPic", userPic); 
			   // Builds a brace-wrapped list of key:value pairs separated by semicolons, with each
			   // value escaped by JSONObject.quote. For example, account ab12 gives the pair
			   // user:"ab12".
			   params1.put("msg", "{user:"+JSONObject.quote(acctNo)+";pass:"+JSONObject.quote(userPwd)+";mobile:"+JSONObject.quote(mobile)+";realname:"+JSONObject.quote(realName)+";sim:"+JSONObject.quote(sim)+"}");

			
			//调用接口函数
			   result = new HttpCall().execute(HttpBLEConf.BASE_URL, params1); 
			}catch (Exception e) {
				CommonFuc.requestFailed(RegisterActivity.this, result, e);
			}
			return result;
		 
		}

		@Override
		protected void onPostExecute(Map<String, Object> ret) {
			mAuthTask = null;
			// A state of "1" is shown as a server or network error. Any other state means
			// "returninfo" holds the JSON reply.
			String state  = ret.get("state").toString();
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss(); // //结束ModalDialog
			} 
			
			if (state.equals("1")){
				 String message = ret.get("message").toString();
				 Log.d("mytag", message);
				 Toast.makeText(getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
			}else{
				 String resultStr = ret.get("returninfo").toString();
				 
				try {
					//网置返回状态码
					String returnCode = new JSONObject(resultStr).getString("code");
					//网置返回消息内容
					String returnDetail = new JSONObject(resultStr).getString("detail");
					if (returnCode.equals("0000")){
						Log.d("mytag", returnDetail);
						//取出data数据区中登录信息
						String dataInfo = new JSONObject(resultStr).getString("data");
						Log.d("mytag", "dataInfo="+dataInfo); 
						
					    //清空图片
						userPic = "";
						//取出data数据区中登录信息
						userPic = new JSONObject(dataInfo).getString("userpic"); 
					
						//验证通过提示成功信息
						new AlertDialog.Builder(RegisterActivity.this)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(returnDetail)
						
						.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) { 
								dialog.dismiss();
								// Reuses the intent that started this activity and adds
								// regUser=success, so LoginActivity can tell it came from a
								// registration.
								intent = getIntent();
								Bundle bundle = new Bundle();
			        			bundle.putString("regUser", "success");
			        			
			        			UserInfo userInfo = new UserInfo();
			        	        //设置登录信息
			        	        userInfo.setRealName(realName);
			        	        userInfo.setAccount(acctNo);
			        	        userInfo.setMobile(mobile);
			        	        userInfo.setUserpic(userPic);
			        	        
			        	        //保存登录的用户信息
			        	        CommonFuc.saveLoginInfo(RegisterActivity.this.getApplicationContext(), userInfo);
			        	        
			        			intent.putExtras(bundle);
			        			intent.setClass(RegisterActivity.this, LoginActivity.class);
			        			startActivity(intent);
			        			RegisterActivity.this.finish(); 
							}
						}).show(); 

					}else {
						Log.d("mytag", returnDetail);
						Toast.makeText(getApplicationContext(), returnDetail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e){
					// Parse errors are only logged; the loading dialog was already dismissed
					// above.
					Log.d("mytag", e.getMessage());
				} 
			}
		}

		@Override
		protected void onCancelled() {
			// Clears the running-task reference, as onPostExecute does.
			mAuthTask = null;  
		}
	}

}
