/*
 * Shows one leave request passed in through Intent extras, draws its three-step flow (applicant,
 * approver, outcome) and lets the viewer approve, reject or withdraw it. onCreate reads the
 * logged-in user from the "userinfo" preferences and wires the three action buttons to onClick.
 * iniForm then copies the extras into fields, decides which buttons show, fills the text views and
 * calls initShenpiMoudle to draw the flow. Confirming a button's dialog stores the typed remark in
 * shenpiAuditDesc and calls attemptEditShenpiState with "1", "2" or "3". That method runs
 * UserShenpiTask, which posts the change to the server and closes the screen on a "0000" reply,
 * while mAuthTask blocks a second submission.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.ImageUtil;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.comm.utils.ToolUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShenpiActivity extends BaseActivity {

	/**
	 * Non-null only from the moment a submission starts until onPostExecute or onCancelled clears
	 * it; attemptEditShenpiState returns early while it is set, so only one request runs at a
	 * time.
	 */
	private UserShenpiTask mAuthTask = null;
	private String shenpiAccount;//申请人登录账号
	private String shenpiType;//权限标记，区分是我的申请记录
	private String shenpiApplyId;//申请工单
	private String shenpiApplyUserPic;//申请人头像编码
	private String shenpiApplyUserRealName;//申请人
	private String shenpiTypeName;//申请类型
	private String shenpiAuditState;//审批状态
	private String shenpiTimeStat;//请假时间
	private String shenpiTimeDesc;//请假天数
	private String shenpiEndTime;//批页结束时间
	private String shenpiContents;//申请事由
	private String shenpiAuditUser;//审批人登录账号
	private String shenpiAuditUserPic;//审批人头像编码
	private String shenpiAuditUserRealName;//审批人
	private String shenpiOverTime;//请假剩余时间
	private String shenpiApplyTime;//批页申请时间
	private String shenpiAuditDescInfo;//审批人留言
	private String shenpiAuditTime;//批页通过时间
	/**
	 * Remark typed into the confirmation dialog, or a default text when left empty; it is set just
	 * before the task starts and read on the background thread when the request is built.
	 */
	private String shenpiAuditDesc;

	private String account;//登录账号
	private String realname;//登录人员姓名
	private String loginUserPic;//登录人员头像编码
	private Dialog mLoadingDialog; //加载框
	private ImageLoader mImageLoader;
	private TextView shenpiTitleNameView;
	private ImageView shenpiLiuchengView1;
	private ImageView shenpiLiuchengView2;
	private RoundImageView shenpiLiuchengImg1;
	private RoundImageView shenpiLiuchengImg2;
	private RoundImageView shenpiLiuchengImg3;
	private Button shenpiLiuchengDesc1;
	private Button shenpiLiuchengDesc2;
	private Button shenpiLiuchengDesc3;
	private TextView shenpiTypeNameView;
	private TextView shenpiAuditStateView;
	private TextView shenpiTimeStatView;
	private TextView shenpiTimeDescView;
	private TextView shenpiContentsView;
	private TextView shenpiApplyTimeView;
	private Button shenpiOkButton;
	private Button shenpiCancelButton;
	private Button shenpiDeleteButton;
	private Intent intent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenpi);
		
		//登录用户信息
		SharedPreferences sharedPre=getApplicationContext().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		// Missing keys fall back to an empty string, so account is never null when iniForm
		// compares it with the applicant and approver accounts.
		this.account = sharedPre.getString("account", "");
		this.realname = sharedPre.getString("realname", "");
		this.loginUserPic = sharedPre.getString("userpic", "");
		
		this.shenpiOkButton = (Button)findViewById(R.id.qingjia_comfirm_button);
		// The activity itself is the listener for all three buttons; onClick tells them apart by
		// view id.
		this.shenpiOkButton.setOnClickListener(this);
		this.shenpiCancelButton = (Button)findViewById(R.id.qingjia_comfirm_button2);
		this.shenpiCancelButton.setOnClickListener(this);
		this.shenpiDeleteButton = (Button)findViewById(R.id.qingjia_comfirm_button3);
		this.shenpiDeleteButton.setOnClickListener(this);
        // The loader must exist before iniForm runs, because iniForm ends by calling
        // initShenpiMoudle, which loads the avatars with it.
        mImageLoader = new ImageUtil().initImageLoader(this,mImageLoader,"userpic");
		
        iniForm();
	}
    
	
    private void iniForm(){
    	//初始化加载主界面
    	getTopBar();
    	
    	// 获得Intent对象
    	shenpiType = getIntent().getExtras().getString("shenpiType");
    	// Every extra is read with getString; shenpiType, shenpiAuditState, shenpiAccount,
    	// shenpiTypeName and shenpiApplyTime have methods called on them below, so the launching
    	// Intent must carry them.
    	shenpiApplyId = getIntent().getExtras().getString("shenpiApplyId");
    	shenpiApplyUserPic = getIntent().getExtras().getString("shenpiApplyUserPic");
    	shenpiApplyUserRealName = getIntent().getExtras().getString("shenpiApplyUserRealName");
    	shenpiAccount = getIntent().getExtras().getString("shenpiAccount");
    	shenpiTypeName = getIntent().getExtras().getString("shenpiTypeName");
    	shenpiAuditState = getIntent().getExtras().getString("shenpiAuditState");
    	shenpiTimeStat = getIntent().getExtras().getString("shenpiTimeStat");
    	shenpiTimeDesc = getIntent().getExtras().getString("shenpiTimeDesc");
    	shenpiEndTime = getIntent().getExtras().getString("shenpiEndTime");
    	shenpiApplyTime = getIntent().getExtras().getString("shenpiApplyTime");
    	shenpiContents = getIntent().getExtras().getString("shenpiContents");
    	shenpiAuditUser = getIntent().getExtras().getString("shenpiAuditUser");
    	shenpiAuditUserPic = getIntent().getExtras().getString("shenpiAuditUserPic");
    	shenpiOverTime = getIntent().getExtras().getString("shenpiOverTime");
    	shenpiAuditUserRealName = getIntent().getExtras().getString("shenpiAuditUserRealName");
    	shenpiAuditDescInfo = getIntent().getExtras().getString("shenpiAuditDescInfo");
    	shenpiAuditTime = getIntent().getExtras().getString("shenpiAuditTime");
    	
    	shenpiTitleNameView = (TextView)findViewById(R.id.shenpi_title_name);
    	shenpiTypeNameView = (TextView)findViewById(R.id.shenpi_type_name);
    	shenpiAuditStateView = (TextView)findViewById(R.id.shenpi_audit_state);
    	shenpiTimeStatView = (TextView)findViewById(R.id.shenpi_time_stat);
    	shenpiTimeDescView = (TextView)findViewById(R.id.shenpi_time_desc);
    	shenpiApplyTimeView = (TextView)findViewById(R.id.shenpi_apply_time);
    	shenpiContentsView = (TextView)findViewById(R.id.shenpi_contents);
    	
    	this.shenpiLiuchengImg1 = (RoundImageView)findViewById(R.id.shenpi_liucheng_img1);
    	this.shenpiLiuchengDesc1 = (Button)findViewById(R.id.shenpi_liucheng_desc1);
    	shenpiLiuchengView1 = (ImageView)findViewById(R.id.shenpi_liucheng_view1);
    	this.shenpiLiuchengImg2 = (RoundImageView)findViewById(R.id.shenpi_liucheng_img2);
    	this.shenpiLiuchengDesc2 = (Button)findViewById(R.id.shenpi_liucheng_desc2);
    	shenpiLiuchengView2 = (ImageView)findViewById(R.id.shenpi_liucheng_view2);
    	this.shenpiLiuchengImg3 = (RoundImageView)findViewById(R.id.shenpi_liucheng_img3);
    	this.shenpiLiuchengDesc3 = (Button)findViewById(R.id.shenpi_liucheng_desc3);
    	
        // Type "0" is the viewer's own request: approve and reject are hidden, and withdraw shows
        // only while the state text is exactly "当前状态:待审批". Otherwise it becomes INVISIBLE, so it
        // still keeps its space in the layout.
        if(this.shenpiType.equals("0")){
        	shenpiOkButton.setVisibility(View.GONE);
        	shenpiCancelButton.setVisibility(View.GONE);
        	shenpiDeleteButton.setVisibility(shenpiAuditState.equals("当前状态:待审批")?View.VISIBLE:View.INVISIBLE);
        }else{
            // Only a pending request can be acted on. The applicant gets withdraw, and approve and
            // reject are hidden unless the logged-in account is the named approver. Account
            // "10000" is checked last, so it gets both buttons back; if "10000" is also the
            // applicant, all three show.
            if(shenpiAuditState.equals("当前状态:待审批")){
        		//自己申请权限
        		if(shenpiAccount.equals(this.account)){
        			shenpiDeleteButton.setVisibility(View.VISIBLE);
        		}
        		//审批人权限
            	if(!this.account.equals(shenpiAuditUser)){
            		shenpiOkButton.setVisibility(View.GONE);
            		shenpiCancelButton.setVisibility(View.GONE);
            	} 
            	//特殊账号权限
            	if(this.account.equals("10000")){
            		shenpiOkButton.setVisibility(View.VISIBLE);
            		shenpiCancelButton.setVisibility(View.VISIBLE);
            	}
            }else{
        		// Any state other than pending hides approve and reject whoever is viewing.
        		shenpiOkButton.setVisibility(View.GONE);
        		shenpiCancelButton.setVisibility(View.GONE);
            }
        }
    	
    	this.mTitle_Tv.setText(this.shenpiType.equals("0")?"请假单详情":"审批中心");
    	this.mLeft_Btn.setVisibility(View.VISIBLE);
    	this.mLeft_Btn.setText(" 返回");
        this.mLeft_Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	ShenpiActivity.this.finish();
            }
        });
        
		// The heading shows the applicant as name[account], e.g. "张三[zs01]".
		shenpiTitleNameView.setText(this.shenpiApplyUserRealName+"["+this.shenpiAccount+"]");
		shenpiTypeNameView.setText(this.shenpiTypeName);
		shenpiAuditStateView.setText(this.shenpiAuditState);
		shenpiTimeStatView.setText(this.shenpiTimeStat);
		shenpiTimeDescView.setText(this.shenpiTimeDesc);
		shenpiApplyTimeView.setText(this.shenpiApplyTime);
		shenpiContentsView.setText(this.shenpiContents);
    	
		initShenpiMoudle();
    }
    
    /**
     * Builds the three flow steps: step 1 is the applicant's avatar and submit note, step 2 the
     * approver's avatar and decision, and step 3 an icon and note for the outcome. The outcome is
     * picked by exact match on the state text, and a state matching none of the four strings
     * leaves steps 2 and 3 as they are.
     */
    public void initShenpiMoudle(){
        //设置申请人头像
        if(!"".equals(this.shenpiApplyUserPic)) {
            // An empty picture code shows the default portrait; any other code is appended to
            // HttpBLEConf.picUrl to form the image address.
            mImageLoader.displayImage(HttpBLEConf.picUrl + this.shenpiApplyUserPic, this.shenpiLiuchengImg1);
		} else{
			this.shenpiLiuchengImg1.setImageResource(R.drawable.default_portrait);
		}
        //设置审批人头像
        if(!"".equals(this.shenpiAuditUserPic)) {
            mImageLoader.displayImage(HttpBLEConf.picUrl + this.shenpiAuditUserPic, this.shenpiLiuchengImg2);
		} else{
			this.shenpiLiuchengImg2.setImageResource(R.drawable.default_portrait);
		}
        //设置申请描述
        this.shenpiLiuchengDesc1.setText(this.shenpiApplyUserRealName+"\n"+this.shenpiTypeName.replaceAll("请假类别:", "")+"申请提交成功("+this.shenpiApplyTime.replaceAll("申请时间:", "")+")");
        //设置审批描述
        if(this.shenpiAuditState.equals("当前状态:待审批")){
        	this.shenpiLiuchengDesc2.setText(this.shenpiAuditUserRealName+"\n待审批");
        	// An overtime value of "0" means no time is left, so a pending request shows a red
        	// timeout warning. Any other value is formatted by ToolUtils.getTimeTotal as the time
        	// remaining.
        	if(this.shenpiOverTime.equals("0")){
        		this.shenpiLiuchengDesc3.setTextColor(Color.RED);
        		this.shenpiLiuchengDesc3.setText("该"+this.shenpiTypeName.replaceAll("请假类别:", "")+"申请已超时");        		
        		this.shenpiLiuchengImg3.setImageResource(R.drawable.shenpi_warning);
        	}else{
        		//离开始结束还有xxxx天xxx时xx分
        		this.shenpiLiuchengDesc3.setText("离"+this.shenpiTypeName.replaceAll("请假类别:", "")+"结束还有"+ToolUtils.getTimeTotal(this.shenpiOverTime, 1));
        		this.shenpiLiuchengImg3.setImageResource(R.drawable.shenpi_sytime);        		
        	}
        }else if(this.shenpiAuditState.equals("当前状态:通过")){
        	this.shenpiLiuchengDesc2.setText(this.shenpiAuditUserRealName+" 审批通过("+this.shenpiAuditTime+")"+"\n"+this.shenpiAuditDescInfo);
        	// For an approved request, "0" means the leave has ended: the note turns white on the
        	// shenpi_ok_bg background and includes the end time.
        	if(this.shenpiOverTime.equals("0")){
        		this.shenpiLiuchengDesc3.setTextColor(Color.WHITE);
        		this.shenpiLiuchengDesc3.setBackgroundResource(R.drawable.shenpi_ok_bg);
        		this.shenpiLiuchengDesc3.setText("该"+this.shenpiTypeName.replaceAll("请假类别:", "")+"已结束"+"\n"+this.shenpiEndTime);        		
        		this.shenpiLiuchengImg3.setImageResource(R.drawable.shenpi_over);
        		// The second connector is switched to ll_title_bg only in the finished branches
        		// (approved and ended, withdrawn, rejected). A request that is still pending or
        		// running keeps the original connector.
        		this.shenpiLiuchengView2.setImageResource(R.drawable.ll_title_bg);
        	}else{
        		this.shenpiLiuchengDesc3.setText("离"+this.shenpiTypeName.replaceAll("请假类别:", "")+"结束还有"+ToolUtils.getTimeTotal(this.shenpiOverTime, 1));
        		this.shenpiLiuchengImg3.setImageResource(R.drawable.shenpi_sytime);        		
        	}
        }else if(this.shenpiAuditState.equals("当前状态:撤销")){
        	// A withdrawn request shows the withdraw reason, which the withdraw dialog sent as
        	// auditDesc and which arrives here as shenpiAuditDescInfo.
        	this.shenpiLiuchengDesc2.setText(this.shenpiAuditUserRealName+"\n"+"用户已撤销，不用审批");
    		this.shenpiLiuchengDesc3.setTextColor(Color.RED);
    		this.shenpiLiuchengDesc3.setText("该"+this.shenpiTypeName.replaceAll("请假类别:", "")+"申请已撤销"+"\n"+this.shenpiAuditDescInfo);        		
    		this.shenpiLiuchengImg3.setImageResource(R.drawable.shenpi_cancel);
    		this.shenpiLiuchengView2.setImageResource(R.drawable.ll_title_bg);
        }else if(this.shenpiAuditState.equals("当前状态:未通过")){
        	// A rejected request shows the approver's time and remark in step 2, and step 3 always
        	// says the flow ended automatically.
        	this.shenpiLiuchengDesc2.setText(this.shenpiAuditUserRealName+" 申请未通过("+this.shenpiAuditTime+")"+"\n"+this.shenpiAuditDescInfo);
    		this.shenpiLiuchengDesc3.setTextColor(Color.RED);
    		this.shenpiLiuchengDesc3.setText("该"+this.shenpiTypeName.replaceAll("请假类别:", "")+"申请未通过"+"\n"+"流程自动结束");
    		this.shenpiLiuchengImg3.setImageResource(R.drawable.shenpi_cancel);
    		this.shenpiLiuchengView2.setImageResource(R.drawable.ll_title_bg);
        }
    }


	@Override
	public void onClick(View view) {
		// A fresh input box is made on every click and placed in whichever dialog opens; a click
		// on any other view creates it and does nothing.
		final EditText  shuruText = new EditText(this); 
		//通过按钮
	    if (view.getId() == this.shenpiOkButton.getId()) {
	    	shuruText.setHint("审批备注...");
	    	new AlertDialog.Builder(this)
	    	.setIcon(android.R.drawable.ic_dialog_alert)
	    	.setTitle(" 提示")
	    	.setMessage("\t\t"+"确定审批通过吗?")
	    	.setView(shuruText)
	    	.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// An empty remark becomes "同意". The check is equals(""), so a remark of only
	    			// spaces is sent as typed. Code "1" is the auditState sent for approval.
	    			shenpiAuditDesc = shuruText.getText().toString().equals("")?"同意":shuruText.getText().toString();
	    			//提交审批
	    			attemptEditShenpiState("1");

	    		}
	    	})
	    	.setNegativeButton("取消", null)
	    	.show();
	    //不通过按钮
	    }else if (view.getId() == this.shenpiCancelButton.getId()) {
	    	shuruText.setHint("审批不通过原因...");
	    	new AlertDialog.Builder(this)
	    	.setIcon(android.R.drawable.ic_dialog_alert)
	    	.setTitle(" 提示")
	    	.setMessage("\t\t"+"确定审批不通过吗?")
	    	.setView(shuruText)
	    	.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// An empty reason becomes "不同意", and "2" is sent as the rejection state.
	    			shenpiAuditDesc = shuruText.getText().toString().equals("")?"不同意":shuruText.getText().toString();
	    			//提交审批
	    			attemptEditShenpiState("2");

	    		}
	    	})
	    	.setNegativeButton("取消", null)
	    	.show();
	    }else if (view.getId() == this.shenpiDeleteButton.getId()) {
	    	shuruText.setHint("撤销原因...");
	    	new AlertDialog.Builder(this)
	    	.setIcon(android.R.drawable.ic_dialog_alert)
	    	.setTitle(" 提示")
	    	.setMessage("\t\t"+"确定要撤销吗?")
	    	.setView(shuruText)
	    	.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// An empty reason becomes "自己撤销", and "3" is sent as the withdrawal state.
	    			shenpiAuditDesc = shuruText.getText().toString().equals("")?"自己撤销":shuruText.getText().toString();
	    			//提交撤销
	    			attemptEditShenpiState("3");

	    		}
	    	})
	    	.setNegativeButton("取消", null)
	    	.show();
	    }
	}
	
	/**
	 * 检查网络后启动提交审批状态的异步任务
	 */
	public void attemptEditShenpiState(String auditType) {
		// A second tap while a request is in flight is ignored rather than queued.
		if (mAuthTask != null) {
			return;
		}

		View focusView = null;
		boolean cancel = false;

		try {
			if (cancel) {
				focusView.requestFocus();
			} else if(!NetUtil.isNetworkConnected(getApplicationContext())) {
				// With no network, only a toast shows; no dialog opens and mAuthTask stays null,
				// so the user can try again.
				Toast.makeText(getApplicationContext(), "网络连接不存在，请检查网络！",
						Toast.LENGTH_LONG).show();
			} else {
		    	//延时任务
				mLoadingDialog = CommonFuc.createLoadingDialog(ShenpiActivity.this, "正在保存信息,请稍等......");
				// The loading dialog is shown before the task starts and is closed in
				// onPostExecute or onCancelled.
				mLoadingDialog.show();
				mAuthTask = new UserShenpiTask();
				mAuthTask.execute(auditType);
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * 提交审批结果的异步任务
	 */
	public class UserShenpiTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// params[0] is the state code passed from onClick: "1", "2" or "3".
			String auditState = params[0];

			Log.d("mytag","审批状态："+auditState);
			Log.d("mytag","审批工单："+shenpiApplyId);
			Log.d("mytag","审批人："+account);
			Log.d("mytag","审批意见："+shenpiAuditDesc);
			Log.d("mytag","调用审批接口");
			
			Map<String,Object> result = new HashMap<String,Object>();
			
			HashMap<String, String> params1 = new HashMap<String,String>();
			
			try {
				params1.put("method", "ha.ylkq.updateshenpi");
				// The message is hand-built with semicolons between keys, and JSONObject.quote
				// escapes quotes and backslashes in each value. Applying id A1, state 1, user u
				// and remark 同意 gives {applyId:"A1";auditState:"1";auditUser:"u";auditDesc:"同意"}.
				// A null field becomes "null" through String.valueOf.
				params1.put("msg", "{applyId:"+JSONObject.quote(String.valueOf(shenpiApplyId))
						+";auditState:"+JSONObject.quote(String.valueOf(auditState))
						+";auditUser:"+JSONObject.quote(String.valueOf(account))
						+";auditDesc:"+JSONObject.quote(String.valueOf(shenpiAuditDesc))+"}");
				// The HttpCall map replaces the local one; onPostExecute needs a "state" key, plus
				// "message" on failure or "returninfo" on success.
				result = new HttpCall().execute(HttpBLEConf.BASE_URL,params1);
			} catch (Exception e) {
				Log.d("mytag",String.valueOf(e.getMessage()));
				//后台线程不能弹出Toast，交给onPostExecute按失败处理
				result.put("state", "1");
				// This fills the same "state" and "message" keys that a failed HttpCall result
				// uses, so both failures take one path.
				result.put("message", String.valueOf(e.getMessage()));
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> ret) {
			// Cleared first, so a new submission is allowed even if the reply below fails to
			// parse.
			mAuthTask = null;
			String state = ret.get("state").toString();
			
			//任务结束后，关闭进度条
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			// State "1" is a transport failure: the real message is only logged, and the user sees
			// the generic server error string.
			if(state.equals("1")) {
				String message = ret.get("message").toString();
				Log.d("mytag",message);
				Toast.makeText(getApplicationContext(), R.string.server_net_error, Toast.LENGTH_SHORT).show();
			}else {
				String resultStr = ret.get("returninfo").toString();
				try {
					// returninfo must be a JSON object with "code" and "detail". Code "0000" opens
					// a dialog that closes the screen on OK; any other code toasts the detail, and
					// a reply that fails to parse is only logged.
					String returnCode = new JSONObject(resultStr).getString("code");
					String returnDetail = new JSONObject(resultStr).getString("detail");
					if(returnCode.equals("0000")) {
						Log.d("mytag",returnDetail);
						new AlertDialog.Builder(ShenpiActivity.this)
					    .setTitle("提示")
					    .setIcon(android.R.drawable.ic_dialog_info)                
					    .setMessage(returnDetail)
					    .setPositiveButton("确定",
					        new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					    		 dialog.dismiss();
					    		 ShenpiActivity.this.finish();
					         }
					    }).show();	 
						
					} else {
						Log.d("mytag",returnDetail);
						Toast.makeText(getApplicationContext(), returnDetail, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception ex) {
					Log.d("mytag",ex.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Cancellation resets the guard and closes the loading dialog like onPostExecute does,
			// but shows no message.
			mAuthTask = null;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}

	
}
