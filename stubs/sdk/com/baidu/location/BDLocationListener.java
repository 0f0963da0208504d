// Stand-in for the Baidu location SDK's BDLocationListener: the callback LocationClient hands each fix to.
package com.baidu.location;

public interface BDLocationListener {
	// 收到定位结果；没有可用位置时为 null
	void onReceiveLocation(BDLocation location);

	// 收到 POI 结果（本替身不查询 POI，从不调用）
	void onReceivePoi(BDLocation poiLocation);
}
