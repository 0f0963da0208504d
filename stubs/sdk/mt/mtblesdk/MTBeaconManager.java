// Stand-in for the MT BLE SDK's MTBeaconManager: StartScan scans with the device's BluetoothLeScanner,
// keeps the iBeacon advertisements (Apple manufacturer data 0x004C, type 0x02 0x15: uuid, major, minor,
// tx power) and every SCAN_PERIOD ms hands the beacons heard in that period to OnScan on a timer thread
// (an empty list when none was heard, also when Bluetooth is off); StopScan ends both.
package mt.mtblesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MTBeaconManager {
	private static final int SCAN_PERIOD = 2000;
	private static final int APPLE_ID = 0x004C;
	private Context context;
	private BluetoothLeScanner scanner;
	private Timer timer;
	// 本周期收到的基站，键为 设备地址/major/minor
	private final Map<String, MTBeacon> heard = new LinkedHashMap<String, MTBeacon>();
	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			add(result);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				add(result);
			}
		}
	};

	public MTBeaconManager(Context context) {
		this.context = context;
	}

	public void StartScan(final MTScanCallBack callback) {
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
		if (adapter != null) {
			scanner = adapter.getBluetoothLeScanner();// 蓝牙关闭时为 null
		}
		if (scanner != null) {
			ScanSettings settings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			scanner.startScan(null, settings, scanCallback);
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				List<MTBeacon> list;
				synchronized (heard) {
					list = new ArrayList<MTBeacon>(heard.values());
					heard.clear();
				}
				callback.OnScan(list);
			}
		}, SCAN_PERIOD, SCAN_PERIOD);
	}

	public void StopScan() {
		if (timer != null) {
			timer.cancel();
		}
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
	}

	private void add(ScanResult result) {
		ScanRecord record = result.getScanRecord();
		byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_ID);
		// iBeacon: 0x02 0x15, 16 字节 UUID, major(2), minor(2), 1 米处信号强度(1, 有符号)
		if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
			return;
		}
		int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
		int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
		int txPower = data[22];
		String key = result.getDevice().getAddress() + "/" + major + "/" + minor;
		synchronized (heard) {
			MTBeacon beacon = heard.get(key);
			if (beacon == null) {
				beacon = new MTBeacon(result.getDevice(), major, minor);
				heard.put(key, beacon);
			}
			beacon.addRssi(result.getRssi(), txPower);
		}
	}
}
