/*
 * Checks and requests the permission to draw over other apps, choosing the method by API level and
 * by Build.MANUFACTURER. A lazily created singleton holds one helper per key, all built with
 * request code 100011. canDrawOverlays and requestPermission share three bands: below API 19 the
 * permission is assumed and nothing is requested, from 19 to 22 the call goes to the helper whose
 * key matches the manufacturer, and from 23 on the platform overlay check and settings page are
 * used, with one manufacturer still routed to its helper. Results reach the calling Activity's
 * onActivityResult with code 100011.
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

import com.umeng.socialize.utils.ContextUtil;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 权限操作统一入口，各种手机权限控制最好封装成PermissionHelper，这里集中管理
 */

/**
 * 如果大于6.0,只有魅族的自己管，其他的系统的通过Settings.canDrawOverlays(context)的方式
 */
public class PermissionManager {
    private static PermissionManager instance;
    private Logger logger = Logger.getLogger(PermissionManager.class);
    private ConcurrentHashMap<String, PermissionHelper> helpers;
    /**
     * Read once when the class loads; the value cannot change at runtime, so it matches
     * Build.VERSION.SDK_INT where that is read directly.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    private PermissionManager() {
        helpers = new ConcurrentHashMap<String, PermissionHelper>();
        registerHelpers();
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one instance and register
     * the helpers once.
     */
    synchronized public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * The dispatch methods below look these up as case-sensitive map keys, while
     * Build.MANUFACTURER is compared case-insensitively against them, so an upper-case
     * manufacturer string still finds its lower-case key.
     */
    private void registerHelpers() {
        registerHelper("huawei", new HuaweiPermissionHelper(100011));
        registerHelper("meizu", new MeizuPermissionHelper(100011));
        registerHelper("oppo", new OppoPermissionHelper(100011));
        registerHelper("vivo", new VivoPermissionHelper(100011));
        registerHelper("xiaomi", new MiuiPermissionHelper(100011));
        registerHelper("QIKU", new QikuPermissionHelper(100011));
    }

