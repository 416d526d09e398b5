/*
 * Opens a system settings page for the permission behind op 24, and checks whether that op is
 * allowed, using the ro.build.version.emui property. requestPermission reads the version through
 * getEmuiVersion and opens one of two new-task pages for versions "3.0" and "3.1". When that
 * fails, it falls back to other settings pages, started for a result with the stored requestCode.
 * isPermissionGranted asks AppOpsManager.checkOp through reflection.
 */
package com.alverio.torvodex.util.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * 华为权限
 */
public class HuaweiPermissionHelper extends PermissionHelper {
    private static Logger logger = Logger.getLogger(MiuiPermissionHelper.class);
    private int requestCode;

    public HuaweiPermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void requestPermission(Context context) {
        String emuiversion = getEmuiVersion();
        try {
            // A null or unmatched version opens nothing, and the method returns without error.
            if (TextUtils.equals(emuiversion, "3.0")) {
                openNotificationSettings(context);
            } else if (TextUtils.equals(emuiversion, "3.1")) {
                openAddViewMonitor(context);
            }
        } catch (SecurityException ep) {
            // Each fallback casts context to Activity, so a non-Activity context throws
            // ClassCastException here. An exception thrown inside a catch block is not caught by
            // the later catch blocks; it reaches the caller.
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            ((Activity) context).startActivityForResult(intent, requestCode);
            logger.error(ep);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem");
            intent.setComponent(comp);
            ((Activity) context).startActivityForResult(intent, requestCode);
            e.printStackTrace();
            logger.error(e);
        } catch (Exception e) {
            Toast.makeText(context, "进入设置页面失败，请手动设置", Toast.LENGTH_LONG).show();
            logger.error(e);
        }
    }

    /**
     * 通过反射 获取Emui版本号
     *
     * @return emui版本号
     */
    public String getEmuiVersion() {
        // Stays null if the hidden SystemProperties class or its get method cannot be reached by
        // reflection.
        String emuiVersion = null;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getDeclaredMethod("get", String.class);
            emuiVersion = (String) get.invoke(cls, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }

    /**
     * SDK大于19时通过AppOpsManager检查，否则直接返回true
     */
    @Override
    public boolean isPermissionGranted(Context context) {
        // The test is strictly greater than KITKAT, so on API 19 itself the check is skipped and
        // the method returns true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
                if (property != AppOpsManager.MODE_ALLOWED) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                // A reflection failure is logged and falls through to return true, so the
                // permission counts as granted when it cannot be checked.
                logger.info(e.getMessage());
            }
        } else {
            logger.info("版本大于19");
        }
        return true;
    }

    private void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // The new-task flag lets startActivity run from a non-Activity context; unlike the
        // fallbacks, this page is not started for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");//华为权限管理
        intent.setComponent(comp);
        context.startActivity(intent);
    }

    private void openAddViewMonitor(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");//华为权限管理
        intent.setComponent(comp);
        context.startActivity(intent);
    }
}
