package com.alverio.torvodex.util.permissioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

/**
 * 运行时权限: whether a permission (camera, microphone) is granted, and, when it is not, a dialog
 * (after the system's own request was refused) that says which one is missing and offers the app's
 * settings page, opened for requestCode: the caller goes on in onActivityResult on its return. The
 * callback gets true when the user went to the settings, false when the permission is there or the
 * user went on without it.
 * (util.permission.PermissionHelper is a different class: the base of the vendor overlay helpers.)
 */
public class PermissionHelper {

    public interface PermissionResultCallback {
        void getResult(boolean toSettings);
    }

    private static final PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return instance;
    }

    public boolean checkPermission(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(final Activity activity, String permission, final int requestCode, String title, String message,
                                  final PermissionResultCallback callback) {
        if (checkPermission(activity, permission)) {
            callback.getResult(false);
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                        callback.getResult(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.getResult(false);
                    }
                }).show();
    }
}
