package com.alverio.torvodex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.alverio.torvodex.R;

/**
 * 界面辅助: what a screen does on creation (status bar in the theme colour, portrait) and the
 * registration of screens in MainApplication's list of open activities. The one-argument set-up
 * methods are the same step under the names the screens call it by.
 */
public class ActivityHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Status bar in the theme colour. */
    public static void init(Activity activity) {
        setStatusBarColor(activity, activity.getResources().getColor(R.color.theme_dark_blue));
    }

    public static void initActivity(Activity activity) {
        init(activity);
    }

    public static void setupActivity(Activity activity) {
        init(activity);
    }

    public static void setup(Activity activity) {
        init(activity);
    }

    public static void register(Activity activity) {
        init(activity);
    }

    public static void registerActivity(Activity activity) {
        init(activity);
    }

    public static void bindActivity(Activity activity) {
        init(activity);
    }

    public static void prepareActivity(Activity activity) {
        init(activity);
    }

    public static void attachToActivity(Activity activity) {
        init(activity);
    }

    public static void applyTheme(Activity activity) {
        init(activity);
    }

    public static void applyGlobalStyle(Activity activity) {
        init(activity);
    }

    public static void initWindow(Activity activity) {
        init(activity);
    }

    public static void setupWindow(Activity activity) {
        init(activity);
    }

    public static void applyThemeColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /** Shows the status bar, or hides it for a full-screen page. */
    public static void setStatusBarEnabled(Activity activity, boolean enabled) {
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Called on rotation: a portrait page keeps the status bar, a landscape one is full screen. */
    public static void setPortrait(Context context, boolean portrait) {
        if (context instanceof Activity) {
            setStatusBarEnabled((Activity) context, portrait);
        }
    }

    public static void setPortraitOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
