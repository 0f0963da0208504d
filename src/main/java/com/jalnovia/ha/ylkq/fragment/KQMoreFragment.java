/*
 * Builds the "more" page of the attendance app. onCreateView inflates the layout.
 * onActivityCreated then finds each row in the host activity, makes this fragment their one click
 * listener, and fills the header from the "userinfo" shared preferences and a version badge that
 * depends on StaticPool.isNewVersion. onClick matches the clicked view's id against the stored
 * rows to open an activity, show a toast, start sharing or confirm logout, so onActivityCreated
 * must run before any click. Sharing first writes a bundled drawable to a fixed sdcard path, and
 * the share dialog then uses that file as its image.
 */
package com.jalnovia.ha.ylkq.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.demo.ShareContentCustomizeDemo;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalnovia.ha.comm.AlertDialog;
import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.StaticPool;
import com.jalnovia.ha.comm.utils.ImageUtil;
import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.ylkq.activity.AboutActivity;
import com.jalnovia.ha.ylkq.activity.ActivityInfoActivity;
import com.jalnovia.ha.ylkq.activity.EditPasswdActivity;
import com.jalnovia.ha.ylkq.activity.FeedBackActivity;
import com.jalnovia.ha.ylkq.activity.LoginActivity;
import com.jalnovia.ha.ylkq.activity.MyInfoActivity;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.activity.UpdateApkAlertDelog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 更多模块
 */
