/*
 * The two profile ids are boxed Long so they can stay null when unset; same is false until setSame
 * runs.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * Answer of get-is-in-same-org for one pair of profiles.
 */
public class IsSameOrgResponse extends BaseResponse {

	private Long profileId1;
	private Long profileId2;
	private boolean same;

	public Long getProfileId1() {
		return profileId1;
	}

	public void setProfileId1(Long profileId1) {
		this.profileId1 = profileId1;
	}

	public Long getProfileId2() {
		return profileId2;
	}

	public void setProfileId2(Long profileId2) {
		this.profileId2 = profileId2;
	}

	public boolean isSame() {
		return same;
	}

	public void setSame(boolean same) {
		this.same = same;
	}
}
