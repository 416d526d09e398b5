/*
 * Identifies a camera by member string plus short camera id and is used as the key of
 * VideoManager's subscription HashMaps, so equals and hashCode must agree. A value counts as valid
 * only with a non-empty member and a nonzero id. clear returns an object to an invalid state, set
 * copies another instance's two fields, and clone is Object's field copy.
 */
package com.torvodex.coreum.meeting.video;

import java.io.Serializable;

/**
 * 用户摄像头唯一标识
 */
public class UserCameraID implements Serializable, Cloneable{

    public String  jidMember;                 //此参数需要发送视频的jid
    public short   idCamera = 0;              //此参数需要发送jid的指定摄像头id，终端自己规定标识摄像头的id，唯一即可
    
    public UserCameraID() {
        super();
    }

    /**
     * 清空变量
     */
    public void clear()
    {
        idCamera = 0;
        jidMember = "";
    }

    /**
     * 验证信息是否为合法值
     *
     * @return 合法返回true, 否则返回false
     */
    public boolean isValid() {
        // Any one of a null member, an empty member or camera 0 fails; {"m1",0}, for example, is
        // invalid.
        if(jidMember == null || "".equals(jidMember) || jidMember.length() == 0
                || idCamera == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * 替换摄像头信息
     *
     * @param[in] id 摄像头信息
     */
    public void set(UserCameraID id) {
        // Throws NullPointerException if id is null.
        jidMember = id.getJidMember();
        idCamera = id.getIdCamera();
    }

    /**
     * 比较摄像头信息：包括摄像头idCamera和成员id jidMember
     *
     * @return 相等返回true, 否则返回false
     */
    @Override
    public boolean equals(Object obj)  {
        if (this == obj)
            return true;

        if(!(obj instanceof UserCameraID))
            return false;

        UserCameraID temp = (UserCameraID)obj;

        // Only the member check decides here: an instance whose jidMember is null or empty equals
        // nothing but itself, so two distinct cleared objects are unequal.
        if(temp == null || "".equals(temp)
                || temp.jidMember == null || "".equals(temp.jidMember))
        {
            return false;
        }

        if (temp.idCamera == idCamera && temp.jidMember.equals(jidMember)) {
            return true;
        }

        return false;
    }

    public String getJidMember() {
        return jidMember;
    }

    public void setJidMember(String jidMember) {
        this.jidMember = jidMember;
    }

    public short getIdCamera() {
        return idCamera;
    }

    public void setIdCamera(short idCamera) {
        this.idCamera = idCamera;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int hashCode() {
        // A null member falls back to the identity hash, which stays consistent with equals
        // because such an instance equals only itself.
        if(jidMember == null) {
            return super.hashCode();
        }

        // For member "m1" with camera 2, for example, the result is "m1".hashCode() + 1002; the
        // short widens to int, and the sum wraps on overflow.
        return jidMember.hashCode() + idCamera + 1000;
    }

    @Override
    public String toString() {
        return "{" + jidMember + "," + idCamera + "}";
    }
}
