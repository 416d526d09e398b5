/*
 * Lists a member's organisation positions from a list of OrgMembDept. Each row has a title, the
 * position path and an optional duty name. The type passed to the constructor picks the wording: 1
 * gives class titles ("班级"), anything else gives department titles ("部门"). The titles are numbered
 * only when there is more than one entry. Rows are reused through an ItemHolder stored in the view
 * tag.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;

import java.util.List;

public class OrganDapertApdater extends BaseAdapter {

    private ItemHolder holder;
    private LayoutInflater inflater;
    private Context context;
    private int type = 0;
    private List<OrgMembDept> orgMembDepts = null;
    private DepartmentInfo departmentInfo = null;
    private String organId;

    /**
     * The type stays fixed for the adapter's lifetime, and the organId is stored but not read by
     * the shown methods.
     */
    public OrganDapertApdater(Context context, int type, List<OrgMembDept> orgMembDept, String organId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        this.orgMembDepts = orgMembDept;
        this.organId = organId;
    }

    @Override
    public int getCount() {
        // The count comes straight from the list, so a null list fails here before any row is
        // drawn.
        return orgMembDepts.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup arg2) {

        if (contentView != null) {
            holder = (ItemHolder) contentView.getTag();
        } else {
            holder = new ItemHolder();
            contentView = inflater.inflate(R.layout.item_organ_department, null);
            holder.tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) contentView.findViewById(R.id.tv_content);
            holder.tv_dutyname = (TextView) contentView.findViewById(R.id.tv_dutyname);
            contentView.setTag(holder);
        }
        if (type == 1) {

            OrgMembDept orgMembDept = orgMembDepts.get(position);
            // Titles are numbered from one: with three entries, position 0 shows "班级1". A single
            // entry shows just "班级".
            if (orgMembDepts.size() > 1) {
                holder.tv_title.setText("班级" + (position + 1));
            } else {
                holder.tv_title.setText("班级");
            }
            // Path separators "/" are shown as ">", so "a/b/c" becomes "a>b>c". This branch
            // expects getPathName to be non-null.
            String pathName = orgMembDept.getPathName().replace("/", ">");

            holder.tv_content.setText(pathName);
            if (orgMembDept != null) {
                String dutyName = orgMembDept.getDutyName();
                // The duty line is shown only for a non-blank duty name and is hidden otherwise,
                // so recycled rows do not keep an old duty.
                if (!CommonUtils.isBlank(dutyName)) {
                    holder.tv_dutyname.setVisibility(View.VISIBLE);
                    holder.tv_dutyname.setText(dutyName);
                } else {
                    holder.tv_dutyname.setVisibility(View.GONE);
                }
            }

        } else {
            OrgMembDept orgMembDept = null;
            if (orgMembDepts != null) {
                orgMembDept = orgMembDepts.get(position);
                // A blank path is shown as an empty string. Unlike the class branch, the "/"
                // separators are kept as they are.
                holder.tv_content.setText(CommonUtils.isBlank(orgMembDept.getPathName()) ? "" : orgMembDept
                        .getPathName());
            }
            if (orgMembDepts.size() > 1) {
                holder.tv_title.setText("部门" + (position + 1));
            } else {
                holder.tv_title.setText("部门");
            }
            if (orgMembDept != null) {
                String dutyName = orgMembDept.getDutyName();
                if (!CommonUtils.isBlank(dutyName)) {
                    holder.tv_dutyname.setVisibility(View.VISIBLE);
                    holder.tv_dutyname.setText(dutyName);
                } else {
                    holder.tv_dutyname.setVisibility(View.GONE);
                }
            }
        }

        return contentView;
    }

}
