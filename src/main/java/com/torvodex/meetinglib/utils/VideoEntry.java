/*
 * Wall item pairing a member's bare jid and profile fields with one camera; equality and hashing
 * depend only on the camera's id and member jid.
 */
package com.torvodex.meetinglib.utils;

import com.torvodex.coreum.meeting.video.UserCameraID;

import java.util.Objects;

public class VideoEntry {
	String jid;
	String name;
	String avatar;
	String phone;
	UserCameraID camera;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public UserCameraID getCamera() {
		return camera;
	}

	public void setCamera(UserCameraID camera) {
		this.camera = camera;
	}

	/**
	 * Entries with the same camera id and member jid are equal even if their names differ. A
	 * missing camera on either side, or a zero id or null jid on the other side, makes them
	 * unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof VideoEntry))
			return false;
		UserCameraID other = ((VideoEntry) o).getCamera();
		if (other == null || this.camera == null)
			return false;
		if (other.idCamera == 0 || other.jidMember == null)
				return false;
		if (other.idCamera != this.camera.idCamera)
			return false;
		if (!other.jidMember.equals(this.camera.jidMember))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return camera == null ? 0 : Objects.hash(camera.idCamera, camera.jidMember);
	}
}
