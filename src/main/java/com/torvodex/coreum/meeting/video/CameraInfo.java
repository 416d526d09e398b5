/*
 * Describes one camera from VideoManager.getAllCamera; by default it has id 0, a null name,
 * definition 0 and no PTZ.
 */
package com.torvodex.coreum.meeting.video;

public class CameraInfo {
	public short  idCamera = 0;     //摄像头id，终端自己规定标识摄像头的id，唯一即可
	public String name;              //名字
	public int maxDefinition = 0;        //摄像头支持的最大分辨率，参考VideoManager的VSIZE_*
	public boolean bSupportPTZ = false;   //摄像是否支持云台        
}
