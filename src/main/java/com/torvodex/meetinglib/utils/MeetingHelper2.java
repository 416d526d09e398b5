/*
 * Keeps per-session meeting state (whether the local user is in the video set, remote accounts
 * mapped to a type code, the current device, attributes and a start result) and offers static
 * converters between coreum meeting objects and this library's member and info types. loadAccounts
 * and checkSelfInVideo read the same type-keyed jid sets, and both take the local jid from the
 * MeetingConfig singleton. Throughout the class, account type 0 goes with VIDEO and 3 with PHONE,
 * so fromAccount and toAccount invert each other for those two codes.
 */
package com.torvodex.meetinglib.utils;

import com.torvodex.coreum.Account;
import com.torvodex.coreum.meeting.MeetingManager;
import com.torvodex.coreum.meeting.MeetingRecord;
import com.torvodex.meetinglib.MeetingConfig;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingMember;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MeetingHelper2 {
	private boolean selfInVideo = false;
	/**
	 * Null until loadAccounts runs; each value is the account's type code, 0 for video entries and
	 * 3 for phone entries.
	 */
	private HashMap<Account, Integer> accounts = null;
	private String currentDevice = "";
	private HashMap<String, String> attributes = null;
	private MeetingManager.OnStartResult startResult = null;
	
	public boolean isSelfInVideo() {
		return selfInVideo;
	}

	public HashMap<Account, Integer> getAccounts() {
		return accounts;
	}

	public String getCurrentDevice() {
		return currentDevice;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public MeetingManager.OnStartResult getStartResult() {
		return startResult;
	}

	public void setCurrentDevice(String currentDevice) {
		this.currentDevice = currentDevice;
	}

	public void setStartResult(MeetingManager.OnStartResult startResult) {
		this.startResult = startResult;
	}
	
	/**
	 * Rebuilds the map on every call, dropping earlier entries; sets keyed by any type other than
	 * VIDEO or PHONE are ignored.
	 */
	public void loadAccounts(Map<MeetingSets.EType, Set<String>> accountMap) {
		String selfJid = MeetingConfig.getInstance().getSessionConfig().getJid();
		accounts = new HashMap<Account, Integer>();
		for (Map.Entry<MeetingSets.EType, Set<String>> entry : accountMap.entrySet()) {
			MeetingSets.EType type = entry.getKey();
			Set<String> jidSet = entry.getValue();
			if (type.equals(MeetingSets.EType.VIDEO)) {
				for (String v : jidSet) {
					// Only the bare session jid is compared, so an entry holding the jid with a
					// resource is kept; if the session jid is null, equals is false for every
					// entry and nothing is skipped.
					if (v.equals(selfJid)) {
						continue;
					}
					com.torvodex.coreum.Account account = new com.torvodex.coreum.Account(v);
					accounts.put(account, 0);
				}
			}
			// Phone jids are not checked against the local jid, so every one is added.
			if (type.equals(MeetingSets.EType.PHONE)) {
				for (String v : jidSet) {
					com.torvodex.coreum.Account account = new com.torvodex.coreum.Account(v, 3);
					accounts.put(account, 3);
				}
			}
		}
	}
	
	/**
	 * Matches either the bare jid or the jid with resource, and only ever sets the flag to true,
	 * so a later call whose set lacks the user, or a missing session config or jid, leaves an
	 * earlier true in place.
	 */
	public void checkSelfInVideo(Map<MeetingSets.EType, Set<String>> accountMap) {
		MeetingConfig.SessionConfig sessionConfig = MeetingConfig.getInstance().getSessionConfig();
		if (sessionConfig == null || sessionConfig.getJid() == null) {
			return;
		}
		Set<String> videoSet = accountMap.get(MeetingSets.EType.VIDEO);
		if (videoSet != null) {
			if (videoSet.contains(sessionConfig.getJid())) {
				selfInVideo = true;
			} else if (videoSet.contains(sessionConfig.getJidWithResource())) {
				selfInVideo = true;
			}
		}
	}
	
	public void setAttributes(Map<String, String> map) {
		// The new map is made before the null check, so after any call getAttributes returns an
		// empty map for a null argument; entries are copied, so later changes to the caller's map
		// are not seen.
		attributes = new HashMap<String, String>();
		if (map == null) {
			return;
		}
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			attributes.put(entry.getKey(), entry.getValue());
		}
	}
	
	public static MeetingMember convertMember(com.torvodex.coreum.meeting.member.MeetingMember member) {
		MeetingMember member2 = new MeetingMember();
		member2.setAccount(member.getJid());
		member2.setResource(MeetingSets.MResource.getMResource(member.getResource()));
		member2.setName(member.getNickName());
		member2.setRole(MeetingSets.Role.getRole(member.getRole()));
		// Phone members take their jid from the phone number, video members their bare jid.
		if (member.isPhoneEntered) {
			member2.setType(MeetingSets.EType.PHONE);
			member2.setJid(member.phone);
			member2.setMobile(member.phone);
		} else {
			member2.setType(MeetingSets.EType.VIDEO);
			member2.setJid(member.getJid());
		}
		// Relevance goes through toMStatus, so a value outside 0 to 2 leaves the member status
		// null.
		member2.setStatus(toMStatus(member.getRelevance()));
		member2.setStartTime(member.enterTime);
		member2.setEndTime(member.exitTime);
		member2.setIncrementTag(MeetingSets.IncrementTag.getIncrementTag(member.getFlag()));
		return member2;
	}
	
	public static MeetingInfo convertRecord(MeetingRecord record) {
		if (record == null) {
			return null;
		}
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.setIdMeeting(record.idMeeting);
		meetingInfo.setCreater(record.getCreater());
		meetingInfo.setSubject(record.getSubject());
		meetingInfo.setStartTime(record.getStartTime());
		meetingInfo.setEndTime(record.getEndTime());
		meetingInfo.setStatus(MeetingSets.Status.getStatus(record.getStatus()));
		meetingInfo.setTag(record.getTag());
		// record.flag feeds both the increment tag here and the raw flag set below.
		meetingInfo.setIncrementTag(MeetingSets.IncrementTag.getIncrementTag(record.flag));
		meetingInfo.setMemberCount(record.memberCount);
		meetingInfo.setMstatus(MeetingSets.MStatus.getMStatus(record.relevance));
		meetingInfo.setResource(record.resource);
		meetingInfo.setFlag(record.flag);
		meetingInfo.setRole(MeetingSets.Role.getRole(record.role));
		return meetingInfo;
	}
	
	/**
	 * Maps 0, 1 and 2 to LOADING, LOADED and UNLOADING; any other code, such as 3 or -1, yields
	 * null.
	 */
	public static MeetingSets.MStatus toMStatus(int status) {
		if (status == 0) {
			return MeetingSets.MStatus.LOADING;
		}
		else if (status == 1) {
			return MeetingSets.MStatus.LOADED;
		}
		else if (status == 2) {
			return MeetingSets.MStatus.UNLOADING;
		}
		return null;
	}
	
	public static MeetingMember fromAccount(com.torvodex.coreum.Account account) {
		if (account == null) {
			return null;
		}
		MeetingMember member = new MeetingMember();
		// A VIDEO account fills the account field and a PHONE account the jid field, mirroring
		// toAccount; any other type code returns a member with no type and no name set.
		if (account.type == 0) {
			member.setAccount(account.name);
			member.setType(MeetingSets.EType.VIDEO);
		} else if (account.type == 3) {
			member.setJid(account.name);
			member.setType(MeetingSets.EType.PHONE);
		}
		return member;
	}
	
	public static com.torvodex.coreum.Account toAccount(MeetingMember member) {
		if (member == null) {
			return null;
		}
		com.torvodex.coreum.Account account = null;
		// Returns null when the member's type is neither VIDEO nor PHONE.
		if (member.getType().equals(MeetingSets.EType.VIDEO)) {
			account = new com.torvodex.coreum.Account(member.getAccount(), 0);
		} else if (member.getType().equals(MeetingSets.EType.PHONE)) {
			account = new com.torvodex.coreum.Account(member.getJid(), 3);
		}
		return account;
	}
}
