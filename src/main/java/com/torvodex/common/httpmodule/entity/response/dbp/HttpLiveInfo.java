/*
 * Holds one live-session record parsed from a JSON response, with Gson filling each private field
 * by reflection from the key named in its SerializedName annotation. Every scalar value is kept as
 * a String and the four collections as ArrayList, so no parsing, range checks or defaults happen
 * here, and callers must convert and validate values themselves. The getters and setters only read
 * and write fields, with no shared state between them, so they can be called in any order. A key
 * absent from the JSON leaves its field null.
 */
package com.torvodex.common.httpmodule.entity.response.dbp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * No constructor is declared, so the implicit no-argument one exists for Gson to use, and every
 * field starts as null until deserialization or a setter assigns it.
 */
public class HttpLiveInfo {


	/**
	 * Each annotation here repeats the field name, so the JSON key matches the field today; the
	 * annotation keeps the key fixed if the Java field is renamed, while editing the string value
	 * stops the field from matching responses that use the old key.
	 */
	@SerializedName(value = "account")
	private String account;


	@SerializedName(value = "activityRule")
	private String activityRule;


	/**
	 * A JSON null or a missing key leaves this list null rather than empty, so callers iterating
	 * it must check for null first.
	 */
	@SerializedName(value = "advertising")
	private ArrayList<String> advertising;


	@SerializedName(value = "ban")
	private String ban;


	@SerializedName(value = "cloudFileId")
	private String cloudFileId;



	@SerializedName(value = "cloudVodId")
	private String cloudVodId;


	@SerializedName(value = "coverImage")
	private String coverImage;


	/**
	 * Timestamps such as this one stay as raw text in whatever format the server sends; nothing in
	 * this class parses, orders or compares them.
	 */
	@SerializedName(value = "createTime")
	private String createTime;


	@SerializedName(value = "createUser")
	private String createUser;

	@SerializedName(value = "documentName")
	private String documentName;


	/**
	 * Gson's string adapter also accepts a JSON number or boolean for any String field here and
	 * stores its text, so a duration sent as 120 arrives as "120" and must be parsed by the
	 * caller.
	 */
	@SerializedName(value = "duration")
	private String duration;


	/**
	 * The key text insertCloudVoIds must match the server's key character for character; changing
	 * its spelling in the annotation would leave this list null after parsing.
	 */
	@SerializedName(value = "insertCloudVoIds")
	private ArrayList<String> insertCloudVoIds;

	@SerializedName(value = "insertVideoStatus")
	private String insertVideoStatus;


	@SerializedName(value = "introduce")
	private String introduce;


	/**
	 * Flag-like fields are Strings, not booleans, so code testing them must compare against the
	 * exact text the server sends; a JSON true would be stored as "true".
	 */
	@SerializedName(value = "isContentPush")
	private String isContentPush;


	@SerializedName(value = "isShowShare")
	private String isShowShare;

	@SerializedName(value = "isUpper")
	private String isUpper;

	@SerializedName(value = "operation")
	private String operation;

	@SerializedName(value = "statusUpdateTime")
	private String statusUpdateTime;

	@SerializedName(value = "insertPlayFlag")
	private String insertPlayFlag;

	/**
	 * These accessors sit among the field declarations; Gson matches keys by field annotation, not
	 * by where a field is declared, so this placement has no effect on parsing.
	 */
	public String getOperation() {
		return operation;
	}

	public String getStatusUpdateTime() {
		return statusUpdateTime;
	}

