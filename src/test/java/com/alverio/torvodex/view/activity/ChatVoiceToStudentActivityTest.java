package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.start.Device;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

/** The student voice chat against the stand-in server (the device's microphone writes what it records). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {Device.Microphone.class, Device.Speaker.class})
public class ChatVoiceToStudentActivityTest extends ChatSteps {

    /** Job 28: a student's (person type 1) row opens the voice chat, which shows the student's message; a held press sends a recording, which its row plays. */
    @Test
    public void studentsRowOpensTheVoiceChat() throws Exception {
        Intent index = login();
        java.util.concurrent.BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
        UXMPPTCPConnection student = peer("13800000004", "swatch", received);
        try {
            student.sendStanza(text("1004@y", "1001@y", "我到家了"));
            ListView list = messageList(Robolectric.buildActivity(IndexActivity.class, index).setup().get());
            waitForRow(list, "我到家了");
            tap(list, "我到家了", false);
            Intent voice = waitForStart(ChatVoiceToStudentActivity.class, 100);
            ChatVoiceToStudentActivity chat = Robolectric.buildActivity(ChatVoiceToStudentActivity.class, voice).setup().get();
            ListView messages = (ListView) chat.findViewById(R.id.activity_chat_list);
            for (int i = 0; i < 200 && !texts(messages).contains("我到家了"); i++) {
                tick();
            }
            assertTrue(texts(messages), texts(messages).contains("我到家了|"));
            assertEquals("小明", ((TextView) chat.findViewById(R.id.common_title_middle_text)).getText().toString());

            // a held press on the record button (the device's microphone records) sends a voice message
            received.clear();
            android.view.View button = touchable(chat.findViewById(R.id.chat_voice_rc_btn));
            int[] at = new int[2];
            button.getLocationInWindow(at);
            float x = at[0] + button.getWidth() / 2f;
            float y = at[1] + button.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            chat.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 0; i < 50; i++) {
                tick();
            }
            chat.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
            Message in = next(received);
            assertTrue(String.valueOf(in), in != null && in.getBody().contains("voiceRecord") && in.getBody().contains("http://127.0.0.1:" + server.httpPort + "/"));
            // once the sent voice is fetched back (as its echo comes), a tap on its row plays it
            for (int i = 0; i < 100 && Device.played.isEmpty(); i++) {
                tap(messages, "2″", false);
                tick();
            }
            assertTrue(String.valueOf(Device.played), Device.played.toString().contains(".amr"));

            // the earpiece, then the speaker again: the phone's audio leaves call mode
            click(chat.findViewById(R.id.activity_chat_speaker_switcher));
            click(chat.findViewById(R.id.activity_chat_speaker_switcher));
            assertEquals(android.media.AudioManager.MODE_NORMAL,
                    ((android.media.AudioManager) chat.getSystemService(android.content.Context.AUDIO_SERVICE)).getMode());
        } finally {
            student.disconnect();
        }
    }
}
