// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by any registry).
// The stand-in location client reads the device's last known position whatever the options say,
// so the setters accept the values and keep nothing.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
