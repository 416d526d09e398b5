package com.alverio.torvodex.util;

import android.media.AudioManager;
import android.view.View;
import android.widget.BaseAdapter;

import com.alverio.torvodex.audio.ChatMediaPlayer;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VoiceMsg;

import java.io.File;

/**
 * 语音播放: plays the voice file of a voice message (its local path once downloaded), one at a
 * time; tapping the message that is playing stops it. The message is marked playing meanwhile and
 * the list redrawn, so its row can animate. The audio goes out through the speaker or the earpiece
 * as the chat screen set it (the speaker view only shows that setting).
 */
public class ResourceUtil {

    private static ChatMediaPlayer player;

    public static long getFileLength(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    public static synchronized void playVoice(final ChatMsg chatMsg, View speakerView, final BaseAdapter adapter) {
        ChatMsg playing = player == null ? null : player.getChatMsg();
        stopPlay();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (playing == chatMsg) {
            return;
        }
        Object msgObject = CommonUtils.parseChatMsgContent(chatMsg);
        String path = msgObject instanceof VoiceMsg ? CommonUtils.unwrapCData(((VoiceMsg) msgObject).getVoiceFileUrl()) : null;
        if (getFileLength(path) == 0) {
            return;
        }
        try {
            player = new ChatMediaPlayer();
            player.setChatMsg(chatMsg);
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    stopPlay();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            chatMsg.setPlaying(true);
            player.start();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    public static synchronized void stopPlay() {
        if (player == null) {
            return;
        }
        if (player.getChatMsg() != null) {
            player.getChatMsg().setPlaying(false);
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.release();
        player = null;
    }
}
