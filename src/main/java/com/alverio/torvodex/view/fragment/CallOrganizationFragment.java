/*
 * Shows the organisation's root departments as a collapsible tree list. onActivityCreated sets up
 * the RecyclerView, then loadLocalData reads the root departments for MainApplication.orgList.
 * Each department becomes a TreeNodeData, and a posted message makes the Handler give the list to
 * the adapter. Tapping a row of type 1 asks the adapter to expand or collapse it. initNodeTree
 * separately flattens department members and departments into one NodeResource list.
 */
package com.alverio.torvodex.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.multistage.tree.NodeResource;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.adapter.video.CallOrganizationAdapter;
import com.alverio.torvodex.view.view.NoSnapItemAnimator;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.TreeNodeData;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录部门
 *
 */
public class CallOrganizationFragment extends CallBaseFragment {

    private RecyclerView rvOrganizations;
    private LinearLayoutManager mLinearLayoutManager;
    private CallOrganizationAdapter mAdapter;

    public static final int HANDLER_MSG_SHOW_DATA = 1;
    public List<DepartmentInfo> departmentInfos;
    public List<OrgMembDept> orgMembDepts;
    public List<NodeResource> res;


    public List<TreeNodeData> treeNodeDatas;
    private RelativeLayout rlOrganizations;
    private View root;

    private List<SelectDeptBean> selectDeptBeen;

    /**
     * The lists start empty, not null, so the loaders can clear and refill them in place.
     */
    public CallOrganizationFragment() {
        departmentInfos = new ArrayList<>();
        orgMembDepts = new ArrayList<>();
        res = new ArrayList<>();
        treeNodeDatas = new ArrayList<>();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_SHOW_DATA:
                    // An empty result leaves the adapter's current rows unchanged.
                    if (treeNodeDatas != null && treeNodeDatas.size() > 0) {
                        mAdapter.setData(treeNodeDatas);
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_call_organization, container, false);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadLocalData(true);
    }

