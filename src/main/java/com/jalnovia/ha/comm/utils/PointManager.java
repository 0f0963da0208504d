/*
 * runGPS and runLocation differ only in whether GPS is enabled; each builds a new LocationClient,
 * stores it in mLocClient, registers a listener and starts it. The listener writes the fix into
 * StaticPool's static fields and then stops the client held in mLocClient, so results are read
 * from StaticPool after the callback, not from a return value.
 */
package com.jalnovia.ha.comm.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalnovia.ha.comm.StaticPool;

/**
 * Asks the location client for one fix and stores it in StaticPool: jingdu (longitude), weidu
 * (latitude) and address ("" when the fix has none). The fix arrives later on the main thread.
 */
public class PointManager {
	private Context context;
	private LocationClient mLocClient;

	public PointManager(Context context) {
		this.context = context;
	}

	//GPS定位
	public void runGPS() {
		start(true);
	}

	//网络定位
	public void runLocation() {
		start(false);
	}

	private void start(boolean openGps) {
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListenerImpl());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//设置坐标类型
		option.setScanSpan(600);//小于1000ms只定位一次
		option.disableCache(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class BDLocationListenerImpl implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix leaves the previous StaticPool values in place; the client is stopped
			// either way.
			if (location != null) {
				StaticPool.weidu = String.valueOf(location.getLatitude());
				StaticPool.jingdu = String.valueOf(location.getLongitude());
				StaticPool.address = location.getAddrStr() == null ? "" : location.getAddrStr();
				Log.d("mytag", "address=" + StaticPool.address);
			}
			mLocClient.stop();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
