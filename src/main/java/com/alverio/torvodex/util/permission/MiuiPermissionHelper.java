/*
 * Maps the ROM version, read from the ro.miui.ui.version.name system property, to one of several
 * settings pages, and checks op 24 through AppOpsManager reflection. getSystemProperty runs
 * getprop and returns its first output line. getMiuiVersion drops the first character of that
 * line, and requestPermission picks a page from the result. Each page is started for a result with
 * the stored requestCode only after isIntentResolvable finds a handler, so the context must be an
 * Activity.
 */
package com.alverio.torvodex.util.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class MiuiPermissionHelper extends PermissionHelper {
    private static Logger logger = Logger.getLogger(MiuiPermissionHelper.class);
    private int requestCode;

    public MiuiPermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void requestPermission(Context context) {
        // For example, a property value of "V8" becomes "8" and opens openMiuiPermissionEditor.
        // "V9" becomes "9", matches no branch and is only logged, as is the "-1" error value.
        String version = getMiuiVersion();
        if (TextUtils.equals("5", version)) {
            openAppDetailsSettings(context);
        } else if (TextUtils.equals("6", version)) {
            openMiuiAppPermEditor(context);
        } else if (TextUtils.equals("7", version)) {
            openMiuiAppPermEditorAlt(context);
        } else if (TextUtils.equals("8", version)) {
            openMiuiPermissionEditor(context);
        } else {
            logger.error("this is a special MIUI rom version, its version code " + version);
        }
    }

    /**
     * 获得小米版本
     *
     * @return miuiversion 5/6/7/8.. // -1:error
     */
    public String getMiuiVersion() {
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        if (miuiVersion != null) {
            try {
                // Drops the first character, e.g. "V7" becomes "7"; a substring failure is logged
                // and falls through to "-1".
                return miuiVersion.substring(1);
            } catch (Exception e) {
                logger.error("get miui version code error, version : " + miuiVersion);
                logger.error(e);
            }
        }
        return "-1";
    }

    /**
     * 使用AppOpsManager获得应用权限
     *
     * @param context
     * @return true:granted  false:not granted.
     */
    @Override
    public boolean isPermissionGranted(Context context) {
        // Returns true only when checkOp yields MODE_ALLOWED; a reflection error or an SDK below
        // 19 gives false.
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

    /**
     * 第一个可以打开应用信息页，第二个和第三个可以跳转到权限编辑页面
     */
    public void openAppDetailsSettings(Context context) {
        // Opens the standard app-details screen for this package, used for version 5; if no
        // activity resolves, only an error is logged.
        String packageName = context.getPackageName();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        if (isIntentResolvable(intent, context)) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            logger.error("intent is not available!");
        }
    }

    public void openMiuiAppPermEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (isIntentResolvable(intent, context)) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            logger.error("Intent is not available!");
        }
    }

    /**
     * Builds the same intent as openMiuiAppPermEditor; version 7 is routed here and version 6
     * there.
     */
    public void openMiuiAppPermEditorAlt(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (isIntentResolvable(intent, context)) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            logger.error("Intent is not available!");
        }
    }

    public void openMiuiPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (isIntentResolvable(intent, context)) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            // Retries with the AppPermissionsEditorActivity component; when neither component
            // resolves, nothing is started or logged.
            Intent intent1 = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent1.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent1.putExtra("extra_pkgname", context.getPackageName());
            if (isIntentResolvable(intent1, context)) {
                ((Activity)context).startActivityForResult(intent1, requestCode);
            }
        }
    }

    public String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs getprop as a child process and keeps only its first output line, which is null
            // when the process wrote nothing.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // An IOException from starting or reading the process returns null, which
            // getMiuiVersion turns into "-1".
            logger.error("Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            // The try block may already have closed the reader; closing it again here covers the
            // path where readLine threw.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.error("Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
}