	public void setStatusUpdateTime(String statusUpdateTime) {
		this.statusUpdateTime = statusUpdateTime;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getInsertPlayFlag() {
		return insertPlayFlag;
	}

	public void setInsertPlayFlag(String insertPlayFlag) {
		this.insertPlayFlag = insertPlayFlag;
	}

	@SerializedName(value = "lastSendNoticTime")
	private String lastSendNoticTime;

	@SerializedName(value = "liveEndTime")
	private String liveEndTime;


	@SerializedName(value = "liveId")
	private String liveId;

	@SerializedName(value = "liveStartTime")
	private String liveStartTime;

	@SerializedName(value = "liveUrl")
	private String liveUrl;


	@SerializedName(value = "parentId")
	private String parentId;

	@SerializedName(value = "pilotFlag")
	private String pilotFlag;

	@SerializedName(value = "playTimes")
	private String playTimes;

	@SerializedName(value = "praiseNumber")
	private String praiseNumber;

	@SerializedName(value = "quality")
	private String quality;

	@SerializedName(value = "relationCloudVodId")
	private String relationCloudVodId;



	@SerializedName(value = "relationVideoStatus")
	private String relationVideoStatus;

	@SerializedName(value = "schoolId")
	private String schoolId;

	@SerializedName(value = "schoolName")
	private String schoolName;


	@SerializedName(value = "selfTypeIdOne")
	private String selfTypeIdOne;
	@SerializedName(value = "selfTypeIdThree")
	private String selfTypeIdThree;
	@SerializedName(value = "selfTypeIdTwo")
	private String selfTypeIdTwo;


	@SerializedName(value = "sendNum")
	private String sendNum;

	/**
	 * Like the other ArrayList fields, the list Gson builds is held by reference, so it is the
	 * same object the getter later hands out.
	 */
	@SerializedName(value = "seriesLives")
	private ArrayList<String> seriesLives;

	@SerializedName(value = "shareEndTime")
	private String shareEndTime;


	@SerializedName(value = "shareId")
	private String shareId;


	@SerializedName(value = "sourceFrom")
	private String sourceFrom;

	@SerializedName(value = "speakerId")
	private String speakerId;


	@SerializedName(value = "speakerName")
	private String speakerName;

	@SerializedName(value = "subjectId")
	private String subjectId;

	@SerializedName(value = "subscribeNum")
	private String subscribeNum;

	@SerializedName(value = "tagType")
	private String tagType;


	@SerializedName(value = "title")
	private String title;


	@SerializedName(value = "typeOne")
	private String typeOne;

	@SerializedName(value = "typeThree")
	private String typeThree;

	@SerializedName(value = "typeTwo")
	private String typeTwo;

	@SerializedName(value = "update")
	private String update;


	@SerializedName(value = "updateTime")
	private String updateTime;


	@SerializedName(value = "videoStatus")
	private String videoStatus;


	@SerializedName(value = "videoType")
	private String videoType;


	@SerializedName(value = "viewAuthority")
	private String viewAuthority;


	/**
	 * Gson builds each element as an HttpliveMenusInfo using that class's own field mappings;
	 * element keys that do not match leave those element fields null, and an absent key leaves
	 * this list null.
	 */
	@SerializedName(value = "menus")
	private ArrayList<HttpliveMenusInfo> menus;

	/**
	 * Stored separately from liveUrl; nothing in this class ties the two values together or
	 * chooses one over the other.
	 */
	@SerializedName(value = "umLiveUrl")
	private String umLiveUrl;



	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getActivityRule() {
		return activityRule;
	}

	public void setActivityRule(String activityRule) {
		this.activityRule = activityRule;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing items through the result
	 * changes this object's state.
	 */
	public ArrayList<String> getAdvertising() {
		return advertising;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to that list show
	 * through getAdvertising; passing null clears the field.
	 */
	public void setAdvertising(ArrayList<String> advertising) {
		this.advertising = advertising;
	}

	public String getBan() {
		return ban;
	}

	public void setBan(String ban) {
		this.ban = ban;
	}

	public String getCloudFileId() {
		return cloudFileId;
	}

	public void setCloudFileId(String cloudFileId) {
		this.cloudFileId = cloudFileId;
	}

	public String getCloudVodId() {
		return cloudVodId;
	}

	public void setCloudVodId(String cloudVodId) {
		this.cloudVodId = cloudVodId;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Same reference behaviour as the other list getters, and it returns null when the response
	 * had no such key.
	 */
	public ArrayList<String> getInsertCloudVoIds() {
		return insertCloudVoIds;
	}

	public void setInsertCloudVoIds(ArrayList<String> insertCloudVoIds) {
		this.insertCloudVoIds = insertCloudVoIds;
	}

	public String getInsertVideoStatus() {
		return insertVideoStatus;
	}

	public void setInsertVideoStatus(String insertVideoStatus) {
		this.insertVideoStatus = insertVideoStatus;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	/**
	 * Returns the raw text, which is null for an absent key, so calling equals on the result
	 * without a null check can throw NullPointerException; putting the constant on the left of
	 * equals avoids that.
	 */
	public String getIsContentPush() {
		return isContentPush;
	}

	public void setIsContentPush(String isContentPush) {
		this.isContentPush = isContentPush;
	}

	public String getIsShowShare() {
		return isShowShare;
	}

	public void setIsShowShare(String isShowShare) {
		this.isShowShare = isShowShare;
	}

	public String getIsUpper() {
		return isUpper;
	}

	public void setIsUpper(String isUpper) {
		this.isUpper = isUpper;
	}

	public String getLastSendNoticTime() {
		return lastSendNoticTime;
	}

	public void setLastSendNoticTime(String lastSendNoticTime) {
		this.lastSendNoticTime = lastSendNoticTime;
	}

	public String getLiveEndTime() {
		return liveEndTime;
	}

	public void setLiveEndTime(String liveEndTime) {
		this.liveEndTime = liveEndTime;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getLiveStartTime() {
		return liveStartTime;
	}

	public void setLiveStartTime(String liveStartTime) {
		this.liveStartTime = liveStartTime;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPilotFlag() {
		return pilotFlag;
	}

	public void setPilotFlag(String pilotFlag) {
		this.pilotFlag = pilotFlag;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}

	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getRelationCloudVodId() {
		return relationCloudVodId;
	}

	public void setRelationCloudVodId(String relationCloudVodId) {
		this.relationCloudVodId = relationCloudVodId;
	}

	public String getRelationVideoStatus() {
		return relationVideoStatus;
	}

	public void setRelationVideoStatus(String relationVideoStatus) {
		this.relationVideoStatus = relationVideoStatus;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSelfTypeIdOne() {
		return selfTypeIdOne;
	}

	public void setSelfTypeIdOne(String selfTypeIdOne) {
		this.selfTypeIdOne = selfTypeIdOne;
	}

	public String getSelfTypeIdThree() {
		return selfTypeIdThree;
	}

	public void setSelfTypeIdThree(String selfTypeIdThree) {
		this.selfTypeIdThree = selfTypeIdThree;
	}

	public String getSelfTypeIdTwo() {
		return selfTypeIdTwo;
	}

	public void setSelfTypeIdTwo(String selfTypeIdTwo) {
		this.selfTypeIdTwo = selfTypeIdTwo;
	}

	public String getSendNum() {
		return sendNum;
	}

	public void setSendNum(String sendNum) {
		this.sendNum = sendNum;
	}

	/**
	 * Returns the list Gson built, or the one last passed to the setter, by reference.
	 */
	public ArrayList<String> getSeriesLives() {
		return seriesLives;
	}

	public void setSeriesLives(ArrayList<String> seriesLives) {
		this.seriesLives = seriesLives;
	}

	public String getShareEndTime() {
		return shareEndTime;
	}

	public void setShareEndTime(String shareEndTime) {
		this.shareEndTime = shareEndTime;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public void setSourceFrom(String sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public String getSpeakerId() {
		return speakerId;
	}

	public void setSpeakerId(String speakerId) {
		this.speakerId = speakerId;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubscribeNum() {
		return subscribeNum;
	}

	public void setSubscribeNum(String subscribeNum) {
		this.subscribeNum = subscribeNum;
	}

	public String getTagType() {
		return tagType;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeOne() {
		return typeOne;
	}

	public void setTypeOne(String typeOne) {
		this.typeOne = typeOne;
	}

	public String getTypeThree() {
		return typeThree;
	}

	public void setTypeThree(String typeThree) {
		this.typeThree = typeThree;
	}

	public String getTypeTwo() {
		return typeTwo;
	}

	public void setTypeTwo(String typeTwo) {
		this.typeTwo = typeTwo;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getViewAuthority() {
		return viewAuthority;
	}

	public void setViewAuthority(String viewAuthority) {
		this.viewAuthority = viewAuthority;
	}

	/**
	 * The menu list is returned without copying, so altering the list or one of its elements edits
	 * this record in place.
	 */
	public ArrayList<HttpliveMenusInfo> getMenus() {
		return menus;
	}

	/**
	 * Replaces the whole menu list in one assignment; no null check or validation of its elements
	 * happens here.
	 */
	public void setMenus(ArrayList<HttpliveMenusInfo> menus) {
		this.menus = menus;
	}

	public String getUmLiveUrl() {
		return umLiveUrl;
	}

	/**
	 * Like the other setters, a plain assignment with no validation, so any text, including an
	 * empty string or null, is accepted as the URL.
	 */
	public void setUmLiveUrl(String umLiveUrl) {
		this.umLiveUrl = umLiveUrl;
	}
}
