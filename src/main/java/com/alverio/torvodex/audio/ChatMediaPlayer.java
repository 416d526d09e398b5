/*
 * A MediaPlayer that also carries the chat message it plays, set and read by callers.
 */
package com.alverio.torvodex.audio;

import android.media.MediaPlayer;

import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

public class ChatMediaPlayer extends MediaPlayer{

	private ChatMsg chatMsg;

	public ChatMsg getChatMsg() {
		return chatMsg;
	}

	public void setChatMsg(ChatMsg chatMsg) {
		this.chatMsg = chatMsg;
	}
	
	

}
