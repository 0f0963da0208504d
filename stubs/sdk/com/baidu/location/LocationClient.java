// Stand-in for the Baidu location SDK's LocationClient: start() and requestLocation() take the last
// known position of Android's GPS provider (when the option opens GPS) or network provider, look up its
// address with Android's Geocoder on a worker thread, and hand the fix (null when there is none) to the
// registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean started = false;
	// scanSpan 定时重复定位
	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			locate();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		locate();
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(repeat);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			locate();
		}
	}

	private void locate() {
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = find();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(location);
						}
						if (started && option.scanSpan >= 1000) {
							handler.removeCallbacks(repeat);
							handler.postDelayed(repeat, option.scanSpan);
						}
					}
				});
			}
		}.start();
	}

	// 取系统最近一次定位，并用 Geocoder 反查地址
	private BDLocation find() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		if (option.openGps) {
			last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (last == null) {
			last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last == null) {
			// Without a last known position, listeners get null in this stub, whereas the Baidu
			// SDK hands them a BDLocation whose location type reports the failure.
			return null;
		}
		String addrStr = null;
		if ("all".equals(option.addrType)) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					addrStr = list.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				// 没有地址服务：只返回经纬度
			}
		}
		return new BDLocation(last.getLatitude(), last.getLongitude(), addrStr);
	}
}
