/*
 * Runs the app's login flows on top of GeneralManager and reports the outcome through static state
 * and Android Handler messages. Each login method passes a listener to GeneralManager.login. On
 * success, the listener sets loggedIn and loads the current person and first org member from the
 * local database into MainApplication. It then asks InteractService for fresh person data and
 * merges that result into the same MainApplication fields. In loginWithType and
 * loginWithAccountNotify, the shared profileReady flag lets the remote callback repeat the
 * post-login steps (message 3014, getLoginStatus, chat-list request) only when the local lookup
 * did not reach them. Failures become numeric handler messages, dialogs, or, for code 0210101 on
 * stored-account logins, an account reset plus a re-login message to the index or welcome screen.
 */
package com.alverio.torvodex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.AccountLoginManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.PerfectDataActivity;
import com.alverio.torvodex.view.activity.WelcomeActivity;
import com.alverio.torvodex.view.share.activity.ShareSendActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper: its methods read and write shared static fields here and on MainApplication,
 * so overlapping logins or calls from different threads act on the same state.
 */
public class AccountLoginUtil {

	/**
	 * Set true by each successful login callback here. loginWithType's failure branches set it
	 * false except for 0210201. The two stored-account methods never clear it on failure.
	 */
	public static boolean loggedIn = false;
	/**
	 * Reset at the start of each successful login in loginWithType and loginWithAccountNotify,
	 * then set true once the post-login steps have run for a found person. The getPersonInfo
	 * callback checks it to decide whether it must run those steps itself.
	 */
	static boolean profileReady = false;

	/**
	 * Login with default type ({@linkplain com.torvodex.umtv.simplexmpp.protocol.XmppManager.LoginType#phone_password})
	 */
	public static void loginWithPassword(String account, String password, final Activity activity, final Handler handler) {
		// Delegates to loginWithDefaultType, which passes a null type that loginWithType turns
		// into phone_password.
		loginWithDefaultType(account, password, activity, handler);
	}

