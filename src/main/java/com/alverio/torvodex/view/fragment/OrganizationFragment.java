/*
 * Builds and shows a tree of organization departments and their members, together with schools,
 * classes and class members under the Moos names, read from local DAOs and refreshed through
 * InteractService and MoosHttpManager. Loading starts in loadingLocalOrg, which refills
 * departmentInfos through loadingLocalDepInfoRootData and then expands either the first school
 * with loadMoosSchools or the first department with loadingLocaltionDataByDept. Both turn the
 * shared departmentInfos and orgMembDepts lists into NodeResource entries with initNodeTree and
 * store them in res. A LOADING_ORG_LIST_SUCESS message on mBaseHandler then rebuilds the
 * NodeListView from res and chains SHOW_ORG_LIST_SUCESS and SHOW_LIST to set the current node and
 * choose between the list and the empty panel. Codes posted to the static handler expand a tapped
 * department, school or class, rename a member or open a class page, and two broadcast receivers
 * force a full reload.
 */
package com.alverio.torvodex.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.multistage.tree.Node;
import com.alverio.torvodex.multistage.tree.NodeListView;
import com.alverio.torvodex.multistage.tree.NodeResource;
import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosClassInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosSchoolInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.org.response.DeptOrgMembResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Android re-creates a fragment through its public no-argument constructor, so the checkbox, view
 * type, selection and chat-message values given to the other constructors are not restored after
 * such a re-creation; the annotation silences the lint check on those constructors.
 */
@SuppressLint("ValidFragment")
public class OrganizationFragment extends BaseFragment {
    /**
     * These are message codes. The public ones are posted to the static handler. The private ones
     * go through mBaseHandler and handleBaseMessage, LOADING_ORG_LIST_SUCESS also from
     * classBroadcastReceiver.
     */
    private static final char LOADING_ORG_LIST_SUCESS = 1;
    /**
     * Only makes the current adapter redraw; it neither reloads res nor rebuilds the list view.
     */
    public static final char RE_ORG_LIST_SUCESS = 2;
    /**
     * The message obj must be the tapped DepartmentInfo; with a null obj, loadingDataByDept
     * returns false and the handler only opens and then dismisses the progress dialog.
     */
    public static final char GET_DEPT_SUMMRY = 5;
    /**
     * The message data must carry currentId and parentId strings; parentId "0" marks a school
     * node, and any other value marks a class node whose parent is that school.
     */
    public static final char GET_MOOS_SUMMRY = 6;
    /**
     * The message data carries the profileId and classId of the class member whose name is fetched
     * again.
     */
    public static final char GET_MEMBER_SUMMRY = 7;
    /**
     * The message data carries the classId, which is appended to CLASS_MANNAGER as a query
     * parameter before the web page opens.
     */
    public static final char GET_CLASS_INFO = 8;
    /**
     * Clears orgMembDepts and res and reloads the whole tree from local storage.
     */
    public static final char MOOS_NOTIFY_RELOADING = 13;
    /**
     * Its obj is the Node to make current, or null, as posted by loadingDataByDept,
     * loadMoosDataByMoosId, toUpdateMoosMember and the LOADING_ORG_LIST_SUCESS step.
     */
    private static final char SHOW_ORG_LIST_SUCESS = 10;
    /**
     * Last step of the display chain; its handler only runs showList.
     */
    private static final char SHOW_LIST = 12;
    /**
     * Shows a toast that the department was removed and then reloads from local storage.
     */
    private static final char DEPT_DELETE_TOAST = 11;
    /**
     * Each broadcast with this action clears res, sets isError301 and refetches the root
     * departments before reloading.
     */
    public static final String ACTION_ORG_CHANGE = "com.alverio.torvodex.org_rechange";
    /**
     * Evaluated once when the class is initialised, from the base URL configured in
     * HttpModuleManager at that moment plus a fixed page path; a later change to that
     * configuration does not reach this value.
     */
    public static final String CLASS_MANNAGER = HttpModuleManager.getInstance().getConfig().getBaseUrl() + "/Moos/mobile/moosNew/MoosC/index.html#/memberlist";
    /**
     * Root view inflated in onCreateView; initView looks up every child view in it, so initView
     * must run after inflation.
     */
    private View mParent;

    /**
     * Panel holding the join and create buttons; showList shows it only when res is empty and no
     * broadcast reload is pending.
     */
    private RelativeLayout rl_empty;
    private Button btnJoinOrg;
    private Button btnCreateOrg;
    /**
     * Container whose only child is replaced by a new NodeListView each time
     * LOADING_ORG_LIST_SUCESS is handled.
     */
    private RelativeLayout rl_org_list;
    /**
     * Recreated on every LOADING_ORG_LIST_SUCESS, so a reference kept elsewhere can point to a
     * list view no longer shown; it is null until the first such message.
     */
    public NodeListView listView;
    /**
     * Set in onAttach when the host activity implements the interface, otherwise left null; it is
     * passed to every NodeListView.
     */
    private OrgOnArticleSelectedListener mListener;
    /**
     * Passed to each NodeListView; only the constructors change it.
     */
    private boolean hasCheckBox = false;
    /**
     * Header view inflated once in initView and handed to every NodeListView built later.
     */
    private View topLine;
    /**
     * Set by loadingLocalDepInfoRootData when at least one school passes CommonUtils.isSameSchool;
     * loadingLocalOrg then expands schools instead of the first department.
     */
    public boolean hasMoosSchool = false;
    /**
     * NodeResource entries of the whole tree; each new NodeListView is built from this list, and
     * showList treats an empty list as having no organization to show.
     */
    public List<NodeResource> res = new ArrayList<>();
    /**
     * Static and replaced by a fresh Handler in every onResume, so posts reach the instance
     * resumed last; it is bound to the looper of the thread calling onResume, the main thread for
     * fragment callbacks.
     */
    public static Handler handler;
    /**
     * True from an ACTION_ORG_CHANGE broadcast until its root request answers; while true, an
     * empty res hides the list without showing the empty panel.
     */
    public boolean isError301 = false;
    /**
     * Passed to NodeListView and buildTree; the value 0 also makes onActivityCreated show the
     * contact guide.
     */
    public int viewType = 0;
    /**
     * Handed unchanged to NodeListView; null unless given by the chat-message constructor.
     */
    private List<ChatMsg> chatMsgList = null;
    /**
     * Handed unchanged to NodeListView; -1 unless given by the chat-message constructor.
     */
    private int typeFile = -1;
    /**
     * Shared list: loadingLocalDepInfoRootData clears it and refills it with schools first and org
     * roots after them, and loadingLocaltionDataByDept and loadMoosSchools append children to it.
     */
    public List<DepartmentInfo> departmentInfos = new ArrayList<>();
    /**
     * Shared list of member rows for the single department or class currently expanded; it is
     * cleared before each expansion adds its rows.
     */
    public List<OrgMembDept> orgMembDepts = new ArrayList<>();
    private Logger logger = Logger.getLogger(OrganizationFragment.class);

