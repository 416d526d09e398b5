/*
 * Checks for an app update, reconnecting first if needed, and hands the result to an optional
 * listener and optionally to UpdateShowActivity. A server reply is saved to the "star_prefsname"
 * preferences. If the server cannot be reached or returns nothing usable, the saved info is used
 * instead, but only when its target version beats the installed one. The listener receives
 * upgradeMode -1 when there is no update, otherwise the item's own mode, where 0 means forced. The
 * class also checks whether a previously downloaded package in the apk_files directory can be
 * parsed as an APK, and deletes it if not.
 */
package com.alverio.torvodex.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.InteractService.OnInteractListener;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager.ConnectListener;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket.UpdateItem;

import java.io.File;

public class UpdateManager {

	/**
	 * force opens the dialog only for items whose upgrade mode is 0; normal always opens it.
	 */
	public enum ShowLevel {force, normal}

	public interface CheckResultListener {
		/**
		 * 检查结果
		 * 
		 * @param upgradeMode
		 *            -1 没有升级包，0 强制升级 1 不强制升级
		 * @param desc
		 *            升级描述
		 */
		public void onCheckResult(int upgradeMode, String desc);
	}

	/**
	 * 检查更新
	 * 
	 * @param force
	 *            强制检查
	 * @param showLevel
	 *            不同情况下，强制级别
	 * @param listener
	 *            接收检查后的回调
	 */
	public synchronized static void checkUpdate(final Context context, final boolean force, final ShowLevel showLevel, final CheckResultListener listener, final boolean showDialog) {
		// When already connected the server is queried directly; otherwise the query, or the
		// offline fallback, waits for the connect callback.
		if (GeneralManager.getInstance().getConnection().isConnected()) {
			checkUpdateFromServer(context, force, showLevel, listener, showDialog);
		} else {
			GeneralManager.getInstance().connect(new ConnectListener() {

				@Override
				public void onConnectResult(boolean connected, String result) {
					if (connected) {
						checkUpdateFromServer(context, force, showLevel, listener, showDialog);
					} else {
						// Offline fallback: the previously saved item is shown only if its target
						// version is newer than the installed app.
						if (hasLocalNewerVersion(context)) {
							UpdateItem loadLocalUpdateInfo = loadLocalUpdateInfo(context);
							LogUtil.log("updateinfo", "没有网络，自己去取本地信息");
							if (showDialog) showUpdateDialog(loadLocalUpdateInfo, showLevel, context);
							if (listener != null) listener.onCheckResult(loadLocalUpdateInfo.getUpgradeMode(), loadLocalUpdateInfo.getDesc());
						} else {
							// -1 tells the listener there is no update.
							if (listener != null) listener.onCheckResult(-1, "");
						}
					}
				}
			});
		}
	}

	/**
	 * The class lock covers only issuing the request; the result callback runs later, outside it.
	 */
	private synchronized static void checkUpdateFromServer(final Context context, boolean forceCheck, final ShowLevel showLevel, final CheckResultListener listener, final boolean showDialog) {
		// Sends the connected user, the installed version name and the force flag; the reply
		// arrives as a GetUpdateInfoPacket in data.
		InteractService.getUpdateVersion(GeneralManager.getInstance().getConnection().getUser(), CommonUtils.getAppVersionName(context), forceCheck, new OnInteractListener() {
			@Override
			public void onResult(boolean success, Object data) {
				if (success) {
					GetUpdateInfoPacket pack = (GetUpdateInfoPacket) data;
					if (pack != null) {
						UpdateItem updateItem = pack.getItem();
						if (updateItem != null) {
							// Saved before showing so later offline checks can fall back to this
							// item.
							saveUpdateInfo(updateItem, context);
							LogUtil.log("upgrade", "有网络，存储后，显示");
							if (showDialog) showUpdateDialog(updateItem, showLevel, context);
							if (listener != null) listener.onCheckResult(updateItem.getUpgradeMode(), updateItem.getDesc());
						} else {
							// No update on the server: blanks are stored so the empty target
							// version makes hasLocalNewerVersion false and sets "is_update" to
							// false. The listener still gets -1 even though mode 0 is stored.
							UpdateItem item = new UpdateItem();
							item.setConfigId("");
							item.setDesc("");
							item.setFileName("");
							item.setTargetVer("");
							item.setUpgradeMode(0);
							item.setUrl("");
							item.setNeedClean(0);
							item.setVerifyCode("");
							saveUpdateInfo(item, context);
							if (listener != null) listener.onCheckResult(-1, item.getDesc());
						}
						// Skips the local fallback below once a packet has been handled.
						return;
					}
				}
				// Reached when the request failed or the packet was null.
				if (hasLocalNewerVersion(context)) {
					UpdateItem loadLocalUpdateInfo = loadLocalUpdateInfo(context);
					LogUtil.log("upgrade", "如果没有拉取到网络上的升级信息，则查询本地数据");
					if (showDialog) showUpdateDialog(loadLocalUpdateInfo, showLevel, context);
					if (listener != null) listener.onCheckResult(loadLocalUpdateInfo.getUpgradeMode(), loadLocalUpdateInfo.getDesc());
				} else {
					if (listener != null) listener.onCheckResult(-1, "");
				}
			}
		});
	}

