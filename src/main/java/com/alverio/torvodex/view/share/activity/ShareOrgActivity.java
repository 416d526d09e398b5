/*
 * Shows the organization as an expandable contact tree of departments, members, schools and
 * classes, and carries the chat messages received through the intent into the list view and the
 * search screen. onCreate draws the tree from local tables with loadingLocalOrg(true), then asks
 * the server for the root data and redraws with loadingLocalOrg(false). The org-change broadcast
 * does the same server round trip. Rows from the DAOs collect in departmentInfos and orgMembDepts,
 * initNodeTree turns them into NodeResource entries in res, and LOADING_ORG_LIST_SUCESS rebuilds
 * the NodeListView from res. Expanding a node goes through the static handler made in onResume,
 * which builds a subtree and posts it to mBaseHandler as SHOW_ORG_LIST_SUCESS, then SHOW_LIST.
 * These subtree builders call listView.buildTree, so the root list must already exist.
 */
package com.alverio.torvodex.view.share.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.multistage.tree.Node;
import com.alverio.torvodex.multistage.tree.NodeListView;
import com.alverio.torvodex.multistage.tree.NodeResource;
import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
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
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.org.response.DeptOrgMembResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds the tree state that the loaders and both handlers share: departmentInfos and orgMembDepts
 * are the raw rows of the last root load, res the resources built from them, and listView the view
 * rebuilt from res.
 */
