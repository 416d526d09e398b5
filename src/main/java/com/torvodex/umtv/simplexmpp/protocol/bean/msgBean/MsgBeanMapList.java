/*
 * Maps numeric message-type codes to the bean classes used for each message.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import java.util.HashMap;
import java.util.Map;

public class MsgBeanMapList {
	// 消息类型 -> 消息bean类
	private static Map<String,Class> msgBeanMap= new HashMap<String,Class>(){
		private static final long serialVersionUID = 2248101653531481866L;

		{			
			put("1", TextPicAtMsg.class);
			put("2", VoiceMsg.class);
			put("3", FileMsg.class);
			put("4", SmsMsg.class);
			put("5", RichTextMsg.class);
			put("6", PromptMsg.class);
			put("11", WorkLineMsg.class);
			put("13", CallRecordMsg.class);
			put("14", VedioMeetMsg.class);
			put("15", InteractMsg.class);
			put("16", FeedBackMsg.class);
			put("17", ReplyFeedBackMsg.class);
		}
	};
	
	public static Class getMsgBeanClass(int msgType){
		// Looks up the decimal string: 15 gives "15" and InteractMsg, while unmapped codes such as
		// 7, 12 or 0 give null.
		return msgBeanMap.get(msgType+"");
	}
}
