/*
 * Backs a nested list of a member's department or class links: each row shows a title numbered by
 * position, the link's path name and, in most cases, a duty line. The type given to the
 * constructor picks how rows are filled: 0 and 5 fill department rows, 1 fills class rows, and any
 * other value leaves the inflated views as they are. For class rows, identityName decides whether
 * the duty line is shown or hidden. Recycled row views are reused through an ItemHolder stored as
 * the view's tag.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

public class OrganDetailDapertApdater extends BaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private List<OrgMembDept> orgMembDepts;
    private DepartmentInfo departmentInfo;
    /**
     * Overwritten at the start of every getView call, so it only refers to the row being bound in
     * that call.
     */
    private ItemHolder holder;
    /**
     * Values 0 and 5 draw department rows and 1 draws class rows; any other value binds nothing,
     * leaving the layout's default text.
     */
    private int type = 0;
    private String organId;
    /**
     * Read only for class rows: "老师" shows the duty line and "学生" hides it. The four-argument
     * constructor leaves this null, and then neither branch runs.
     */
    private String identityName;

    public OrganDetailDapertApdater(Context context, int type, List<OrgMembDept> orgMembDepts, String organId) {
        super();
        this.departmentInfo = null;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.type = type;
        this.orgMembDepts = new ArrayList<>();
        // The adapter keeps the caller's list itself, not a copy, so the empty ArrayList created
        // above is discarded.
        this.orgMembDepts = orgMembDepts;
        this.organId = organId;
    }

    public OrganDetailDapertApdater(Context context, int type, List<OrgMembDept> orgMembDepts, String organId,String identityName) {
        super();
        this.departmentInfo = null;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.type = type;
        this.orgMembDepts = new ArrayList<>();
        this.orgMembDepts = orgMembDepts;
        this.organId = organId;
        this.identityName = identityName;
    }


    @Override
    public int getCount() {
        return orgMembDepts.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must read entries from the list they passed in, by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its ItemHolder as a tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView != null) {
            holder = (ItemHolder) convertView.getTag();
        } else {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_organ_department_detail, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_dutyname = (TextView) convertView.findViewById(R.id.tv_dutyname);
            convertView.setTag(holder);
        }
        if (type == 0 || type == 5) {
            if (orgMembDepts != null) {
                List<String> departnameList = new ArrayList<String>();
                OrgMembDept orgMembDept = orgMembDepts.get(position);
                String dptName = orgMembDepts.get(position).getPathName();
                // The path separator is shown as an arrow; for example, "A/B/C" is displayed as
                // "A>B>C".
                dptName = dptName.replace("/", ">");

                if (dptName != null) {
                    holder.tv_content.setText(dptName);
                }
                    // Numbering is added only when there is more than one link. With three links,
                    // position 0 reads "部门1"; with a single link, the title is just "部门".
                    if (orgMembDepts.size() > 1) {
                        holder.tv_title.setText("部门" + (position + 1));
                    } else {
                        holder.tv_title.setText("部门");
                    }
                            if (orgMembDept != null) {
                                String content = orgMembDept.getDutyName();
                                // A blank duty shows "未分配" in theme_gray. Both branches set
                                // visibility and colour explicitly because a recycled view may
                                // still carry the other state.
                                if(!CommonUtils.isBlank(content)){
                                    holder.tv_dutyname.setVisibility(View.VISIBLE);
                                    holder.tv_dutyname.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.tv_dutyname.setText(content);
                                }else{
                                    holder.tv_dutyname.setVisibility(View.VISIBLE);
                                    holder.tv_dutyname.setText("未分配");
                                    holder.tv_dutyname.setTextColor(context.getResources().getColor(R.color.theme_gray));
                                }
                            }

            }
        } else if (type == 1) {
            OrgMembDept orgMembDept = orgMembDepts.get(position);
            try {
                // A failed lookup only prints the stack trace and the row is still drawn; the
                // result is kept in the departmentInfo field.
                departmentInfo = DepartmentInfoDaoImp.getInstance(context).getDeptInfo(organId, String.valueOf(orgMembDepts.get(position).getDepartmentId()));
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
            // Uses the same numbering rule as department rows, but with the "班级" label.
            if (orgMembDepts.size() > 1) {
                holder.tv_title.setText("班级" + (position + 1));
            } else {
                holder.tv_title.setText("班级");
            }
            String dptName = orgMembDepts.get(position).getPathName();
            dptName = dptName.replace("/", ">");
            holder.tv_content.setText(dptName);
            // TextUtils.equals accepts null, so a null identityName simply matches neither label.
            if(TextUtils.equals(identityName,"老师")){
                String content = orgMembDepts.get(position).getDutyName();
                if(!CommonUtils.isBlank(content)){
                    holder.tv_dutyname.setVisibility(View.VISIBLE);
                    holder.tv_dutyname.setTextColor(context.getResources().getColor(R.color.black));
                    holder.tv_dutyname.setText(content);
                }else{
                    holder.tv_dutyname.setVisibility(View.VISIBLE);
                    holder.tv_dutyname.setText("未分配");
                    holder.tv_dutyname.setTextColor(context.getResources().getColor(R.color.theme_gray));
                }
            }else if(TextUtils.equals(identityName,"学生")){
                // Students get no duty line at all; the view is removed from the layout rather
                // than left blank.
                holder.tv_dutyname.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ItemHolder {
        public TextView tv_title, tv_content,tv_dutyname;
    }
}
