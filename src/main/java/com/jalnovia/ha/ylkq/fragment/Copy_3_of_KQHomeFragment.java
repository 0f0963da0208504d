/*
 * Runs a daily attendance screen: it greets the signed-in user from the "userinfo" preferences,
 * shows stored punch times from "kaoqininfo", and starts a DakaTask on its own depending on the
 * clock. A Baidu LocationClient created in onActivityCreated feeds BDLocationListenerImpl, which
 * stores latitude, longitude and address both in fields and in StaticPool. The check-in and
 * check-out buttons call GpsDakaMethod, which needs those fields and starts a GpsDakaTask.
 * Automatic and manual paths both classify the time by comparing "HH:mm:ss" strings against fixed
 * windows. Each time the fragment becomes visible, getTodayKaoQInfo repeats the automatic punch
 * once a Bluetooth adapter is found.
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

public class Copy_3_of_KQHomeFragment extends Fragment {
	private Intent intent;
	private LocationClient mLocClient;
	PointManager manager = null;
	private ImageLoader mImageLoader;
	/**
	 * Points at the "userinfo" preferences first and is reassigned to "kaoqininfo" partway through
	 * onActivityCreated, so after that method it refers to the attendance store.
	 */
	private SharedPreferences sharedPre;
	private String account, dakaType;
	private final static int REQUEST_ENABLE_BT = 3;
	private ImageView dakaQiandao, dakaQiantui;
	private TextView kqtitle, right_datetime, currLoginUserView,
			currLoginAccountView, currLocationView;
	/**
	 * optDesc holds the reason typed into the time-exception dialog; it starts as "", so the first
	 * put in GpsDakaMethod sends an empty reason until a dialog fills it.
	 */
	private String optType, optMothod, optDesc = "", optState = "0";

	private RoundImageView userPortrait;
	private ImageView mapRefreshImgView;
	private TableRow mapAddressTablerow;
	/**
	 * Stay null until the first non-null location callback; GpsDakaMethod tests only latitude to
	 * decide whether a fix exists, and address may be "" after a fix that had no street address.
	 */
	private String latitude, longitude, address;
	private ImageView dakaGonggao;
	private ImageView dakaQingjia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View messageLayout = inflater.inflate(R.layout.activity_kaoqin_daka,
				container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity; by the time onActivityCreated runs, the
		// fragment's inflated layout is already part of the activity's hierarchy.
		currLocationView = (TextView) getActivity().findViewById(
				R.id.curr_location);
		// Without a network the client is never created, so mLocClient stays null and the location
		// text keeps its layout value; a later requestLocation then throws in its else branch and
		// shows the failure message instead.
		if (NetUtil.isNetworkConnected(getActivity().getApplicationContext())) {
			try {
				mLocClient = new LocationClient(getActivity()); // 声明LocationClient类
				mLocClient
						.registerLocationListener(new BDLocationListenerImpl());
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setAddrType("all");// 返回的定位结果包含地址信息
				option.setCoorType("bd09ll"); // 设置坐标类型
				// The listener stops the client in every callback, so a fresh fix needs
				// requestLocation to start it again.
				option.setScanSpan(600);
				option.disableCache(false);// 启用缓存定位
				mLocClient.setLocOption(option);
				mLocClient.start();
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				currLocationView.setText("获取位置失败");
			}

		}

		String realname;
		sharedPre = getActivity().getApplicationContext()
				.getSharedPreferences("userinfo",
						Context.MODE_PRIVATE);
		account = sharedPre.getString("account", "");
		realname = sharedPre.getString("realname", "");
		kqtitle = (TextView) getActivity().findViewById(R.id.kq_title);
		// The title is greeting, comma, real name, then the account in brackets, e.g. greeting +
		// ",Name[1001]".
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

		mImageLoader = new ImageUtil().initImageLoader(getActivity(),
				mImageLoader, "userpic");
		userPortrait = (RoundImageView) getActivity().findViewById(
				R.id.img_user_portrait);
		// An empty stored picture name falls back to the bundled default portrait; otherwise the
		// name is appended to HttpBLEConf.picUrl and loaded asynchronously.
		String userpic = sharedPre.getString("userpic", "");
		if (!"".equals(userpic)) {
			mImageLoader.displayImage(HttpBLEConf.picUrl + userpic,
					userPortrait);
		} else {
			userPortrait.setImageResource(R.drawable.default_portrait);
		}

		dakaQiandao = (ImageView) getActivity().findViewById(
				R.id.daka_qiandao);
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

		TextView qiandaoTimeView = (TextView) getActivity().findViewById(
				R.id.dakatime);
		TextView qiantuiTimeView = (TextView) getActivity().findViewById(
				R.id.qiantui_time);

		TextView tongjiInfoView = (TextView) getActivity().findViewById(
				R.id.kqmessage);
		// From here sharedPre reads the attendance record instead of the user profile.
		sharedPre = getActivity().getApplicationContext()
				.getSharedPreferences("kaoqininfo",
						Context.MODE_PRIVATE);
		String dakatime = sharedPre.getString("dakatime", "");
		String msg = sharedPre.getString("message", "");
		String qiandaoTime = sharedPre.getString("qiandaoTime", "");
		String qiantuiTime = sharedPre.getString("qiantuiTime", "");
		String qiandaoState = sharedPre.getString("qiandaoState", "");
		String qiantuiState = sharedPre.getString("qiantuiState", "");
		Log.d("mytag", "dakatime=" + dakatime);
		Log.d("mytag", "msg=" + msg);
		// An empty stored message means no punch was recorded on this device, so the current time
		// chooses which DakaTask to start.
		if (msg == null || msg.equals("")) {
			// 如果本机没打卡，则执行签到、签退操作
			String sysdate = new SimpleDateFormat("HH:mm:ss").format(new Date());
			// Plain string comparison works because "HH:mm:ss" is fixed-width: "07:15:00" is above
			// "06:00:00" and below "08:30:00", so it selects check-in; the bounds are exclusive,
			// so exactly "06:00:00" falls through to the final else.
			if (sysdate.compareTo("06:00:00") > 0
					&& sysdate.compareTo("08:30:00") < 0) {
				// 签到操作
				if (!StaticPool.BLE_QIANDAO_TAG) {
					DakaTask task = new DakaTask(getActivity(), "1");
					task.execute(new HashMap<String, String>());
				}
			} else if (sysdate.compareTo("18:00:00") > 0
					&& sysdate.compareTo("22:30:00") < 0) {
				// 签退操作
				if (!StaticPool.BLE_QIANTUI_TAG) {
					DakaTask task = new DakaTask(getActivity(), "2");
					task.execute(new HashMap<String, String>());
				}
			} else {
				// Outside both windows a type "1" task still runs, and here no StaticPool flag is
				// checked.
				DakaTask task = new DakaTask(getActivity(), "1");
				task.execute(new HashMap<String, String>());
			}
		} else {
			// dakatime is reduced to its yyyyMMdd form; if it cannot be parsed, getDateTimeString
			// returns "", which never equals today, so the stale-record branch below is taken.
			String dakaDate = getDateTimeString("yyyyMMdd", dakatime);// 打卡日期时间
			// 获取当前时间
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			String today = simpleDateFormat.format(date);
			// A record from today is only displayed; no task is started in this branch.
			if (dakaDate.equals(today)) {
				// 本地已有今天的打卡记录
				if (qiandaoTime.equals("") || qiandaoTime == null) {
					qiandaoTimeView.setText("签到时间:暂无记录");
				} else {
					qiandaoTimeView.setText("签到时间:" + qiandaoTime + "["
							+ qiandaoState + "]");
				}
				if (qiantuiTime.equals("") || qiantuiTime == null) {
					qiantuiTimeView.setText("签退时间:暂无记录");
				} else {
					qiantuiTimeView.setText("签退时间:" + qiantuiTime + "["
							+ qiantuiState + "]");
				}
				if (msg == null || msg.equals("")) {
					tongjiInfoView.setText("本周小计:暂无记录");
				} else {
					tongjiInfoView.setText(msg);
				}
			} else {
				// 重新检测设备是否签到、签退
				String sysdate = new SimpleDateFormat("HH:mm:ss")
						.format(new Date());
				// A record from an earlier day triggers a new task chosen by the same windows,
				// without consulting the StaticPool flags.
				if (sysdate.compareTo("06:00:00") > 0
						&& sysdate.compareTo("08:30:00") < 0) {
					// 签到操作
					DakaTask task = new DakaTask(getActivity(), "1");
					task.execute(new HashMap<String, String>());
				} else if (sysdate.compareTo("18:00:00") > 0
						&& sysdate.compareTo("22:30:00") < 0) {
					// 签退操作
					DakaTask task = new DakaTask(getActivity(), "2");
					task.execute(new HashMap<String, String>());
				} else {
					DakaTask task = new DakaTask(getActivity(), "1");
					task.execute(new HashMap<String, String>());
				}
			}
		}
	}

	/**
	 * Check-in button: type "1", method "0".
	 */
	private View.OnClickListener sbdkButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GpsDakaMethod("1", "0");
		}
	};

	/**
	 * Check-out button: type "2", method "0".
	 */
	private View.OnClickListener xbdkButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GpsDakaMethod("2", "0");
		}
	};

	private View.OnClickListener MapButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestLocation();
		}
	};
	private View.OnClickListener QingjiaButtonOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
	
	/**
	 * Builds the GPS punch parameters from the current fix and either sends them at once, when the
	 * time is inside the window for optTypeStr, or asks for a reason first. Both buttons pass "0"
	 * as potMethodStr, the only method value that leads to a task.
	 */
	private void GpsDakaMethod(String optTypeStr, String potMethodStr) {
		Map<String, String> inputParam = new HashMap<String, String>();
		if (!NetUtil.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "网络连接不存在，请检查网络！",
					Toast.LENGTH_LONG).show();
		} else {
			// Before the first fix there is no position to send, so the punch waits for it.
			if (latitude == null) {
				requestLocation();
				Toast.makeText(getActivity(), "正在获取位置,请稍后再打卡",
						Toast.LENGTH_LONG).show();
				return;
			}
			// account comes from the "userinfo" preferences read in onActivityCreated; latitude
			// and longitude are the last fix's values as strings.
			inputParam.put("account", account);// 工号
			inputParam.put("optType", optTypeStr);// 打卡类型
			inputParam.put("optMothod", potMethodStr);// 默认为0
			inputParam.put("optDesc", optDesc);// 打卡异常说明
			inputParam.put("latitude", latitude);// 纬度
			inputParam.put("longitude", longitude);// 经度
			inputParam.put("address", address);// 设备地址
			inputParam.put("dakaType", "1");// 1为GPS打卡
			// 获取当前时间
			String sysdate = new SimpleDateFormat("HH:mm:ss").format(new Date());
			if (potMethodStr.equals("0")) {
				if (optTypeStr.equals("1")) {
					// Check-in inside 06:00:00 to 08:30:00, both exclusive, sends an empty optDesc
					// directly.
					if (sysdate.compareTo("06:00:00") > 0
							&& sysdate.compareTo("08:30:00") < 0) {
						inputParam.put("optDesc", "");
						GpsDakaTask task = new GpsDakaTask(getActivity(),
								inputParam);
						task.execute(new HashMap<String, String>());
					} else {
						// Outside the window the dialog requires a non-empty reason: an empty one
						// shows a toast and leaves the dialog open, while a non-empty one is saved
						// to the optDesc field, put into the captured inputParam and sent.
						final AlertDialog ad = new AlertDialog(getActivity());
						String msgInfo = "时间:" + sysdate + "\n请说明原因:\n";
						ad.setEditTexVisibility(true);
						ad.setTitle(" 签到时间异常");
						ad.setMessage(msgInfo);
						ad.setPositiveButton("签到", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								optDesc = ad.getEditTextView().getText()
										.toString();
								if (optDesc.equals("")) {
									Toast.makeText(getActivity(),
											"请输入签到异常原因...", Toast.LENGTH_LONG)
											.show();
								} else {
									ad.dismiss();
									inputParam.put("optDesc", optDesc);
									GpsDakaTask task = new GpsDakaTask(
											getActivity(), inputParam);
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
				} else {
					// Check-out mirrors check-in with the 18:00:00 to 22:30:00 window, e.g.
					// "19:05:00" sends directly and "17:59:59" opens the reason dialog.
					if (sysdate.compareTo("18:00:00") > 0
							&& sysdate.compareTo("22:30:00") < 0) {
						inputParam.put("optDesc", "");
						GpsDakaTask task = new GpsDakaTask(getActivity(),
								inputParam);
						task.execute(new HashMap<String, String>());
					} else {
						final AlertDialog ad = new AlertDialog(getActivity());
						String msgInfo = "时间:" + sysdate + "\n请说明原因:\n";
						ad.setEditTexVisibility(true);
						ad.setTitle(" 签退时间异常");
						ad.setMessage(msgInfo);
						ad.setPositiveButton("签退", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								optDesc = ad.getEditTextView().getText()
										.toString();
								if (optDesc.equals("")) {
									Toast.makeText(getActivity(),
											"请输入签退异常原因...", Toast.LENGTH_LONG)
											.show();
								} else {
									ad.dismiss();
									inputParam.put("optDesc", optDesc);
									GpsDakaTask task = new GpsDakaTask(
											getActivity(), inputParam);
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
	}

	/**
	 * 手动请求定位
	 */
	public void requestLocation() {
		// Because the listener stops the client after each result, a refresh normally takes the
		// else branch and restarts it; any exception, including a null client, is caught and
		// reported as a location failure.
		try {
			if (null != mLocClient && mLocClient.isStarted()) {
				currLocationView.setText("正在重新获取位置...");
				mLocClient.requestLocation();

			} else {
				mLocClient.start();
				currLocationView.setText("正在重新获取位置...");
				mLocClient.requestLocation();
			}
		} catch (Exception e) {
			Log.d("LocSDK3", "locClient is null or not started");
			Toast.makeText(getActivity(), "GPS功能没有开启，定位失败",
					Toast.LENGTH_LONG).show();
			currLocationView.setText("获取位置失败...");
		}
	}

	/**
	 * Runs the automatic punch only when a Bluetooth address is available, using the same two
	 * windows as onActivityCreated; unlike that method, a time outside both windows starts
	 * nothing.
	 */
	private void getTodayKaoQInfo() {

		String mac_address = checkBlueTooth();

		if (null == mac_address) {
			Toast.makeText(getActivity().getApplicationContext(),
					"抱歉,您的手机没有蓝牙模块,请使用手工打卡功能!", Toast.LENGTH_LONG)
					.show();
		} else {
			// 获取当前时间
			String sysdate = new SimpleDateFormat("HH:mm:ss").format(new Date());
			if (sysdate.compareTo("06:00:00") > 0
					&& sysdate.compareTo("08:30:00") < 0) {
				if (!StaticPool.BLE_QIANDAO_TAG) {
					DakaTask task = new DakaTask(getActivity(), "1");
					task.execute(new HashMap<String, String>());
				}
			} else if (sysdate.compareTo("18:00:00") > 0
					&& sysdate.compareTo("22:30:00") < 0) {
				if (!StaticPool.BLE_QIANTUI_TAG) {
					DakaTask task = new DakaTask(getActivity(), "2");
					task.execute(new HashMap<String, String>());
				}
			}
		}
	}

	/**
	 * Returns the adapter's address, or null when the device has no Bluetooth adapter.
	 */
	private String checkBlueTooth() {
		String mac_address = null;
		// 判断蓝牙设备
		BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
		if (null != bAdapt) {
			if (!bAdapt.isEnabled()) {
				// 请求打开Bluetooth
				Intent enBT = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The result arrives later through request code REQUEST_ENABLE_BT; the address
				// below is read right away without waiting for it.
				this.startActivityForResult(enBT, REQUEST_ENABLE_BT);
			}
			mac_address = bAdapt.getAddress();
		}
		return mac_address;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs the Bluetooth-based check every time the fragment becomes visible to the user, once
		// it is attached; before that, onActivityCreated's own check runs.
		if (isVisibleToUser && getActivity() != null) {
			getTodayKaoQInfo();
		}
	}

	/**
	 * Compares the two-digit hour as a string: "13" is above "12" and gives the afternoon
	 * greeting, while "12" itself compares equal and gives the morning one.
	 */
	private String getAmPm() {
		SimpleDateFormat sf = new SimpleDateFormat("HH");
		String time = sf.format(new Date());
		if (time.compareTo("12") > 0) {
			return "下午好";
		} else {
			return "上午好";
		}
	}

	/**
	 * Parses datestr with the given pattern and formats it back, so only the leading part that
	 * matches the pattern survives; a ParseException leaves the result as "".
	 */
	public String getDateTimeString(String format, String datestr) {
		SimpleDateFormat sm = new SimpleDateFormat(format);
		String s = "";
		try {
			s = sm.format(sm.parse(datestr));
		} catch (ParseException e) {
		}
		return s;
	}

	/**
	 * Formats today's date with the weekday name in the default locale.
	 */
	private String getDateTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日  E");
		return sf.format(new Date());
	}

	/**
	 * 定位请求回调接口
	 */
	public class BDLocationListenerImpl implements BDLocationListener {
		// 收到定位结果时回调
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result leaves latitude, longitude and address as they were, still null if no
			// fix has arrived; a GPS check-in then waits for a fix.
			if (location == null) {
				if (null != mLocClient) {
					mLocClient.stop();
				}
				return;
			}
			try {
				// The fix is written both to StaticPool, for code outside this fragment, and to
				// the fields GpsDakaMethod reads.
				StaticPool.weidu = String.valueOf(location.getLatitude());
				StaticPool.jingdu = String.valueOf(location.getLongitude());
				StaticPool.address = location.getAddrStr();
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
				address = location.getAddrStr();
				Log.d("mytag", "latitude=" + location.getLatitude());
				Log.d("mytag", "longitude=" + location.getLongitude());
				Log.d("mytag", "address=" + location.getAddrStr());
				// A null or empty address is normalized to "" in both places, so the punch
				// parameters never carry a null address after a fix.
				if (!"".equals(address) && null != address) {
					currLocationView.setText(address);
				} else {
					address = "";
					StaticPool.address = "";
					currLocationView.setText("获取位置信息失败");
				}
			} catch (Exception e) {
			} finally {
				// Stopping in finally ends updates whether or not the body threw, which is why
				// requestLocation has to start the client again.
				if (null != mLocClient) {
					mLocClient.stop();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