public class ShareOrgActivity extends BaseActivity {
    /**
     * What values for the static handler created in onResume. GET_DEPT_SUMMRY expects a
     * DepartmentInfo in obj, GET_MOOS_SUMMRY a bundle with currentId and parentId, and
     * GET_MEMBER_SUMMRY a bundle with profileId and classId.
     */
    public static final char GET_DEPT_SUMMRY = 5;
    public static final char GET_MOOS_SUMMRY = 6;
    public static final char GET_MEMBER_SUMMRY = 7;
    /**
     * Private what values handled by handleBaseMessage on mBaseHandler; the char constants widen
     * to int when compared with msg.what.
     */
    private static final char SHOW_ORG_LIST_SUCESS = 10;
    private static final char DEPT_DELETE_TOAST = 11;
    private static final char SHOW_LIST = 12;
    /**
     * Posted after res has been refilled; it rebuilds the whole list view.
     */
    private static final char LOADING_ORG_LIST_SUCESS = 1;
    /**
     * On the static handler this only refreshes the current adapter, without rereading any data.
     */
    public static final char RE_ORG_LIST_SUCESS = 2;
    /**
     * Filled once in initIntent, then handed to every NodeListView built and to the search screen.
     */
    private List<ChatMsg> chatMsgList = new ArrayList();
    /**
     * The same value goes to NodeListView and to buildTree, so subtrees are built in the same mode
     * as the root list.
     */
    private int viewType = 4;//分级联系人的类型
    private boolean hasCheckBox = false;//区分请求发来的消息是不是从聊天分享出去的
    private LinearLayout ll_search;
    private RelativeLayout rl_org_list;
    private TextView tv_empty;
    public List<DepartmentInfo> departmentInfos = new ArrayList();
    public List<OrgMembDept> orgMembDepts = new ArrayList();
    public List<NodeResource> res = new ArrayList();
    public NodeListView listView;
    /**
     * Replaced with a new Handler on every onResume, bound to the looper of the thread running
     * onResume, which is the main thread.
     */
    public static Handler handler;
    /**
     * Set by loadingLocalDepInfoRootData. When true, loadingLocalOrg takes the school path and
     * skips the department path.
     */
    public boolean hasMoosSchool = false;
    private List<SelectDeptBean> selectDeptBeen;
    /**
     * -1 when the caller put no "type_file" extra; passed to every NodeListView.
     */
    private int typeFile;
    private Logger logger = Logger.getLogger(ShareOrgActivity.class);
    /**
     * True from the org-change broadcast until the server replies. While it is set, showList hides
     * the list without showing the empty text.
     */
    public boolean isError301 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_org);
        ActivityHelper.initActivity(this);
        //当前activity加入到集合里面去
        MainApplication.addActivity(ShareOrgActivity.this);
        initBaseView();//标题栏相关内容初始化
        // The intent must be read before the first load, because the list view built from res
        // receives chatMsgList.
        initIntent();//获取通过Intent传递的参数
        initView();//对当前界面资源id进行资源id管理
        // The tree is first drawn from the local tables so it appears at once. The server request
        // below then calls loadingLocalOrg(false) to refresh it.
        loadingLocalOrg(true);//加载组织架构

        //添加组织架构变动监听
        mContext.registerReceiver(orgBroadcastReceiver, new IntentFilter("com.alverio.torvodex.org_rechange"));
        // The reply's success flag and data are not read: the callback always calls
        // loadingLocalOrg(false), which rereads the local tables and asks the server for the first
        // root department.
        InteractService.getOrgDepartInfoRoot(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object data) {
                loadingLocalOrg(false);
            }
        }, mContext);
    }

    private void initView() {
        ll_search = (LinearLayout)findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {//搜索
            @Override
            public void onClick(View v) {
                // Without "tag_share" the search screen searches every person, the members included.
                Intent intent = new Intent(mContext, SearchShareFriendActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("type_file", 6);
                // chatMsgList is an ArrayList, so the cast to Serializable holds and the whole
                // list goes to the search screen.
                intent.putExtra("chatMsg", (Serializable) chatMsgList);
                startActivity(intent);
                CommonUtils.getStatusBarHeight(mContext);
            }
        });
        rl_org_list = (RelativeLayout)findViewById(R.id.rl_org_list);
        tv_empty = (TextView)findViewById(R.id.tv_empty);
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(getString(R.string.string_group_numbers));
    }

    private void initIntent() {
        Intent intent = getIntent();
        // The CHATMSGS extra is required. If it is absent, chatMsgs is null and addAll throws
        // inside onCreate.
        ArrayList<ChatMsg> chatMsgs = (ArrayList<ChatMsg>) intent.getSerializableExtra(ShareSendActivity.CHATMSGS);
        typeFile = intent.getIntExtra("type_file", -1);
        chatMsgList.addAll(chatMsgs);
    }

    @Override
    protected void handleBaseMessage(android.os.Message msg) {
        // Runs on mBaseHandler. Every case falls through to super.handleBaseMessage afterwards.
        switch (msg.what) {
            // Rebuilds the whole list view from res, then chains SHOW_ORG_LIST_SUCESS and SHOW_LIST,
            // in that order.
            case LOADING_ORG_LIST_SUCESS:
                //当数据加载处理完以后，显示到List
                LogUtil.info("zzzz", "res的大小====" + res.size());
                listView = null;
                if (mContext != null) {
                    // A fresh NodeListView is built from the current res on every load; the old
                    // one is removed from the container below.
                    listView = new NodeListView(mContext, res, hasCheckBox, null, viewType, chatMsgList, null, typeFile);
                    if ((departmentInfos != null) && (departmentInfos.size() > 0)) {
                        // The org id comes from the first entry of departmentInfos. When schools
                        // exist, they are inserted at index 0, so the id is the first school's.
                        listView.adapter.orgId = "" + departmentInfos.get(0).getOrgId();
                    }
                }
                // Clearing the container first keeps exactly one list in it.
                rl_org_list.removeAllViews();
                try {
                    rl_org_list.addView(listView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent without obj, so setCurrentNode receives null on this path.
                mBaseHandler.sendEmptyMessage(SHOW_ORG_LIST_SUCESS);
                break;
            case SHOW_ORG_LIST_SUCESS:
                // obj holds the subtree root from loadingDataByDept or loadMoosDataByMoosId. It is
                // null when sent from LOADING_ORG_LIST_SUCESS or toUpdateMoosMember.
                Node rootNode =(Node) msg.obj;
                listView.adapter.setCurrentNode(rootNode);
                mBaseHandler.sendEmptyMessage(SHOW_LIST);
                break;
            case DEPT_DELETE_TOAST:
                mToast.showToast("当前部门已被删除");
                // A removed department invalidates the current tree, so the tree is redrawn from
                // the local root data.
                loadingLocalOrg(true);
                break;
            case SHOW_LIST:
                showList();
                break;
        }
        super.handleBaseMessage(msg);
    }

    /**
     * Three outcomes. A non-empty res shows the list and refreshes it. An empty res while
     * isError301 is set hides the list and leaves tv_empty as it is. An empty res otherwise shows
     * the empty text instead of the list.
     */
    private void showList() {
        if(listView != null){
            if (res != null && res.size() > 0) {
                tv_empty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.adapter.notifyDataSetChanged();
            }else {
                if(isError301){
                    listView.setVisibility(View.GONE);
                }else{
                    tv_empty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 加载本地组织架构
     * @param isLocal 是否是加载本地数据
     */
    public synchronized void loadingLocalOrg(boolean isLocal) {
        // Only logs isLocal and one frame of the current stack, to trace which path started a
        // reload. Nothing below uses it.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement e = stack[3];
        LogUtil.info("BlueShareOrg", "isLocal：" + isLocal + "   " + e.getClassName() + "." + e.getMethodName()
                + "(" + e.getLineNumber() + ")");

        // The not-logged-in and account exceptions are swallowed. departmentInfos is cleared at
        // the start of the call, so after a throw it holds only the rows added before it, and may
        // be empty.
        try {
            loadingLocalDepInfoRootData();
        } catch (UnloginException e1) {
            e1.printStackTrace();
        } catch (AccountException e1) {
            e1.printStackTrace();
        }

        //获取根节点，遍历加载数据
        if (departmentInfos != null && departmentInfos.size() > 0) {
            // Schools take priority: when any matching school exists, the department branch below
            // is skipped.
            if (hasMoosSchool) {
                loadMoosSchools();
            } else {
                // With no schools present, index 0 is the first root department, and only that one
                // is expanded.
                DepartmentInfo departmentInfo = departmentInfos.get(0);
                if (isLocal) {
                    loadingLocaltionDataByDept(departmentInfo);
                } else {
                    try {
                        InteractService.getDeptOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), departmentInfo, true, false,
                                new InteractService.OnInteractListener() {
                                    @Override
                                    public void onResult(boolean success, Object data) {
                                        // The dialog is closed before success is checked, so a
                                        // failed request only closes it and keeps the tree already
                                        // shown.
                                        dismissProgressDialog();
                                        if (success) {
                                            if (data != null) {
                                                DeptOrgMembResponse ot = (DeptOrgMembResponse) data;
                                                List<OrgMembDept> deleteOrgMembDepts = ot.getDeleteOrgMembDepts();
                                                if(deleteOrgMembDepts!=null && deleteOrgMembDepts.size()>0){
                                                    for(int i=0;i<deleteOrgMembDepts.size();i++){
                                                        Node node = new Node();
                                                        OrgMembDept orgMemDept = deleteOrgMembDepts.get(i);
                                                        // Uses the same curId format as member nodes in
                                                        // initNodeTree. For example, department 12 and
                                                        // profile 345 give "-12@/345".
                                                        node.setCurId(String.valueOf(-orgMemDept.getDepartmentId() + "@/" + orgMemDept.getProfileId()));
                                                        if(listView != null && listView.adapter != null && listView.adapter.allNodes != null && listView.adapter.allNodes.contains(node)){
                                                            listView.adapter.allNodes.remove(node);
                                                        }
                                                    }
                                                }

                                                DepartmentInfo deleteDepartmentInfo = ot.getDeleteDepartmentInfo();
                                                // A non-zero id here means the department itself was
                                                // removed. The user is told, and the tree reloads
                                                // from the root instead of rereading this
                                                // department.
                                                if(deleteDepartmentInfo!=null && deleteDepartmentInfo.getDepartmentId()!=0){
                                                    //delete root dept
                                                    mBaseHandler.sendEmptyMessage(DEPT_DELETE_TOAST);
                                                }else{
                                                    loadingLocaltionDataByDept(departmentInfo);
                                                }
                                            }
                                        }
                                    }
                                }, this.mContext);
                    } catch (UnloginException e1) {
                        e1.printStackTrace();
                    } catch (AccountException e1) {
                        e1.printStackTrace();
                    }
                }

            }

        } else {//数据为空
            // With no local roots, res is emptied and a progress dialog waits for the server call
            // from onCreate. If the later server pass still finds nothing, the dialog closes and
            // LOADING_ORG_LIST_SUCESS draws the empty state.
            if (isLocal) {
                res.clear();
                loadProgressDialog();
            } else {
                dismissProgressDialog();
                mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
            }
        }

    }


    /**
     * 如果本地数据有，加载本地组织架构
     *
     * @return true-有数据，false-无数据
     */
    private boolean loadingLocaltionDataByDept(DepartmentInfo departmentInfo) {
        boolean flag = false;
        try {
            DepartmentInfoDaoImp departmentInfoDao = DepartmentInfoDaoImp.getInstance(mContext);
            if (departmentInfo != null) {

                // The department is looked up again by id, so the children and members come from
                // the stored row, not the passed object.
                DepartmentInfo di = departmentInfoDao.getDepartmentInfosById(departmentInfo.getDepartmentId());
                //获取下一级部门
                List<DepartmentInfo> deptInfos = departmentInfoDao.getAllDeptByDept(di);
                if (deptInfos != null && deptInfos.size() > 0) {
                    flag = true;
                    // Children are appended to the field, so departmentInfos ends up holding the
                    // roots plus this department's children. The roots are cleared again on the
                    // next loadingLocalDepInfoRootData; orgMembDepts is cleared below.
                    departmentInfos.addAll(deptInfos);
                }
                OrgMembDeptDaoImp orgMembDeptDao = OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext());
                List<OrgMembDept> membDepts = orgMembDeptDao.getAllMembDeptsByDept(di);
                // Only this department's members are kept. When it has none, the list stays empty
                // and only departments are shown.
                orgMembDepts.clear();
                if (membDepts != null && membDepts.size() > 0) {
                    flag = true;
                    orgMembDepts.addAll(membDepts);
                }

                //将人员添加到分级联系数据集中
                List<NodeResource> nodeResources = initNodeTree(departmentInfos, orgMembDepts);

                // initNodeTree turns every department row into a resource, so this holds whenever
                // departmentInfos is non-empty. LOADING_ORG_LIST_SUCESS is then always posted.
                if (nodeResources != null && nodeResources.size() > 0) {
                    res.clear();
                    res.addAll(nodeResources);
                    mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 加载数据到分级联系人
     */
    public List<NodeResource> initNodeTree(List<DepartmentInfo> departmentInfos, List<OrgMembDept> orgMembDepts) {

        List<NodeResource> nodeResources = new ArrayList<>();
        //先把人员添加到分级联系列表中
        if (orgMembDepts != null) {
            OrgMember orgMember = null;
            for (int i = 0; i < orgMembDepts.size(); i++) {
                PersonInfo info = null;
                OrgMembDept dept = orgMembDepts.get(i);
                try {
                    // personCache is keyed by the profile id as a string. A hit skips both table
                    // lookups below.
                    info = MainApplication.personCache.get(String.valueOf(dept.getProfileId()));//从缓存中查询人员信息
                    if (info == null) {
                        // An empty classId marks a department member, looked up in the person
                        // table. Otherwise the class-member table is used, filled out from the
                        // user table.
                        if (TextUtils.isEmpty(dept.getClassId())) {
                            //cahce中没有，去人员表去查询
                            PersonInfoDaoImp personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
                            info = personInfoDaoImp.getPersonInfoByprofileId(String.valueOf(dept.getProfileId()));
                        } else {
                            MoosMembInfoDaoImp moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(mContext);
                            MoosMemberInfo memberInfo = moosMembInfoDaoImp.getMemberInfoById(String.valueOf(dept.getProfileId()), dept.getClassId());
                            if(memberInfo != null){
                                info = new PersonInfo();
                                String id = memberInfo.getProfileId();
                                // A non-numeric profile id throws NumberFormatException, which is
                                // not caught here. Each caller in this class catches Exception, so
                                // the whole build is then dropped.
                                info.setProfileId(Long.parseLong(id));
                                info.setName(memberInfo.getName());
                                info.setMoos(1);
                                UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp.getInstance(mContext);
                                UserInfo userInfo = userInfoDaoImp.getUserInfoByProfileId(id);
                                if(userInfo != null){
                                    info.setSex(userInfo.getSex());
                                    info.setActived(userInfo.getActived());
                                    info.setMobile(userInfo.getPhoneNum());
                                    info.setHeadIconUrl(userInfo.getAvatar());
                                }

                                info.setJid(id + "@y");
                            }
                        }
                        if (info != null) { //缓存到内存中去
                            // Caching the person here means later builds reuse it without
                            // rereading the tables.
                            MainApplication.personCache.put(String.valueOf(dept.getProfileId()), info);//缓存
                        }
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
                // Members whose person cannot be found in the cache or tables get no node.
                if (info != null) {
                    NodeResource nodeResource;
                    if (TextUtils.isEmpty(dept.getClassId())) {
                        String nickname = "";
                        try {
                            // A non-blank remark name from the org-member row wins over the
                            // person's own name. Class members always use their name.
                            orgMember = OrgMemberDaoImp.getInstance(mContext).getOrgMembByMemberId(dept.getMemberId() + "");
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        if (orgMember != null && !CommonUtils.isBlank(orgMember.getRemarkName())) {
                            nickname = orgMember.getRemarkName();
                        } else {
                            nickname = info.getName();
                        }
                        // The status argument is 10 when the person's type is 1, and otherwise
                        // their actived value. The same rule applies in both branches.
                        nodeResource = new NodeResource(String.valueOf(dept.getDepartmentId()), -dept.getDepartmentId() + "@/" + info.getProfileId(),
                                nickname, info.getType() == 1 ? 10 : info.getActived(), info.getHeadIconUrl(), String.valueOf(info.getProfileId()), info.getJid(), dept.getOrgId() + "", 0, info.getSex(), false);
                    } else {
                        nodeResource = new NodeResource(dept.getClassId(), "-" + dept.getClassId() + "@/" + info.getProfileId(),
                                info.getName(), info.getType() == 1 ? 10 : info.getActived(), info.getHeadIconUrl(), String.valueOf(info.getProfileId()), info.getJid(), dept.getOrgId() + "", 0, info.getSex(), false);
                        // Class members are flagged 3. Schools and classes keep their own flag of
                        // 1 or 2 below.
                        nodeResource.setMoosFlag(3);
                    }
                    nodeResources.add(nodeResource);
                }

            }
        }
        //然后把部门添加到分级联系人列表中
        if (departmentInfos != null) {
            for (int i = 0; i < departmentInfos.size(); i++) {
                DepartmentInfo info = departmentInfos.get(i);
                boolean isChecked = false;
                NodeResource nodeResource = null;
                if(selectDeptBeen != null && selectDeptBeen.size() >0){
                    SelectDeptBean bean = new SelectDeptBean();
                    bean.setDeptId(info.getDepartmentId()+"");
                    if(selectDeptBeen.contains(bean)){
                        isChecked = true;
                    }
                }
                // For a flag of 1 the current id is the school id, and for 2 the class id. Any
                // other positive flag leaves it empty.
                if (info.getMoosFlag() > 0) {
                    int type = info.getMoosFlag();
                    String outCurId = "";
                    if (type == 1) {
                        outCurId = info.getSchoolId();
                    } else if (type == 2) {
                        outCurId = info.getClassId();
                    }
                    // Classes hang under their school id, while schools get parent "0".
                    // loadMoosDataByMoosId uses that "0" to tell a school from a class.
                    nodeResource = new NodeResource((info.getMoosFlag() == 2 ? info.getSchoolId() : "0"), outCurId, info.getDepartmentName(), 0, info.getLogo(), outCurId, "", info.getOrgId() + "", info.getCount(), -1, isChecked);
                    nodeResource.setMoosFlag(info.getMoosFlag());
                } else nodeResource = new NodeResource((info.getParentId() + ""), (info.getDepartmentId() + ""), info.getDepartmentName(), 0, info.getLogo(), (info.getDepartmentId() + ""), "", info.getOrgId() + "", info.getCount(), -1, isChecked);
                nodeResources.add(nodeResource);
            }
        }

        LogUtil.info("zzw", "list的大小====" + nodeResources.size());
        return nodeResources;
    }

    /**
     * 本地查询根部门及学校信息
     *
     * @throws UnloginException
     * @throws AccountException
     */
    public void loadingLocalDepInfoRootData() throws UnloginException, AccountException {
        LogUtil.info("Blue", "start.size: " + departmentInfos.size());
        if (departmentInfos != null) departmentInfos.clear();

        // Logging only; nothing below depends on it.
        if (MainApplication.orgList != null && MainApplication.orgList.size() > 0) {
            for (OrgInfo orgInfo : MainApplication.orgList) {
                LogUtil.info("Blue", "orgInfo: " + orgInfo.getOrgId() + "," + orgInfo.getName());
            }
        }
        //加载根节点
        DepartmentInfoDaoImp infoDaoImp = DepartmentInfoDaoImp.getInstance(MainApplication.getAppContext());
        List<DepartmentInfo> infos = infoDaoImp.getAllRootDept(MainApplication.orgList);
        if (infos != null) {
            LogUtil.info("Blue", "infos size: " + infos.size());
            departmentInfos.addAll(infos);
        }

        MoosSchoolInfoDaoImp schoolInfoDao = MoosSchoolInfoDaoImp.getInstance(mContext);
        List<MoosSchoolInfo> schoolInfos = schoolInfoDao.getAllSchool();
        List<DepartmentInfo> list = new ArrayList();
        for (MoosSchoolInfo info : schoolInfos) {
            // Schools rejected by CommonUtils.isSameSchool get no row.
            if (!CommonUtils.isSameSchool(info.getSchoolId())) continue;
            DepartmentInfo depInfo = new DepartmentInfo();
            depInfo.setMoosFlag(1);
            depInfo.setSchoolId(info.getSchoolId());
            depInfo.setDepartmentName(info.getName());
            // A non-numeric org id throws NumberFormatException, which is neither declared here
            // nor caught by loadingLocalOrg.
            depInfo.setOrgId(Long.parseLong(info.getOrgId()));
            depInfo.setLogo(info.getImageUrl());
            MoosClassInfoDaoImp classInfoDao = MoosClassInfoDaoImp.getInstance(mContext);
            // A school row's count is the number of its classes. Class rows carry the number of
            // their members instead.
            depInfo.setCount(classInfoDao.getAllClassBySchoolId(info.getSchoolId()).size());
            list.add(depInfo);
        }
        LogUtil.info("BlueOrg", "moos school size：" + list.size());
        hasMoosSchool = list.size() > 0;

        // Inserting at index 0 puts the schools first. For example, roots [D1, D2] and school [S1]
        // give [S1, D1, D2].
        departmentInfos.addAll(0, list);
        LogUtil.info("BlueOrg", "load moos school end：" + departmentInfos.size());
    }

    BroadcastReceiver orgBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the error state and empties res before the reply arrives. When the server
            // answers, the flag is cleared and the tree is rebuilt through loadingLocalOrg(false).
            if (TextUtils.equals("com.alverio.torvodex.org_rechange", intent.getAction())) {
                isError301 = true;
                res.clear();
                    LogUtil.info("BlueOrg", "广播回调ACTION_ORG_CHANGE");
                    InteractService.getOrgDepartInfoRoot(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            isError301 = false;
                            loadingLocalOrg(false);
                        }
                    },mContext);
            }
        }
    };

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Runs after the base back handling, for both the title button and the hardware back key.
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event of a press is handled; repeats from holding the key are
        // ignored, so the back action runs once per press.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            HandleLeftNavBtn();
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        if (orgBroadcastReceiver != null)
            mContext.unregisterReceiver(orgBroadcastReceiver);
        super.onDestroy();
        //当前acitivity退出操作
        MainApplication.removeActivity(ShareOrgActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume installs a new callback in the static handler. The callback returns false
        // for every message.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case RE_ORG_LIST_SUCESS:
                        if (listView != null && listView.adapter != null) {
                            listView.adapter.notifyDataSetChanged();
                        }
                        break;
                    //加载数据，重新组装
                    case GET_DEPT_SUMMRY: {
                        // obj must be a DepartmentInfo. The local subtree is drawn first, and a
                        // progress dialog is shown only when the local tables had no children or
                        // members for it.
                        DepartmentInfo info = (DepartmentInfo) msg.obj;
                        boolean isLocatinData = loadingDataByDept(info);
                        if (!isLocatinData) {
                            loadProgressDialog(false);
                        }
                          try {
                            // For a null department, loadingDataByDept returns false and posts
                            // nothing, so the dialog just opened is closed and no request is made.
                            if (info == null) {
                                dismissProgressDialog();
                                return false;
                            }
                            InteractService.getDeptOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), info, true, false,
                                    new InteractService.OnInteractListener() {
                                        @Override
                                        public void onResult(boolean success, Object data) {
                                            // runOnUiThread closes the dialog on the main thread,
                                            // whichever thread delivers the reply.
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                }
                                            });
                                            if (success) {
                                                if (data != null) {
                                                    DeptOrgMembResponse ot = (DeptOrgMembResponse) data;
                                                    List<OrgMembDept> deleteOrgMembDepts = ot.getDeleteOrgMembDepts();
                                                    if(deleteOrgMembDepts!=null && deleteOrgMembDepts.size()>0){
                                                        for(int i=0;i<deleteOrgMembDepts.size();i++){
                                                            Node node = new Node();
                                                            OrgMembDept orgMemDept = deleteOrgMembDepts.get(i);
                                                            node.setCurId(String.valueOf(-orgMemDept.getDepartmentId() + "@/" + orgMemDept.getProfileId()));
                                                            if(listView != null && listView.adapter != null && listView.adapter.allNodes != null && listView.adapter.allNodes.contains(node)){
                                                                listView.adapter.allNodes.remove(node);
                                                            }
                                                        }
                                                    }

                                                    DepartmentInfo deleteDepartmentInfo = ot.getDeleteDepartmentInfo();
                                                    // Same handling as the root path: a removed
                                                    // department triggers a toast and a full reload.
                                                    // Otherwise the subtree is rebuilt from the updated
                                                    // tables.
                                                    if(deleteDepartmentInfo!=null && deleteDepartmentInfo.getDepartmentId()!=0){
                                                        //delete dept
                                                        mBaseHandler.sendEmptyMessage(DEPT_DELETE_TOAST);
                                                    }else{
                                                        loadingDataByDept(info);
                                                    }

                                                    List<DepartmentInfo> modifyDepartmentInfos = ot.getModifyDepartmentInfos();
                                                    // Modified departments cause another rebuild, so a
                                                    // reply with changes can rebuild the subtree twice.
                                                    if(modifyDepartmentInfos!=null && modifyDepartmentInfos.size()!=0){
                                                        loadingDataByDept(info);
                                                    }
                                                    // Runs for every non-null reply, after the tree
                                                    // updates above.
                                                    CommonUtils.probeDepartmentPresence(mContext, info);
                                                }
                                            }
                                        }
                                    }, mContext);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case GET_MOOS_SUMMRY: {
                        // parentId is "0" for a school node and the school id for a class node, as
                        // set in initNodeTree.
                        Bundle bundle = msg.getData();
                        String currentId = bundle.getString("currentId");
                        String parent = bundle.getString("parentId");
                        loadMoosDataByMoosId(currentId, parent);
                        break;
                    }

                    case GET_MEMBER_SUMMRY: {
                        Bundle bundle = msg.getData();
                        String profileId = bundle.getString("profileId");
                        String classId = bundle.getString("classId");
                        toUpdateMoosMember(profileId, classId);
                        break;
                    }

                    default:
                        break;
                }

                return false;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Looks up the local class member and, only if found, fetches that member by class-member id
     * on a pool thread. The reply renames the first node whose curId is "-classId@/profileId" and
     * asks for a redraw with no subtree.
     */
    private void toUpdateMoosMember(String profileId, String classId) {
        try {
            MoosMembInfoDaoImp moosMembInfoDaoImp = MoosMembInfoDaoImp.getInstance(mContext);
            final MoosMemberInfo mif = moosMembInfoDaoImp.queryMoosMember(profileId, classId);
            if (mif != null) {
                final String mid = mif.getClassMemberId();
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MoosHttpManager.getInstance().loadMoosMember(mid, mContext, new MoosHttpManager.OnResultListener<MoosMemberInfo>() {
                            @Override
                            public void onResult(MoosMemberInfo attribute) {
                                if (attribute != null) {
                                    for (Node node : listView.adapter.allNodes) {
                                        if (node.getCurId().equals("-" + attribute.getClassId() + "@/" + attribute.getProfileId())) {
                                            node.setTitle(attribute.getName());
                                            // Sent without obj, so setCurrentNode receives null,
                                            // followed by SHOW_LIST.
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
     * Unlike loadingLocaltionDataByDept, this leaves the shared lists and res alone. It builds a
     * separate resource list of members, child departments and the department itself, turns it
     * into a subtree, and posts the first node. It needs listView to exist; otherwise buildTree
     * throws, the exception is caught, and nothing is posted.
     */
    private boolean loadingDataByDept(DepartmentInfo departmentInfo) {

        boolean flag = false;
        //数据库中取数据
        try {
            Node node = null;
            DepartmentInfoDaoImp departmentInfoDao = DepartmentInfoDaoImp.getInstance(mContext);
            if (departmentInfo != null) {
                DepartmentInfo di = departmentInfoDao.getDepartmentInfosById(departmentInfo.getDepartmentId());
                //获取下一级部门
                List<DepartmentInfo> deptInfos = DepartmentInfoDaoImp.getInstance(MainApplication.getAppContext()).getAllDeptByDept(di);
                if (deptInfos != null && deptInfos.size() > 0) {
                    flag = true;
                }
                OrgMembDeptDaoImp orgMembDeptDao = OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext());
                List<OrgMembDept> membDepts = orgMembDeptDao.getAllMembDeptsByDept(di);
                if (membDepts != null && membDepts.size() > 0) {
                    flag = true;
                }
                // When neither children nor members exist, node stays null, but the message below
                // is still sent.
                if(flag){
                    if (deptInfos == null)
                        deptInfos = new ArrayList();
                    // The department itself is added after its children. initNodeTree emits
                    // members first, so the resources come in the order members, children,
                    // department.
                    deptInfos.add(di);
                    List<NodeResource> nodeResources = initNodeTree(deptInfos, membDepts);
                    if (nodeResources != null && nodeResources.size() > 0) {
                        // The first built node is handed to setCurrentNode as the subtree for this
                        // department.
                        List<Node> lists = listView.buildTree(nodeResources, viewType);
                        if (lists != null && lists.size() > 0){
                            node = lists.get(0);
                        }
                    }
                }
                Message message = new Message();
                message.obj = node;
                message.what = SHOW_ORG_LIST_SUCESS;
                // Always posted for a non-null department, so the list refreshes even when nothing
                // was found.
                mBaseHandler.sendMessage(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Rebuilds the school rows with the same filter as loadingLocalDepInfoRootData, but uses them
     * only to pick the first school. That school's classes are appended to departmentInfos, which
     * already holds the schools and roots, and members are loaded for its first class only. For
     * example, school S1 with classes C1 and C2 adds rows C1 and C2 but only C1's members.
     */
    public void loadMoosSchools() {
        try {
            // departmentInfos is not cleared here. It relies on loadingLocalDepInfoRootData having
            // just refilled it in loadingLocalOrg.
            orgMembDepts.clear();
            MoosSchoolInfoDaoImp schoolInfoDao = MoosSchoolInfoDaoImp.getInstance(mContext);
            List<MoosSchoolInfo> schoolInfos = schoolInfoDao.getAllSchool();
            List<DepartmentInfo> list = new ArrayList();
            for (MoosSchoolInfo info : schoolInfos) {
                if (!CommonUtils.isSameSchool(info.getSchoolId())) continue;
                DepartmentInfo depInfo = new DepartmentInfo();
                depInfo.setMoosFlag(1);
                depInfo.setSchoolId(info.getSchoolId());
                depInfo.setDepartmentName(info.getName());
                depInfo.setOrgId(Long.parseLong(info.getOrgId()));
                depInfo.setLogo(info.getImageUrl());
                MoosClassInfoDaoImp classInfoDao = MoosClassInfoDaoImp.getInstance(mContext);
                depInfo.setCount(classInfoDao.getAllClassBySchoolId(info.getSchoolId()).size());
                list.add(depInfo);
            }
            if (list.size() > 0) {
                DepartmentInfo topInfo = list.get(0);
                MoosClassInfoDaoImp moosClassInfoDaoImp = MoosClassInfoDaoImp.getInstance(mContext);

                List<MoosClassInfo> mcif = moosClassInfoDaoImp.getAllClassBySchoolId(topInfo.getSchoolId());

                // Cleared after the first class, so later classes add a row but no member rows.
                boolean findPerson = true;
                for (MoosClassInfo mci : mcif) {
                    DepartmentInfo depInfo = new DepartmentInfo();
                    depInfo.setMoosFlag(2);
                    depInfo.setSchoolId(topInfo.getSchoolId());
                    depInfo.setClassId(mci.getClassId());
                    depInfo.setDepartmentName(mci.getName());
                    depInfo.setOrgId(topInfo.getOrgId());
                    MoosMembInfoDaoImp membInfoDao = MoosMembInfoDaoImp.getInstance(mContext);
                    List<MoosMemberInfo> members = membInfoDao.getAllMemberByClassId(mci.getClassId());
                    depInfo.setCount(members.size());

                    departmentInfos.add(depInfo);
                    if (findPerson) {
                      findPerson = false;
                        for (MoosMemberInfo mif : members) {
                            PersonInfo moosInfo = new PersonInfo();
                            String id = mif.getProfileId();
                            moosInfo.setProfileId(Long.parseLong(id));
                            moosInfo.setName(mif.getName());
                            moosInfo.setMoos(1);
                            UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp.getInstance(mContext);
                            UserInfo userInfo = userInfoDaoImp.getUserInfoByProfileId(id);
                            if(userInfo != null){
                                moosInfo.setSex(userInfo.getSex());
                                moosInfo.setActived(userInfo.getActived());
                                moosInfo.setMobile(userInfo.getPhoneNum());
                                moosInfo.setHeadIconUrl(userInfo.getAvatar());
                            }

                            moosInfo.setJid(id + "@y");
                            // Cached so that initNodeTree finds these people in personCache
                            // without a table lookup.
                            MainApplication.personCache.put(String.valueOf(id), moosInfo);//缓存

                            OrgMembDept d = new OrgMembDept();
                            d.setClassId(mci.getClassId());
                            d.setProfileId(Long.parseLong(id));
                            d.setOrgId(topInfo.getOrgId());
                            orgMembDepts.add(d);
                        }
                    }
                }
            }

            // The shared res is replaced only when resources were built, and then the whole list
            // is redrawn.
            List<NodeResource> nodeResources = initNodeTree(departmentInfos, orgMembDepts);
            if(nodeResources!=null && nodeResources.size()>0){
                res.clear();
                res.addAll(nodeResources);
                mBaseHandler.sendEmptyMessage(LOADING_ORG_LIST_SUCESS);
            }

        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Builds a subtree for a school or class node without touching the shared lists. For a school,
     * the resources are the school row plus one row per class, with no members. For a class, they
     * are the class row plus its members. Any exception ends the method before the message is
     * posted.
     */
    private void loadMoosDataByMoosId(String curId, String parentId) {
        try {
            List<DepartmentInfo> depInfos = new ArrayList();
            List<OrgMembDept> dephts = new ArrayList();
            // "0" is the parent id given to school nodes in initNodeTree.
            if ("0".equals(parentId)) {
                //表示是学校
                MoosSchoolInfoDaoImp moosSchoolInfoDao = MoosSchoolInfoDaoImp.getInstance(mContext);
                MoosSchoolInfo info = moosSchoolInfoDao.getSchoolById(curId);

                DepartmentInfo depInfo = new DepartmentInfo();
                depInfo.setMoosFlag(1);
                depInfo.setSchoolId(info.getSchoolId());
                depInfo.setDepartmentName(info.getName());
                depInfo.setOrgId(Long.parseLong(info.getOrgId()));
                depInfo.setLogo(info.getImageUrl());

                MoosClassInfoDaoImp moosClassInfoDaoImp = MoosClassInfoDaoImp.getInstance(mContext);
                List<MoosClassInfo> mcif = moosClassInfoDaoImp.getAllClassBySchoolId(info.getSchoolId());
                depInfo.setCount(mcif.size());
                depInfos.add(depInfo);
                for (MoosClassInfo mci : mcif) {
                    depInfo = new DepartmentInfo();
                    depInfo.setMoosFlag(2);
                    depInfo.setSchoolId(info.getSchoolId());
                    depInfo.setClassId(mci.getClassId());
                    depInfo.setDepartmentName(mci.getName());
                    depInfo.setOrgId(Long.parseLong(info.getOrgId()));
                    MoosMembInfoDaoImp membInfoDao = MoosMembInfoDaoImp.getInstance(mContext);
                    List<MoosMemberInfo> members = membInfoDao.getAllMemberByClassId(mci.getClassId());
                    depInfo.setCount(members.size());
                    depInfos.add(depInfo);
                }
            } else {
                MoosSchoolInfoDaoImp moosSchoolInfoDao = MoosSchoolInfoDaoImp.getInstance(mContext);
                // The class's org id comes from its parent school, so parentId must be a school id
                // known to the local table.
                MoosSchoolInfo schinfo = moosSchoolInfoDao.getSchoolById(parentId);

                MoosClassInfoDaoImp moosClassInfoDaoImp = MoosClassInfoDaoImp.getInstance(mContext);
                MoosClassInfo info = moosClassInfoDaoImp.getClassInfoById(curId);

                DepartmentInfo depInfo = new DepartmentInfo();
                depInfo.setMoosFlag(2);
                depInfo.setSchoolId(info.getSchoolId());
                depInfo.setClassId(info.getClassId());
                depInfo.setDepartmentName(info.getName());
                depInfo.setOrgId(Long.parseLong(schinfo.getOrgId()));
                MoosMembInfoDaoImp membInfoDao = MoosMembInfoDaoImp.getInstance(mContext);
                List<MoosMemberInfo> members = membInfoDao.getAllMemberByClassId(curId);
                depInfo.setCount(members.size());
                depInfos.add(depInfo);

                for (MoosMemberInfo mif : members) {
                    PersonInfo moosInfo = new PersonInfo();
                    String id = mif.getProfileId();
                    moosInfo.setProfileId(Long.parseLong(id));
                    moosInfo.setName(mif.getName());
                    moosInfo.setMoos(1);
                    // Actived is always 1 here and is not taken from the user row, unlike the
                    // other two member builders.
                    moosInfo.setActived(1);
                    UserInfoDaoImp userInfoDaoImp = UserInfoDaoImp.getInstance(mContext);
                    UserInfo userInfo = userInfoDaoImp.getUserInfoByProfileId(id);
                    if(userInfo != null){
                        moosInfo.setSex(userInfo.getSex());
                        moosInfo.setMobile(userInfo.getPhoneNum());
                        moosInfo.setHeadIconUrl(userInfo.getAvatar());
                    }

                    moosInfo.setJid(id + "@y");
                    MainApplication.personCache.put(String.valueOf(id), moosInfo);//缓存

                    OrgMembDept d = new OrgMembDept();
                    d.setClassId(info.getClassId());
                    d.setProfileId(Long.parseLong(id));
                    d.setOrgId(Long.parseLong(schinfo.getOrgId()));
                    dephts.add(d);
                }
            }


            List<NodeResource> nodeResources = initNodeTree(depInfos, dephts);
            Node node = null;
            if(nodeResources != null && nodeResources.size() > 0){
                // The first node of the built tree becomes the subtree passed to setCurrentNode,
                // as in loadingDataByDept.
                List<Node> lists=listView.buildTree(nodeResources, viewType);
                if(lists != null && lists.size() > 0){
                    node = lists.get(0);
                }
            }
            Message message = new Message();
            message.obj = node;
            message.what = SHOW_ORG_LIST_SUCESS;
            mBaseHandler.sendMessage(message);
        } catch (Exception e) {
        }
    }
}
