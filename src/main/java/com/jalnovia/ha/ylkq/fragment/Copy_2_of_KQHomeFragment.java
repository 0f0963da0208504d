/*
 * Runs an attendance screen where the user clocks in and out. When the host activity is created,
 * it starts a location client (only if the network is connected), fills the greeting, date, name,
 * account and portrait from the "userinfo" preferences, and wires the buttons. Each location fix
 * is copied into StaticPool and into the latitude, longitude and address fields. When the user
 * clocks in or out, getTodayKaoQInfo packs those fields, the account and a Bluetooth-derived
 * dakaType into one map, then runs Copy_2_of_DakaTask. It does so at once inside the allowed time
 * window, or only after the user types a reason into a dialog.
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
import com.jalnovia.ha.ylkq.task.Copy_2_of_DakaTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Copy_2_of_KQHomeFragment extends Fragment {
	private LocationClient mLocClient;
	PointManager manager = null;
	private SharedPreferences sharedPre;
	private String account;
	private TextView currLocationView;// 当前定位
	private ImageView mapRefreshImgView;// 刷新位置信息图标
	private TextView kqtitle;
	private TextView currLoginUserView;// 当前登录用户
	private TextView currLoginAccountView;// 当前登录工号
	private ImageLoader mImageLoader;
	private RoundImageView userPortrait;// 个人头像
	private TextView right_datetime;
	private ImageView dakaQiandao;
	private ImageView dakaQiantui;
	private ImageView dakaQingjia;
	private ImageView dakaGonggao;
	private Intent intent;
	private TableRow mapAddressTablerow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; every view lookup happens later in onActivityCreated through
		// getActivity().findViewById, so this layout must already be attached to the activity by
		// then.
		View messageLayout = inflater.inflate(R.layout.activity_kaoqin_daka,
				container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		currLocationView = (TextView) getActivity().findViewById(
				R.id.curr_location);
		// With no network, mLocClient stays null, so requestLocation later reports failure and
		// onDestroyView skips stop().
		if (NetUtil.isNetworkConnected(getActivity().getApplicationContext())) {
			try {
				mLocClient = new LocationClient(getActivity());// 实例化定位客户端
				mLocClient.registerLocationListener(new BDLocationListenerImpl());// 注册监听函数
				LocationClientOption option = new LocationClientOption();// 定位设置
				option.setOpenGps(true);// 使用卫星定位
				option.setAddrType("all");
				option.setCoorType("bd09ll");
				// 600000 ms is 10 minutes between periodic fixes; requestLocation can ask for one
				// sooner.
				option.setScanSpan(600000);// 10分钟定位一次
				option.disableCache(false);// 缓存
				mLocClient.setLocOption(option);
				mLocClient.start();
				currLocationView.setText("正在获取位置...");
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				currLocationView.setText("获取位置失败");
			}
		}
		SharedPreferences sharedPre = getActivity().getApplicationContext()
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Missing keys read as "", so the title then shows only the greeting, a comma and empty
		// brackets.
		account = sharedPre.getString("account", "");
		String realname = sharedPre.getString("realname", "");
		kqtitle = (TextView) getActivity().findViewById(R.id.kq_title);
		kqtitle.setText(getAmPm() + "," + realname + "[" + account + "]");
		right_datetime = (TextView) getActivity().findViewById(
				R.id.right_datetime);
		right_datetime.setText(getDateTime());
		currLoginUserView = (TextView) getActivity().findViewById(
				R.id.curr_login_user);
		currLoginAccountView = (TextView) getActivity().findViewById(
				R.id.curr_login_account);
		currLoginUserView.setText("姓名：" + realname);
		currLoginAccountView.setText("工号：" + account);
		// The loader field is still null on this first call; the returned loader is what later
		// displays the portrait.
		mImageLoader = new ImageUtil().initImageLoader(
				getActivity(),
				mImageLoader,
				"userpic");
		userPortrait = (RoundImageView) getActivity().findViewById(
				R.id.img_user_portrait);
		// An empty stored path means no portrait was saved, so the bundled default image is used
		// instead of loading from HttpBLEConf.picUrl.
		String userpicUrl = sharedPre.getString("userpic", "");
		// 获取图片
		if (!"".equals(userpicUrl)) {
			mImageLoader.displayImage(HttpBLEConf.picUrl + userpicUrl,
					userPortrait);
		} else {
			// 默认头像
			userPortrait.setImageResource(R.drawable.default_portrait);
		}
		dakaQiandao = (ImageView) getActivity().findViewById(R.id.daka_qiandao);
		dakaQiandao.setOnClickListener(sbdkButtonOnclick);
		dakaQiantui = (ImageView) getActivity().findViewById(R.id.daka_qiantui);
		dakaQiantui.setOnClickListener(xbdkButtonOnclick);
		dakaQingjia = (ImageView) getActivity().findViewById(R.id.daka_qingjia);
		dakaQingjia.setOnClickListener(QingjiaButtonOnclick);
		dakaGonggao = (ImageView) getActivity().findViewById(R.id.daka_gonggao);
		dakaGonggao.setOnClickListener(GonggaoButtonOnclick);
		mapRefreshImgView = (ImageView) getActivity().findViewById(
				R.id.map_refresh_img);
		mapRefreshImgView.setOnClickListener(MapButtonOnclick);
		mapAddressTablerow = (TableRow) getActivity().findViewById(
				R.id.map_address_tablerow);
		mapAddressTablerow.setOnClickListener(MapButtonOnclick);
		TextView t = (TextView) getActivity().findViewById(R.id.kqmessage);
		// The local preferences handle is reused here to read the separate "kaoqininfo" store that
		// holds the last clock result.
		sharedPre = getActivity().getApplicationContext()  
	            .getSharedPreferences("kaoqininfo", Context.MODE_PRIVATE);  
		String dakatime = sharedPre.getString("dakatime","");
		String msg = sharedPre.getString("msg","");
		// The stored message is shown only when its dakatime equals today's date in yyyyMMdd form,
		// so a message saved on an earlier day leaves the label unchanged.
		if (dakatime != null && !dakatime.equals("") && msg !=null && !msg.equals("") &&  dakatime.equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
			t.setText(msg);
		}
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onActivityCreated starts a new client for the next view; this one stops with its view.
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * Called from both the refresh icon and the address row; it needs a client that
	 * onActivityCreated both created and started.
	 */
	public void requestLocation() {
		if (mLocClient != null && mLocClient.isStarted()) {
			currLocationView.setText("正在重新获取位置...");
			mLocClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
			Toast.makeText(getActivity(), "GPS功能没有开启，定位失败", Toast.LENGTH_LONG).show();
			currLocationView.setText("获取位置失败...");
		}
	}

	/**
	 * Receives fixes on the periodic scan and after each requestLocation call.
	 */
	public class BDLocationListenerImpl implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Until the first non-null fix arrives, latitude, longitude and address stay null and
			// are sent that way by getTodayKaoQInfo.
			if (location != null) {// 百度api获取地址经纬度
				StaticPool.weidu = String.valueOf(location.getLatitude());
				StaticPool.jingdu = String.valueOf(location.getLongitude());
				StaticPool.address = String.valueOf(location.getAddrStr());
				// 纬度
				latitude = String.valueOf(location.getLatitude());
				// 经度
				longitude = String.valueOf(location.getLongitude());
				// 地址
				address = String.valueOf(location.getAddrStr());
				Log.d("mytag", "latitude=" + location.getLatitude());
				Log.d("mytag", "longitude=" + location.getLongitude());
				Log.d("mytag", "address=" + location.getAddrStr());
				// The on-screen address is replaced only when the new address text is non-empty;
				// otherwise the previous text stays.
				if (!StaticPool.address.equals("")) {
					currLocationView.setText("" + StaticPool.address);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	private String dakaType;

	private String latitude;
	private String longitude;
	private String address;
	private String optType;
	private String optMothod;
	/**
	 * Keeps the last reason typed into a dialog; each punch path overwrites the map's optDesc
	 * entry before the task runs.
	 */
	private String optDesc = "";
	private String optState = "0";
	/**
	 * Request code handed to startActivityForResult when checkBlueTooth asks the user to turn
	 * Bluetooth on.
	 */
	private static final int REQUEST_ENABLE_BT = 3;

	/**
	 * Type "1" is clock-in and "2" is clock-out; both buttons pass method "0", the only method
	 * getTodayKaoQInfo acts on.
	 */
	private View.OnClickListener sbdkButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getTodayKaoQInfo("1", "0");
		}
	};
	private View.OnClickListener xbdkButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getTodayKaoQInfo("2", "0");
		}
	};
	private View.OnClickListener QingjiaButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh Intent is built on every click, so the shared field only ever holds the
			// latest one.
			intent = new Intent();
			intent.setClass(getActivity(), QingjiaActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener GonggaoButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent();
			intent.setClass(getActivity(), GonggaoActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener MapButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestLocation();
		}
	};

	/**
	 * 签到/签退打卡
	 * 
	 */
	private void getTodayKaoQInfo(String optTypeStr, String potMethodStr) {
		// 检查蓝牙开启
		String mac = checkBlueTooth();
		// Final so the dialog listeners below can add the typed reason to the same map that the
		// task later receives.
		final Map<String, String> inputParam = new HashMap<String, String>();
		inputParam.put("account", account);
		inputParam.put("optType", optTypeStr);
		inputParam.put("optMothod", potMethodStr);
		inputParam.put("optDesc", optDesc);
		inputParam.put("latitude", latitude);
		inputParam.put("longitude", longitude);
		inputParam.put("address", address);
		// A non-null adapter address gives dakaType "0"; a device with no Bluetooth adapter gives
		// "1".
		if (mac != null) {
			inputParam.put("dakaType", "0");
		} else {
			inputParam.put("dakaType", "1");
		}
		// 今天时间 HH:mm:ss
		String sysdate = new SimpleDateFormat("HH:mm:ss").format(new Date());
		// Any method other than "0" falls through and does nothing.
		if (potMethodStr.equals("0")) {
			if (optTypeStr.equals("1")) {// 上班
				if (sysdate.compareTo("06:00:00") > 0
						&& sysdate.compareTo("08:30:00") < 0) {
					inputParam.put("optDesc", "");
					Copy_2_of_DakaTask task = new Copy_2_of_DakaTask(getActivity(), inputParam);
					task.execute(new HashMap<String, String>());
				} else {
					// The confirm button keeps the dialog open with a toast while the reason is
					// empty; only a non-empty reason dismisses the dialog and runs the task.
					final AlertDialog ad = new AlertDialog(getActivity());
					String msgInfo = "时间:" + sysdate + "\n" + "请说明原因:"
							+ "\n";
					ad.setEditTexVisibility(true);
					ad.setTitle(" 签到时间异常");
					ad.setMessage(msgInfo);
					ad.setPositiveButton("签到", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							optDesc = ad.getEditTextView().getText().toString();
							if (optDesc.equals("")) {
								Toast.makeText(getActivity(), "请输入签到异常原因...",
										Toast.LENGTH_LONG).show();
							} else {
								ad.dismiss();
								inputParam.put("optDesc", optDesc);
								Copy_2_of_DakaTask task = new Copy_2_of_DakaTask(getActivity(), inputParam);
								task.execute(new HashMap<String, String>());
							}
						}
					});
					ad.setNegativeButton("不签了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					});
				}
			} else {// 下班
				// The clock-out window is 18:30:00 to 21:00:00 with both ends excluded; for
				// example, "17:45:00" goes to the reason dialog.
				if (sysdate.compareTo("18:30:00") > 0
						&& sysdate.compareTo("21:00:00") < 0) {
					inputParam.put("optDesc", "");
					Copy_2_of_DakaTask task = new Copy_2_of_DakaTask(getActivity(), inputParam);
					task.execute(new HashMap<String, String>());
				} else {
					final AlertDialog ad = new AlertDialog(getActivity());
					String msgInfo = "时间:" + sysdate + "\n" + "请说明原因:"
							+ "\n";
					ad.setEditTexVisibility(true);
					ad.setTitle(" 签退时间异常");
					ad.setMessage(msgInfo);
					ad.setPositiveButton("签退", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							optDesc = ad.getEditTextView().getText().toString();
							if (optDesc.equals("")) {
								Toast.makeText(getActivity(), "请输入签退异常原因...",
										Toast.LENGTH_LONG).show();
							} else {
								ad.dismiss();
								inputParam.put("optDesc", optDesc);
								Copy_2_of_DakaTask task = new Copy_2_of_DakaTask(getActivity(), inputParam);
								task.execute(new HashMap<String, String>());
							}
						}
					});
					ad.setNegativeButton("不签了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * 检查蓝牙是否开启
	 */
	private String checkBlueTooth() {
		// Returns null only when the device has no adapter.
		BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
		String address = null;
		if (bAdapt != null) {
			if (!bAdapt.isEnabled()) {
				// 打开蓝牙对话框
				Intent enBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// startActivityForResult does not wait for the user, so the address below is read
				// right away even while Bluetooth is still off.
				startActivityForResult(enBT, REQUEST_ENABLE_BT);
			}
			address = bAdapt.getAddress();
		}
		return address;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private String getAmPm() {
		// "HH" yields two-digit 24-hour text, so string comparison orders the hours correctly.
		SimpleDateFormat sf = new SimpleDateFormat("HH");
		String dateTime = sf.format(new Date());
		String amPm = "";
		// "12" is not greater than "12", so the noon hour still greets with 上午好; from "13" onward
		// it switches to 下午好.
		if (dateTime.compareTo("12") > 0) {
			amPm = "下午好";
		} else {
			amPm = "上午好";
		}
		return amPm;
	}

	private String getDateTime() {
		// "E" adds the day of the week, in the default locale, after the date.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日  E");
		return sf.format(new Date());
	}
}
