// Stand-in for the MT BLE SDK's MTScanCallBack: receives, once per scan period, the iBeacons heard in it.
package mt.mtblesdk;

import java.util.List;

public interface MTScanCallBack {
	// 本扫描周期内收到的基站，一个都没收到时为空列表（在扫描线程上调用，非主线程）
	void OnScan(List<MTBeacon> mtbeacon_list);
}
