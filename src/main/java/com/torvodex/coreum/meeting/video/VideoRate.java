/*
 * Rate sample for one camera; its package-private fields stay zero until set, and toString prints
 * them in braces.
 */
package com.torvodex.coreum.meeting.video;

public class VideoRate {
	String jidMember;
	short idCamera = 0; //摄像头id，终端自己规定标识摄像头的id，唯一即可
	float fps = 0;//统计的帧率
	int bps = 0;
	short crf = 0;
	VideoRate() {
	}
	
	@Override
	public String toString() {
		return "{"+jidMember+","+idCamera+","+fps+","+bps+","+crf+"}";
	}
}