    /**
     * Used when the framework re-creates the fragment; hasCheckBox stays false and viewType 0, so
     * the contact guide is shown.
     */
    public OrganizationFragment() {
    }

    /**
     * 添加检查框
     */
    public OrganizationFragment(boolean hasCheckBox, int viewType, List<SelectDeptBean> selectDeptBeen) {
        this.hasCheckBox = hasCheckBox;
        this.viewType = viewType;
        // Departments in this list are marked selected when initNodeTree builds their nodes.
        this.selectDeptBeen = selectDeptBeen;
    }


    /**
     * Variant that passes chatMsgList and typeFile through to NodeListView; selectDeptBeen stays
     * null, so initNodeTree marks no department as selected.
     */
    public OrganizationFragment(boolean hasCheckBox, int viewType, List<ChatMsg> chatMsgList, int typeFile) {
        this.hasCheckBox = hasCheckBox;
        this.viewType = viewType;
        this.chatMsgList = chatMsgList;
        this.typeFile = typeFile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        mParent = inflater.inflate(R.layout.fragment_organization, container, false);
        return mParent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initView resolves the views that handleBaseMessage fills, so it runs
        // before the first local load posts LOADING_ORG_LIST_SUCESS.
        super.onActivityCreated(savedInstanceState);
        initView();
        // The first pass reads only local storage, so stored data appears before any network
        // answer.
        loadingLocalOrg(true);

        if (viewType == 0) {
            DialogUtil.showContactGuide(getActivity(), 0);
        }

        // Registered on mContext here and unregistered on the same context in onDestroy.
        mContext.registerReceiver(orgBroadcastReceiver, new IntentFilter(ACTION_ORG_CHANGE));
        // Refetches the root departments for the current profile; whatever the result, the tree is
        // then reloaded with isloding false, which also asks the server for the first department's
        // members when no school exists.
        InteractService.getOrgDepartInfoRoot(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean result, Object jid) {
                OrganizationFragment.this.loadingLocalOrg(false);
            }
        }, mContext);
    }

    /**
     * With isloding true only local storage is read; false also asks the server about the first
     * department before reloading it. A school in departmentInfos takes precedence over both, and
     * an empty department list only posts LOADING_ORG_LIST_SUCESS so the empty panel can appear.
     */
    public void loadingLocalOrg(boolean isloding) {
        // The frame at index 3 of the current stack is logged to record which code further up
        // asked for this reload.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        LogUtil.log("BlueOrg", "isLocal=" + isloding + ", " + " " + caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + ")");
        try {
            // Refills departmentInfos from scratch; if it throws after clearing, the checks below
            // see a partial or empty list.
            loadingLocalDepInfoRootData();
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        if (departmentInfos != null && departmentInfos.size() > 0) {
            // Schools are placed in front of the org roots, so when any exists loadMoosSchools
            // runs and no department is expanded here.
            if (hasMoosSchool) {
                loadMoosSchools();
            } else {
                // With no school, index 0 is the first root department returned by getAllRootDept.
                DepartmentInfo departmentInfo = departmentInfos.get(0);
                if (isloding) {
                    loadingLocaltionDataByDept(departmentInfo);
                } else {
                    try {
                        // The response reports members and a department removed on the server;
                        // removed members are dropped from the live adapter before the local
                        // reload.
                        InteractService.getDeptOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), departmentInfo, true, false, new InteractService.OnInteractListener() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(boolean result, Object data) {
                                dismissProgressDialog();
                                if (!result || data == null) {
                                    return;
                                } else {
                                    DeptOrgMembResponse deptOrgMembResponse = (DeptOrgMembResponse) data;
                                    //处理删除成员
                                    List<OrgMembDept> deleteOrgMembDepts = deptOrgMembResponse.getDeleteOrgMembDepts();
                                    if (deleteOrgMembDepts != null && deleteOrgMembDepts.size() > 0) {
                                        for (int i = 0; i < deleteOrgMembDepts.size(); i++) {
                                            Node node = new Node();
                                            OrgMembDept orgMembDept = deleteOrgMembDepts.get(i);
                                            // Member node ids are the negated department id, "@/",
                                            // then the profile id, so department 12 and profile
                                            // 345 give "-12@/345", the same form initNodeTree
                                            // writes.
                                            node.setCurId(String.valueOf(-orgMembDept.getDepartmentId() + "@/" + orgMembDept.getProfileId()));
                                            if (listView != null && listView.adapter != null && listView.adapter.allNodes != null) {
                                                // The fresh Node carries only this id, so a match is
                                                // found only if Node equality compares ids.
                                                if (listView.adapter.allNodes.contains(node)) {
                                                    listView.adapter.allNodes.remove(node);
                                                }
                                            }
                                        }
                                    }
                                    DepartmentInfo deleteDepartmentInfo = deptOrgMembResponse.getDeleteDepartmentInfo();
                                    // A non-zero id in the deleted department means the shown
                                    // department is gone; the toast handler then reloads locally
                                    // instead of this department being reloaded.
                                    if (deleteDepartmentInfo != null && deleteDepartmentInfo.getDepartmentId() != 0) {
                                        //已删除
                                        mBaseHandler.sendEmptyMessage(DEPT_DELETE_TOAST);
                                    } else {
                                        loadingLocaltionDataByDept(departmentInfo);
                                    }
                                }
                            }
                        }, mContext);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Both branches post the message so the list view is rebuilt and showList can show the
            // empty panel; only the local pass clears res first, so a network pass keeps the last
            // entries.
            if (isloding) {
                res.clear();
                dismissProgressDialog();
                //没有数据
                mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
            } else {
                dismissProgressDialog();
                //没有数据
                mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
            }
        }
    }

    /**
     * 加载本地的数据
     */
    private boolean loadingLocaltionDataByDept(DepartmentInfo dInfo) {
        // Returns true if the department has child departments or members in storage; res and the
        // list change only when initNodeTree returns entries, which happens whenever the root
        // entries are still present.
        boolean hasMember = false;
        boolean hasDept = false;
        try {
            DepartmentInfoDaoImp departmentInfoDaoImp = DepartmentInfoDaoImp.getInstance(mContext);
            if (dInfo == null) return false;
            // The department is re-read by id, so the stored row rather than the passed object
            // drives the child and member queries.
            dInfo = departmentInfoDaoImp.getDepartmentInfosById(dInfo.getDepartmentId());
            List<DepartmentInfo> departmentInfos = departmentInfoDaoImp.getAllDeptByDept(dInfo);
            if (departmentInfos != null && departmentInfos.size() > 0) {
                hasDept = true;
                // Results are appended to the fields, not swapped in. departmentInfos already
                // holds the roots from loadingLocalDepInfoRootData, and orgMembDepts is
                // cleared below before this department's members are added.
                this.departmentInfos.addAll(departmentInfos);
            }
            this.orgMembDepts.clear();
            List<OrgMembDept> orgMembDepts = OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext()).getAllMembDeptsByDept(dInfo);
            if (orgMembDepts != null && orgMembDepts.size() > 0) {
                hasMember = true;
                this.orgMembDepts.addAll(orgMembDepts);
            }
            // Built from the fields, so the roots plus this department's children and members form
            // one tree.
            List<NodeResource> node = initNodeTree(this.departmentInfos, this.orgMembDepts);
            if (node != null && node.size() > 0) {
                res.clear();
                res.addAll(node);
                // Posting through mBaseHandler leaves the list rebuild to handleBaseMessage.
                mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasDept || hasMember;
    }

    /**
     * 点击添加的数据
     */
    private boolean loadingDataByDept(DepartmentInfo dInfo) {
        // Builds only the subtree of one tapped department, without touching res, departmentInfos
        // or orgMembDepts, and hands its first built node to SHOW_ORG_LIST_SUCESS; returns true if
        // storage had any child department or member.
        boolean hasMember = false;
        boolean hasDept = false;
        try {
            DepartmentInfoDaoImp departmentInfoDaoImp = DepartmentInfoDaoImp.getInstance(mContext);
            if (dInfo == null) return false;
            dInfo = departmentInfoDaoImp.getDepartmentInfosById(dInfo.getDepartmentId());
            List<DepartmentInfo> departmentInfos = DepartmentInfoDaoImp.getInstance(MainApplication.getAppContext()).getAllDeptByDept(dInfo);
            if (departmentInfos != null && departmentInfos.size() > 0) {
                hasDept = true;
            }

            List<OrgMembDept> orgMembDepts = OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext()).getAllMembDeptsByDept(dInfo);
            if (orgMembDepts != null && orgMembDepts.size() > 0) {
                hasMember = true;
            }
            Node node = null;
            if (hasDept || hasMember) {
                if (departmentInfos == null) {
                    departmentInfos = new ArrayList<>();
                }
                // The tapped department is added to its own children so buildTree also receives
                // the parent node of the subtree.
                departmentInfos.add(dInfo);
                List<NodeResource> nodeResources = initNodeTree(departmentInfos, orgMembDepts);
                if (nodeResources != null && nodeResources.size() > 0) {
                    // buildTree is called on the current listView, so a list view must exist; the
                    // first returned node becomes the current node.
                    List<Node> nodes = listView.buildTree(nodeResources, viewType);
                    if (nodes != null && nodes.size() > 0) {
                        node = nodes.get(0);
                    }
                }
            }

            // Sent even when nothing was found, then with a null node.
            Message message = new Message();
            message.what = SHOW_ORG_LIST_SUCESS;
            message.obj = node;
            mBaseHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasDept || hasMember;
    }

    /**
     * Shows a progress dialog, refreshes local storage from the server for a school or a class,
     * then rebuilds that subtree from storage; the callback's result value is ignored, so the
     * rebuild runs even after a failed request.
     */
    private void loadMoosDataFromNetwork(String currentId, String parentId) {
        loadProgressDialog("加载中...");
        // Comparing with "0" picks the school branch because initNodeTree gives school nodes the
        // parent id "0"; a null parentId takes the class branch.
        if ("0".equals(parentId)) {
            MoosHttpManager.getInstance().loadMoosClassesById(currentId, mContext, new MoosHttpManager.OnResultListener<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    dismissProgressDialog();
                    loadMoosDataByMoosId(currentId, parentId);
                }
            });
        } else {
            MoosHttpManager.getInstance().loadMoosMembersById(currentId, mContext, new MoosHttpManager.OnResultListener<List<MoosMemberInfo>>() {
                @Override
                public void onResult(List<MoosMemberInfo> result) {
                    dismissProgressDialog();
                    loadMoosDataByMoosId(currentId, parentId);
                }
            });
        }
    }

    /**
     * Builds the subtree of one school or class from local storage and posts its first node as the
     * current node; a school lists all its classes, a class lists all its members, each member
     * also cached in MainApplication.personCache.
     */
    private void loadMoosDataByMoosId(String currentId, String parentId) {
        // Any exception, such as a missing school or class row or a non-numeric orgId or
        // profileId, is logged, and then no message is posted.
        try {
            // 本地加载
            List<DepartmentInfo> departmentInfos = new ArrayList<>();
            List<OrgMembDept> orgMembDepts = new ArrayList<>();
            if ("0".equals(parentId)) {
                MoosSchoolInfo moosSchoolInfo = MoosSchoolInfoDaoImp.getInstance(mContext).getSchoolById(currentId);
                // 慕校权限
                DepartmentInfo rootDepartmentInfo = new DepartmentInfo();
                // Flag 1 marks a school entry and flag 2 a class entry; initNodeTree uses the flag
                // to choose school or class ids for the node.
                rootDepartmentInfo.setMoosFlag(1);
                rootDepartmentInfo.setSchoolId(moosSchoolInfo.getSchoolId());
                rootDepartmentInfo.setDepartmentName(moosSchoolInfo.getName());
                rootDepartmentInfo.setOrgId(Long.parseLong(moosSchoolInfo.getOrgId()));
                rootDepartmentInfo.setLogo(moosSchoolInfo.getImageUrl());
                // 班级list
                List<MoosClassInfo> moosClassInfos = MoosClassInfoDaoImp.getInstance(mContext).getAllClassBySchoolId(moosSchoolInfo.getSchoolId());
                // A school's count is its number of stored classes, e.g. 4 class rows give 4.
                rootDepartmentInfo.setCount(moosClassInfos.size());
                departmentInfos.add(rootDepartmentInfo);
                // 显示班级list
                for (MoosClassInfo moosClassInfo : moosClassInfos) {
                    DepartmentInfo classDepartmentInfo = new DepartmentInfo();
                    classDepartmentInfo.setMoosFlag(2);
                    classDepartmentInfo.setSchoolId(moosSchoolInfo.getSchoolId());
                    classDepartmentInfo.setClassId(moosClassInfo.getClassId());
                    classDepartmentInfo.setDepartmentName(moosClassInfo.getName());
                    classDepartmentInfo.setOrgId(Long.parseLong(moosSchoolInfo.getOrgId()));
                    // Here a class's count comes from its stored row, while the class branch below
                    // counts its member rows instead.
                    classDepartmentInfo.setCount(moosClassInfo.getCount());
                    departmentInfos.add(classDepartmentInfo);
                }
            } else {
                MoosSchoolInfo moosSchoolInfo = MoosSchoolInfoDaoImp.getInstance(mContext).getSchoolById(parentId);
                MoosClassInfo moosClassInfo = MoosClassInfoDaoImp.getInstance(mContext).getClassInfoById(currentId);
                // 班级权限
                DepartmentInfo classDepartmentInfo = new DepartmentInfo();
                classDepartmentInfo.setMoosFlag(2);
                classDepartmentInfo.setSchoolId(moosClassInfo.getSchoolId());
                classDepartmentInfo.setClassId(moosClassInfo.getClassId());
                classDepartmentInfo.setDepartmentName(moosClassInfo.getName());
                classDepartmentInfo.setOrgId(Long.parseLong(moosSchoolInfo.getOrgId()));
                // 班级成员list
                List<MoosMemberInfo> moosMemberInfos = MoosMembInfoDaoImp.getInstance(mContext).getAllMemberByClassId(currentId);
                classDepartmentInfo.setCount(moosMemberInfos.size());
                departmentInfos.add(classDepartmentInfo);

                for (MoosMemberInfo moosMemberInfo : moosMemberInfos) {
                    logger.info("班级成员 MoosMemberInfo == " + moosMemberInfo.getName());
                    PersonInfo personInfo = new PersonInfo();
                    String profileId = moosMemberInfo.getProfileId();
                    // The member's string profile id becomes the numeric id used for the node and
                    // the cache key.
                    personInfo.setProfileId(Long.parseLong(profileId));
                    personInfo.setName(moosMemberInfo.getName());
                    personInfo.setMoos(1);

                    // 根据数据库中的userinfo 设置名字
                    UserInfo userInfo = UserInfoDaoImp.getInstance(mContext).getUserInfoByProfileId(profileId);
                    if (userInfo != null) {
                        personInfo.setSex(userInfo.getSex());
                        personInfo.setActived(userInfo.getActived());
                        personInfo.setMobile(userInfo.getPhoneNum());
                        personInfo.setHeadIconUrl(userInfo.getAvatar());
                    }
                    // The jid is the profile id followed by a fixed suffix, e.g. profile 345 gives
                    // "345@y".
                    personInfo.setJid(profileId + "@y");
                    // Caching here lets initNodeTree find the person without another DAO read.
                    MainApplication.personCache.put(String.valueOf(profileId), personInfo);

                    // list
                    OrgMembDept orgMembDept = new OrgMembDept();
                    // A class id instead of a department id makes initNodeTree build a
                    // class-member node from this row.
                    orgMembDept.setClassId(moosClassInfo.getClassId());
                    orgMembDept.setProfileId(Long.parseLong(profileId));
                    orgMembDept.setOrgId(Long.parseLong(moosSchoolInfo.getOrgId()));
                    orgMembDepts.add(orgMembDept);
                }
            }

            // 填充数据并显示
            List<NodeResource> nodeResources = initNodeTree(departmentInfos, orgMembDepts);
            Node node = null;
            if (nodeResources != null && nodeResources.size() > 0) {
                // Uses the current listView; the first built node, or null if none, is posted as
                // the current node.
                List<Node> nodes = listView.buildTree(nodeResources, viewType);
                if (nodes != null && nodes.size() > 0) {
                    node = nodes.get(0);
                }
            }
            Message message = new Message();
            message.what = SHOW_ORG_LIST_SUCESS;
            message.obj = node;
            mBaseHandler.sendMessage(message);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Receives ACTION_ORG_CHANGE on mContext from onActivityCreated until onDestroy.
     */
    BroadcastReceiver orgBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ACTION_ORG_CHANGE, intent.getAction())) {
                // Set before the request so that showList, if it runs meanwhile with an empty res,
                // hides the list without the empty panel.
                isError301 = true;
                res.clear();
                LogUtil.log("BlueOrg", "广播回调ACTION_ORG_CHANGE");
                InteractService.getOrgDepartInfoRoot(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean result, Object jid) {
                        // Cleared before the reload so the next showList may show the empty panel
                        // again.
                        isError301 = false;
                        // isloding false also asks the server about the first department, unless
                        // schools exist.
                        OrganizationFragment.this.loadingLocalOrg(false);
                    }
                }, mContext);
            }
        }
    };

    /**
     * Registered and unregistered on the activity through registerReceivers and
     * unregisterReceivers.
     */
    BroadcastReceiver classBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.alverio.torvodex.action_class_info_change", intent.getAction())) {
                // Member rows are cleared before the local reload; loadingLocalOrg refills
                // departmentInfos itself.
                orgMembDepts.clear();
                res.clear();
                loadingLocalOrg(true);
                // The list view is rebuilt from res once more.
                mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Only orgBroadcastReceiver is removed here; classBroadcastReceiver is removed in
        // unregisterReceivers.
        if (orgBroadcastReceiver != null) {
            mContext.unregisterReceiver(orgBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the listener leaves mListener null; the cast failure
            // is ignored.
            mListener = (OrgOnArticleSelectedListener) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Inflated once with no parent and reused as the header of every NodeListView built later.
        topLine = LayoutInflater.from(mContext).inflate(R.layout.tree_adapter_top_view, null);
        rl_empty = (RelativeLayout) mParent.findViewById(R.id.rl_empty_organization);
        rl_org_list = (RelativeLayout) mParent.findViewById(R.id.rl_org_list);
        btnJoinOrg = (Button) mParent.findViewById(R.id.btn_join_org);
        btnCreateOrg = (Button) mParent.findViewById(R.id.btn_create_org);
        btnJoinOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //组织加入 跳转界面
                Intent intent = new Intent(mContext,
                        AddContactsActivity.class);
                // The extra tells AddContactsActivity which button was tapped: 1 for join here, 2
                // for create below.
                intent.putExtra("action", 1);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });
        btnCreateOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建组织 跳转界面
                Intent intent = new Intent(mContext,
                        AddContactsActivity.class);
                intent.putExtra("action", 2);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Handler replaces the static one on each resume; its callback returns false, so the
        // Handler's own handleMessage, which does nothing in a plain Handler, also runs.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted after nodes change inside the adapter; it only redraws.
                    case RE_ORG_LIST_SUCESS:
                        //组织节点更新后，发消息给它，刷新UI上的数据。
                        if (listView != null && listView.adapter != null) {
                            listView.adapter.notifyDataSetChanged();
                        }
                        break;
                    case GET_DEPT_SUMMRY:
                        final DepartmentInfo departmentInfo = (DepartmentInfo) msg.obj;
                        // Stored data is shown first; a progress dialog appears only when nothing
                        // is stored yet, while the network request runs.
                        boolean b = loadingDataByDept(departmentInfo);
                        if (!b) {
                            loadProgressDialog(false);
                        }
                        try {
                            // A null department skips the request and only closes the dialog.
                            if (departmentInfo == null) {
                                dismissProgressDialog();
                                break;
                            }
                            InteractService.getDeptOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), departmentInfo, true, false, new InteractService.OnInteractListener() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void onResult(boolean result, Object data) {
                                    if (!result || data == null) {
                                        // Dismissal goes through runOnUiThread so it runs on the
                                        // main thread whichever thread delivers the callback.
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                            }
                                        });
                                        return;
                                    } else {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                            }
                                        });
                                        DeptOrgMembResponse deptOrgMembResponse = (DeptOrgMembResponse) data;
                                        //处理删除成员
                                        List<OrgMembDept> deleteOrgMembDepts = deptOrgMembResponse.getDeleteOrgMembDepts();
                                        if (deleteOrgMembDepts != null && deleteOrgMembDepts.size() > 0) {
                                            for (int i = 0; i < deleteOrgMembDepts.size(); i++) {
                                                Node node = new Node();
                                                OrgMembDept orgMembDept = deleteOrgMembDepts.get(i);
                                                node.setCurId(String.valueOf(-orgMembDept.getDepartmentId() + "@/" + orgMembDept.getProfileId()));
                                                if (listView != null && listView.adapter != null && listView.adapter.allNodes != null) {
                                                    if (listView.adapter.allNodes.contains(node)) {
                                                        listView.adapter.allNodes.remove(node);
                                                    }
                                                }
                                            }
                                        }
                                        //处理修改人员名称
                                        List<PersonInfo> modifyPersonInfos = deptOrgMembResponse.getModifyPersonInfos();
                                        if (modifyPersonInfos != null && modifyPersonInfos.size() > 0) {
                                            for (PersonInfo p :
                                                    modifyPersonInfos) {
                                                // Renamed persons replace their cache entries, so
                                                // the rebuild below picks up the new names.
                                                MainApplication.personCache.put(String.valueOf(p.getProfileId()), p);
                                            }
                                        }
                                        DepartmentInfo deleteDepartmentInfo = deptOrgMembResponse.getDeleteDepartmentInfo();
                                        // A deleted department leads to the toast and a full local
                                        // reload; otherwise the tapped subtree is rebuilt.
                                        if (deleteDepartmentInfo != null && deleteDepartmentInfo.getDepartmentId() != 0) {
                                            //已删除
                                            mBaseHandler.sendEmptyMessage(DEPT_DELETE_TOAST);
                                        } else {
                                            loadingDataByDept(departmentInfo);
                                        }
                                        List<DepartmentInfo> modifyDepartmentInfos = deptOrgMembResponse.getModifyDepartmentInfos();
                                        if (modifyDepartmentInfos != null && modifyDepartmentInfos.size() != 0) {
                                            // Changed departments cause one more subtree rebuild,
                                            // so the stored order and names are shown.
                                            loadingDataByDept(departmentInfo);//网络返回，本地排序
                                        }
                                        // Called for every successful response, after the rebuild
                                        // requests.
                                        CommonUtils.probeDepartmentPresence(mContext, departmentInfo);
                                    }
                                }
                            }, mContext);

                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        break;
                    case GET_MOOS_SUMMRY:
                        Bundle data = msg.getData();
                        // Keys must match those the sender put; Bundle.getString returns null for
                        // a missing key, and a null parentId is treated as a class.
                        final String currentId = data.getString("currentId");
                        final String parentId = data.getString("parentId");

                        loadMoosDataFromNetwork(currentId, parentId);

                        // Runs right after the network request starts, without waiting for its
                        // answer.
                        CommonUtils.probeMoosClassPresence(getContext(), currentId);
                        break;
                    case GET_MEMBER_SUMMRY:
                        Bundle bdata = msg.getData();
                        final String profiledId = bdata.getString("profileId");
                        final String cId = bdata.getString("classId");
                        toUpdateMoosMember(profiledId, cId);
                        break;
                    case GET_CLASS_INFO:
                        Bundle data2 = msg.getData();
                        String profileId = data2.getString("profileId");
                        String classId = data2.getString("classId");
                        // For classId c7 the page is CLASS_MANNAGER followed by "?classId=c7",
                        // which then passes through CommonUtils.toHttps.
                        String url = CLASS_MANNAGER + "?classId=" + classId;
                        WebPageActivity.startActivity(mContext, CommonUtils.toHttps(url), -1, true, null);

                        CommonUtils.getStatusBarHeight(mContext);
                        break;
                    case MOOS_NOTIFY_RELOADING:
                        logger.info("moosnotice OrganizationFragment 重新加载数据  刷新界面");
                        // Clears the shared member rows and entries before the local reload, as
                        // classBroadcastReceiver does.
                        orgMembDepts.clear();
                        res.clear();
                        loadingLocalOrg(true);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Looks up the stored class member for the given profile and class, fetches that member again
     * by its class-member id on a pool thread, and renames the matching node in the adapter;
     * nothing happens if the member isn't stored.
     */
    private void toUpdateMoosMember(String profiledId, String cId) {
        try {
            MoosMembInfoDaoImp instance = MoosMembInfoDaoImp.getInstance(mContext);
            MoosMemberInfo moosMemberInfo = instance.queryMoosMember(profiledId, cId);
            if (moosMemberInfo != null) {
                final String classMemeberId = moosMemberInfo.getClassMemberId();
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MoosHttpManager.getInstance().loadMoosMember(classMemeberId, mContext, new MoosHttpManager.OnResultListener<MoosMemberInfo>() {
                            @Override
                            public void onResult(MoosMemberInfo result) {
                                if (result != null) {
                                    // The key has the class-member node id form built by
                                    // initNodeTree, e.g. class c7 and profile 345 give "-c7@/345".
                                    String key = "-" + result.getClassId() + "@/" + result.getProfileId();
                                    for (Node node : listView.adapter.allNodes) {
                                        // Only the first matching node is renamed, then the list
                                        // is shown again through SHOW_ORG_LIST_SUCESS with a null
                                        // current node.
                                        if (node.getCurId().equals(key)) {
                                            node.setTitle(result.getName());
                                            mBaseHandler.sendEmptyMessage(SHOW_ORG_LIST_SUCESS);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns department and member rows into a flat list of NodeResource entries, members first and
     * departments after; each entry carries its parent id and own id, and buildTree later links
     * the tree from these ids. Members whose person is found neither in the cache nor in storage
     * are skipped.
     */
    public List<NodeResource> initNodeTree(List<DepartmentInfo> departmentInfos, List<OrgMembDept> orgMembDepts) {
        List<NodeResource> list = new ArrayList<>();

        NodeResource nodeResources;
        PersonInfo personInfo = null;
        if (orgMembDepts != null) {
            OrgMember orgMember = null;
            for (int j = 0; j < orgMembDepts.size(); j++) {
                OrgMembDept orgMembDept = orgMembDepts.get(j);
                try {
                    // Lookup order is personCache first, then storage, and a person found in
                    // storage is written back to the cache.
                    personInfo = MainApplication.personCache.get(String.valueOf(orgMembDept.getProfileId()));

                    if (personInfo == null) {
                        // Rows without a class id are org members read from PersonInfo storage;
                        // rows with one are class members built from the Moos member row plus
                        // UserInfo.
                        if (TextUtils.isEmpty(orgMembDept.getClassId())) {
                            personInfo = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByprofileId(String.valueOf(orgMembDept.getProfileId()));
                        } else {
                            MoosMemberInfo moosMemberInfo = MoosMembInfoDaoImp.getInstance(mContext).getMemberInfoById(String.valueOf(orgMembDept.getProfileId()), orgMembDept.getClassId());
                            if (moosMemberInfo != null) {
                                personInfo = new PersonInfo();
                                String profileId = moosMemberInfo.getProfileId();
                                personInfo.setProfileId(Long.parseLong(profileId));
                                personInfo.setName(moosMemberInfo.getName());
                                personInfo.setMoos(1);

                                // 根据数据库中的userinfo 设置名字
                                UserInfo userInfo = UserInfoDaoImp.getInstance(mContext).getUserInfoByProfileId(profileId);
                                if (userInfo != null) {
                                    personInfo.setSex(userInfo.getSex());
                                    personInfo.setActived(userInfo.getActived());
                                    personInfo.setMobile(userInfo.getPhoneNum());
                                    personInfo.setHeadIconUrl(userInfo.getAvatar());
                                }
                                personInfo.setJid(profileId + "@y");
                            }
                        }
                        if (personInfo != null)
                            MainApplication.personCache.put(String.valueOf(orgMembDept.getProfileId()), personInfo);
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                if (personInfo == null) continue;
                // Org-member nodes are named by the member's remark name when it is set and not
                // blank, otherwise by the person's name.
                if (TextUtils.isEmpty(orgMembDept.getClassId())) {
                    try {
                        orgMember = OrgMemberDaoImp.getInstance(mContext).getOrgMembByMemberId(orgMembDept.getMemberId() + "");
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    // The parent id is the department id and the own id is e.g. "-12@/345" for
                    // department 12 and profile 345, so the member hangs under department node
                    // "12"; persons of type 1 get the activity value 10 instead of their stored
                    // flag.
                    nodeResources = new NodeResource(String.valueOf(orgMembDept.getDepartmentId()),
                            String.valueOf(-orgMembDept.getDepartmentId() + "@/" + personInfo.getProfileId()),
                            (orgMember != null && !CommonUtils.isBlank(orgMember.getRemarkName())) ? orgMember.getRemarkName() : personInfo.getName(),
                            personInfo.getType() == 1 ? 10 : personInfo.getActived(),
                            personInfo.getHeadIconUrl(),
                            String.valueOf(personInfo.getProfileId()),
                            personInfo.getJid(),
                            orgMembDept.getOrgId() + "",
                            0,
                            personInfo.getSex(),
                            false);
                } else {
                    // Class members hang under the class id, e.g. "-c7@/345" under "c7", with the
                    // same rule of 10 for persons of type 1.
                    nodeResources = new NodeResource(orgMembDept.getClassId(),
                            String.valueOf("-" + orgMembDept.getClassId() + "@/" + personInfo.getProfileId()),
                            personInfo.getName(),
                            personInfo.getType() == 1 ? 10 : personInfo.getActived(),
                            personInfo.getHeadIconUrl(),
                            String.valueOf(personInfo.getProfileId()),
                            personInfo.getJid(),
                            orgMembDept.getOrgId() + "",
                            0,
                            personInfo.getSex(),
                            false);
                    // Flag 3 marks a class-member node, next to 1 for school and 2 for class
                    // entries.
                    nodeResources.setMoosFlag(3);
                }
                list.add(nodeResources);
            }
        }
        if (departmentInfos != null) {
            for (int i = 0; i < departmentInfos.size(); i++) {
                DepartmentInfo departmentInfo = departmentInfos.get(i);
                boolean isSelect = false;
                // A fresh bean holding only this department id finds a match only if
                // SelectDeptBean equality compares department ids.
                if (selectDeptBeen != null && selectDeptBeen.size() > 0) {
                    SelectDeptBean selectDeptBean = new SelectDeptBean();
                    selectDeptBean.setDeptId(departmentInfo.getDepartmentId() + "");
                    boolean is = selectDeptBeen.contains(selectDeptBean);
                    isSelect = is;
                }
                // School and class entries carry no department id of their own: a school node uses
                // parent "0" and its school id, a class node uses its school id as parent and its
                // class id, so classes hang under their school.
                if (departmentInfo.getMoosFlag() > 0) {
                    // 学校节点用学校id，班级节点用班级id
                    String cId = "";
                    if (departmentInfo.getMoosFlag() == 1) {
                        cId = departmentInfo.getSchoolId();
                    } else if (departmentInfo.getMoosFlag() == 2) {
                        cId = departmentInfo.getClassId();
                    }
                    nodeResources = new NodeResource(departmentInfo.getMoosFlag() == 2 ? departmentInfo.getSchoolId() : "0",
                            cId,
                            departmentInfo.getDepartmentName(),
                            0,
                            departmentInfo.getLogo(),
                            cId,
                            "",
                            departmentInfo.getOrgId() + "",
                            departmentInfo.getCount(),
                            -1,
                            isSelect);
                    nodeResources.setMoosFlag(departmentInfo.getMoosFlag());
                } else {
                    // Org departments link by numeric ids, e.g. department 12 with parent 3
                    // becomes node "12" under node "3".
                    nodeResources = new NodeResource(String.valueOf(departmentInfo.getParentId()),
                            String.valueOf(departmentInfo.getDepartmentId()),
                            departmentInfo.getDepartmentName(),
                            0,
                            departmentInfo.getLogo(),
                            String.valueOf(departmentInfo.getDepartmentId()),
                            "",
                            departmentInfo.getOrgId() + "",
                            departmentInfo.getCount(),
                            -1,
                            isSelect);
                }
                list.add(nodeResources);
            }
        }
        LogUtil.log("zzw", "list的大小====" + list.size());
        return list;
    }

    /**
     * Departments to show as already selected; set only by the selection constructor and null
     * otherwise.
     */
    private List<SelectDeptBean> selectDeptBeen;

    private void handleClassChange() {
        List<DepartmentInfo> moosDeparts = new ArrayList<>();
        List<OrgMembDept> classMembers = new ArrayList<>();

        // 取出班级部门
        for (DepartmentInfo departmentInfo : departmentInfos) {
            if (departmentInfo.getMoosFlag() > 0)
                moosDeparts.add(departmentInfo);
        }
        // 删除班级部门
        departmentInfos.removeAll(moosDeparts);

        for (OrgMembDept orgMembDept : orgMembDepts) {
            if (!TextUtils.isEmpty(orgMembDept.getClassId()))
                classMembers.add(orgMembDept);
        }
        // 删除成员
        orgMembDepts.removeAll(orgMembDepts);

        loadMoosSchools();
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // Uses getActivity(), so the fragment must be attached when this runs.
        getActivity().registerReceiver(classBroadcastReceiver, new IntentFilter("com.alverio.torvodex.action_class_info_change"));
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        // Must remove the receiver from the same activity it was registered on above.
        getActivity().unregisterReceiver(classBroadcastReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Person names are refreshed after the base class has handled the button.
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        switch (msg.what) {
            case LOADING_ORG_LIST_SUCESS:
                //初始化的时候加载本地的数据
                logger.info("zuzhitest handleBaseMessage  拉取本地组织数据，显示列表 departmentInfos ==" + departmentInfos);
                LogUtil.log("zzzz", "res的大小====" + res.size());

                // A new list view is built from res on every message, so no state of the previous
                // view carries over.
                listView = null;
                if (mContext != null) {
                    listView = new NodeListView(mContext, res, hasCheckBox, mListener, viewType, chatMsgList, topLine, typeFile);
                    // The adapter's orgId comes from the first entry, which is a school's org id
                    // whenever a school exists, since schools are placed first.
                    if (departmentInfos != null && departmentInfos.size() > 0)
                        listView.adapter.orgId = departmentInfos.get(0).getOrgId() + "";
                }
                // Removing the old child first keeps a single list view in the container.
                rl_org_list.removeAllViews();
                try {
                    rl_org_list.addView(listView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent with no obj, so the current node is reset to null before showList runs.
                mBaseHandler.sendEmptyMessage(SHOW_ORG_LIST_SUCESS);
                break;
            case SHOW_ORG_LIST_SUCESS:
                Node node = (Node) msg.obj;
                // Every poster of this code uses listView before posting, so listView is expected
                // to be set here.
                listView.adapter.setCurrentNode(node);
                mBaseHandler.sendEmptyMessage(SHOW_LIST);
                break;
            case SHOW_LIST:
                showList();
                break;
            case DEPT_DELETE_TOAST:
                // The reload after the toast reads local storage only.
                mToast.show("当前部门已被删除");
                //已删除，重新load数据
                loadingLocalOrg(true);
                break;
        }
        // Every code is passed on to the base class as well.
        super.handleBaseMessage(msg);
    }

    /**
     * Chooses between the list and the empty panel from res and isError301; it does nothing before
     * the first list view exists.
     */
    private void showList() {
        if (listView != null) {
            if (res != null && res.size() > 0) {
                rl_empty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.adapter.notifyDataSetChanged();
            } else {
                //刷新数据失败
                if (isError301) {
                    // During a broadcast reload an empty res hides the list but leaves the empty
                    // panel as it was.
                    listView.setVisibility(View.GONE);
                } else {
                    rl_empty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 从本地数据库加载数据
     */
    public void loadingLocalDepInfoRootData() throws UnloginException, AccountException {

        // Clears departmentInfos, fills it with the stored root departments of
        // MainApplication.orgList, and then puts one entry per school of the current user in front
        // of them.
        if (departmentInfos != null) {
            departmentInfos.clear();
        }
        List<DepartmentInfo> allRootDept = DepartmentInfoDaoImp.getInstance(MainApplication.getAppContext()).getAllRootDept(MainApplication.orgList);
        if (allRootDept != null) {
            departmentInfos.addAll(allRootDept);
        }
        LogUtil.log("BlueOrg", "加载组织：" + departmentInfos.size());
        //查询本地慕校数据
        List<MoosSchoolInfo> schools = MoosSchoolInfoDaoImp.getInstance(mContext).getAllSchool();
        List<DepartmentInfo> moosDeparts = new ArrayList<>();
        // Only schools that pass CommonUtils.isSameSchool become entries.
        for (MoosSchoolInfo schoolInfo : schools) {
            // 当前用户所在的学校列表school
            if (!CommonUtils.isSameSchool(schoolInfo.getSchoolId())) {
                continue;
            }
            // 慕校权限
            DepartmentInfo rootDepartmentInfo = new DepartmentInfo();
            rootDepartmentInfo.setMoosFlag(1);
            rootDepartmentInfo.setSchoolId(schoolInfo.getSchoolId());
            rootDepartmentInfo.setDepartmentName(schoolInfo.getName());
            // A non-numeric org id throws NumberFormatException, which is not caught here and
            // reaches the caller.
            rootDepartmentInfo.setOrgId(Long.parseLong(schoolInfo.getOrgId()));
            rootDepartmentInfo.setLogo(schoolInfo.getImageUrl());
            // 班级list
            List<MoosClassInfo> classes = MoosClassInfoDaoImp.getInstance(mContext).getAllClassBySchoolId(schoolInfo.getSchoolId());
            // A school's count is its number of stored classes.
            rootDepartmentInfo.setCount(classes.size());
            moosDeparts.add(rootDepartmentInfo);
        }
        // Set on every call, so hasMoosSchool reflects the latest refill.
        hasMoosSchool = moosDeparts.size() > 0;
        // Inserting at index 0 keeps schools ahead of org roots, e.g. roots [A, B] and schools [S]
        // give [S, A, B].
        departmentInfos.addAll(0, moosDeparts);

        LogUtil.log("BlueOrg", "加载慕校：" + departmentInfos.size());

    }

    /**
     * Adds the classes of the first school to departmentInfos and the members of its first class
     * to orgMembDepts, then shows the tree. It appends to departmentInfos without clearing, so it
     * relies on departmentInfos having just been refilled; orgMembDepts is cleared first. The school
     * list built here only picks which school to expand. The school entries themselves are already
     * in departmentInfos.
     */
    public synchronized void loadMoosSchools() {
        // Frame 3 is logged as in loadingLocalOrg, recording which code further up triggered the
        // school load.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        LogUtil.log("BlueOrg", "loadMoosSchools: " + " " + caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + ")");
        try {
            orgMembDepts.clear();
            List<MoosSchoolInfo> schools = MoosSchoolInfoDaoImp.getInstance(mContext).getAllSchool();
            List<DepartmentInfo> moosDeparts = new ArrayList<>();
            // The school list is built the same way as in loadingLocalDepInfoRootData, with the
            // same isSameSchool filter.
            for (MoosSchoolInfo schoolInfo : schools) {
                // 当前用户所在的学校列表school
                if (!CommonUtils.isSameSchool(schoolInfo.getSchoolId())) {
                    continue;
                }
                // 慕校权限
                DepartmentInfo rootDepartmentInfo = new DepartmentInfo();
                rootDepartmentInfo.setMoosFlag(1);
                rootDepartmentInfo.setSchoolId(schoolInfo.getSchoolId());
                rootDepartmentInfo.setDepartmentName(schoolInfo.getName());
                rootDepartmentInfo.setOrgId(Long.parseLong(schoolInfo.getOrgId()));
                rootDepartmentInfo.setLogo(schoolInfo.getImageUrl());
                // 班级list
                List<MoosClassInfo> classes = MoosClassInfoDaoImp.getInstance(mContext).getAllClassBySchoolId(schoolInfo.getSchoolId());
                rootDepartmentInfo.setCount(classes.size());
                moosDeparts.add(rootDepartmentInfo);
            }

            if (moosDeparts.size() > 0) {
                // Only the first school is expanded, with its classes read again from storage.
                DepartmentInfo rootDepartmentInfo = moosDeparts.get(0);
                List<MoosClassInfo> classes = MoosClassInfoDaoImp.getInstance(mContext).getAllClassBySchoolId(rootDepartmentInfo.getSchoolId());
                // Only the first class gets member rows, so only its members show until another
                // class is tapped.
                boolean isFirstClass = true;
                for (MoosClassInfo classInfo : classes) {
                    // 班级权限
                    DepartmentInfo classDepartmentInfo = new DepartmentInfo();
                    classDepartmentInfo.setMoosFlag(2);
                    classDepartmentInfo.setSchoolId(rootDepartmentInfo.getSchoolId());
                    classDepartmentInfo.setClassId(classInfo.getClassId());
                    classDepartmentInfo.setDepartmentName(classInfo.getName());
                    classDepartmentInfo.setOrgId(rootDepartmentInfo.getOrgId());

                    // 班级成员list
                    List<MoosMemberInfo> moosMemberInfos = MoosMembInfoDaoImp.getInstance(mContext).getAllMemberByClassId(classInfo.getClassId());
                    // Here a class's count is its number of stored members, e.g. 30 member rows
                    // give 30.
                    classDepartmentInfo.setCount(moosMemberInfos.size());
                    departmentInfos.add(classDepartmentInfo);

                    // 构造人员list 加载第一个班级人员
                    if (isFirstClass) {
                        // 展开显示第一个班级成员
                        for (final MoosMemberInfo moosMemberInfo : moosMemberInfos) {
                            final PersonInfo personInfo = new PersonInfo();
                            String profileId = moosMemberInfo.getProfileId();
                            // Each member is built and cached as in loadMoosDataByMoosId, with the
                            // jid being the profile id plus "@y".
                            personInfo.setProfileId(Long.parseLong(profileId));
                            personInfo.setName(moosMemberInfo.getName());
                            personInfo.setMoos(1);

                            // 根据数据库中的userinfo 设置名字
                            UserInfo userInfo = UserInfoDaoImp.getInstance(mContext).getUserInfoByProfileId(profileId);
                            if (userInfo != null) {
                                personInfo.setSex(userInfo.getSex());
                                personInfo.setActived(userInfo.getActived());
                                personInfo.setMobile(userInfo.getPhoneNum());
                                personInfo.setHeadIconUrl(userInfo.getAvatar());
                            }
                            personInfo.setJid(profileId + "@y");
                            MainApplication.personCache.put(String.valueOf(profileId), personInfo);

                            // list
                            OrgMembDept orgMembDept = new OrgMembDept();
                            orgMembDept.setClassId(classInfo.getClassId());
                            orgMembDept.setProfileId(Long.parseLong(profileId));
                            orgMembDept.setOrgId(rootDepartmentInfo.getOrgId());
                            orgMembDepts.add(orgMembDept);
                        }
                        isFirstClass = false;
                    }
                }
            }

            // 填充数据并显示
            List<NodeResource> nodeResources = initNodeTree(departmentInfos, orgMembDepts);
            // res is replaced only when entries were built; an empty result keeps the previous
            // entries and posts nothing.
            if (nodeResources != null && nodeResources.size() > 0) {
                res.clear();
                res.addAll(nodeResources);
                mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
            }

        } catch (Exception e) {
            // Any exception, for example from a non-numeric org or profile id, ends the load with
            // only a log entry; res keeps what it held before.
            logger.error(e.getMessage());
        }
    }

    /**
     * The host activity may implement this; onAttach stores it, and every NodeListView receives
     * it.
     */
    public interface OrgOnArticleSelectedListener {
        void orgOnArticleSelected(List<SelectContactBean> deptid);
    }
}
