/*
 * Callers get the shared instance through getInstance or one of its aliases, then call a show
 * overload. Every overload ends in show(CharSequence, int), which holds the only Toast reference
 * and replaces it on each call.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具: one instance for the application, showing short toasts. A new message replaces the one
 * still on screen; a call from another thread shows it from the main thread.
 */
public class ToastUtil {

    /**
     * Built by the first getInstance call; later calls ignore the context they pass.
     */
    private static ToastUtil instance;
    private final Context context;
    private Toast toast;

    private ToastUtil(Context context) {
        // Keeping the application context means the singleton holds no activity that asked for it.
        // The passed context is the fallback when no application context is returned.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads making the first call at once can't build two instances.
     */
    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public static ToastUtil make(Context context) {
        return getInstance(context);
    }

    public static ToastUtil get(Context context) {
        return getInstance(context);
    }

    public static ToastUtil with(Context context) {
        return getInstance(context);
    }

    public static ToastUtil create(Context context) {
        return getInstance(context);
    }

    public static ToastUtil createToast(Context context) {
        return getInstance(context);
    }

    public static ToastUtil getToast(Context context) {
        return getInstance(context);
    }

    public void show(final CharSequence text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // screens show their network callbacks' results, which come on other threads
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Runs again on the main thread, where the check above passes and the toast is
                    // shown.
                    show(text, duration);
                }
            });
            return;
        }
        if (toast != null) {
            // Cancelling the old toast removes it at once instead of leaving the new one waiting
            // behind it.
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void show(int resId, int duration) {
        // Resolves the string resource first; the argument type picks the int overloads over the
        // CharSequence ones.
        show(context.getString(resId), duration);
    }

    public void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(CharSequence text) {
        show(text);
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public void showMessage(CharSequence text) {
        show(text);
    }

    public void showText(CharSequence text) {
        show(text);
    }

    public void showTextRes(int resId, int duration) {
        show(resId, duration);
    }

    public void showWithDuration(CharSequence text, int duration) {
        show(text, duration);
    }

    public void showRes(int resId, int duration) {
        show(resId, duration);
    }
}
