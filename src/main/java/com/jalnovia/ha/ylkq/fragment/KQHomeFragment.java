/*
 * Drives the attendance home screen: it shows the signed-in user, today's date, the current
 * address and today's cached punch record, and lets the user sign in or out with GPS coordinates
 * or open the leave and notice screens. A Baidu LocationClient is started in onActivityCreated or
 * requestLocation, and its BDLocationListenerImpl writes latitude, longitude and address into
 * fields that GpsDakaMethod later sends through GpsDakaTask. Sign-in and sign-out times are
 * checked against fixed windows by comparing "HH:mm:ss" strings; outside a window a dialog must
 * collect a reason before the punch is sent. When the fragment becomes visible, setUserVisibleHint
 * runs getTodayKaoQInfo, which checks for a Bluetooth adapter and starts a DakaTask for the
 * matching punch type.
 */
package com.jalnovia.ha.ylkq.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.AlertDialog;
import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.StaticPool;
import com.jalnovia.ha.comm.utils.ImageUtil;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.PointManager;
import com.jalnovia.ha.comm.utils.RoundImageView;
import com.jalnovia.ha.ylkq.activity.GonggaoActivity;
import com.jalnovia.ha.ylkq.activity.QingjiaActivity;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.task.DakaTask;
import com.jalnovia.ha.ylkq.task.GpsDakaTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KQHomeFragment extends Fragment{
	PointManager manager = null;
	private String optType;
	private String optMothod;
	private String optDesc="";
	private String optState="0";
	private String account;
	private String realname;
	private String dakaType;//打卡类型
	/**
	 * Written only by BDLocationListenerImpl, together with latitude and longitude; it is set to
	 * "" when a fix arrives without an address string, so "" means a fix came but had no address.
	 */
	private String address;//用来记录最近一次获取到的操作位置
	/**
	 * Stays null until the first location callback, and GpsDakaMethod refuses to punch while it is
	 * null.
	 */
	private String latitude;//用来记录最近一次获取到的纬度
	private String longitude;//用来记录最近一次获取到的经度
	private SharedPreferences sharedPre;
	private TextView currLoginUserView;//当前登录用户
	private TextView currLoginAccountView;//当前登录的账号
	private TextView currLocationView;//GPS定位信息
	private TextView kqtitle;//考勤标题
	private TableRow mapAddressTablerow;
	private RoundImageView userPortrait;// 用户头像
	private ImageLoader mImageLoader;
	private ImageView dakaQiandao;//签到
	private ImageView dakaQiantui;//签退
	private ImageView dakaQingjia;//请假
	private ImageView dakaGonggao;//公告
	private TextView qiandaoTimeView;//签到时间
	private TextView qiantuiTimeView;//签退时间
	private TextView tongjiInfoView;//考勤信息
	private TextView right_datetime;//考勤日期
	private ImageView mapRefreshImgView;//重新获取GPS定位
	private LocationClient mLocClient;
	/**
	 * Request code passed with the system enable-Bluetooth intent in checkBlueTooth.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	private Intent intent;//活动跳转
	/**
	 * Set to true or false in setUserVisibleHint as the page is shown or hidden; here it is only
	 * read for logging.
	 */
	private boolean mHasLoadedOnce = false;
	//签到按钮事件
	private View.OnClickListener sbdkButtonOnclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Type "1" is sign-in and method "0" selects the GPS path, the only method
			// GpsDakaMethod acts on.
			GpsDakaMethod("1","0");
		}
	};
	//签退按钮事件
	private View.OnClickListener xbdkButtonOnclick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			GpsDakaMethod("2","0");
		}
		
	};
	//地图按钮事件
	private View.OnClickListener MapButtonOnclick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			requestLocation();
		}
	};
	//请假按钮事件
	private View.OnClickListener QingjiaButtonOnclick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			intent=new Intent();
			intent.setClass(getActivity(), QingjiaActivity.class);
			startActivity(intent);
		}
		
	};
	//公告按钮事件
	private View.OnClickListener GonggaoButtonOnclick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			intent=new Intent();
			intent.setClass(getActivity(), GonggaoActivity.class);
			startActivity(intent);
		}
		
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View messageLayout = inflater.inflate(R.layout.activity_kaoqin_daka,container, false);  
        return messageLayout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// All view binding and button listeners are set up only inside the network-connected
		// branch; without a network the user gets a toast and the buttons keep no click handlers.
		super.onActivityCreated(savedInstanceState);
		Log.d("mytag", "KQHome，mHasLoadedOnce="+mHasLoadedOnce); 
		currLocationView=(TextView)getActivity().findViewById(R.id.curr_location);
		if (NetUtil.isNetworkConnected(getActivity().getApplicationContext())) {
			//判断网络连接是否存在！有连接则要检测当天打卡信息，没有则提示
			//定位部分逻辑
			try{
				// If the fragment already holds an address from an earlier fix, that text is shown
				// and no new location request is started.
				if(""==address || address==null){
					mLocClient = new LocationClient(getActivity());
					mLocClient.registerLocationListener( new BDLocationListenerImpl() ); 
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);//打开gps
					option.setAddrType("all");//返回的定位结果包含地址信息
					option.setCoorType("bd09ll");//设置坐标类型 
					// The listener stops the client in its finally block after each callback, so
					// in practice each start yields one fix rather than a report every 600 ms.
					option.setScanSpan(600);//设置发起定位请求的间隔时间为600ms
					option.disableCache(false);//不禁用缓存定位
					mLocClient.setLocOption(option);
					mLocClient.start();
				}else{
					Log.d("mytag", "0latitude="+latitude);
					Log.d("mytag", "0longitude="+longitude);
					Log.d("mytag", "0address="+address);
					currLocationView.setText(address);
				}
			}catch(Exception e){
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				currLocationView.setText("获取位置失败");
			}
			//获取当前登录用户信息
			SharedPreferences sharedPre =  getActivity().getApplicationContext().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
			account=sharedPre.getString("account", "");
			realname=sharedPre.getString("realname", "");
			kqtitle=(TextView)getActivity().findViewById(R.id.kq_title);
			kqtitle.setText(getAmPm()+","+realname+"["+account+"]");
			//显示当前日期
			right_datetime=(TextView)getActivity().findViewById(R.id.right_datetime);
			right_datetime.setText(getDateTime());
			currLoginUserView=(TextView)getActivity().findViewById(R.id.curr_login_user);
			currLoginAccountView=(TextView)getActivity().findViewById(R.id.curr_login_account);
				currLoginUserView.setText("姓名："+realname);
				currLoginAccountView.setText("工号："+account);
				//从会话中读取用户的头像地址
				//设置通用加载参数
				mImageLoader = new ImageUtil().initImageLoader(
									getActivity(), 
									mImageLoader, 
									"userpic");
				userPortrait=(RoundImageView)getActivity().findViewById(R.id.img_user_portrait);
				// The stored value is a path appended to HttpBLEConf.picUrl; an empty value shows
				// the bundled default portrait instead of loading a URL.
				String userpicUrl=sharedPre.getString("userpic", "");
				if(!"".equals(userpicUrl)){
					mImageLoader.displayImage(HttpBLEConf.picUrl+userpicUrl, userPortrait);
				}else{
					userPortrait.setImageResource(R.drawable.default_portrait);
				}
			//设置签到按钮
			dakaQiandao=(ImageView)getActivity().findViewById(R.id.daka_qiandao);
			dakaQiandao.setOnClickListener(sbdkButtonOnclick);
			//设置签退按钮
			dakaQiantui=(ImageView)getActivity().findViewById(R.id.daka_qiantui);
			dakaQiantui.setOnClickListener(xbdkButtonOnclick);
			//设置请假按钮
			dakaQingjia=(ImageView)getActivity().findViewById(R.id.daka_qingjia);
			dakaQingjia.setOnClickListener(QingjiaButtonOnclick);
			//设置公告按钮
			dakaGonggao=(ImageView)getActivity().findViewById(R.id.daka_gonggao);
			dakaGonggao.setOnClickListener(GonggaoButtonOnclick);
			//设置地图点击事件为地址刷新按钮
			mapRefreshImgView=(ImageView)getActivity().findViewById(R.id.map_refresh_img);
			mapRefreshImgView.setOnClickListener(MapButtonOnclick);
			mapAddressTablerow=(TableRow)getActivity().findViewById(R.id.map_address_tablerow);
			mapAddressTablerow.setOnClickListener(MapButtonOnclick);
			//获取并显示签到签退信息
			qiandaoTimeView=(TextView)getActivity().findViewById(R.id.dakatime);
			qiantuiTimeView=(TextView)getActivity().findViewById(R.id.qiantui_time);
			tongjiInfoView=(TextView)getActivity().findViewById(R.id.kqmessage);
			//判断sharedPre中是否有最近的打卡记录，看时间是否为今天，有则直接显示，没有则重新拉取
			sharedPre =  getActivity().getApplicationContext().getSharedPreferences("kaoqininfo",Context.MODE_PRIVATE);
			String dakatime=sharedPre.getString("dakatime", "");
			String msg=sharedPre.getString("message", "");
			String qiandaoTime=sharedPre.getString("qiandaoTime", "");//记录的签到时间
			String qiantuiTime=sharedPre.getString("qiantuiTime", "");//记录的签退时间
			String qiandaoState=sharedPre.getString("qiandaoState", "");//记录的签到状态
			String qiantuiState=sharedPre.getString("qiantuiState", "");//记录的签退状态
			Log.d("mytag", "dakatime="+getDateTimeString("yyyyMMdd",dakatime));
			Log.d("mytag", "sysdate="+new SimpleDateFormat("yyyyMMdd").format(new Date()));
			Log.d("mytag", "msg="+msg);
			// Nothing is shown or fetched unless a cached message exists; with an empty message
			// the three record views keep their layout text.
			if(msg!=null && !msg.equals("")){
				// The cached dakatime is normalised to yyyyMMdd and compared with today's date; an
				// unparsable value becomes "", never matches, and so leads to a fresh fetch.
				if(getDateTimeString("yyyyMMdd",dakatime).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))){
					//今天已有打卡记录，直接显示
					if(!qiandaoTime.equals("") && qiandaoTime!=null){
						qiandaoTimeView.setText("签到时间:"+qiandaoTime+"["+qiandaoState+"]");
					}else{
						qiandaoTimeView.setText("签到时间:暂无记录");
					}
					if(!qiantuiTime.equals("") && qiantuiTime!=null){
						qiantuiTimeView.setText("签退时间:"+qiantuiTime+"["+qiantuiState+"]");
					}else{
						qiantuiTimeView.setText("签退时间:暂无记录");
					}
					if(!(msg==null || msg.equals(""))){
						tongjiInfoView.setText(msg);
					}else{
						tongjiInfoView.setText("本周小计:暂无记录");
					}
				}else{
					//查询当前用户今天的打卡记录
					//进入页面时判断时间，签到时段走第一次，签退时段走第2次，其余走第一次
					String sysdate=new SimpleDateFormat("HH:mm:ss").format(new Date());
					if(sysdate.compareTo("06:00:00")>0 && sysdate.compareTo("08:30:00")<0){
						DakaTask task = new DakaTask(getActivity(),"1");  
						Map<String,String> inputParam = new HashMap<String,String>();  
						task.execute(inputParam); 
					}else if(sysdate.compareTo("18:00:00")>0 && sysdate.compareTo("22:30:00")<0){
						DakaTask task = new DakaTask(getActivity(),"2");  
						Map<String,String> inputParam = new HashMap<String,String>();  
						task.execute(inputParam); 
					}else{
						DakaTask task = new DakaTask(getActivity(),"1");  
						Map<String,String> inputParam = new HashMap<String,String>();  
						task.execute(inputParam); 
					}
				}
			}
		 }else{
			Toast.makeText(getActivity(), "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
		}
	} 
	/**
	 * @param optTypeStr 1签到 2签退
	 */
	private void GpsDakaMethod(String optTypeStr,String potMethodStr) {
		// Final so the dialog button listeners below can add the typed reason to this same map and
		// submit it.
		final Map<String,String> inputParam = new HashMap<String,String>();  
		if (NetUtil.isNetworkConnected(getActivity())) {
			//如果没有获取到地址则主动重新获取一遍
			if(""==address || address==null){
				// Only starts a new fix; the punch can still go ahead in this call if latitude is
				// already set from an earlier callback, even with address "".
				requestLocation();
			}
			// Before the first fix there is no position to send, so the punch waits for it.
			if(latitude==null){
				Toast.makeText(getActivity(), "正在获取位置,请稍后再打卡", Toast.LENGTH_LONG).show();
				return;
			}
			inputParam.put("account", account);
			inputParam.put("optType", optTypeStr);
			inputParam.put("optMothod", potMethodStr);
			// The field may still hold a reason from an earlier dialog, but every path that sends
			// the request overwrites this entry first, with "" inside the window or the new reason
			// from the dialog.
			inputParam.put("optDesc", optDesc);
			inputParam.put("latitude", latitude);
			inputParam.put("longitude", longitude);
			inputParam.put("address", address);
			// Marks the request as a GPS punch, whatever method value was passed in.
			inputParam.put("dakaType", "1");//GPS打卡
				String sysdate=new SimpleDateFormat("HH:mm:ss").format(new Date());
				if(potMethodStr.equals("0")){
					//走GPS打卡逻辑
					//只有06:00-08:30之间可以直接签到，其余时间必须填写打卡异常信息
					if(optTypeStr.equals("1")){
						if(sysdate.compareTo("06:00:00")>0 && sysdate.compareTo("08:30:00")<0){
							inputParam.put("optDesc", "");//清空错误信息，走GPS打卡
							GpsDakaTask task = new GpsDakaTask(getActivity(),inputParam);  
							// GpsDakaTask receives its parameters through the constructor; the map
							// handed to execute is empty.
							task.execute(new HashMap<String,String>());
						}else{
							//弹出签到异常对话框
							final AlertDialog ad= new AlertDialog(getActivity());
							final String msgInfo="时间:"+sysdate+"\n请说明原因:\n";
							ad.setEditTexVisibility(true);
							ad.setTitle(" 签到时间异常");
							ad.setMessage(msgInfo);
							ad.setPositiveButton("签到",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The typed reason is stored in the optDesc field as
											// well as in the request map; an empty entry only
											// shows a toast and leaves the dialog open for another
											// try.
											optDesc=ad.getEditTextView().getText().toString();
											if(optDesc.equals("")){
												Toast.makeText(getActivity(), "请输入签到异常原因...",Toast.LENGTH_LONG).show();
											}else{
												ad.dismiss();
												inputParam.put("optDesc", optDesc);
												GpsDakaTask task = new GpsDakaTask(getActivity(),inputParam);  
												task.execute(new HashMap<String,String>());
											}
										}
							});
							ad.setNegativeButton("不签了",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ad.dismiss();
										}
							});
						}
					}else{
						// Reached for any optTypeStr other than "1", so every non-sign-in type is
						// checked against the 18:00 to 22:30 sign-out window.
						if(sysdate.compareTo("18:00:00")>0 && sysdate.compareTo("22:30:00")<0){
							inputParam.put("optDesc", "");//清空错误信息，走GPS打卡
							GpsDakaTask task = new GpsDakaTask(getActivity(),inputParam);  
							task.execute(new HashMap<String,String>());
						}else{
							//弹出签退异常对话框
							final AlertDialog ad= new AlertDialog(getActivity());
							final String msgInfo="时间:"+sysdate+"\n请说明原因:\n";
							ad.setEditTexVisibility(true);
							ad.setTitle(" 签退时间异常");
							ad.setMessage(msgInfo);
							ad.setPositiveButton("签退",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											optDesc=ad.getEditTextView().getText().toString();
											if(optDesc.equals("")){
												Toast.makeText(getActivity(), "请输入签退异常原因...",Toast.LENGTH_LONG).show();
											}else{
												ad.dismiss();
												inputParam.put("optDesc", optDesc);
												GpsDakaTask task = new GpsDakaTask(getActivity(),inputParam);  
												task.execute(new HashMap<String,String>());
											}
										}
							});
							ad.setNegativeButton("不签了",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ad.dismiss();
										}
							});
						}
					}
				}
		 }else{
			Toast.makeText(getActivity(), "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
		}
	}
	//封装的获取GPS定位
	public void requestLocation(){
		try{
			if(mLocClient!=null && mLocClient.isStarted()){
				currLocationView.setText("正在重新获取位置...");
				mLocClient.requestLocation();
			}else{
				mLocClient = new LocationClient(getActivity());
				mLocClient.registerLocationListener( new BDLocationListenerImpl() ); 
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);//打开gps
				option.setAddrType("all");//返回的定位结果包含地址信息
				option.setCoorType("bd09ll");//设置坐标类型 
				option.setScanSpan(600);//设置发起定位请求的间隔时间为600ms
				option.disableCache(false);//不禁用缓存定位
				mLocClient.setLocOption(option);
				mLocClient.start();
				currLocationView.setText("正在重新获取位置...");
			}
		}catch(Exception e){
			Log.d("LocSDK3", "locClient is null or not started");
			// Any exception from creating or starting the client is reported to the user as GPS
			// being off.
			Toast.makeText(getActivity(), "GPS功能没有开启，定位失败",Toast.LENGTH_LONG).show();
			currLocationView.setText("获取位置失败...");
		}
	}
	//获取当前考勤信息
	private void getTodayKaoQInfo() {
		//06:00-08:30之间走签到，18:00-22:30之间走签退，其余时间走签到
		String sysdateTime=new SimpleDateFormat("HH:mm:ss").format(new Date());
		if(sysdateTime.compareTo("06:00:00")>0 && sysdateTime.compareTo("08:30:00")<0 && !StaticPool.BLE_QIANDAO_TAG){
			// A null from checkBlueTooth means the device has no Bluetooth adapter, so only manual
			// punching is suggested and no task runs.
			if(checkBlueTooth()==null){
				Toast.makeText(getActivity().getApplicationContext(), "抱歉,您的手机没有蓝牙模块,请使用手工打卡功能!", Toast.LENGTH_LONG).show();
			}else{
				Log.d("mytag", "自动打卡触发-->1");
				DakaTask task = new DakaTask(KQHomeFragment.this.getActivity(),"1");
				Map<String,String> inputParam = new HashMap<String,String>();  
				task.execute(inputParam);  
			}
		}else if(sysdateTime.compareTo("18:00:00")>0 && sysdateTime.compareTo("22:30:00")<0 && !StaticPool.BLE_QIANTUI_TAG){
			if(checkBlueTooth()==null){
				Toast.makeText(getActivity().getApplicationContext(), "抱歉,您的手机没有蓝牙模块,请使用手工打卡功能!", Toast.LENGTH_LONG).show();
			}else{
				Log.d("mytag", "自动打卡触发-->2");
				DakaTask task = new DakaTask(KQHomeFragment.this.getActivity(),"2");
				Map<String,String> inputParam = new HashMap<String,String>();  
				task.execute(inputParam); 
			}
		}else{
			//平时非签到时间也走签到
			if(checkBlueTooth()==null){
				Toast.makeText(getActivity().getApplicationContext(), "抱歉,您的手机没有蓝牙模块,请使用手工打卡功能!", Toast.LENGTH_LONG).show();
			}else{
				DakaTask task = new DakaTask(KQHomeFragment.this.getActivity(),"1");
				Map<String,String> inputParam = new HashMap<String,String>();  
				task.execute(inputParam); 
			}
		}
	}
	//蓝牙验证，没有蓝牙模块时返回null
	private String checkBlueTooth(){
		//判断手机是否具备蓝牙功能
		BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
		String address=null;
		if(bAdapt!=null){
			if (!bAdapt.isEnabled()) {
				Intent enBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enBT, REQUEST_ENABLE_BT);
			}
			address=bAdapt.getAddress();
		}
		return address;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Any exception from the visibility check is only logged, so a page change never fails
		// because of it.
		super.setUserVisibleHint(isVisibleToUser);
		//页面可见时检查当天考勤
		try{
			if (isVisibleToUser) {
			  	mHasLoadedOnce = true;
				getTodayKaoQInfo();
			}else{
				mHasLoadedOnce = false;
			}
		}catch(Exception e){
			Log.d("mytag", "getTodayKaoQInfo-errror:"+e.getMessage());
		}
	}
	//获取问候语
	private String getAmPm(){
			// The two-digit hour is compared as a string, so "13" to "23" give the afternoon
			// greeting while "12" is not greater than "12" and gives the morning one.
			SimpleDateFormat sf=new SimpleDateFormat("HH");
			if(sf.format(new Date()).compareTo("12")>0){
				return "下午好";
			}else{
				return "上午好";
			}
	}
	//日期格式转化工具
	public String getDateTimeString(String format,String datestr){
		// Parsing and then formatting with the same pattern normalises the text; a ParseException
		// is swallowed and "" is returned.
		SimpleDateFormat sm=new SimpleDateFormat(format);
		String s = "";
		try {
			s = sm.format(sm.parse(datestr));
		} catch (ParseException e) {
		}
		return s;
	}
	//获取当前日期
	private String getDateTime(){
		// "E" adds the short day-of-week name in the device's default locale after the date.
		SimpleDateFormat sf=new SimpleDateFormat("yyyy年MM月dd日  E");
		return sf.format(new Date());
	}
	//定位服务
	public class BDLocationListenerImpl implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result gives no coordinates; the client is stopped and the earlier field
			// values are kept.
			if (location == null){
				if (mLocClient != null || mLocClient.isStarted()){
					mLocClient.stop();
				}
			}else{
				try {
					// Coordinates are kept as decimal strings because they go straight into the
					// String-valued request map.
					latitude=String.valueOf(location.getLatitude());
					longitude=String.valueOf(location.getLongitude());
					address=location.getAddrStr();
					Log.d("mytag", "latitude="+latitude);
					Log.d("mytag", "longitude="+longitude);
					Log.d("mytag", "address="+location.getAddrStr());
					if(!"".equals(address) && address!=null){
						currLocationView.setText(address);//百度地图使用
					}else{
						// Normalised to "" so the next GpsDakaMethod call triggers
						// requestLocation, while latitude stays set and the punch can still be
						// sent.
						address="";
						currLocationView.setText("获取位置信息失败");
					}
				} catch (Exception e) {
					Log.d("mytag", "maperror="+e.getMessage());
				} finally {
					if (mLocClient != null || mLocClient.isStarted()) {
						mLocClient.stop();
					}
				}
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
