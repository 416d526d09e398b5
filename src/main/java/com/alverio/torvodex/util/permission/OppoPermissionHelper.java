/*
 * Opens a settings page chosen by the stored request code, and checks op 24 through AppOpsManager
 * reflection on the runtime class of the system service. The request code both picks the page and
 * is passed to startActivityForResult, so the context must be an Activity.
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
 * @说明 oppo权限
 */
public class OppoPermissionHelper extends PermissionHelper {
    private static Logger logger = Logger.getLogger(MiuiPermissionHelper.class);
    private int requestCode;

    public OppoPermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void requestPermission(Context context) {
        try {
            // PermissionManager registers this helper with 100011, so it takes this branch. Codes
            // 1000001 and 1000002 open the other page, and any other code opens nothing.
            if (requestCode == 100011) {
                logger.info("oppo 手机页面跳转");
                Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
                intent.putExtra("packageName", context.getPackageName());
                ((Activity)context).startActivityForResult(intent, requestCode);
            } else if (requestCode == 1000001 || requestCode == 1000002) {
                Intent intent = new Intent("com.oppo.safe.permisstion.PermissionTopActivity");
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionTopActivity");
                intent.putExtra("packageName", context.getPackageName());
                ((Activity)context).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            // Any failure, including a missing activity or a non-Activity context, is logged and
            // swallowed, so the caller gets no signal that no page opened.
            logger.info("oppo 手机页面跳转失败" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> class1;
            int property = 0;
            try {
                // Looks the method up on the service's runtime class rather than on AppOpsManager
                // itself.
                class1 = Class.forName(appops.getClass().getName());

                Method method = class1.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                property = (Integer) method.invoke(appops,
                        24,//AppOpsManager.OP_SYSTEM_ALERT_WINDOW
                        Binder.getCallingUid(), context.getPackageName());

                logger.info("meetinglog  property: " + property);
            } catch (Exception e) {
                // A reflection failure returns false, so a permission that cannot be checked
                // counts as denied; any value other than MODE_ALLOWED below also returns false.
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
