/*
 * Starts the system image-capture activity with request code 1, which writes the photo to the
 * given Uri, and then checks the camera. If the camera cannot be opened, it either records a
 * first-time flag in the "star_prefsname" preferences or shows a tip dialog. launchCamera calls
 * showCameraTipIfFirst, which calls isCameraAvailable. Because of the stored flag, the first
 * failed check is silent and every later failed check shows the dialog.
 */
package com.alverio.torvodex.util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alverio.torvodex.R;

/***
 * 调取系统相机
 */
public class CameraHelper {

    public static void launchCamera(Activity act, Fragment frag, Uri cPhotoURI) {
        Intent it = new Intent();
        it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, cPhotoURI);
        it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Only the Activity path adds the slide-in transition after starting the capture.
        if (act != null) {
            act.startActivityForResult(it, 1);
            CameraHelper.showCameraTipIfFirst(act);
            CommonUtils.overrideSlideIn(act);
        }
        if( frag != null ){
            frag.startActivityForResult(it, 1);
            CameraHelper.showCameraTipIfFirst(frag.getActivity());
        }
    }

    /**
     * Probes the camera by opening it; Camera.open throws RuntimeException when it cannot connect,
     * and that counts as unavailable.
     */
    public static boolean isCameraAvailable(Activity act){
        Camera c = null;
        boolean bl = false;
        try {
            c = Camera.open();
            bl = c != null;
        } catch (RuntimeException e){
            bl = false;
        }
        // The camera is released right after the probe so that the capture activity can open it.
        if(c!=null) c.release();
        return bl;
    }

    /**
     * 相机不可用时，第一次只记录标记，之后弹出提示框
     */
    public static void showCameraTipIfFirst(final Activity act) {
        if (!isCameraAvailable(act)) {
            boolean has_frist_camera = PrefsUtil
                    .getBoolean(act, "jkey_frist_camera_app", true,
                            "star_prefsname");
            Log.i("testt","has_frist_camera="+has_frist_camera);
            if( !has_frist_camera ) {
                DialogUtil.showHtmlSureDialog(act, act.getString(R.string.chat_camera_title), act.getString(R.string.chat_camera_content),
                        act.getString(R.string.chat_camera_know), act, new DialogUtil.SureCallback() {

                            @Override
                            public void sure() {
                            }
                        });
            } else {
                // Storing false here makes the next unavailable check show the dialog; nothing in
                // this class sets the flag back to true.
                PrefsUtil.putBoolean(act, "jkey_frist_camera_app", false, "star_prefsname");
            }
        }
    }
}