	/**
	 * Login with specific login type
	 */
	public static void loginWithType(String account, String password, XmppManager.LoginType type, final Activity activity, final Handler handler) {
		// A null type, as sent by loginWithDefaultType, falls back to phone_password, so
		// GeneralManager always receives a type from this method.
		if (type == null)
			type = XmppManager.LoginType.phone_password;

		// All work below runs in the listener, so callers learn the result only from the handler
		// messages and the static fields, not from this method's return.
		GeneralManager.getInstance().login(MainApplication.getAppContext(), account, password, type, new GeneralManager.LoginListner() {

			@Override
			public void onLoginResult(boolean result, String errorMsg) {
				if (result) {
					// Clearing profileReady here keeps a value left from an earlier login from
					// making the getPersonInfo callback skip its fallback.
					loggedIn = true;
					profileReady = false;

					// remembered logins are stored as "account*name*password@/" entries
					String accountsPassword = PrefsUtil.getString(activity, "jkey_zhanghaomima", "", "star_prefsnamejkey_zhanghaomima");
					// For example, getAccount() "A", account "u" and password "p" give "A*u*p@/".
					// The entry is appended only if that exact text is not already in the stored
					// string, so repeating a login with the same values adds nothing.
					String accountEntry = GeneralManager.getAccount() + "*" + account + "*" + password + "@/";
					if (!accountsPassword.contains(accountEntry)) {
						PrefsUtil.putString(activity, "jkey_zhanghaomima", accountsPassword + accountEntry, "star_prefsnamejkey_zhanghaomima");
					}
					try {
						// Local lookup first: the person stored for the current JID. If this
						// throws, profileReady stays false and the remote callback takes over the
						// post-login steps.
						MainApplication.currentPerson = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(GeneralManager.getUserJid());
						if (MainApplication.currentPerson != null) {
							try {
								List<OrgMember> listOrgMember;
								// The first stored org member for this profile becomes
								// currentOrgMember. A null or empty list keeps the previous value,
								// and a lookup failure is only logged so the login steps continue.
								listOrgMember = OrgMemberDaoImp.getInstance(MainApplication.getAppContext()).getOrgMembsByProfileId(MainApplication.currentPerson.getProfileId() + "");
								if (listOrgMember != null && listOrgMember.size() > 0) {
									MainApplication.currentOrgMember = listOrgMember.get(0);
								}
							} catch (UnloginException e1) {
								e1.printStackTrace();
							} catch (AccountException e1) {
								e1.printStackTrace();
							}

							// Success reaches the caller's handler before the status and chat-list
							// requests are started.
							handler.sendEmptyMessage(3014);

							// The listener does nothing with the returned status.
							AccountLoginManager.getLoginStatus(new AccountLoginManager.GetAccountStatusListener() {

								@Override
								public void onGetAccountStatus(int status) {

								}
							}, MainApplication.getAppContext());

							// Set only after 3014 and getLoginStatus, marking that the local path
							// has handled the post-login steps, so the remote callback skips its
							// copy.
							profileReady = true;

							// The chat anchor is stored under "chat_lastanchor" plus the person's
							// JID, so each account keeps its own value for the chat-list request.
							String lastLoginTimeLong = PrefsUtil.readString(MainApplication.getAppContext(), "chat_lastanchor" + MainApplication.currentPerson.getJid(), "star_prefsname");
							InteractService.getChatListEntity("negotiate", "0004", lastLoginTimeLong, MainApplication.getAppContext());
						}
					} catch (AccountException e) {
						e.printStackTrace();
					} catch (UnloginException e) {
						e.printStackTrace();
					}
					// Requested on every successful login, even when the local lookup failed. Its
					// callback refreshes currentPerson, org data and currentOrgMember, and
					// finishes the login when the local path could not.
					InteractService.getPersonInfo(GeneralManager.getUserJid(), XmppManager.getInstance().getProfileId(), GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
						@Override
						public void onResult(boolean isSuccess, Object object) {
							if (isSuccess && object != null) {
								PersonInfoResponse personInfoResponse = (PersonInfoResponse) object;
								if (personInfoResponse != null) {
									List<PersonInfo> personInfos = personInfoResponse.getModifyPersonInfos();
									List<PersonInfo> personInfoNews = personInfoResponse.getNewOrgPersonInfos();
									// A person from the new-org list wins over one from the
									// modified list. If both are null or empty, currentPerson
									// keeps what the local lookup set, possibly null.
									if (personInfoNews != null && personInfoNews.size() > 0) {
										MainApplication.currentPerson = personInfoNews.get(0);
									} else if (personInfos != null && personInfos.size() > 0) {
										MainApplication.currentPerson = personInfos.get(0);
									}
								}
								if (MainApplication.currentPerson != null) {
									// Department links the server reports as deleted are removed
									// locally before the org refresh; a null or empty list skips
									// the call.
									List<OrgMembDept> orgMembDeptsDel = personInfoResponse.getDelOrgMembDepts();
									if (orgMembDeptsDel != null && orgMembDeptsDel.size() > 0) {
										try {
											OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext()).deleteWithMembDeptId(orgMembDeptsDel);
										} catch (UnloginException e) {
											e.printStackTrace();
										} catch (AccountException e) {
											e.printStackTrace();
										}
									}
									List<OrgMember> orgMemberNew = personInfoResponse.getNewOrgMembers();
									List<OrgMember> orgMemberModify = personInfoResponse.getModifyOrgMembers();
									// New members' org IDs are added as they come; modified
									// members' IDs are added only if not already present. For
									// example, new orgs 5, 7 and modified 7, 9 give ["5", "7",
									// "9"]. Lists that are present but empty still call
									// getOrgFromLogin with an empty list.
									if (orgMemberNew != null || orgMemberModify != null) {
										List<String> orgIds = new ArrayList<String>();
										if (orgMemberNew != null) {
											for (OrgMember orgMember : orgMemberNew) {
												orgIds.add(orgMember.getOrgId() + "");
											}
										}
										if (orgMemberModify != null) {
											for (OrgMember orgMember : orgMemberModify) {
												if (!orgIds.contains(orgMember.getOrgId() + "")) {
													orgIds.add(orgMember.getOrgId() + "");
												}
											}
										}
										AccountLoginManager.getOrgFromLogin(MainApplication.getAppContext(), orgIds);
									}

									try {
										// Re-reads the first org member for the possibly replaced
										// person, so currentOrgMember follows the profile chosen
										// above.
										List<OrgMember> listOrgMember = OrgMemberDaoImp.getInstance(MainApplication.getAppContext()).getOrgMembsByProfileId(MainApplication.currentPerson.getProfileId() + "");
										if (listOrgMember != null && listOrgMember.size() > 0) {
											MainApplication.currentOrgMember = listOrgMember.get(0);
										}
									} catch (UnloginException e) {
										e.printStackTrace();
									} catch (AccountException e) {
										e.printStackTrace();
									}
								}
							}

							// The fallback runs whenever the local path did not finish, whether or
							// not the remote request succeeded.
							if (!profileReady) {
								// A person taken from the response is kept; only a still-null
								// currentPerson is read from the database again.
								if (MainApplication.currentPerson == null) {
									try {
										MainApplication.currentPerson = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(GeneralManager.getUserJid());
									} catch (UnloginException e) {
										e.printStackTrace();
									} catch (AccountException e) {
										e.printStackTrace();
									}
								}
								// Same steps as the local path: mark ready, send 3014, query the
								// login status and request the chat list with this account's
								// stored anchor.
								if (MainApplication.currentPerson != null) {
									profileReady = true;
									handler.sendEmptyMessage(3014);
									AccountLoginManager.getLoginStatus(new AccountLoginManager.GetAccountStatusListener() {

										@Override
										public void onGetAccountStatus(int status) {

										}
									}, MainApplication.getAppContext());

									String lastLoginTimeLong = PrefsUtil.readString(MainApplication.getAppContext(), "chat_lastanchor" + MainApplication.currentPerson.getJid(), "star_prefsname");
									InteractService.getChatListEntity("negotiate", "0004", lastLoginTimeLong, MainApplication.getAppContext());
								} else {
									// With no person from either the server or the database, the
									// caller gets 3019 and no chat-list request is made.
									handler.sendEmptyMessage(3019);
								}
							}
						}
					}, MainApplication.getAppContext());
				} else {
					// Failure codes map to handler messages: 0210101 gives 3016, net_exception
					// gives 3017, 0210104 and any unlisted code give 3018, and 0210201 gives 3020.
					// errorMsg is compared with equals, so the listener must pass a non-null
					// message on failure.
					if (errorMsg.equals("0210101")) {
						loggedIn = false;
						// Dialogs go through runOnUiThread, so they are built on the activity's UI
						// thread whichever thread delivers the result. The empty confirm callback
						// means closing the dialog does nothing further.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.showSureDialog(activity, activity.getString(R.string.login_fail), activity.getString(R.string.login_wrong), activity, new DialogUtil.SureCallback() {
									@Override
									public void sure() {
									}
								});
							}
						});
						handler.sendEmptyMessage(3016);
					} else if (errorMsg.equals("net_exception")) {
						loggedIn = false;
						// The network-error dialog appears only when the caller is a
						// LoginActivity; other callers get just message 3017.
						if (activity instanceof LoginActivity) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtil.showSureDialog(activity, activity.getString(R.string.login_fail), activity.getString(R.string.login_wrong_net), activity, new DialogUtil.SureCallback() {
										@Override
										public void sure() {
										}
									});
								}
							});
						}
						handler.sendEmptyMessage(3017);
					} else if (errorMsg.equals("0210104")) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.showSureDialog(activity, activity.getString(R.string.login_fail), activity.getString(R.string.login_account_unregister), activity, null);
							}
						});
						loggedIn = false;
						handler.sendEmptyMessage(3018);
					} else if (errorMsg.equals("0210201")) {
						// Only message 3020 is sent: no dialog is shown, and loggedIn keeps its
						// value.
						handler.sendEmptyMessage(3020);
					} else {
						// Any code not matched above gets the generic retry dialog and message
						// 3018, the same message as 0210104.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.showSureDialog(activity, activity.getString(R.string.login_fail), activity.getString(R.string.login_fail_again), activity, null);
							}
						});
						loggedIn = false;
						handler.sendEmptyMessage(3018);
					}
				}
			}
		});
	}

	/**
	 * Login with default type ({@linkplain com.torvodex.umtv.simplexmpp.protocol.XmppManager.LoginType#phone_password})
	 */
	public static void loginWithDefaultType(String account, String password, final Activity activity, final Handler handler) {
		loginWithType(account, password, null, activity, handler);
	}

	/**
	 * Logs in with stored credentials (user name and auth info) using the GeneralManager overload
	 * that takes no type. Because the method is synchronized on the class, only one thread at a
	 * time runs its body.
	 */
	public synchronized static void loginWithAccount(final AccountInfo accountInfo, final Context context, final Handler handler) {
		GeneralManager.getInstance().login(MainApplication.appContext, accountInfo.getUserName(), accountInfo.getAuthInfo(), new GeneralManager.LoginListner() {
			@Override
			public void onLoginResult(boolean result, String obj) {
				// This success path sends no handler message and never touches profileReady, so no
				// 3014 or 3019 comes from here.
				if (result) {
					loggedIn = true;
					try {
						MainApplication.currentPerson = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(GeneralManager.getUserJid());
						if (MainApplication.currentPerson != null) {
							try {
								List<OrgMember> listOrgMember;
								listOrgMember = OrgMemberDaoImp.getInstance(MainApplication.getAppContext()).getOrgMembsByProfileId(MainApplication.currentPerson.getProfileId() + "");
								if (listOrgMember != null && listOrgMember.size() > 0) {
									MainApplication.currentOrgMember = listOrgMember.get(0);
								}
							} catch (UnloginException e1) {
								e1.printStackTrace();
							} catch (AccountException e1) {
								e1.printStackTrace();
							}
						}
					} catch (AccountException e) {
						e.printStackTrace();
					} catch (UnloginException e) {
						e.printStackTrace();
					}
					// Uses the profile ID stored in accountInfo. The callback merges server data
					// into currentPerson, the org tables and currentOrgMember as loginWithType
					// does, but has no fallback branch.
					InteractService.getPersonInfo(GeneralManager.getUserJid(), accountInfo.getProfileId(), GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
						@Override
						public void onResult(boolean isSuccess, Object object) {
							if (isSuccess && object != null) {
								PersonInfoResponse personInfoResponse = (PersonInfoResponse) object;
								if (personInfoResponse != null) {
									List<PersonInfo> personInfos = personInfoResponse.getModifyPersonInfos();
									List<PersonInfo> personInfoNews = personInfoResponse.getNewOrgPersonInfos();
									if (personInfoNews != null && personInfoNews.size() > 0) {
										MainApplication.currentPerson = personInfoNews.get(0);
									} else if (personInfos != null && personInfos.size() > 0) {
										MainApplication.currentPerson = personInfos.get(0);
									}
								}
								if (MainApplication.currentPerson != null) {
									List<OrgMembDept> orgMembDeptsDel = personInfoResponse.getDelOrgMembDepts();
									if (orgMembDeptsDel != null && orgMembDeptsDel.size() > 0) {
										try {
											OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext()).deleteWithMembDeptId(orgMembDeptsDel);
										} catch (UnloginException e) {
											e.printStackTrace();
										} catch (AccountException e) {
											e.printStackTrace();
										}
									}
									List<OrgMember> orgMemberNew = personInfoResponse.getNewOrgMembers();
									List<OrgMember> orgMemberModify = personInfoResponse.getModifyOrgMembers();
									if (orgMemberNew != null || orgMemberModify != null) {
										List<String> orgIds = new ArrayList<String>();
										if (orgMemberNew != null) {
											for (OrgMember orgMember : orgMemberNew) {
												orgIds.add(orgMember.getOrgId() + "");
											}
										}
										if (orgMemberModify != null) {
											for (OrgMember orgMember : orgMemberModify) {
												if (!orgIds.contains(orgMember.getOrgId() + "")) {
													orgIds.add(orgMember.getOrgId() + "");
												}
											}
										}
										AccountLoginManager.getOrgFromLogin(MainApplication.getAppContext(), orgIds);
									}

									try {
										List<OrgMember> listOrgMember = OrgMemberDaoImp.getInstance(MainApplication.getAppContext()).getOrgMembsByProfileId(MainApplication.currentPerson.getProfileId() + "");
										if (listOrgMember != null && listOrgMember.size() > 0) {
											MainApplication.currentOrgMember = listOrgMember.get(0);
										}
									} catch (UnloginException e) {
										e.printStackTrace();
									} catch (AccountException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}, MainApplication.getAppContext());
				} else {
					// Only code 0210101 is handled; any other failure code produces no message or
					// dialog from this method.
					if ("0210101".equals(obj)) {
						// The phone is read before the current account is cleared, and it travels
						// as the re-login message's obj.
						String phone = accountInfo.getPhone();
						try {
							// The inner catch swallows any Exception from clearing the account.
							// The finally makes the reset and notify steps run even if something
							// else is thrown there.
							try {
								AccountInfoDaoImpl.getInstance(MainApplication.getAppContext()).clearCurrentAccount();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} finally {
							// The connection cache is cleared and the DAOs and managers are
							// rebuilt before any screen is told to re-login.
							GeneralManager.getInstance().clearConnectionCache();
							AppDataManager.initAllDaos();
							AppDataManager.initManagers();
							MainApplication.isDebugMode = false;
							// Message what=1 goes to the notification UI handler only when one is
							// registered.
							if (ChatNotificationManager.uiHandler != null) {
								Message msg = new Message();
								msg.what = 1;
								ChatNotificationManager.uiHandler.sendMessage(msg);
							}
							// The index screen is preferred when its handler exists and
							// MainApplication reports it present. Otherwise the welcome screen's
							// handler gets the message, and if neither handler exists, no screen
							// is told.
							if (IndexActivity.handler != null && MainApplication.hasIndexActivity()) {
								Message fromServiceMsg = new Message();
								fromServiceMsg.what = IndexActivity.ACTION_RE_LOGIN;
								fromServiceMsg.obj = phone;
								IndexActivity.handler.sendMessage(fromServiceMsg);
							} else if (WelcomeActivity.handler != null) {
								Message fromServiceMsg = new Message();
								fromServiceMsg.what = WelcomeActivity.ACTION_RE_LOGIN;
								fromServiceMsg.obj = phone;
								WelcomeActivity.handler.sendMessage(fromServiceMsg);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * @param orgEntry when set, a failed login is reported with its error code
	 */
	public static void loginWithAccountNotify(final AccountInfo accountInfo, final Context context, final Handler handler, final boolean orgEntry) {
		// Combines loginWithAccount's stored-credential login and 0210101 reset with
		// loginWithType's profileReady handling. Every handler use is null-checked, so a null
		// handler is allowed and only suppresses the messages.
		GeneralManager.getInstance().login(MainApplication.appContext, accountInfo.getUserName(), accountInfo.getAuthInfo(), new GeneralManager.LoginListner() {
			@Override
			public void onLoginResult(boolean result, String obj) {
				if (result) {
					loggedIn = true;
					// Cleared for the same reason as in loginWithType.
					profileReady = false;
					try {
						MainApplication.currentPerson = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(GeneralManager.getUserJid());
						if (MainApplication.currentPerson != null) {
							try {
								List<OrgMember> listOrgMember;
								listOrgMember = OrgMemberDaoImp.getInstance(MainApplication.getAppContext()).getOrgMembsByProfileId(MainApplication.currentPerson.getProfileId() + "");
								if (listOrgMember != null && listOrgMember.size() > 0) {
									MainApplication.currentOrgMember = listOrgMember.get(0);
								}
							} catch (UnloginException e1) {
								e1.printStackTrace();
							} catch (AccountException e1) {
								e1.printStackTrace();
							}

							if (handler != null)
								handler.sendEmptyMessage(3014);

							AccountLoginManager.getLoginStatus(new AccountLoginManager.GetAccountStatusListener() {

								@Override
								public void onGetAccountStatus(int status) {

								}
							}, MainApplication.getAppContext());

							profileReady = true;

							String lastLoginTimeLong = PrefsUtil.readString(MainApplication.getAppContext(), "chat_lastanchor" + MainApplication.currentPerson.getJid(), "star_prefsname");
							InteractService.getChatListEntity("negotiate", "0004", lastLoginTimeLong, MainApplication.getAppContext());
						}
					} catch (AccountException e) {
						e.printStackTrace();
					} catch (UnloginException e) {
						e.printStackTrace();
					}
					InteractService.getPersonInfo(GeneralManager.getUserJid(), accountInfo.getProfileId(), GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
						@Override
						public void onResult(boolean isSuccess, Object object) {
							if (isSuccess && object != null) {
								PersonInfoResponse personInfoResponse = (PersonInfoResponse) object;
								if (personInfoResponse != null) {
									List<PersonInfo> personInfos = personInfoResponse.getModifyPersonInfos();
									List<PersonInfo> personInfoNews = personInfoResponse.getNewOrgPersonInfos();
									if (personInfoNews != null && personInfoNews.size() > 0) {
										MainApplication.currentPerson = personInfoNews.get(0);
									} else if (personInfos != null && personInfos.size() > 0) {
										MainApplication.currentPerson = personInfos.get(0);
									}
								}
								if (MainApplication.currentPerson != null) {
									List<OrgMembDept> orgMembDeptsDel = personInfoResponse.getDelOrgMembDepts();
									if (orgMembDeptsDel != null && orgMembDeptsDel.size() > 0) {
										try {
											OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext()).deleteWithMembDeptId(orgMembDeptsDel);
										} catch (UnloginException e1) {
											e1.printStackTrace();
										} catch (AccountException e1) {
											e1.printStackTrace();
										}
									}
									List<OrgMember> orgMemberNew = personInfoResponse.getNewOrgMembers();
									List<OrgMember> orgMemberModify = personInfoResponse.getModifyOrgMembers();
									if (orgMemberNew != null || orgMemberModify != null) {
										List<String> orgIds = new ArrayList<String>();
										if (orgMemberNew != null) {
											for (OrgMember orgMember : orgMemberNew) {
												orgIds.add(orgMember.getOrgId() + "");
											}
										}
										if (orgMemberModify != null) {
											for (OrgMember orgMember : orgMemberModify) {
												if (!orgIds.contains(orgMember.getOrgId() + "")) {
													orgIds.add(orgMember.getOrgId() + "");
												}
											}
										}
										AccountLoginManager.getOrgFromLogin(MainApplication.getAppContext(), orgIds);
									}

									try {
										List<OrgMember> listOrgMember = OrgMemberDaoImp.getInstance(MainApplication.getAppContext()).getOrgMembsByProfileId(MainApplication.currentPerson.getProfileId() + "");
										if (listOrgMember != null && listOrgMember.size() > 0) {
											MainApplication.currentOrgMember = listOrgMember.get(0);
										}
									} catch (UnloginException e) {
										e.printStackTrace();
									} catch (AccountException e) {
										e.printStackTrace();
									}
								}
							}

							// Same fallback as in loginWithType: read the database again when no
							// person is known, then either finish the login steps or report 3019.
							if (!profileReady) {
								if (MainApplication.currentPerson == null) {
									try {
										MainApplication.currentPerson = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(GeneralManager.getUserJid());
									} catch (UnloginException e) {
										e.printStackTrace();
									} catch (AccountException e) {
										e.printStackTrace();
									}
								}
								if (MainApplication.currentPerson != null) {
									profileReady = true;
									if (handler != null)
										handler.sendEmptyMessage(3014);
									AccountLoginManager.getLoginStatus(new AccountLoginManager.GetAccountStatusListener() {

										@Override
										public void onGetAccountStatus(int status) {

										}
									}, MainApplication.getAppContext());

									String lastLoginTimeLong = PrefsUtil.readString(MainApplication.getAppContext(), "chat_lastanchor" + MainApplication.currentPerson.getJid(), "star_prefsname");
									InteractService.getChatListEntity("negotiate", "0004", lastLoginTimeLong, MainApplication.getAppContext());
								} else {
									if (handler != null)
										handler.sendEmptyMessage(3019);
								}
							}
						}
					}, MainApplication.getAppContext());
				} else {
					if ("0210101".equals(obj)) {
						String phone = accountInfo.getPhone();
						try {
							try {
								AccountInfoDaoImpl.getInstance(MainApplication.getAppContext()).clearCurrentAccount();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} finally {
							GeneralManager.getInstance().clearConnectionCache();
							AppDataManager.initAllDaos();
							AppDataManager.initManagers();
							MainApplication.isDebugMode = false;
							if (ChatNotificationManager.uiHandler != null) {
								Message msg = new Message();
								msg.what = 1;
								ChatNotificationManager.uiHandler.sendMessage(msg);
							}
							if (IndexActivity.handler != null && MainApplication.hasIndexActivity()) {
								Message fromServiceMsg = new Message();
								fromServiceMsg.what = IndexActivity.ACTION_RE_LOGIN;
								fromServiceMsg.obj = phone;
								IndexActivity.handler.sendMessage(fromServiceMsg);
							} else if (WelcomeActivity.handler != null) {
								Message fromServiceMsg = new Message();
								fromServiceMsg.what = WelcomeActivity.ACTION_RE_LOGIN;
								fromServiceMsg.obj = phone;
								WelcomeActivity.handler.sendMessage(fromServiceMsg);
							}
						}
					} else {

						// With orgEntry set, the raw failure code travels as obj of message 3021;
						// otherwise a plain 3018 is sent. The 0210101 branch above sends neither.
						if (orgEntry) {
							Message fromServiceMsg = new Message();
							fromServiceMsg.what = 3021;
							fromServiceMsg.obj = obj;
							if (handler != null)
								handler.sendMessage(fromServiceMsg);
						} else {
							if (handler != null)
								handler.sendEmptyMessage(3018);
						}

					}
				}
			}
		});
	}

	/**
	 * Opens the next screen for a numeric type: 0 leads to profile completion, and 3 leads to
	 * sharing or the index screen. Any other non-negative type only refreshes currentPerson.
	 */
	public static void navigateByType(int type, Activity activity, boolean sendAvailable, ArrayList<ChatMsg> chatMsgs, Uri shareUri) {
		// Negative types return before currentPerson is touched.
		if (type < 0) return;

		Intent i = new Intent();
		// currentPerson is reloaded when it is missing or its mobile is blank. A failed lookup is
		// only logged and leaves currentPerson as it was.
		if (MainApplication.currentPerson == null || CommonUtils.isBlank(MainApplication.currentPerson.getMobile())) {
			try {
				MainApplication.currentPerson = PersonInfoDaoImp.getInstance(MainApplication.getAppContext()).getPersonInfoByJid(GeneralManager.getUserJid());
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		}

		switch (type) {
			case 0:
				// profile still has to be completed
				i.putExtra("data_profile_id", MainApplication.currentPerson.getProfileId());
				i.setClass(activity, PerfectDataActivity.class);
				activity.startActivity(i);
				activity.finish();
				CommonUtils.overrideSlideIn(activity);
				GeneralManager.getInstance().sendAvailable(false);
				break;
			case 3:
				// Presence is sent with the caller's flag before the screen change; type 0 instead
				// always sends false.
				GeneralManager.getInstance().sendAvailable(sendAvailable);
				// A non-empty message list goes to ShareSendActivity as an extra. An empty list is
				// treated like null and opens IndexActivity, carrying shareUri as the intent data
				// when one is given.
				if (chatMsgs != null && chatMsgs.size() != 0) {
					i.setClass(activity, ShareSendActivity.class);
					i.putExtra(ShareSendActivity.CHATMSGS, chatMsgs);
				} else {
					i.setClass(activity, IndexActivity.class);
					if (shareUri != null) i.setData(shareUri);
				}
				activity.startActivity(i);
				activity.finish();
				CommonUtils.overrideSlideIn(activity);
				break;
			// Types other than 0 and 3 leave the intent unused and start no activity.
			default:
				break;
		}
	}
}
