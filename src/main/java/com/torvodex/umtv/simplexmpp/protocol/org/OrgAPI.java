/*
 * Wraps the organization protocol in one lazily created instance. Each public request method
 * checks its arguments, builds a request packet (usually with the user JID and service group from
 * OrgConfig) and hands it to the inherited interactWithServer. A callback casts the reply payload
 * to a list of Item, runs the matching parser and calls the listener with true and a response
 * object, or with false and a reason, a code or null. getDeptOrgMembInfo, getMineSumInfo and
 * getPersonInfo also write the parsed changes into the local department, person, member and
 * member-department tables and broadcast change notices. getDeptOrgMembInfo compares returned
 * hashes with stored ones to decide whether to repeat its request with writes enabled.
 */
package com.torvodex.umtv.simplexmpp.protocol.org;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.common.CommonInfoHandlerAPI;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.CancelJoinOrgPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.CreateOrgPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.ExitOrgPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetDeptOrgMembPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetLoginStatusPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetMineSumPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetOrgInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetOrgMembPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetOrgSumPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetPersonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetProfilePacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.JoinOrgPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.ModifyPhoneAccountPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.SearchOrgPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.SearchProfilePacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.SetOrgMembPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.CreateOrgRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.DeptOrgMembRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.GetLoginStatusRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.GetProfileParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.OrgMembRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.OrgMembSumRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.OrgRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.OrgSumRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.SearchProfileParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.response.CreateOrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.DeptOrgMembResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.LoginStatusResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgMembResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.alverio.torvodex.util.BroadcastSender;
import com.torvodex.umtv.simplexmpp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 组织模块接口
 * <p/>
 * 通过此类，您可以
 * <ul>
 * <li>查询组织的信息</li>
 * <li>查询部门的信息</li>
 * <li>查询人员的信息</li>
 * </ul>
 */
public class OrgAPI extends CommonInfoHandlerAPI {

	/**
	 * Key looked up in the map from DeptOrgMembResponse.getOrgHash(). getDeptOrgMembInfo compares
	 * its value with the member-department hash stored for the same org and department, and a
	 * mismatch makes that method repeat its request.
	 */
	public static final String MemberDeptIdHash = "member-dept-id";
	/**
	 * Key in the same hash map whose value is compared with the stored member-id hash for the
	 * department. A mismatch triggers the repeated request in the same way as the
	 * member-department key.
	 */
	public static final String MemberIdHash = "member-id";

	/**
	 * The one shared instance. It is created on the first getInstance call and reused afterwards,
	 * so every request method below runs on the same object.
	 */
	private static OrgAPI instance;

	/**
	 * Used only for the trace lines written just before person rows are updated.
	 */
	Logger logger = Logger.getLogger(OrgAPI.class);

	/**
	 * Private so that instances come only from getInstance. Registering with OrgConfig.setModule
	 * here means the registration happens once, when the singleton is first built.
	 */
	private OrgAPI() {
		super();
		OrgConfig.getInstance().setModule(this);
	}

	/**
	 * The method is static synchronized, so two threads calling it at the same time cannot both
	 * see null and build two instances, each of which would call setModule.
	 */
	public synchronized static OrgAPI getInstance() {
		if (instance == null) {
			instance = new OrgAPI();
		}
		return instance;
	}

	    /**
     * 创建组织
     *
     *
	 * @param orgInfo
	 * @param profileId
	 * @param context
	 * @param listener
	 *            结果监听器。<br>
	 *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
	 *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
	 */
    public void createOrg(OrgInfo orgInfo, String profileId,
                          final OnInteractListener listener, Context context) {
        // A bad argument is reported synchronously inside this call and no packet is sent. The
        // listener must not be null, because it is invoked on this path too.
        if (orgInfo == null || TextUtils.isEmpty(profileId)) {
            listener.onResult(false, "create org failed, orgInfo or profileId can't be null");
            return;
        }

        // The JID and service group are read from OrgConfig at call time rather than passed in.
        // Changing the configuration between calls therefore changes the target of later requests.
        CreateOrgPacket createOrgPacket = new CreateOrgPacket(OrgConfig
                .getInstance().getUserJid(), OrgConfig.getInstance()
                .getServiceGroup(), orgInfo, profileId);
        interactWithServer(createOrgPacket, new OnInteractResult() {
            @Override
            public void onResult(boolean isSuccess, Stanza packet,
                                 Object obj) {
                if (isSuccess) {
                    // The payload of a successful exchange is treated as the list of Item carried
                    // by the reply. Any other payload type would throw ClassCastException here,
                    // inside the callback.
                    List<Item> itemsBinding = (List<Item>) obj;
                    CreateOrgResponse response = new CreateOrgRespParaser()
                            .paraseResponseData(itemsBinding);
                    // Success needs both a non-null parsed response and respState true. The
                    // listener then receives the CreateOrgResponse itself.
                    if (response != null && response.isRespState()) {
                        listener.onResult(true, response);
                    } else {
                        // On failure the reason is the code of the item only when exactly one item
                        // came back. For example, a single item with code X gives onResult(false,
                        // X), while zero or two items give onResult(false, null).
                        if (itemsBinding != null && itemsBinding.size() == 1) {
                            listener.onResult(false, itemsBinding.get(0).getCode());
                        } else {
                            listener.onResult(false, null);
                        }
                    }
                } else {
                    listener.onResult(false, null);
                }
            }
        });
    }



