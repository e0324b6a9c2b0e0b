// Stand-in for the location SDK's LocationClientOption: value holder for the request settings; not the real library.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	/**
	 * coorType, addrType and scanSpan have no effect here, unlike in the real SDK.
	 */
	private String coorType;
	private String addrType;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
