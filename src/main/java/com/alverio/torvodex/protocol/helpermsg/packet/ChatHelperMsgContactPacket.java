/*
 * Builds a set-type IQ that answers a contact request with action accept or reject, plus an
 * optional item holding the thread.
 */
package com.alverio.torvodex.protocol.helpermsg.packet;

public class ChatHelperMsgContactPacket extends HelperMsgPacket{

	private String thread = "";
	
	
	
	public ChatHelperMsgContactPacket(String from,String to,Boolean accept , String thread) {
		super();
		this.thread = thread;
		this.setFrom(from);
		this.setTo(to);
		this.setType(Type.set);
		// accept is unboxed here, so it must not be null.
		if(accept){
			this.setAction("accept");
		}else{
			this.setAction("reject");
		}
	}
	public String getThread() {
		return thread;
	}
	public void setThread(String thread) {
		this.thread = thread;
	}
	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.attribute("action", this.getAction());
		xml.rightAngleBracket();
		// A null thread leaves only the action attribute, but an empty thread still writes an item
		// with an empty thread attribute.
		if(thread != null){
			xml.halfOpenElement("item");
			xml.attribute("thread", thread);
			xml.rightAngleBracket();
			xml.closeElement("item");
		}
		return xml;
	}
	
}