    private void initView() {
        rlOrganizations = (RelativeLayout) root.findViewById(R.id.rl_showdata);
        rvOrganizations = (RecyclerView) root.findViewById(R.id.rv_organizations);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        rvOrganizations.setLayoutManager(mLinearLayoutManager);
        rvOrganizations.setHasFixedSize(true);
        rvOrganizations.setItemAnimator(new NoSnapItemAnimator());
        // Zero change and move durations make expand and collapse redraw without animation.
        rvOrganizations.getItemAnimator().setChangeDuration(0);
        rvOrganizations.getItemAnimator().setMoveDuration(0);
        mAdapter = new CallOrganizationAdapter(mContext);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TreeNodeData item = mAdapter.getItem(position);
                // Only rows of type 1 toggle; taps on other rows do nothing. The adapter receives
                // the row's level, its id and its current expanded flag.
                if (item.getType() == 1) {
                    mAdapter.onExpandOrCollapse(item.getLevel(), item.getId(), item.isExpanded());
                }
            }
        });
        rvOrganizations.setAdapter(mAdapter);
    }


    /**
     * 加载本地根部门并通知列表显示
     */
    public void loadLocalData(boolean isApplyData) {
        // Load failures are only printed. With no departments loaded, nothing is rebuilt and no
        // message is sent.
        try {
            loadLocalDepartment();
        } catch(UnloginException e) {
            e.printStackTrace();
        } catch(AccountException e) {
            e.printStackTrace();
        }
        if(departmentInfos != null && departmentInfos.size() > 0) {
            // treeNodeDatas is rebuilt from scratch. Each root department becomes a node created
            // with 0 and the department, whose id is the department id as text; department 7 gives
            // id "7".
            treeNodeDatas.clear();
            for(DepartmentInfo departmentInfo : departmentInfos) {
                TreeNodeData temp = new TreeNodeData(0, departmentInfo);
                temp.setId(String.valueOf(departmentInfo.getDepartmentId()));
                temp.setName(departmentInfo.getDepartmentName());
                treeNodeDatas.add(temp);
            }
            // The adapter update is handed to the Handler rather than done inside this method.
            mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_DATA);
        }
    }

    public void loadLocalDepartment() throws UnloginException, AccountException {
        if(departmentInfos != null) {
            departmentInfos.clear();
        }
        // A null result from the DAO leaves departmentInfos empty after the clear above.
        List<DepartmentInfo> departmentInfos_mlist = DepartmentInfoDaoImp.getInstance(MainApplication.getAppContext()).getAllRootDept(MainApplication.orgList);
        if(departmentInfos_mlist != null) {
            departmentInfos.addAll(departmentInfos_mlist);
        }
    }

    /**
     * Builds a flat list in which every member whose PersonInfo can be found comes before all
     * departments. Members without a PersonInfo are skipped.
     */
    public List<NodeResource> initNodeTree(List<DepartmentInfo> departmentInfos, List<OrgMembDept> orgMembDepts) {
        List<NodeResource> _list = new ArrayList<>();
        PersonInfo pi = null;
        OrgMember om = null;
        if(orgMembDepts != null) {
            for(int i = 0; i < orgMembDepts.size(); i++) {
                OrgMembDept omd = orgMembDepts.get(i);
                pi = null;
                om = null;
                try {
                    // Looks the person up in MainApplication.personCache by profile id and falls
                    // back to PersonInfoDaoImp. A found result is cached, so later entries with
                    // the same profile skip the database.
                    if(MainApplication.personCache.get(String.valueOf(omd.getProfileId())) == null) {
                        pi = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByprofileId(String.valueOf(omd.getProfileId()));
                        if(pi != null) {
                            MainApplication.personCache.put(String.valueOf(omd.getProfileId()), pi);
                        }
                    } else {
                        pi = MainApplication.personCache.get(String.valueOf(omd.getProfileId()));
                    }
                } catch(UnloginException e) {
                    e.printStackTrace();
                } catch(AccountException e) {
                    e.printStackTrace();
                }
                if(pi != null) {
                    try {
                        // A failed lookup leaves om null, which only drops the remark name.
                        om = OrgMemberDaoImp.getInstance(mContext).getOrgMembByMemberId(omd.getMemberId() + "");
                    } catch(UnloginException e) {
                        e.printStackTrace();
                    } catch(AccountException e) {
                        e.printStackTrace();
                    }
                    // The member node's parent id is the department id, and its own id is the
                    // negated department id joined to the profile id. Department 12 and profile
                    // 345 give parent "12" and id "-12@/345", which differs from the department
                    // node's id "12". The name prefers a non-blank remark name. The status value
                    // is 10 when the person's type is 1, otherwise their actived value.
                    NodeResource node = new NodeResource(String.valueOf(omd.getDepartmentId()),
                            String.valueOf(-omd.getDepartmentId() + "@/" + pi.getProfileId()),
                            ((om != null && !CommonUtils.isBlank(om.getRemarkName())) ? om.getRemarkName() : pi.getName()),
                            pi.getType()==1?10:pi.getActived()/*在线状态*/, pi.getHeadIconUrl(), String.valueOf(pi.getProfileId()), pi.getJid(), omd.getOrgId() + "", 0,
                            pi.getSex(), false);
                    _list.add(node);
                }
            }
        }
        if(departmentInfos != null) {
            for(int i = 0; i < departmentInfos.size(); i++) {
                DepartmentInfo di = departmentInfos.get(i);
                boolean isCheck = false;
                // A department is pre-checked only when selectDeptBeen contains a bean matching a
                // probe that carries just this department's id.
                if(selectDeptBeen != null && selectDeptBeen.size() > 0) {
                    SelectDeptBean selectDeptBean = new SelectDeptBean();
                    selectDeptBean.setDeptId(di.getDepartmentId() + "");
                    if(selectDeptBeen.contains(selectDeptBean)) {
                        isCheck = true;
                    }
                }
                // The department node's parent id is its parent department's id and its own id is
                // the department id, which links it under its parent. It also carries the
                // department's count.
                NodeResource node = new NodeResource(String.valueOf(di.getParentId()),
                        String.valueOf(di.getDepartmentId()), di.getDepartmentName(), 0, "",
                        String.valueOf(di.getDepartmentId()), "", di.getOrgId() + "", di.getCount(), -1, isCheck);
                _list.add(node);
            }
        }
        return _list;
    }
}
