package com.torvodex.umtv.simplexmpp.protocol.bean;

/**
 * One share target of the share panel: its icon and label.
 */
public class ShareUmBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int shareImage;
	private String shareText;

	public int getShareImage() {
		return shareImage;
	}

	public void setShareImage(int shareImage) {
		this.shareImage = shareImage;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
}
