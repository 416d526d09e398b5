package com.alverio.torvodex.util;

import android.os.Handler;
import android.widget.ImageView;

import com.alverio.torvodex.audio.AudioRecorder;

/**
 * 录音: records a voice message into a file with AudioRecorder and, while the finger stays on the
 * record button (record state true), shows the voice level on the recording image as its image
 * level (0 to 9), every 200 ms. In the cancel state (false) the screen shows its own image.
 */
public class ChatRecordUtil {

    private static final long POLL_INTERVAL = 200;

    public AudioRecorder recorder;
    private final Handler handler;
    private final ImageView volumeView;
    private boolean recordState;

    private final Runnable pollVolume = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            if (recordState) {
                volumeView.setImageLevel(Math.max(0, Math.min(9, recorder.getVolume())));
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public ChatRecordUtil(Handler handler, ImageView volumeView) {
        this.handler = handler;
        this.volumeView = volumeView;
    }

    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
    }

    public void startRecord(String path, AudioRecorder.PermissionCallback callback) {
        if (recorder == null) {
            recorder = new AudioRecorder(path, callback);
        } else {
            recorder.configure(path, callback);
        }
        recorder.start();
        handler.removeCallbacks(pollVolume);
        handler.postDelayed(pollVolume, POLL_INTERVAL);
    }

    public void stopRecord() {
        handler.removeCallbacks(pollVolume);
        if (recorder != null) {
            recorder.stop();
        }
    }
}
