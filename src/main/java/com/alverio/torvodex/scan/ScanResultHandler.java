/*
 * Routes the text of a scanned code to the screen or server request that fits it. onActivityResult
 * reads the "content" extra of an OK result and tests it in a fixed order: Profile prefix,
 * CloudRoom prefix, two JSON shapes, a tvlogin action, UMGroup prefix, portal URL, other http
 * text, then plain text. Profile and CloudRoom scans go through server calls, and the callbacks of
 * those calls open the next screen or show a toast. CloudRoom continues from requestOrgInfo to
 * handleOrgInfo. The personInfo field carries the local profile lookup into the remote callback.
 */
package com.alverio.torvodex.scan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.AuthLoginActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.EducationWebviewActivity;
import com.alverio.torvodex.view.activity.JoinDiscussionActivity;
import com.alverio.torvodex.view.activity.JoinOrgActivity;
import com.alverio.torvodex.view.activity.TextScannerActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.MQrLoginAPI;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanResultHandler {
	
	private Activity activity;
	/**
	 * Set from the local database before the remote profile request and read in its callback as
	 * the fallback; it stays null if the lookup throws.
	 */
	private com.torvodex.umtv.simplexmpp.db.account.PersonInfo personInfo = null;
	
	private ScanResultHandler(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Each call gets a handler for the activity passed, which opens its screens and toasts from
	 * that activity; nothing keeps it once the scan is handled.
	 */
	public static ScanResultHandler getInstance(Activity activity) {
		return new ScanResultHandler(activity);
	}
	
	/**
	 * requestCode is not read. Any OK result with a "content" extra goes to the first branch its
	 * text matches, so branch order matters: a portal URL also starts with http, but the earlier
	 * portal check takes it first.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == activity.RESULT_OK) {
			if (data.hasExtra("content")) {
				String content = data.getStringExtra("content");
				if (content.startsWith("Profile")) {
					// Example: "Profile123" becomes "123", which is the user part of the local jid
					// and the id sent in the remote request.
					content = content.replace("Profile", "");
					try {
						//先查本地
						personInfo = PersonInfoDaoImp.getInstance(activity).getPersonInfoByJid(content+"@"+GeneralManager.getServiceName());
					} catch (AccountException e1) {
						e1.printStackTrace();
					} catch (UnloginException e) {
						e.printStackTrace();
					} finally {
					
						// This runs in finally, so the remote request is sent whether or not the
						// local lookup threw; a local hit only serves as the fallback.
						try {
							InteractService.getPersonInfo(GeneralManager.getUserJid(), content, GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
								
								@Override
								public void onResult(boolean success, Object object) {
									PersonInfo orgPersonInfo = null;
									// A new org person is preferred over a modified one, and the
									// cached local record is used only when the call failed or the
									// response gives neither.
									if (success && object != null) {
										PersonInfoResponse response = (PersonInfoResponse) object;
										List<PersonInfo> mPersons = response.getModifyPersonInfos();
										List<PersonInfo> addPersons = response.getNewOrgPersonInfos();
										if (addPersons != null && addPersons.size() > 0) {
											orgPersonInfo = addPersons.get(0);
										} else if (mPersons != null && mPersons.size() > 0) {
											orgPersonInfo = mPersons.get(0);
										}
									}
									if (orgPersonInfo == null) {
										orgPersonInfo = personInfo;
									}
									if (orgPersonInfo != null) {
										Intent intent = new Intent(activity, DetailsActivity.class);
										intent.putExtra("orgMembSumInfo", orgPersonInfo);
										activity.startActivity(intent);
										CommonUtils.overrideSlideIn(activity);
									} else {
										// The toast is posted with runOnUiThread, so it shows on
										// the activity's main thread whichever thread delivers the
										// result.
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												ToastUtil.getInstance(activity).showRes(R.string.can_not_identify, 0);
											}
										});
									}
								}
							}, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (content.startsWith("CloudRoom")) {
					String orgId = content.replace("CloudRoom", "");
					/*
					 * 判断加入的组织数量是否超过ThreadPools.MAX_ORG_COUNT
					 */
					if(MainApplication.orgList!=null&&MainApplication.orgList.size()>=ThreadPools.MAX_ORG_COUNT){
						ToastUtil.getInstance(activity).show(activity.getString(R.string.more_org_not_join));
						return;
					}
					boolean isJoined = false;
					if (MainApplication.orgList != null) {
						
						for (OrgInfo o : MainApplication.orgList) {
							
							if (orgId.equals(o.getOrgId())) {
								isJoined = true;
								break;
							}
						}
					}
					// Only ids not found in orgList are looked up on the server; a null orgList
					// counts as nothing joined.
					if (!isJoined) {
						requestOrgInfo(orgId);
					} else {
						ToastUtil.getInstance(MainApplication.getAppContext()).show(activity.getString(R.string.has_join_org));
					}
				} else if (content.matches("^\\{\"device\":\"(.+)\",\"barCode\":\"(.+)\",\"barSign\":\"(.+)\",\"tokenType\":\"(.+)\"\\}$")) {
					Intent intent = new Intent(activity, AuthLoginActivity.class);
					intent.putExtra("content", content);
					activity.startActivityForResult(intent, 30781);
					CommonUtils.overrideSlideIn(activity);
				} else if (content.matches("^\\{\"url\":\"(.+)\",\"boxId\":\"(.+)\"\\}$")) {
					Pattern pattern = Pattern.compile("^\\{\"url\":\"(.+)\",\"boxId\":\"(.+)\"\\}$");
					Matcher matcher =pattern.matcher(content);
					String url = null;
					String boxId = null;
					// Example: {"url":"u","boxId":"b"} gives url "u" and boxId "b", which are then
					// percent-encoded into the query.
					if (matcher.find() && matcher.groupCount() == 2) {
						url = matcher.group(1);
						boxId = matcher.group(2);
					}
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(boxId)) {
						final Intent intent = new Intent();
						// 拼接url
						String baseUrl = HttpModuleManager.getInstance().getConfig().getBaseUrl();
						StringBuilder builder = new StringBuilder(baseUrl + "/StarVideo/livevideostart/toLiveParameterPage.do");
						try {
							// The scanned url and boxId are percent-encoded; the other values are
							// appended unchanged.
							final StringBuilder liveStarUrl = builder.append("?url=" + URLEncoder.encode(url, "UTF-8"))
									.append("&profileId=" + URLEncoder.encode(boxId, "UTF-8"))
									.append("&account=" + MainApplication.currentPerson.getProfileId())
									.append("&phone=" + MainApplication.currentPerson.getMobile())
									.append("&tokenType=0")
									.append("&from=" + MainApplication.currentPerson.getJid());
							String jid = MainApplication.currentPerson.getProfileId() + "@" + GeneralManager.getServiceName();
							// The sign comes from a valid-code request for this user's jid with
							// the /android resource. liveStarUrl and intent are final so this
							// callback can append the sign and send them; on failure the built URL
							// is dropped and a toast is shown.
							InteractService.getValidCode(jid + "/android", new InteractService.GetValidCodeListener() {
								
								@Override
								public void onResult(boolean success, ValidCodeEntity entity) {
									if (success && entity != null ) {
										String sign = entity.getSign();
										liveStarUrl.append("&sign=" + sign);
										intent.setClass(activity, EducationWebviewActivity.class);
										// The finished URL, with the sign last, is passed through
										// CommonUtils.toHttps and sent as url_auth with type 3.
										String startUrl = CommonUtils.toHttps(liveStarUrl.toString());
										intent.putExtra("url_auth", startUrl);
										intent.putExtra("type", 3);
										activity.startActivity(intent);
										CommonUtils.overrideSlideIn(activity);
									} else {
										ToastUtil.getInstance(activity).show("鉴权失败");
									}
								}
							});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.getInstance(activity).show("无效二维码");
					}
				} else if(content.indexOf("action=tvlogin")>=0){
					// The token is whatever follows the last "user=": for
					// "...action=tvlogin&user=abc" it is "abc", which is set as the device jid
					// before the wait-auth command is sent.
					final  String token=content.substring(content.lastIndexOf("user=")+5);
					MQrLoginAPI.getInstance().setDeviceJid(token);
					MQrLoginAPI.getInstance().sendWaitAuthCommand();
					Intent intent = new Intent();
					intent.setClass(activity, AuthLoginActivity.class);
					intent.putExtra("isTVLogin",true);
					activity.startActivity(intent);
					CommonUtils.overrideSlideIn(activity);
				} else  if (content.startsWith("UMGroup")) {
					String roomJid = content.replace("UMGroup", "");
					Intent intent = new Intent(activity, JoinDiscussionActivity.class);
					intent.putExtra("roomJid", roomJid);
					activity.startActivity(intent);
					CommonUtils.overrideSlideIn(activity);
				} else if (isSchoolPortalUrl(content)) {

					// Portal URLs open in EducationWebviewActivity with type 1, and the untrimmed
					// text is sent as url_service.
					Intent intent = new Intent();
					intent.setClass(activity, EducationWebviewActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("url_service", content);
					activity.startActivity(intent);
					CommonUtils.overrideSlideIn(activity);
				} else if (content.startsWith("http")) {
					// Any other text starting with http opens in WebPageActivity, even if it would
					// not parse as a URI.
					WebPageActivity.startActivity(activity, content, -1, false, null);
					CommonUtils.overrideSlideIn(activity);
				} else {
					// Text that matches no branch is shown unchanged in TextScannerActivity.
					Intent intent = new Intent();
					intent.setClass(activity, TextScannerActivity.class);
					intent.putExtra("text", content);
					activity.startActivity(intent);
					CommonUtils.overrideSlideIn(activity);
				}
			}
		}
	}
	
	/**
	 * True only for an absolute http or https URI whose host is the listed portal domain or a
	 * subdomain of it. Scheme and host are lowercased, so "HTTPS" and mixed-case hosts still
	 * match. Text that fails to parse, or has no scheme or no host, returns false.
	 */
	private static boolean isSchoolPortalUrl(String content) {
		try {
			URI uri = new URI(content.trim());
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme == null || host == null) {
				return false;
			}
			scheme = scheme.toLowerCase(Locale.US);
			if (!"http".equals(scheme) && !"https".equals(scheme)) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			// Because of the leading dot in the suffix test, a host that only ends with the same
			// letters, without a label boundary, is rejected.
			return host.equals("school-portal.example") || host.endsWith(".school-portal.example");
		} catch (URISyntaxException e) {
			return false;
		}
	}
	
	/**
	 * Requests the summary of a single org, passes the first OrgInfo returned to handleOrgInfo,
	 * and ends in a toast on an empty result or a failure.
	 */
	private void requestOrgInfo(String orgId) {

		List<String> list = new ArrayList<String>();
		list.add(orgId);
		InteractService.getOrgSum(list, "" + MainApplication.currentPerson.getProfileId(), new InteractService.OnInteractListener() {

			@Override
			public void onResult(boolean success, Object object) {

				if (success) {
					List<OrgInfo> orgInfos = ((OrgSumResponse) object).getOrgInfos();
					if (orgInfos != null && orgInfos.size() > 0) {
						OrgInfo info = orgInfos.get(0);
						handleOrgInfo(info);
					} else {
						if (object instanceof String) {
							String errorCode = (String) object;
							// This error code shows the more_org_not_join string; every other case
							// here shows the generic fetch-failed toast.
							if ("0070710".equals(errorCode)) {
								ToastUtil.getInstance(activity).show(activity.getString(R.string.more_org_not_join));
							} else {
								ToastUtil.getInstance(activity).show("获取组织信息失败");
							}
						} else {
							ToastUtil.getInstance(activity).show("获取组织信息失败");
						}
					}
				} else {
					ToastUtil.getInstance(activity).show("获取组织信息失败");
				}
			}
		});
	}
	
	/**
	 * An agreeType of 1 opens JoinOrgActivity with the OrgInfo so the user continues there. Any
	 * other value sends the join request at once, with an empty second argument, and reports the
	 * outcome by toast.
	 */
	private void handleOrgInfo(OrgInfo info) {

		Intent intent = new Intent();
		intent.putExtra("OrgInfo", info);
		if (info.getAgreeType() == 1) {
			intent.setClass(activity, JoinOrgActivity.class);
			activity.startActivity(intent);
			CommonUtils.overrideSlideIn(activity);
		} else {
			InteractService.joinOrg(info.getAgreeType(), "", String.valueOf(info.getOrgId()), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {

				@Override
				public void onResult(boolean success, Object object) {

					if (success) {
						ToastUtil.getInstance(activity).show(activity.getString(R.string.join_result_de));
					} else {
						// On failure the object is read as an error code: this one shows
						// wait_resulting, while other codes and a null object show
						// search_join_fail.
						if (object != null) {
							String errorCode = (String) object;
							if ("0070709".equals(errorCode)) {
								ToastUtil.getInstance(activity).show(activity.getString(R.string.wait_resulting));
							} else {
								ToastUtil.getInstance(activity).show(activity.getString(R.string.search_join_fail));
							}
						} else {
							ToastUtil.getInstance(activity).show(activity.getString(R.string.search_join_fail));
						}
					}
				}
			}, activity);
		}
	}
	
}