    /**
     * 加入组织
     *
     *
     * @param  vertifyType
     * @param  keyCode
     * @param  profileId
     * @param listener
     *            结果监听器。<br>
     *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
     *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
     */
    public void joinOrg(int vertifyType, String keyCode, String orgId, String profileId,
                        final OnInteractListener listener, Context context) {
        // Only orgId and profileId are required. keyCode and vertifyType go into the packet
        // unchecked, so an empty keyCode is sent as is.
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(profileId)) {
            listener.onResult(false, "join org failed, orgId or profileId can't be null or empty");
            return;
        }
        // The join request takes its fields through a Parameter holder rather than constructor
        // arguments. Each field must be set before the JoinOrgPacket is built, because the packet
        // is constructed from par.
        JoinOrgPacket.Parameter par = new JoinOrgPacket.Parameter();

        par.keyCode = keyCode;
        par.myJid = OrgConfig.getInstance().getUserJid();
        par.serviceName = OrgConfig.getInstance().getServiceGroup();
        par.vertifyType = vertifyType;
        par.orgId = orgId;
        par.profileId = profileId;

        JoinOrgPacket joinOrgPacket = new JoinOrgPacket(par);

        interactWithServer(joinOrgPacket, new OnInteractResult() {
            @Override
            public void onResult(boolean isSuccess, Stanza packet,
                                 Object obj) {
                // A null packet or payload is rejected before isSuccess is examined. Even a
                // reported success that carries no payload ends as "join org failed".
                if (packet == null || obj == null) {
                    listener.onResult(false, "join org failed");
                    return;
                }

                if (isSuccess) {
                    List<Item> itemsBinding = (List<Item>) obj;
                    CommonInfoPacket packets = (CommonInfoPacket) packet;
                    // Joining counts as done only when three checks hold: exactly one item, that
                    // item's status "200", and the reply packet's own status "200". The cast on
                    // the previous line assumes the reply is a CommonInfoPacket.
                    if (itemsBinding.size() == 1
                            && TextUtils.equals(itemsBinding.get(0)
                            .getStatus(), "200")
                            && TextUtils.equals(packets.getStatus(),"200")) {
                        listener.onResult(true, "OK");
                    } else {
                        String reason;
                        if (packets == null || packets.getItems().isEmpty()) {
                            reason = "falied!";
                        } else {
                            // The failure reason comes from the reply packet's own item list, not
                            // from the callback payload. Its first item's code is used, so a reply
                            // with items [A, B] reports A's code.
                            reason = packets.getItems().get(0)
                                    .getCode();
                        }
                        listener.onResult(false, reason);
                    }
                } else {
                    if (obj == null) {
                        listener.onResult(false, "falied!");
                    } else {
                        // When the exchange itself failed but still carried a payload, that
                        // payload object is passed to the listener unchanged as the reason.
                        listener.onResult(false, obj);
                    }
                }
            }
        });
    }

    /**
     * 取消申请
     *
     *
     * @param  memberApplyId
     * @param  withdrawNote
     * @param listener
     *            结果监听器。<br>
     *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
     *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
     */
    public void cancelJoin(String memberApplyId, String withdrawNote,
                           final OnInteractListener listener, Context context) {
        // Only the application id is required; withdrawNote may be null or empty and is passed
        // straight into the packet.
        if (TextUtils.isEmpty(memberApplyId)) {
            listener.onResult(false, "cancel joining org failed, memberApplyId can't be null or empty");
            return;
        }
        CancelJoinOrgPacket cancelJoinOrgPacket = new CancelJoinOrgPacket(OrgConfig
                .getInstance().getUserJid(), OrgConfig.getInstance()
                .getServiceGroup(), memberApplyId, withdrawNote);

        interactWithServer(cancelJoinOrgPacket, new OnInteractResult() {
            @Override
            public void onResult(boolean isSuccess, Stanza packet,
                                 Object obj) {
                // The cast happens before isSuccess is checked. A null payload simply stays null
                // and is guarded by the null check in the condition below.
                List<Item> itemsBinding = (List<Item>) obj;
                if (isSuccess) {
                    if (itemsBinding != null && itemsBinding.size() == 1
                            && TextUtils.equals(itemsBinding.get(0)
                            .getStatus(), "200")) {
                        // A successful cancel needs exactly one item whose status is "200".
                        listener.onResult(true, "success!");
                    } else {
                        listener.onResult(true, "falied!");
                    }
                } else {
                    listener.onResult(false, "falied!");
                }
            }
        });

    }





	/**
	 * 查询组织
	 * 
	 * @param key
	 * @param context
	 * @param listener
	 *            结果监听器。<br>
	 *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
	 *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
	 */
	public void searchOrg(String key, String profileId, int isMine, final int page,

                          final OnInteractListener listener, Context context) {
        // key and profileId are required. isMine and page are forwarded to SearchOrgPacket without
        // range checks.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(profileId)) {
            listener.onResult(false, "key or profiled can't be null or empty");
            return;
        }
        SearchOrgPacket searchOrgPacket = new SearchOrgPacket(OrgConfig
                .getInstance().getUserJid(), OrgConfig.getInstance()
                .getServiceGroup(), profileId, key, isMine, page);

        interactWithServer(searchOrgPacket, new OnInteractResult() {
            @Override
            public void onResult(boolean isSuccess, Stanza packet,
                                 Object obj) {
                if (isSuccess) {
                    List<Item> itemsBinding = (List<Item>) obj;
                    // Search results are parsed with the same OrgSumRespParaser and OrgSumResponse
                    // type that getOrgSum uses, so listeners of both calls receive the same
                    // response class.
                    OrgSumResponse response = new OrgSumRespParaser()
                            .paraseResponseData(itemsBinding);
                    if (response == null || !response.isRespState()) {
                        listener.onResult(false, null);
                    } else {
                        listener.onResult(true, response);
                    }
                } else {
                    listener.onResult(false, null);
                }
            }
        });

	}

	public void isSameOrg(String profileId1,String orgId1,  final OnInteractListener listener)
	{
	}
    /**
     * The id list must be non-empty. This request takes its service group from
     * ServiceDomain.getServiceGroup() rather than from OrgConfig.
     */
    public void getOrg(List<String> orgIds, String profileId, OnInteractListener listener) {
        if (orgIds == null || orgIds.size() == 0 || TextUtils.isEmpty(profileId)) {
            listener.onResult(false, "orgIds or profiled can't be null or empty");
            return;
        }
        GetOrgInfoPacket getOrgInfoPacket = new GetOrgInfoPacket(profileId, orgIds, OrgConfig
                .getInstance().getUserJid(), ServiceDomain
                .getServiceGroup());
        interactWithServer(getOrgInfoPacket, new OnInteractResult() {
            @Override
            public void onResult(boolean isSuccess, Stanza packet,
                                 Object obj) {
                if (isSuccess) {
                    List<Item> itemsBinding = (List<Item>) obj;
                    // The listener gets the OrgResponse only when parsing yields a non-null
                    // response with respState true; every other outcome reports false with null.
                    OrgResponse response = new OrgRespParaser().paraseResponseData(itemsBinding);
                    if (response == null || !response.isRespState()) {
                        listener.onResult(false, null);
                    } else {
                        listener.onResult(true, response);
                    }
                } else {
                    listener.onResult(false, null);
                }
            }
        });

    }

	/**
	 * 查询部门人员
	 *
	 * @param myJid
	 * @param serviceName
	 * @param department
	 * @param context
	 * @param listener
	 *            结果监听器。<br>
	 *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
	 *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
	 */
	public void getDeptOrgMembInfo(String myJid, String serviceName,
								   DepartmentInfo department, boolean newRes, boolean newres, final OnInteractListener listener,
								   Context context) throws UnloginException, AccountException {

		// The four DAO references are final so the reply callback can write through them after
		// this method has returned.
		final DepartmentInfoDaoImp departmentInfoDaoImp = DepartmentInfoDaoImp
				.getInstance(context);
		final PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
				.getInstance(context);
		final OrgMemberDaoImp orgMemberDaoImp = OrgMemberDaoImp
				.getInstance(context);
		final OrgMembDeptDaoImp orgMembDeptDaoImp = OrgMembDeptDaoImp
				.getInstance(context);

        // When newres is false, five stored etags are read under GET_DEPT_ALL_ORGMEMBINFO, keyed
        // by a prefix 01 to 05 joined to the department id. For department 12 the keys are 0112
        // through 0512, giving an etag such as "a,b,c,d,e". When newres is true the etag stays the
        // empty string.
        EtagDaoImp etagDao = EtagDaoImp.getInstance(context);
        String etag = "";
        if (!newres) {
            String etag01 = etagDao.getEtagValue(etagDao
                    .GET_DEPT_ALL_ORGMEMBINFO, "01" + department.getDepartmentId());
            String etag02 = etagDao.getEtagValue(etagDao
                    .GET_DEPT_ALL_ORGMEMBINFO, "02" + department.getDepartmentId());
            String etag03 = etagDao.getEtagValue(etagDao
                    .GET_DEPT_ALL_ORGMEMBINFO, "03" + department.getDepartmentId());
            String etag04 = etagDao.getEtagValue(etagDao
                    .GET_DEPT_ALL_ORGMEMBINFO, "04" + department.getDepartmentId());
            String etag05 = etagDao.getEtagValue(etagDao
                    .GET_DEPT_ALL_ORGMEMBINFO, "05" + department.getDepartmentId());
            etag = etag01 + "," + etag02 + "," + etag03 + "," + etag04 + "," + etag05;
        }
		// The department id is turned into a string by concatenation. The packet also carries
		// department.getCeal() next to it.
		GetDeptOrgMembPacket getDeptOrgMembPacket = new GetDeptOrgMembPacket(myJid,
				serviceName, etag, "" + department.getDepartmentId(),
				department.getCeal());
		interactWithServer(getDeptOrgMembPacket, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet, Object obj) {
				if (isSuccess) {
					List<Item> itemsBinding = (List<Item>) obj;
					// The parser is given the department id before parsing, so that it can attach
					// the id to the data it builds.
					DeptOrgMembRespParaser paraser = new DeptOrgMembRespParaser();
					paraser.setDeptId("" + department.getDepartmentId());
					DeptOrgMembResponse response = paraser
							.paraseResponseData(itemsBinding);
					// A null response or respState false ends the call with false and null, and no
					// table is touched.
					if (response == null || !response.isRespState()) {
						listener.onResult(false, null);
					} else {

								/* 状态确定 */
						String deptOrgStatus = response.getDeptStatu();
						// Five status strings are read, one each for the department itself, its
						// sub-departments, persons, member-department rows and members. Each is
						// compared with "200", "204" and "206", and any other value leaves that
						// table unchanged.
						String deptsStatus = response.getDeptStatus();
						String personStatus = response.getPersonStatus();
						String membDeptStatus = response.getMembDeptStatus();
						String membStatus = response.getMembStatus();
              					/* 存储本部门 */
						if (TextUtils.equals(deptOrgStatus, "200")) {
							// On "200" the department's own record is updated, but only when
							// newRes is true. "204" changes nothing.
							if (newRes)
								departmentInfoDaoImp.updateDepartmentInfo(response
										.getNewDepartmentInfo());
						} else if (TextUtils.equals(deptOrgStatus, "204")) {

						} else if (TextUtils.equals(deptOrgStatus, "206")) {
							if (newRes)
							{
							// On "206" the new record is added, the modified one updated and the
							// deleted one removed, in that order. getDeleteDepartmentInfo() must
							// be non-null here, or reading its id throws.
							departmentInfoDaoImp.addDepartmentInfo(response
									.getNewDepartmentInfo());
							departmentInfoDaoImp.updateDepartmentInfo(response
									.getModifyDepartmentInfo());
							departmentInfoDaoImp.deleteWithByDeptId(response.getDeleteDepartmentInfo().getDepartmentId());
							}
						}

								/* 存储子部门 */
						if (TextUtils.equals(deptsStatus, "200")) {
							// For the full sub-department list, null is passed for both change
							// lists, so nothing records which rows were unchanged or changed.
							if (newRes)
								departmentInfoDaoImp.updateWithProfileId(response
										.getNewDepartmentInfos(), null, null);
						} else if (TextUtils.equals(deptsStatus, "204")) {

						} else if (TextUtils.equals(deptsStatus, "206")) {
							// These lists are shared by the new and the modified update calls, so
							// entries accumulate across both calls.
							List<DepartmentInfo> noChangesBean = new ArrayList<>();
							List<DepartmentInfo> changesBean = new ArrayList<>();

							// The deletion list is read whether or not newRes is set. It is
							// applied only inside the newRes block.
							List<DepartmentInfo> delDeptInfos = response
									.getDeleteDepartmentInfos();

							if (newRes)
							{
							departmentInfoDaoImp.updateWithProfileId(response
									.getNewDepartmentInfos(), noChangesBean,
									changesBean);

							departmentInfoDaoImp.updateWithProfileId(response
									.getModifyDepartmentInfos(), noChangesBean,
									changesBean);

							// The deletion runs after both updates. A department that appears both
							// as changed and as deleted therefore ends up removed.
							departmentInfoDaoImp.deleteWithDeptId(delDeptInfos);
							}
						}

								/* 存储人员及员名下部门 */
						if (TextUtils.equals(personStatus, "200")) {
							// The full person set is stored before the listener further down
							// is called. The change notice goes out even when newRes is false.
									if (newRes)
									{
										logger.info("testperson进入 updateWithProfileId  ");
										personInfoDaoImp.updateWithProfileId(response
												.getNewPersonInfos(), null, null); // 修改
									}

									BroadcastSender
											.sendPersonInfoChange(null, null,
													null, true, context);
						} else if (TextUtils.equals(personStatus, "204")) {

						} else if (TextUtils.equals(personStatus, "206")) {
							// Same incremental pattern as for sub-departments: both update calls
							// share these two lists.
							List<PersonInfo> noChangesBean = new ArrayList<>();
							List<PersonInfo> changesBean = new ArrayList<>();

							List<PersonInfo> delPersonInfos = response
									.getDeletePersonInfos();

							if (newRes)
							{
								logger.info("testperson进入 updateWithProfileId  ");
							personInfoDaoImp.updateWithProfileId(response
									.getNewPersonInfos(), noChangesBean,
									changesBean);
							personInfoDaoImp.updateWithProfileId(response
									.getModifyPersonInfos(), noChangesBean,
									changesBean);

							// The person deletions run last, after the new and modified persons
							// have been written.
							personInfoDaoImp.deleteWithProfileId(delPersonInfos);
							}
						}

                        if (TextUtils.equals(membStatus, "200")) {
                            if (newRes) {
                                // On "200" the new members are added with addOrgMembers, with no
                                // delete beforehand, unlike the member-department rows below. The
                                // member change broadcast is sent even when newRes is false.
                                orgMemberDaoImp.addOrgMembers(response.getNewOrgMembers());
                            }
                            BroadcastSender
                                    .sendOrgMemberChange(null, null, null, true, context);
                        } else if (TextUtils.equals(membStatus, "204")) {

                        } else if (TextUtils.equals(membStatus, "206")) {
                            List<OrgMember> noChangesBean = new ArrayList<OrgMember>();
                            List<OrgMember> changesBean = new ArrayList<OrgMember>();

                            List<OrgMember> delOrgMembs = response
                                    .getDeleteOrgMembers();

                            if (newRes) {
                                // Incremental member changes follow the same order: new members,
                                // then modified members, then deletions keyed by member id.
                                orgMemberDaoImp.updateWithMembId(response.getNewOrgMembers(), noChangesBean, changesBean);
                                orgMemberDaoImp.updateWithMembId(response.getModifyOrgMembers(), noChangesBean, changesBean);
                                orgMemberDaoImp.deleteWithMembId(delOrgMembs);
                            }
                        }

                        if (TextUtils.equals(membDeptStatus, "200")) {
                            if (newRes)
                            {
                                // The rows stored for this department are cleared before the new
                                // list is added, so the stored set is replaced rather than merged
                                // with older rows. The id is passed as a string built by
                                // concatenation.
                                orgMembDeptDaoImp.deleteMembDeptByDeptId(""+department.getDepartmentId()+"");
                                orgMembDeptDaoImp.addOrgMembDepts(response
                                        .getNewOrgMembDepts());
                            }
                        } else if (TextUtils.equals(membDeptStatus, "204")) {

                        } else if (TextUtils.equals(membDeptStatus, "206")) {
                            List<OrgMembDept> noChangesBean = new ArrayList<OrgMembDept>();
                            List<OrgMembDept> changesBean = new ArrayList<OrgMembDept>();

                            List<OrgMembDept> delOrgMembDept = response
                                    .getDeleteOrgMembDepts();

                            if (newRes)
                            {
                                // The new and the modified member-department rows share the same
                                // two change lists. The deletions in delOrgMembDept are applied
                                // after both updates.
                                orgMembDeptDaoImp.updateWithMembDeptId(response
                                                .getNewOrgMembDepts(), noChangesBean,
                                        changesBean);

                                orgMembDeptDaoImp.updateWithMembDeptId(response
                                                .getModifyOrgMembDepts(), noChangesBean,
                                        changesBean);

                                orgMembDeptDaoImp.deleteWithMembDeptId(delOrgMembDept);
                            }
                        }

						// A changed member hash means the local copy is stale; refetch in full
						boolean isRefresh = true;

						// The hashes are checked only when the response carries a non-empty map.
						// With no map, isRefresh stays true and the response is delivered.
						Map<String,String> hash = response.getOrgHash();
						if  ( (hash != null) &&  (hash.size() > 0) )
						{
							// The previously stored hashes are read by the department's org id and
							// department id. These are the values the returned map is compared
							// against.
							String lastMembIdHash = orgMembDeptDaoImp.getDeptHashMembIdByOrgDeptId(department.getOrgId(),department.getDepartmentId());
							String lastMembDeptIdHash = orgMembDeptDaoImp.getDeptHashMembDeptIdByOrgDeptId(department.getOrgId(),department.getDepartmentId());
							isRefresh = true;
							for (Map.Entry<String, String> entry: hash.entrySet()) {
								// A stored hash takes part only when Utils.isNull says it is
								// present. For example, stored member-id hash h1 and returned
								// {"member-id": "h2"} set isRefresh to false, while a returned
								// "h1", or no stored hash at all, leaves it true.
								if ( (Utils.isNull(lastMembIdHash) == false) && (entry.getKey().equals(MemberIdHash))
										&&  (entry.getValue().equals(lastMembIdHash) == false))

								{
									isRefresh = false;
								}

								if ( (Utils.isNull(lastMembDeptIdHash) == false) && (entry.getKey().equals(MemberDeptIdHash))
										&&  (entry.getValue().equals(lastMembDeptIdHash) == false))

								{
									isRefresh = false;
								}
							}
						}
						// True means the listener gets this response now. False means the request
						// is repeated below and the listener is answered by that repeated call
						// instead.
						if (isRefresh)
							listener.onResult(true, response);
						else
						{
							try {
								// The repeat passes true for both flags: the etag is sent empty
								// and every table write above is enabled. If the repeat throws
								// UnloginException or AccountException, the exception is printed
								// here.
								getDeptOrgMembInfo(myJid, serviceName,
										department, true,true, listener,
										context);
							} catch (UnloginException e) {
								e.printStackTrace();
							} catch (AccountException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					listener.onResult(false, null);
				}
			}
		});
	}

	/**
	 * Looks up one member by id. The three empty strings fill the remaining packet fields. Nothing
	 * is written locally; the listener receives the OrgMembResponse or false with null.
	 */
	public void getOrgMembInfo_chat(String myJid, String serviceName,
			String memberId, final OnInteractListener listener, Context context)
			throws UnloginException, AccountException {
		GetOrgMembPacket getOrgMembPacket = new GetOrgMembPacket(myJid,
				serviceName, "", "", "", memberId);
		interactWithServer(getOrgMembPacket, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet, Object obj) {
				// A failed exchange reports false with a null payload.
				if (isSuccess) {
					List<Item> itemsBinding = (List<Item>) obj;
					OrgMembRespParaser paraser = new OrgMembRespParaser();
					OrgMembResponse response = paraser
							.paraseResponseData(itemsBinding);
					if (response == null || !response.isRespState()) {
						listener.onResult(false, null);
					} else {
						listener.onResult(true, response);
					}
				} else {
					listener.onResult(false, null);
				}
			}
		});
	}

	/**
	 * 更新本人人员信息。
	 * 
	 * @param myJid
	 * @param serviceName
	 * @param person
	 * @param orgMember
	 * @param deptId
	 * @param listener
	 */
	public void setOrgMembInfo(String myJid, String serviceName,
			PersonInfo person, OrgMember orgMember, String deptId,
			final OnInteractListener listener) {
		// No argument is checked here. person, orgMember and deptId go straight into
		// SetOrgMembPacket.
		SetOrgMembPacket setOrgMembPacket = new SetOrgMembPacket(myJid,
				serviceName, person, orgMember, deptId);
		interactWithServer(setOrgMembPacket, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet, Object obj) {
				// The payload is cast before isSuccess is examined. The null check below covers a
				// failed exchange with no payload.
				List<Item> itemsBinding = (List<Item>) obj;
				String reason;
				if (isSuccess) {
					if (itemsBinding != null && itemsBinding.size() == 1
							&& TextUtils.equals(itemsBinding.get(0).getStatus(), "200")) {
						reason = "success!";
					} else {
						reason = "falied!";
					}
				} else {
					reason = "falied!";
				}

				// The first argument repeats the exchange result only. The item status shows up in
				// the reason text, "success!" or "falied!".
				listener.onResult(isSuccess, reason);
			}
		});
	}

	@Override
	public void handlerPacket(Stanza packet) {
	}

	/**
	 * 获取用户在线情况
	 * 
	 * @param context
	 * @param listener
	 *            结果监听器。<br>
	 *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
	 *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
	 */
	public void getLoginStatus(String profileId,
			final OnInteractListener listener, Context context) {
		// Only profileId is checked. The JID and service group again come from OrgConfig at call
		// time.
		if (TextUtils.isEmpty(profileId)) {
			listener.onResult(false, "profiled id can't be null or empty");
			return;
		}

		GetLoginStatusPacket getLoginStatusPacket = new GetLoginStatusPacket(
				OrgConfig.getInstance().getUserJid(), OrgConfig
						.getInstance().getServiceGroup(), profileId);
		interactWithServer(getLoginStatusPacket, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet,
					Object obj) {
				if (isSuccess) {
					List<Item> itemsBinding = (List<Item>) obj;
					// The listener receives the parsed LoginStatusResponse only when respState is
					// true.
					LoginStatusResponse response = new GetLoginStatusRespParaser()
							.paraseResponseData(itemsBinding);
					if (response == null || !response.isRespState()) {
						listener.onResult(false, null);
					} else {
						listener.onResult(true, response);
					}
				} else {
					listener.onResult(false, null);
				}
			}
		});
	}

	/**
	 * 查询人员信息
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageIndex
	 *            页号
	 * @param size
	 *            每页条数
	 * @param listener
	 */
	public void searchProfile(String keyword, final int pageIndex, final int size,
			final OnInteractListener listener) {

		// Only the keyword is checked. pageIndex and size go to the packet unchecked, with no
		// lower or upper bound.
		if (TextUtils.isEmpty(keyword)) {
			listener.onResult(false, "search keyword can't be null or empty ");
			return;
		}

		// Unlike most requests here, this packet is built without the user JID or service group.
		SearchProfilePacket packet = new SearchProfilePacket(keyword, pageIndex, size);
		interactWithServer(packet, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet, Object obj) {
				if (isSuccess) {
					List<Item> itemsBinding = (List<Item>) obj;
					SearchProfileParaser paraser = new SearchProfileParaser();
					List<PersonInfo> response = paraser
							.paraseResponseData(itemsBinding);
					// An empty or null result list still reports true, with null as the second
					// argument. Callers must handle a null payload on success.
					if (response == null || response.size() == 0) {
						listener.onResult(true, null);
					} else {
						listener.onResult(true, response);
					}
				} else {
					// On failure, a reply that is an IQ of type error whose error is an
					// ErrorPacket yields that error's code as the reason. Any other failure gives
					// null.
					if (packet instanceof IQ) {
						IQ CIQ=(IQ) packet;
						if(CIQ.getType().equals(IQ.Type.error)){
							if(CIQ.getError() instanceof ErrorPacket){
								String errorType=((ErrorPacket)(((IQ) packet).getError())).getCode();
								listener.onResult(false,errorType);
								return;
							}
						}
					}
					listener.onResult(false, null);
				}
			}
		});

	}

	/**
	 * Fetches one profile by id and writes nothing locally.
	 */
	public void getProfile(String profileId, final OnInteractListener listener) {

		if (TextUtils.isEmpty(profileId)) {
			listener.onResult(false, "search keyword can't be null or empty ");
			return;
		}

		GetProfilePacket packet = new GetProfilePacket(profileId);
		interactWithServer(packet, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet, Object obj) {
				if (isSuccess) {
					List<Item> itemsBinding = (List<Item>) obj;
					GetProfileParaser paraser = new GetProfileParaser();
					PersonInfo response = paraser
							.paraseResponseData(itemsBinding);
					if (response == null) {
						listener.onResult(false, null);
					} else {
						// A profile flagged invalid (getInvalid() == 1) reports false but still
						// passes the PersonInfo. Callers can tell this case apart from a parse
						// failure, which reports false with null.
						if (response.getInvalid() == 1) {
							listener.onResult(false, response);
						} else {
							listener.onResult(true, response);
						}

					}
				} else {
					listener.onResult(false, null);
				}
			}
		});

	}

    /**
     * 获取本人的组织，部门，人员，成员，成员部门信息
     *
     * @param myJid
     * @param serviceName
     * @param listener
     *            结果监听器。<br>
     *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
     *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
     */

    public void getMineSumInfo(final String myJid, final String profileId,
                               final String serviceName, final OnInteractListener listener,
                               Context context) {
        // A login or account exception prints a stack trace and reports false to the listener.
        try {
            // Any UnloginException or AccountException raised in this try block is caught below
            // and reported to the listener as false with null.
            final PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
                    .getInstance(context);
            OrgMembDeptDaoImp.getInstance(context);
            GetMineSumPacket getMineSumPacket = new GetMineSumPacket(myJid,
                    serviceName, profileId);

            interactWithServer(getMineSumPacket, new OnInteractResult() {
                @Override
                public void onResult(boolean isSuccess, Stanza packet,
                                     Object obj) {
                    if (isSuccess) {
                        List<Item> itemsBinding = (List<Item>) obj;
                        OrgMembSumRespParaser paraser = new OrgMembSumRespParaser();
                        PersonInfoResponse response = paraser
                                .paraseResponseData(itemsBinding);
                        if (response == null || !response.isRespState()) {
                            listener.onResult(false, null);
                        } else {
                            // Both person update calls collect into these lists. The lists then
                            // travel in the change broadcast together with the deleted persons.
                            List<PersonInfo> noChangesPersons = new ArrayList<PersonInfo>();
                            List<PersonInfo> changesPersons = new ArrayList<PersonInfo>();
                            // The deleted persons are read before the delete call, which calls the
                            // same getter again, so the broadcast carries that same list.
                            List<PersonInfo> delPersons = response
                                    .getDelPersonInfos();
                            /* 更新人员信息 */
                            logger.info("testperson进入 updateWithProfileId  ");
                            // New persons are written first and modified persons second, followed
                            // by the deletions.
                            personInfoDaoImp.updateWithProfileId(
                                    response.getNewOrgPersonInfos(),
                                    noChangesPersons, changesPersons);

                            personInfoDaoImp.updateWithProfileId(
                                    response.getModifyPersonInfos(),
                                    noChangesPersons, changesPersons);

                            personInfoDaoImp.deleteWithProfileId(response
                                    .getDelPersonInfos());
                            // 更新个人的信息
                            Utils.ReSetorgPersonInfo(context);

                            // The broadcast goes out after the table writes and after
                            // Utils.ReSetorgPersonInfo, with false as its flag, unlike the true
                            // used in getDeptOrgMembInfo.
                            BroadcastSender.sendPersonInfoChange(
                                    noChangesPersons, delPersons,
                                    changesPersons, false, context);

                            // The listener receives the response only after the local writes and
                            // the broadcast have been done.
                            listener.onResult(true, response);
                        }
                    } else {
                        listener.onResult(false, null);
                    }
                }
            });
        } catch (UnloginException e) {
            // Both exception types are handled the same way: the trace is printed and the listener
            // gets false with null, so the caller is still answered.
            e.printStackTrace();
            listener.onResult(false, null);
        } catch (AccountException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        }
    }

    public void getPersonInfo(final String myJid, final String profileId,
                               final String serviceName, final Context context,final OnInteractListener listener
                               ) {
        try {
            final PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp
                    .getInstance(context);
            final OrgMemberDaoImp orgMemberDaoImp = OrgMemberDaoImp
                    .getInstance(context);
            final OrgMembDeptDaoImp memDeptmImp = OrgMembDeptDaoImp
                    .getInstance(context);
            // Stored etags under GET_PERSONINFO, keyed 01 to 03 plus the profile id, are read only
            // when the person already exists locally. For an unknown person the etag sent is ",,",
            // three empty parts.
            EtagDaoImp etagDao = EtagDaoImp.getInstance(context);
            String etag01 = "";
            String etag02 = "";
            String etag03 = "";
            PersonInfo person = personInfoDaoImp.getPersonInfoByprofileId(profileId);
            if (person != null) {
                etag01 = etagDao.getEtagValue(etagDao.GET_PERSONINFO, "01" + profileId);
                etag02 = etagDao.getEtagValue(etagDao.GET_PERSONINFO, "02" + profileId);
                etag03 = etagDao.getEtagValue(etagDao.GET_PERSONINFO, "03" + profileId);
            }

            String etag = etag01 + "," + etag02 + "," + etag03;

            GetPersonInfoPacket getPersonInfoPacket = new GetPersonInfoPacket(myJid,
                    serviceName, profileId,etag);

            interactWithServer(getPersonInfoPacket, new OnInteractResult() {
                @Override
                public void onResult(boolean isSuccess, Stanza packet,
                                     Object obj) {
                    // The reply is parsed with the same OrgMembSumRespParaser that getMineSumInfo
                    // uses.
                    if (isSuccess) {
                        List<Item> itemsBinding = (List<Item>) obj;
                        OrgMembSumRespParaser paraser = new OrgMembSumRespParaser();
                        PersonInfoResponse response = paraser
                                .paraseResponseData(itemsBinding);
                        if (response == null || !response.isRespState()) {
                            listener.onResult(false, null);
                        } else {
                            List<PersonInfo> noChangesPersons = new ArrayList<PersonInfo>();
                            List<PersonInfo> changesPersons = new ArrayList<PersonInfo>();
                            List<PersonInfo> delPersons = response
                                    .getDelPersonInfos();
                            // Separate change lists are kept for members and member-department
                            // rows. Only the person lists are passed on in the broadcast below.
                            List<OrgMember> noChangesMembers = new ArrayList<OrgMember>();
                            List<OrgMember> changesMembers = new ArrayList<OrgMember>();
                            response.getDeleteOrgMembers();
                            List<OrgMembDept> noChangesMembDepts = new ArrayList<OrgMembDept>();
                            List<OrgMembDept> changesMembDepts = new ArrayList<OrgMembDept>();
                            response.getDelOrgMembDepts();
                            /* 更新人员信息 */
                            logger.info("testperson进入 updateWithProfileId  ");
                            // Persons are written first: new, then modified, then deleted.
                            personInfoDaoImp.updateWithProfileId(
                                    response.getNewOrgPersonInfos(),
                                    noChangesPersons, changesPersons);

                            personInfoDaoImp.updateWithProfileId(
                                    response.getModifyPersonInfos(),
                                    noChangesPersons, changesPersons);

                            personInfoDaoImp.deleteWithProfileId(response
                                    .getDelPersonInfos());
                            /* 更新组织人员、部门信息 */
                            orgMemberDaoImp.updateWithMembId(response.getNewOrgMembers(),noChangesMembers,changesMembers);
                            orgMemberDaoImp.updateWithMembId(response.getModifyOrgMembers(),noChangesMembers,changesMembers);
                            orgMemberDaoImp.deleteWithOrgMembers(response.getDeleteOrgMembers());
                            // Member-department rows are written last, in the same new, modified,
                            // deleted order.
                            memDeptmImp.updateWithMembDeptId(response.getNewOrgMembDepts(),noChangesMembDepts,changesMembDepts);
                            memDeptmImp.updateWithMembDeptId(response.getModifyOrgMembDepts(),noChangesMembDepts,changesMembDepts);
                            memDeptmImp.deleteWithMembDeptId(response.getDelOrgMembDepts());
                            // 更新个人的信息
                            Utils.ReSetorgPersonInfo(context);

                            // The person change broadcast follows all table writes and the Utils
                            // refresh, and carries only the person lists.
                            BroadcastSender.sendPersonInfoChange(
                                    noChangesPersons, delPersons,
                                    changesPersons, false, context);

                            listener.onResult(true, response);
                        }
                    } else {
                        listener.onResult(false, null);
                    }
                }
            });
        } catch (UnloginException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        } catch (AccountException e) {
            e.printStackTrace();
            listener.onResult(false, null);
        }
    }

	/**
	 * Both the enterprise id list and the profile id are required. The reply is parsed into the
	 * same OrgSumResponse type that searchOrg returns.
	 */
	public void getOrgSum(List<String> listEnterpriseId, String myProfileId,
			final OnInteractListener listener) {
		if (listEnterpriseId == null || listEnterpriseId.size() == 0
				|| TextUtils.isEmpty(myProfileId)) {
			listener.onResult(false, "orgId or profiled can't be null or empty");
			return;
		}
		GetOrgSumPacket getOrgSumPacket = new GetOrgSumPacket(OrgConfig
				.getInstance().getUserJid(), OrgConfig.getInstance()
				.getServiceGroup(), listEnterpriseId, myProfileId);

		interactWithServer(getOrgSumPacket, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet,
					Object obj) {
				if (isSuccess) {
					List<Item> itemsBinding = (List<Item>) obj;
					OrgSumRespParaser paraser = new OrgSumRespParaser();
					OrgSumResponse response = paraser
							.paraseResponseData(itemsBinding);
					if (response == null || !response.isRespState()) {
						listener.onResult(false, null);
					} else {
						listener.onResult(true, response);
					}
				} else {
					listener.onResult(false, null);
				}
			}
		});
	}

	/**
	 * 设置用户手机帐号
	 * 
	 * @param myProfileId
	 * @param phoneAccount
	 * @param password
	 * @param listener
	 */

	public void setUserPhoneAccount(String myProfileId, String phoneAccount,
			String password, final OnInteractListener listener) {
		// No argument is checked here. The service value comes from OrgConfig.getServiceName(),
		// while most other requests use getServiceGroup().
		ModifyPhoneAccountPacket modifyPhoneAccountPacket = new ModifyPhoneAccountPacket(
				OrgConfig.getInstance().getUserJid(), OrgConfig.getInstance()
						.getServiceName(), myProfileId, phoneAccount, password);

		interactWithServer(modifyPhoneAccountPacket, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza packet, Object obj) {
				// The call starts from failure and becomes true only when five checks hold:
				// payload and packet non-null, isSuccess, exactly one item with status "200", and
				// packet status "200".
				boolean ret = false;
				String reason = "falied!";
				if (obj != null && packet != null) {
					List<Item> itemsBinding = (List<Item>) obj;
					CommonInfoPacket packets = (CommonInfoPacket) packet;

					if (isSuccess) {
						if (itemsBinding.size() == 1
								&& TextUtils.equals(itemsBinding.get(0)
								.getStatus(), "200")
								&& TextUtils.equals("200", packets.getStatus())) {
							ret = true;
							reason = "success!";
						} else {
							ret = false;
						}
					} else {
						ret = false;
					}
				}

				listener.onResult(ret, reason);

			}
		});
	}

    /**
     * 退出组织
     *
     *
     * @param  memberId
     * @param  profileId
     * @param listener
     *            结果监听器。<br>
     *            获取成功时，在回调的onResult方法里，第一个参数为true，第二个参数为获取到的用户的协议实体。<br>
     *            获取失败时，在回调的onResult方法里，第一个参数为false，第二个参数为失败的原因
     */
    public void exitOrg(String memberId, String profileId,
                        final OnInteractListener listener, Context context) {
        // Both ids are required. The reason text on failure names both of them.
        if (TextUtils.isEmpty(memberId) || TextUtils.isEmpty(profileId)) {
            listener.onResult(false, "memberId or profileId can't be null or empty ");
            return;
        }
        // The packet takes profileId before memberId, the reverse of this method's parameter
        // order.
        ExitOrgPacket exitOrgPacket = new ExitOrgPacket(OrgConfig
                .getInstance().getUserJid(), OrgConfig.getInstance()
                .getServiceGroup(), profileId, memberId);

        interactWithServer(exitOrgPacket, new OnInteractResult() {
            @Override
            public void onResult(boolean isSuccess, Stanza packet,
                                 Object obj) {
                List<Item> itemsBinding = (List<Item>) obj;
                if (isSuccess) {
                    // Leaving the org needs the reply packet's status "200" and exactly one item
                    // whose status is "200".
                    if (itemsBinding != null && packet != null
                            && TextUtils.equals(((CommonInfoPacket) packet).getStatus(), "200")
                            && itemsBinding.size() == 1
                            && TextUtils.equals(itemsBinding.get(0)
                            .getStatus(), "200")) {
                        listener.onResult(true, "success!");
                    } else {
                        // On any other successful exchange, the reply packet's own code is
                        // reported. The cast assumes the reply is a CommonInfoPacket.
                        listener.onResult(false, ((CommonInfoPacket) packet).getCode());
                    }
                } else {
                    listener.onResult(false, "falied!");
                }
            }
        });

    }

}
