// Stand-in for Baidu's location SDK: the locating options. The stand-in's fix comes from a setting (see
// LocationClient), so the options change nothing.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disableCache) {
	}
}
