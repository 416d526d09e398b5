/*
 * Stand-in for Umeng share's SocializeUtils (not served): show or close a dialog, ignoring a
 * missing dialog or one whose window is gone.
 */
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (RuntimeException e) {
            // the activity behind the dialog is gone
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // the activity behind the dialog is gone
        }
    }
}
