/*
 * Opens a security app through its launcher intent, and checks op 24 through AppOpsManager
 * reflection on the runtime class of the system service. The app is started for a result with the
 * stored requestCode, so the context must be an Activity.
 */
package com.alverio.torvodex.util.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * @说明 vivo权限管理
 */
public class VivoPermissionHelper extends PermissionHelper {
    private static Logger logger = Logger.getLogger(MiuiPermissionHelper.class);
    private int requestCode;

    public VivoPermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void requestPermission(Context context) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (intent != null) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> class1;
            int property = 0;
            try {
                // Looks up checkOp on the service's runtime class, not on AppOpsManager.
                class1 = Class.forName(appops.getClass().getName());

                Method method = class1.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                property = (Integer) method.invoke(appops,
                        24,//AppOpsManager.OP_SYSTEM_ALERT_WINDOW
                        Binder.getCallingUid(), context.getPackageName());

                logger.info("meetinglog  property: " + property);
            } catch (Exception e) {
                // A reflection failure returns false, as do any value other than MODE_ALLOWED
                // below and an SDK below 19.
                e.printStackTrace();
                return false;
            }
            if (property == AppOpsManager.MODE_ALLOWED) {//property  0 ALLOWED 1 IGNORED 2 ERRORED  3 DEFAULT
                return true;
            } else {
                return false;
            }
        } else {
            logger.info("meetinglog  error: Below API 19 cannot invoke!");
            return false;
        }
    }
}
