package com.alverio.torvodex.protocol.helpermsg.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Base of the answers to the secretary's friend-request cards: like the invitation itself
 * (InviteBuddyPacket) a {@code <contact xmlns="contact.star" action="accept|reject">} request;
 * subclasses write its children.
 */
public abstract class HelperMsgPacket extends IQ {

	public static final String ELEMENT = "contact";
	public static final String NAME_SPACE = "contact.star";

	private String action;

	public HelperMsgPacket() {
		super(ELEMENT, NAME_SPACE);
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
