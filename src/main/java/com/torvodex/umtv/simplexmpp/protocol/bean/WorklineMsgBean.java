/*
 * Bundles a circle message with three people, the sender, the receiver and the work-circle poster,
 * all set through the constructor and replaceable by setters. There is no no-argument constructor,
 * so each instance starts from the four values the caller passes, and none of them is checked for
 * null.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.io.Serializable;

/**
 * No equals or hashCode is defined, so two beans wrapping the same message stay distinct in sets
 * and lists. The class is Serializable without a declared serialVersionUID.
 */
public class WorklineMsgBean implements Serializable {

	/**
	 * 发送人
	 */
	private PersonInfo fromPersonInfo;
	/**
	 * 接收人
	 */
	private PersonInfo toPersonInfo;
	/**
	 * 工作圈发布人
	 */
	private PersonInfo workPersonInfo;

	/**
	 * 消息
	 */
	private CircleMessage circleMessage;

	public PersonInfo getFromPersonInfo() {
		return fromPersonInfo;
	}

	public WorklineMsgBean(PersonInfo fromPersonInfo, PersonInfo toPersonInfo, PersonInfo workPersonInfo, CircleMessage circleMessage) {
		this.fromPersonInfo = fromPersonInfo;
		this.toPersonInfo = toPersonInfo;
		this.workPersonInfo = workPersonInfo;
		this.circleMessage = circleMessage;
	}

	public void setFromPersonInfo(PersonInfo fromPersonInfo) {
		this.fromPersonInfo = fromPersonInfo;
	}

	public PersonInfo getToPersonInfo() {
		return toPersonInfo;
	}

	public void setToPersonInfo(PersonInfo toPersonInfo) {
		this.toPersonInfo = toPersonInfo;
	}

	public PersonInfo getWorkPersonInfo() {
		return workPersonInfo;
	}

	public void setWorkPersonInfo(PersonInfo workPersonInfo) {
		this.workPersonInfo = workPersonInfo;
	}

	public CircleMessage getCircleMessage() {
		return circleMessage;
	}

	public void setCircleMessage(CircleMessage circleMessage) {
		this.circleMessage = circleMessage;
	}

}