	/**
	 * Starts UpdateShowActivity with the item under UPDATE_INFO. FLAG_ACTIVITY_NEW_TASK is
	 * required because the context may not be an Activity.
	 */
	private static void showUpdateDialog(UpdateItem loadLocalUpdateInfo, ShowLevel showLevel, Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UpdateShowActivity.class);
		intent.putExtra(UpdateShowActivity.UPDATE_INFO, loadLocalUpdateInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (showLevel == ShowLevel.force) {
			// 0 为强制升级
			if (loadLocalUpdateInfo.getUpgradeMode() == 0) {
				context.startActivity(intent);
			}
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * A null item writes nothing. Every field goes to "star_prefsname"; "is_update" goes to
	 * "setting_info" and is true only when the target version is non-empty.
	 */
	public static void saveUpdateInfo(UpdateItem updateItem, Context context) {
		if (updateItem == null) return;
		PrefsUtil.putString(context, "update_configid", updateItem.getConfigId(), "star_prefsname");
		PrefsUtil.putInt(context, "update_upgrademode", updateItem.getUpgradeMode(), "star_prefsname");
		PrefsUtil.putString(context, "update_newversion", updateItem.getTargetVer(), "star_prefsname");
		PrefsUtil.putString(context, "update_descs", updateItem.getDesc(), "star_prefsname");
		PrefsUtil.putString(context, "update_filename", updateItem.getFileName(), "star_prefsname");
		PrefsUtil.putString(context, "update_url", updateItem.getUrl(), "star_prefsname");
		PrefsUtil.putString(context, "update_verify_code", updateItem.getVerifyCode(), "star_prefsname");
		PrefsUtil.putBoolean(context, "is_update", !TextUtils.isEmpty(updateItem.getTargetVer()), "setting_info");
	}

	/**
	 * Compares versions with their last dot segment dropped. For example, local "2.3.1" against
	 * saved "2.4.0" compares "2.3" with "2.4" and returns true, while "2.3.1" against "2.3.5"
	 * compares equal and returns false. A non-empty version must contain a dot, otherwise
	 * lastIndexOf gives -1 and substring throws.
	 */
	private static boolean hasLocalNewerVersion(Context context) {
		boolean ret = false;
		String server_ver = PrefsUtil.getString(context, "update_newversion", "star_prefsname");
		String local_ver = CommonUtils.getAppVersionName(context);

		if (TextUtils.isEmpty(local_ver) || TextUtils.isEmpty(server_ver)) return ret;

		String local_sub = local_ver.substring(0, local_ver.lastIndexOf("."));
		String server_sub = server_ver.substring(0, server_ver.lastIndexOf("."));

		if (compareVersion(server_sub, local_sub) > 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Compares segment by segment. Missing segments count as "0", so "1" equals "1.0". Numeric
	 * segments compare as integers, so "1.10" is greater than "1.9". A segment that is not an
	 * integer falls back to string order. The first difference decides the result.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			try {
				c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * @param context
	 * @return 本地存储的升级信息
	 *         <p>
	 *         不保证升级信息里的属性都不为空
	 *         </p>
	 *         要调用方去检查
	 */
	private static UpdateItem loadLocalUpdateInfo(Context context) {

		// The config id falls back to the fresh item's own value; the other fields take whatever
		// PrefsUtil returns for missing keys.
		UpdateItem updateItem = new UpdateItem();
		updateItem.setConfigId(PrefsUtil.getString(context, "update_configid", updateItem.getConfigId(), "star_prefsname"));
		updateItem.setUpgradeMode(PrefsUtil.getInt(context, "update_upgrademode", "star_prefsname"));
		updateItem.setTargetVer(PrefsUtil.getString(context, "update_newversion", "star_prefsname"));
		updateItem.setDesc(PrefsUtil.getString(context, "update_descs", "star_prefsname"));
		updateItem.setFileName(PrefsUtil.getString(context, "update_filename", "star_prefsname"));
		updateItem.setUrl(PrefsUtil.getString(context, "update_url", "star_prefsname"));
		updateItem.setVerifyCode(PrefsUtil.getString(context, "update_verify_code", "star_prefsname"));

		return updateItem;
	}

	/**
	 * 判断已经下载好的update包是否合法
	 * 
	 * @return 是否已经下载apk，已经下载并且合法返回true，否则false
	 */
	public static boolean isUpdateApkValid(Context context, UpdateItem item) {
		boolean ret = false;

		if (item != null) {
			// Same path that UpdateService downloads into.
			File apkFile = new File(CommonUtils.getStarDir("/apk_files/") + item.getFileName());

			if (apkFile.exists()) {
				ret = isApkArchiveValid(context, apkFile.getAbsolutePath());
				// A file that cannot be parsed is removed so the next attempt downloads it again.
				if (!ret) apkFile.delete();// 为了删除异常文件
			}
		}

		return ret;
	}

	/**
	 * 判断apk文件是否合法
	 * 
	 * @return 能读取到包信息返回true，否则返回false
	 */
	public static boolean isApkArchiveValid(Context context, String apkAbsFileName) {
		boolean ret = false;
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageArchiveInfo returns null for a file it cannot parse, and any exception
			// also counts as invalid.
			if (pm.getPackageArchiveInfo(apkAbsFileName, PackageManager.GET_ACTIVITIES) != null) ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
