/*
 * Shows an organization tree as a flat list of TreeNodeData rows, where each row's level sets its
 * indentation and type 1 marks a department row with an expand arrow, while other rows show a
 * checkbox and an avatar. Clicking a row flips its expanded flag and passes the current adapter
 * position to the inherited onItemClick. onExpandOrCollapse grows or shrinks the list around a
 * department row. Expanding loads that department's members and subdepartments from the local
 * database DAOs, with a shared person cache in front of the person table. Every child row sits one
 * level below its parent.
 */
package com.alverio.torvodex.view.adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.TreeNodeData;

import java.util.ArrayList;
import java.util.List;

public class CallOrganizationAdapter extends BaseAdapter<CallOrganizationAdapter.ViewHolder> {

    /**
     * Visible rows in display order; the descendants of an expanded row always sit right after it,
     * each with a higher level than the parent.
     */
    private List<TreeNodeData> treeNodeDatas = new ArrayList<>();
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Scratch list reused by collapse only to count the descendants it removes; it is cleared at
     * the start of each collapse.
     */
    List<TreeNodeData> tmpDatas = new ArrayList<>();

    public CallOrganizationAdapter(Context context) {
        this.mContext = context;
        this.mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_call_organization, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TreeNodeData treeNodeData = treeNodeDatas.get(position);
        holder.name.setText(treeNodeData.getName());

        int level = treeNodeData.getLevel();
        // Pixel width of one indentation step; with 20px and level 2 the operation area gets 20*2
        // + 16 = 56px of left margin.
        float dimen = mContext.getResources().getDimension(R.dimen.organization_margin);
        RelativeLayout.LayoutParams operationLayoutParams = (RelativeLayout.LayoutParams) holder.operation.getLayoutParams();
        operationLayoutParams.leftMargin = (int) dimen*level + (int) (dimen*0.8);
        holder.operation.setLayoutParams(operationLayoutParams);

        // Department rows have no checkbox or avatar; every other row is read through
        // getPersonInfo, so it must carry a PersonInfo, which loadLocalSubDepartment sets on
        // member rows.
        if (treeNodeData.getType() == 1) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.GONE);
            holder.arrow.setImageResource(treeNodeData.isExpanded() ? R.drawable.contact_up : R.drawable.contact_close);
        } else {
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.selected.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            /** 加载人员头像 */
            String avatar = CommonUtils.isBlank(treeNodeData.getAvatar()) ? "" : treeNodeData.getPersonInfo().getHeadIconUrl();
            mImageLoader.displayImage(avatar, holder.avatar, CommonUtils.getGroupIconOptions(treeNodeData.getPersonInfo().getSex()));
        }

        RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
        // For level 0 both branches give 0, so only deeper rows get an indented divider, e.g.
        // level 3 with 20px gives 60px.
        dividerLayoutParams.leftMargin = level == 0 && !treeNodeData.isExpanded() ? 0 : (int) dimen*level;
        holder.divider.setLayoutParams(dividerLayoutParams);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and the arrow redrawn before forwarding, so the click
                // handler already sees the new expanded state.
                treeNodeData.setExpanded(!treeNodeData.isExpanded());
                holder.arrow.setImageResource(treeNodeData.isExpanded() ? R.drawable.contact_up : R.drawable.contact_close);

                // The position is read at click time because rows inserted or removed since
                // binding shift it; NO_POSITION means the row is being removed and the click is
                // dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                CallOrganizationAdapter.this.onItemClick(v, adapterPosition);
            }
        });
    }

    /**
     * Expand inserts the department's members and subdepartments after its row. If no row has
     * departmentId, position stays 0 and the children go after the first row. Collapse removes
     * the rows of a deeper level that sit directly after the parent row, so the rows of an
     * expanded subdepartment go with it.
     */
    public void onExpandOrCollapse(int level, String departmentId, boolean expand) {
        if (expand) {
            List<TreeNodeData> treeNodeDatas = loadLocalSubDepartment(level, departmentId);
            if (treeNodeDatas != null && treeNodeDatas.size() > 0) {
                int position = 0;
                for (TreeNodeData nodeData : this.treeNodeDatas) {
                    if (nodeData.getId().equals(departmentId)) {
                        position = this.treeNodeDatas.indexOf(nodeData);
                        break;
                    }
                }
                // The children go in one block after the parent and the same range is notified, so
                // the list and the view stay in step.
                this.treeNodeDatas.addAll(position+1, treeNodeDatas);
                notifyItemRangeInserted(position+1, treeNodeDatas.size());
            }
        } else {
            // Stays -1 if no row has departmentId; then nothing is collected, and subList(0, 0)
            // removes nothing.
            int position = -1;
            tmpDatas.clear();
            // Example: for rows A(0), B(1), C(2), D(1), E(0), collapsing A collects B, C and D and
            // stops at E, which is not deeper than A.
            for (int i = 0; i < treeNodeDatas.size(); i++) {
                TreeNodeData treeNodeData = treeNodeDatas.get(i);
                if (position < 0) {
                    if (treeNodeData.getId().equals(departmentId)) {
                        position = i;
                    }
                } else if (treeNodeData.getLevel() > treeNodeDatas.get(position).getLevel()) {
                    tmpDatas.add(treeNodeData);
                } else {
                    break;
                }
            }
            treeNodeDatas.subList(position+1, position+1+tmpDatas.size()).clear();
            // The range notified is position+1 .. position+count: all descendants, which are
            // contiguous right after the parent row.
            notifyItemRangeRemoved(position+1, tmpDatas.size());
        }
    }

    /**
     * Builds the child rows at level+1, with members first and then subdepartments, each with
     * parentId set to the department. Any exception, including a departmentId that Long.parseLong
     * rejects, ends the work and returns the rows built so far, which may be none.
     */
    private List<TreeNodeData> loadLocalSubDepartment(int level, String departmentId) {
        List<TreeNodeData> treeNodeDatas = new ArrayList<>();
        try {
            DepartmentInfoDaoImp departmentInfoDaoImp = DepartmentInfoDaoImp.getInstance(mContext);
            DepartmentInfo deptById = departmentInfoDaoImp.getDepartmentInfosById(Long.parseLong(departmentId));

            /** 查询该部门的成员信息 */
            List<OrgMembDept> orgMembDepts = OrgMembDeptDaoImp.getInstance(MainApplication.getAppContext()).getAllMembDeptsByDept(deptById);
            if (orgMembDepts != null && orgMembDepts.size() > 0) {
                for (OrgMembDept orgMembDept:orgMembDepts) {
                    PersonInfo personInfo = null;

                    try {
                        // The cache is keyed by profileId as a string; on a miss the row is read
                        // from the database and cached only if found.
                        personInfo = MainApplication.personCache.get(String.valueOf(orgMembDept.getProfileId()));
                        /** 若缓存中不存在则从数据库重新查询, 并更新到缓存 */
                        if (personInfo == null) {
                            personInfo = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByprofileId(String.valueOf(orgMembDept.getProfileId()));
                            if (personInfo != null) MainApplication.personCache.put(String.valueOf(orgMembDept.getProfileId()), personInfo);
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }

                    // Members whose person record can't be found get no row at all.
                    if (personInfo == null) continue;
                    OrgMember orgMember = null;
                    try {
                        orgMember = OrgMemberDaoImp.getInstance(mContext).getOrgMembByMemberId(orgMembDept.getMemberId()+"");
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }

                    TreeNodeData treeNodeData = new TreeNodeData(level+1, orgMembDept);
                    treeNodeData.setParentId(String.valueOf(deptById.getDepartmentId()));
                    // A non-blank remark name from the member record wins over the person's own
                    // name.
                    treeNodeData.setName(orgMember != null && !CommonUtils.isBlank(orgMember.getRemarkName()) ? orgMember.getRemarkName() : personInfo.getName());
                    treeNodeData.setAvatar(personInfo.getHeadIconUrl());
                    treeNodeData.setPersonInfo(personInfo);
                    treeNodeDatas.add(treeNodeData);
                }
            }

            /** 查询该部门的子部门信息 */
            List<DepartmentInfo> departmentInfos = departmentInfoDaoImp.getAllDeptByDept(deptById);
            if (departmentInfos != null && departmentInfos.size() > 0) {
                for (DepartmentInfo departmentInfo:departmentInfos) {

                    // Subdepartment rows get only a name and no PersonInfo or avatar.
                    TreeNodeData treeNodeData = new TreeNodeData(level+1, departmentInfo);
                    treeNodeData.setParentId(String.valueOf(deptById.getDepartmentId()));
                    treeNodeData.setName(departmentInfo.getDepartmentName());
                    treeNodeDatas.add(treeNodeData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return treeNodeDatas;
    }

    @Override
    public int getItemCount() {
        return treeNodeDatas.size();
    }

    /**
     * Throws for a position outside the list, as ArrayList.get does.
     */
    public TreeNodeData getItem(int position) {
        return treeNodeDatas.get(position);
    }

    /**
     * Looks up the row's views once per holder so binding only sets their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView arrow;
        public CheckBox selected;
        public TextView name;
        public ImageView avatar;
        public RelativeLayout operation;
        public View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            operation = (RelativeLayout) itemView.findViewById(R.id.rl_operations);
            divider = itemView.findViewById(R.id.v_divider);
        }
    }

    /**
     * A null list keeps the current rows but still triggers a full refresh. The rows are copied
     * into the adapter's own list, so later changes to the passed list do not show.
     */
    public void setData(List<TreeNodeData> list) {
        if (list != null) {
            treeNodeDatas.clear();
            treeNodeDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The list changes only when index is not above the current size. The insert notification is sent
     * either way, so callers should pass an index inside the list.
     */
    public void insertData(int index, List<TreeNodeData> list) {
        if (index <= treeNodeDatas.size())
            this.treeNodeDatas.addAll(index, list);
        notifyItemRangeInserted(index, list.size());
    }
}
