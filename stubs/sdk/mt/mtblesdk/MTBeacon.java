// Stand-in for the MT BLE SDK's MTBeacon: one iBeacon heard during a scan period, with its major, minor
// and the mean of the distances estimated from each advertisement's RSSI and advertised tx power.
package mt.mtblesdk;

import android.bluetooth.BluetoothDevice;

public class MTBeacon {
	private BluetoothDevice device;
	private int major;
	private int minor;
	private double distanceSum = 0;
	private int count = 0;

	MTBeacon(BluetoothDevice device, int major, int minor) {
		this.device = device;
		this.major = major;
		this.minor = minor;
	}

	// 对数距离模型（路径损耗指数 2）：d = 10 ^ ((txPower - rssi) / 20)，单位米
	void addRssi(int rssi, int txPower) {
		distanceSum += Math.pow(10, (txPower - rssi) / 20.0);
		count++;
	}

	public BluetoothDevice GetDevice() {
		return device;
	}

	public int GetMajor() {
		return major;
	}

	public int GetMinor() {
		return minor;
	}

	public double GetAveragerDistance() {
		return distanceSum / count;
	}
}
