/*
 * Records microphone audio to a file as AMR narrowband and turns the peak amplitude into a small
 * volume level. start creates or reuses one MediaRecorder, configures it and starts it; on failure
 * it releases the recorder and sets the field to null. stop ends, releases and nulls it the same
 * way. The path and callback are read only inside start, so a call to configure takes effect on
 * the next start.
 */
package com.alverio.torvodex.audio;

import android.media.MediaRecorder;
import android.util.Log;

import com.alverio.torvodex.util.LogUtil;

import java.io.IOException;

public class  AudioRecorder
{
    private MediaRecorder recorder;
    private PermissionCallback listener;
    private String outputPath = null;
    /**
     * Kept after stop, so getVolume then returns the last computed level.
     */
    private double amplitude = 0.0;
    private int referenceAmplitude = 1;
    
    public interface PermissionCallback
    {
        void onPermissionCheck(boolean needOpen);
    }
    
    public AudioRecorder(String outputPath, PermissionCallback listener)
    {
        this.outputPath = outputPath;
        this.listener = listener;
    }
    
    public void configure(String outputPath, PermissionCallback listener)
    {
        this.outputPath = outputPath;
        this.listener = listener;
    }
    
    public int getVolume()
    {
        if (recorder != null)
        {
            amplitude = 20 * Math.log10((double) recorder.getMaxAmplitude() / referenceAmplitude);
            Log.d("Recorder", "分贝值：" + amplitude);
        }
        
        // A peak of 1000 gives 20 × log10(1000) = 60 dB, and (60 − 44) / 4 = 4. The initial 0.0
        // gives -11. A peak of 0 gives negative infinity, which the cast turns into
        // Integer.MIN_VALUE.
        return (int)( (amplitude - 44) / 4);
    }
    
    public void start()
    {
        if (recorder == null)
        {
            recorder = new MediaRecorder();
        }
        
        try
        {
            // MediaRecorder requires this order: source, then format, then encoder and file, then
            // prepare, then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncodingBitRate(8000);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputPath);
            recorder.setMaxDuration(60 * 1000);
            recorder.prepare(); // Prepare to record
            recorder.start(); // Start Recording
        }
        catch (RuntimeException e)
        {
            // A runtime exception here is treated as refused microphone permission, and the
            // listener is told false.
            LogUtil.error("Recorder",
                "call startAmr(File mRecAudioFile) failed!"
                    + "Because record permisson has be forbided!" + e.getMessage());
            recorder.release();
            recorder = null;
            if (listener != null)
            {
                listener.onPermissionCheck(false);
            }
        }
        catch (IOException e)
        {
            LogUtil.error("Recorder", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            recorder.release();
            recorder = null;
        }
    }
    
    public void stop()
    {
        if (recorder == null)
        {
            return;
        }
        try
        {
            // stop throws when no valid audio was captured; catching it lets reset and release
            // still run.
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            LogUtil.error("Recorder", "call stop() failed!" + e.getMessage());
        }
        recorder.reset(); // You can reuse the object by going back to setAudioSource() step
        recorder.release(); // Now the object cannot be reused
        recorder = null;
    }
    
}
