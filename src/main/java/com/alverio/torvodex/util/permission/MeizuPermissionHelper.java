/*
 * Opens the vendor app-security page for this package and checks op 24 through AppOpsManager
 * reflection. PermissionManager calls into this class on both its old-API and API 23+ paths. The
 * request needs an Activity context because it starts the page for a result with the stored
 * requestCode.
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

public class MeizuPermissionHelper extends PermissionHelper {
    private static Logger logger = Logger.getLogger(MiuiPermissionHelper.class);
    private int requestCode;

    public MeizuPermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * 打开魅族应用权限页
     */
    @Override
    public void requestPermission(Context context) {
        openAppSecActivity(context);
    }

    /**
     * 魅族的校验。
     */
    @Override
    public boolean isPermissionGranted(Context context) {
        // Only a checkOp value equal to MODE_ALLOWED returns true. A reflection error or an SDK
        // below 19 returns false, the reverse of HuaweiPermissionHelper's default.
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                result = (int) method.invoke(ops, 24, Binder.getCallingUid(), context.getPackageName());
                if (result == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private void openAppSecActivity(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName()); //告诉魅族应用程序的包名
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