public class KQMoreFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Set in onActivityCreated and read by onClick to match clicked ids, so each stays null until
	 * the activity is created.
	 */
	private TableRow myInfo,feedBack,softShare,softVersion,softAbout;
	/**
	 * Shared by every navigation branch, including the logout confirm handler; each branch
	 * overwrites it before starting an activity.
	 */
	private Intent intent;
	private TextView currLoginAccountView ,versionUpateView;
	private Button exitButton;
	private ImageLoader mImageLoader;
	private RoundImageView userPortrait;
	private TableRow updatePw,sysSetting,activityInfo;
	private boolean mHasLoadedOnce = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	View newsLayout = inflater.inflate(R.layout.activity_kaoqin_more,container, false);	//解析成view
        return newsLayout;
    }
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("mytag", "KQMore，mHasLoadedOnce="+mHasLoadedOnce);
        // Views are found through getActivity() rather than the inflated view, so this only works
        // once this layout is attached and its ids are unique in the activity's view tree.
        myInfo = (TableRow) getActivity().findViewById(R.id.more_page_row1);
        myInfo.setOnClickListener(this);
        updatePw = (TableRow) getActivity().findViewById(R.id.more_page_row2);
        updatePw.setOnClickListener(this);
        sysSetting = (TableRow) getActivity().findViewById(R.id.more_page_row3);
        sysSetting.setOnClickListener(this);
        feedBack = (TableRow) getActivity().findViewById(R.id.more_page_row4);
        feedBack.setOnClickListener(this);
        softShare = (TableRow) getActivity().findViewById(R.id.more_page_row5);
        softShare.setOnClickListener(this);
        softVersion = (TableRow) getActivity().findViewById(R.id.more_page_row6);
        softVersion.setOnClickListener(this);
        activityInfo = (TableRow) getActivity().findViewById(R.id.more_page_row8);
        activityInfo.setOnClickListener(this);
        softAbout = (TableRow) getActivity().findViewById(R.id.more_page_row7);
        softAbout.setOnClickListener(this);
 
         
         //设置当前登陆用户
         SharedPreferences sharedPre =getActivity().getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
         // Missing keys fall back to empty strings, so with no stored login the header shows only
         // the brackets "[]".
         String account = sharedPre.getString("account", "");
         String realname = sharedPre.getString("realname", "");
         currLoginAccountView = (TextView)getActivity().findViewById(R.id.more_login_user_account);
         currLoginAccountView.setText(realname+"["+account+"]");
         
         // The loader is created here and used only for the portrait below.
         mImageLoader = new ImageUtil().initImageLoader(getActivity(), mImageLoader, "userpic");
         userPortrait  = (RoundImageView)getActivity().findViewById(R.id.more_img_user_portrait);
         String userpicUrl = sharedPre.getString("userpic", "");
         Log.d("mytag", "userpicUrl="+userpicUrl);
		 // An empty stored path means there is no picture, so the bundled default portrait is used
		 // instead of requesting the bare HttpBLEConf.picUrl.
		 if(!"".equals(userpicUrl)){
			 mImageLoader.displayImage(HttpBLEConf.picUrl+userpicUrl, userPortrait);
		 }else{
			 userPortrait.setImageResource(R.drawable.default_portrait);	//默认头像
		 }
    
         
        
         exitButton = (Button)getActivity().findViewById(R.id.login_exit_button);
         exitButton.setOnClickListener(this);
         
         // Any failure in the badge setup, for example when the package lookup throws, is
         // swallowed and the badge keeps its laid-out look.
         try{
            //设置软件版本
        	versionUpateView = (TextView)getActivity().findViewById(R.id.version_update_id);
            // Only the value 1 means a newer version is known. Any other value shows the installed
            // version as text, so a versionName of x.y becomes "Vx.y".
            if(StaticPool.isNewVersion==1){ //有新版本更新
         	   versionUpateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.update_new));
         	   
            }else{
         	   // The package is named explicitly here, not taken from getPackageName().
         	   PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.jalnovia.ha.ylkq.activity", PackageManager.GET_CONFIGURATIONS);
                String versionName = pinfo.versionName;
                versionUpateView.setTextColor(Color.parseColor("#5bb44c"));
                versionUpateView.setText("V"+versionName);
            }
         		
             }catch(Exception e){
            }
    }

	/**
	 * Dispatch compares ids, so the rows must have distinct ids, and the first match wins. Any
	 * exception, such as a NullPointerException when a row was never found, shows a busy toast
	 * instead of crashing.
	 */
	@Override
	public void onClick(View v) {		
			try{
				if(v.getId()==myInfo.getId()){
	                  this.intent = new Intent();
	                  this.intent.setClass(getActivity(), MyInfoActivity.class);	
	                  startActivity(this.intent);	      
	                  
	             }else if(v.getId()==exitButton.getId()){ //退出
	        		  // Logout asks for confirmation first. The dialog's edit field is hidden so
	        		  // that only the message and the two buttons show.
	        		  final AlertDialog ad = new AlertDialog(getActivity());	
	        		  ad.setTitle(" 退出");	
	        		  ad.setMessage("\t确定退出登录吗？\n\n\t退出之后将会清除用户登录信息!\n\n");
	        		  ad.getEditTextView().setVisibility(View.GONE);
	                  // Confirm opens LoginActivity with the extra regUser=success, then finishes
	                  // the host activity so that back does not return to this page.
	                  ad.setPositiveButton("确\t定",
	                    	new android.view.View.OnClickListener(){
	               			public void onClick(View v){ 	
		          			  KQMoreFragment.this.intent = new Intent();
		          			  Bundle bundle = new Bundle(); 
		          			  bundle.putString("regUser", "success");
		          			  KQMoreFragment.this.intent.putExtras(bundle);
		                      KQMoreFragment.this.intent.setClass(getActivity(), LoginActivity.class);	
		                      KQMoreFragment.this.startActivity(KQMoreFragment.this.intent);	      
		                      getActivity().finish();
	               			}
	                  });	
	                  ad.setNegativeButton("取\t消",
	                    	new android.view.View.OnClickListener(){
	               			public void onClick(View v){       
                                ad.dismiss();
	               			}
	                  });	
	        		
	        	  }else if(v.getId()==updatePw.getId()){
	        		  this.intent = new Intent();
		              this.intent.setClass(getActivity(), EditPasswdActivity.class);	
		              startActivity(this.intent);	      		  
	        		  	                
	              }else if(v.getId()==sysSetting.getId()){
	            	  // This row has no screen; it only shows a notice.
	            	  Toast.makeText(getActivity(),"系统设置正在完善中......", Toast.LENGTH_LONG).show();
	           
	              }else if(v.getId()==feedBack.getId()){
	            	  this.intent = new Intent();
		              this.intent.setClass(getActivity(), FeedBackActivity.class);	
		              startActivity(this.intent);	      		  
	        		  	                
	              }else if(v.getId()==softShare.getId()){
	            	  showShare();
	           
	              }else if(v.getId()==softVersion.getId()){
	                 this.intent = new Intent();
	                 // When an update is known, the update activity gets StaticPool.updateContent
	                 // as "content". Otherwise the badge text is replaced on the spot.
	                 if(StaticPool.isNewVersion==1){
	                	 this.intent.setClass(getActivity(), UpdateApkAlertDelog.class);
	                	 this.intent.putExtra("content", StaticPool.updateContent);
		                 this.startActivity(this.intent);	 
	                 }else{	 
	                	 versionUpateView.setTextColor(Color.parseColor("#5bb44c"));
	                	 versionUpateView.setText("已是最新版");
	                 }
	              }else if(v.getId()==softAbout.getId()){
	            	  this.intent = new Intent();
		              this.intent.setClass(getActivity(), AboutActivity.class);	
		              startActivity(this.intent);	      		  
		              
	              }else if(v.getId()==activityInfo.getId()){
	            	  this.intent = new Intent();
		              this.intent.setClass(getActivity(), ActivityInfoActivity.class);	
		              startActivity(this.intent);	      		  
		              
	              }
			}catch(Exception e){
				Toast.makeText(getActivity(), "系统繁忙，请稍后再试......", Toast.LENGTH_LONG).show();
			}
		
	}
	
	   /**
     * 记录Fragment当前是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag follows visibility on every call, true when shown and false when hidden.
        super.setUserVisibleHint(isVisibleToUser);
        try{
        	if(isVisibleToUser ){
        		mHasLoadedOnce = true;
            }else{
            	mHasLoadedOnce = false;
            }
        }catch(Exception e){
        }
    }
    
    //分享应用方法
    private void showShare() {
		 // 保存图片到根目录
		  savePic(getActivity());
		  // The SDK is initialised on every share, before the dialog is configured.
		  ShareSDK.initSDK(getActivity());
		  OnekeyShare oks = new OnekeyShare();
		  //关闭sso授权
		  oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.share, getString(R.string.app_name));		 
		// title标题
		oks.setTitle("由乐考勤基于BLE的智能考勤APP");
		oks.setTitleUrl("http://download.example/version/");		
		// text是分享文本
		oks.setText("由乐考勤是一款基于BLE的智能考勤系统,通过beacon技术实现,结合BLE(低功耗蓝牙,蓝牙4.0)实现员工的考勤功能.打开app即可自动打卡,员工也可以查询自己打卡记录,分享地址:http://download.example/version/download.html");		 
		// This is the same fixed path that savePic writes. It is passed whether or not that write
		// succeeded.
		oks.setImagePath("/sdcard/Ictubiao.png");//确保SDcard下面存在此张图片
		oks.setUrl("http://download.example/version/");		 
		// comment是对这条分享的评论
		oks.setComment("考勤专家NO1");		 
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://download.example/version/download.html");		 
		// 自定义分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.setSilent(true);
		// 启动分享GUI
		oks.show(getActivity());
	}
    
    
    /**
     * 方法描述：根据Bitmap图片存到本地sdcard中
     */
	public  static void savePic(Context context) {
		// The file is written only when it does not exist yet, so an existing file at this path is
		// kept as it is. The bitmap is fully encoded to PNG in memory and then written in one
		// call; PNG is lossless, so the quality value 100 has no effect. Errors are printed and
		// ignored, so callers cannot tell whether the file now exists.
		File pic = new File("/sdcard/Ictubiao.png");
		  Log.i("mytag", "pic="+pic.exists());
		  if(!pic.exists()){//如果图片不存在
			  try {
				  Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.share);
				  ByteArrayOutputStream baos = new ByteArrayOutputStream();
				  bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//压缩图片
				  byte[] buffer = baos.toByteArray();
				  FileOutputStream fos = new FileOutputStream(pic);//输出流
				  fos.write(buffer);//把图片的字节数组写到文件流中
				  fos.close();	
			  } catch (FileNotFoundException e) {
				  e.printStackTrace();
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		  }
	}

}