    /**
     * 判断是否有悬浮窗权限，SDK小于19直接返回true
     */
    public boolean canDrawOverlays(Context context) {
        logger.info("version = " + sdkVersion);
        // Example: API 21 falls in the middle band and goes to the helper lookup, while API 26
        // goes to checkOverlayAboveM.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT &&
                sdkVersion < Build.VERSION_CODES.M) {
            return checkPermissionOnOldAndroid(context);
        } else {
            return checkOverlayAboveM(context);
        }
    }

    private boolean checkPermissionOnOldAndroid(Context context) {
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion < Build.VERSION_CODES.M) {
            String deviceManufacturer = Build.MANUFACTURER;
            if (deviceManufacturer.equalsIgnoreCase("xiaomi")) {
                return helpers.get("xiaomi").isPermissionGranted(context);
            } else if (deviceManufacturer.equalsIgnoreCase("huawei")) {
                return helpers.get("huawei").isPermissionGranted(context);
            } else if (deviceManufacturer.equalsIgnoreCase("meizu")) {
                return helpers.get("meizu").isPermissionGranted(context);
            } else if (deviceManufacturer.equalsIgnoreCase("oppo")) {
                return helpers.get("oppo").isPermissionGranted(context);
            } else if (deviceManufacturer.equalsIgnoreCase("vivo")) {
                return helpers.get("vivo").isPermissionGranted(context);
            } else if (deviceManufacturer.equalsIgnoreCase("QIKU") || deviceManufacturer.equalsIgnoreCase("360")) {
                // Two manufacturer strings share the helper registered as "QIKU".
                return helpers.get("QIKU").isPermissionGranted(context);
            } else {//其他的先用这个吧。
                return checkOpByReflection(context);
            }
        } else {
            logger.error("android system version can't between 4.4 and 5.1.1");
            return false;
        }
    }

    /**
     * 去系统设置页
     */
    private void openAppSettings(Context context) {
        // Opens the app-details page; this is the request fallback for manufacturers with no
        // registered helper.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", ContextUtil.getPackageName(), null);
        intent.setData(uri);
        ((Activity) context).startActivityForResult(intent, 100011);
    }

    private  boolean checkOpByReflection(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager object = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> cls = object.getClass();
            int property = 0;
            try {
                Class.forName(cls.getName());
                Method method = cls.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                property = (Integer) method.invoke(object,
                        24,//AppOpsManager.OP_SYSTEM_ALERT_WINDOW
                        Binder.getCallingUid(), context.getPackageName());

                logger.info("meetinglog  property: " + property);
            } catch (Exception e) {
                // Any reflection failure gives false, unlike the below-19 path of canDrawOverlays,
                // which gives true.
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

    /**
     * 6.0之后的悬浮窗权限
     */
    private boolean checkOverlayAboveM(Context context) {
        String modelName = Build.MANUFACTURER;
        // On API 23 and above, this manufacturer is still checked through its AppOps helper
        // instead of Settings.canDrawOverlays.
        if (modelName.equalsIgnoreCase("meizu")) {
            return helpers.get("meizu").isPermissionGranted(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            logger.error("android system version doesn't more than or equal to 6.0");
            return false;
        }
    }

    /**
     * Mirrors the manufacturer dispatch of checkPermissionOnOldAndroid, but an unmatched
     * manufacturer gets the app-details page instead of a check.
     */
    private void requestPermissionOld(Context context) {
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion < Build.VERSION_CODES.M) {
            String deviceManufacturer = Build.MANUFACTURER;
            if (deviceManufacturer.equalsIgnoreCase("xiaomi")) {
                if (helpers != null) {
                    helpers.get("xiaomi").requestPermission(context);
                }
            } else if (deviceManufacturer.equalsIgnoreCase("huawei")) {
                if (helpers != null)
                    helpers.get("huawei").requestPermission(context);
            } else if (deviceManufacturer.equalsIgnoreCase("meizu")) {
                if (helpers != null)
                    helpers.get("meizu").requestPermission(context);
            } else if (deviceManufacturer.equalsIgnoreCase("oppo")) {
                if (helpers != null)
                    helpers.get("oppo").requestPermission(context);
            } else if (deviceManufacturer.equalsIgnoreCase("vivo")) {
                if (helpers != null)
                    helpers.get("vivo").requestPermission(context);
            } else if (deviceManufacturer.equalsIgnoreCase("QIKU") || deviceManufacturer.equalsIgnoreCase("360")) {
                if (helpers != null)
                    helpers.get("QIKU").requestPermission(context);
            } else {
                openAppSettings(context);
            }
        } else {
            logger.error("android system version can't between 4.4 and 5.1.1");
        }
    }

    private void requestOverlayPermission(Context context) {
        String modelName = Build.MANUFACTURER;
        // Two manufacturer strings start the helper's own page first; there is no else, so the
        // platform overlay page below is started afterwards as well.
        if(modelName.equalsIgnoreCase("meizu")||modelName.equalsIgnoreCase("flyme")){
            helpers.get("meizu").requestPermission(context);
        }
        // The settings intent carries a package: Uri so the page opens for this app; a null or
        // non-Activity context starts nothing.
        if (context != null && context instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + ContextUtil.getPackageName()));
            ((Activity) context).startActivityForResult(intent, 100011);
        }
    }

    public void requestPermission(Context context) {
        logger.info("version = " + sdkVersion);
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            // Below API 19 nothing is requested, matching canDrawOverlays, which returns true
            // there.
            return;
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT &&
                sdkVersion < Build.VERSION_CODES.M) {
            requestPermissionOld(context);
        } else {
            requestOverlayPermission(context);
        }
    }

    private void registerHelper(String name, PermissionHelper helper) {
        // Empty names and null helpers are skipped; registering a name twice replaces the earlier
        // helper.
        if (TextUtils.isEmpty(name) || helper == null) return;
        helpers.put(name, helper);
    }
}
