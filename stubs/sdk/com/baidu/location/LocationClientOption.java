// Stand-in for the Baidu location SDK's LocationClientOption: holds the settings LocationClient reads.
// openGps: also ask the GPS provider (otherwise network only); addrType "all": look up the address;
// scanSpan >= 1000: locate again every scanSpan ms while started. coorType and disableCache are kept
// but change nothing: the position is Android's (WGS84), and the last known fix is always used.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	String addrType = "";
	String coorType = "";
	int scanSpan = 0;
	boolean disableCache = false;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}
