package com.torvodex.umtv.simplexmpp.protocol.bean;

/**
 * The login QR code a web or desktop client shows, scanned to let it log in as this user:
 * {"device":"..","barCode":"..","barSign":"..","tokenType":".."} (ScanResultHandler matches it).
 */
public class LoginQRCode implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String device;
	private String barCode;
	private String barSign;
	private String tokenType;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getBarSign() {
		return barSign;
	}

	public void setBarSign(String barSign) {
		this.barSign = barSign;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}
