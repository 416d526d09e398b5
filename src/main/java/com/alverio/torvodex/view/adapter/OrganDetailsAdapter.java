/*
 * Draws one card per organization that the viewed profile belongs to. For each row, getView looks
 * up that profile's member record in the organization and then its department or class links. It
 * inflates a layout by organization type: school, family, or a default used for company, unit and
 * any other type. School and default cards embed an OrganListView fed by OrganDetailDapertApdater
 * from the same links. The member and link list live in fields that every getView call overwrites,
 * so they describe only the row drawn last. IsOverOneLine and the Handler left-align a TextView
 * once it wraps past one line.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.view.view.OrganListView;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织Adapter
 *
 */
public class OrganDetailsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Replaced by the constructor with the caller's list, which the adapter then reads directly
     * for the count and for each row.
     */
    private ArrayList<OrgInfo> orgInfos = new ArrayList<OrgInfo>();
    private OrgMember orgMember;
    private String profileId;
    /**
     * Compared against OrgInfo.getType(). Only school and family have their own case, so company,
     * unit and any other value take the default company layout.
     */
    public static final int ORGRAN_COMPANY = 0;
    //学校
    public static final int ORGRAN_SCHOOL = 1;
    //家庭
    public static final int ORGRAN_FAMILY = 2;
    //单位
    public static final int ORGRAN_UNIT = 5;
    private List<OrgMembDept> orgMembDepts = new ArrayList<OrgMembDept>();
    /**
     * Compared with "家长" to decide phone masking. A new value from setType_self affects only rows
     * whose getView runs afterwards.
     */
    private String type_self;//相对于自己的身份

    public OrganDetailsAdapter(Context context, ArrayList<OrgInfo> orgInfos, String profileId, String type_self) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orgInfos = orgInfos;
        this.profileId = profileId;
        this.type_self = type_self;
    }

    public void setType_self(String type_self) {
        this.type_self = type_self;
    }

    @Override
    public int getCount() {
        return orgInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows map to OrgInfo entries by position; getItemId returns 0 for every row.
        return orgInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * convertView is never reused: each branch inflates a fresh layout, so any recycled view
     * passed in is discarded.
     */
    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The member is fetched per row and kept in a field that getOrgMembDepts reads, so this
        // lookup must run first. If it finds no member or throws, the row is drawn empty.
        orgMember = null;
        try {
            orgMember = OrgMemberDaoImp.getInstance(context).getOrgMembByprifileIDOid(profileId, orgInfos.get(position).getOrgId());
        } catch (UnloginException e1) {
            e1.printStackTrace();
        } catch (AccountException e1) {
            e1.printStackTrace();
        }
        if (orgMember == null)
            return new View(context);
        // Null when the lookup fails. Each branch checks for this before building the inner
        // adapter, so the nested list then stays empty.
        orgMembDepts = getOrgMembDepts(position);
        switch (orgInfos.get(position).getType()) {
            //学校
            case ORGRAN_SCHOOL:
                convertView = inflater.inflate(R.layout.item_detail_organ_school, null);
                OrganListView listview_class_school = (OrganListView) convertView.findViewById(R.id.listview_class_school);
                TextView tv_organ_title = (TextView) convertView.findViewById(R.id.tv_organ_title);
                TextView tv_msg_class_school = (TextView) convertView.findViewById(R.id.tv_msg_class_school);
                TextView tv_msg_child_school = (TextView) convertView.findViewById(R.id.tv_msg_child_school);
                LinearLayout ll_msg_child_school = (LinearLayout) convertView.findViewById(R.id.ll_msg_child_school);
                LinearLayout show_school_to_family = (LinearLayout) convertView.findViewById(R.id.show_schooltofamily);

                LinearLayout ll_msg_class_school = (LinearLayout) convertView.findViewById(R.id.ll_msg_class_school);
                View line_below_ll_msg_class_school = (View) convertView.findViewById(R.id.line_below_ll_msg_class_school);
                LinearLayout ll_msg_phone_school = (LinearLayout) convertView.findViewById(R.id.ll_msg_phone_school);
                TextView tv_msg_phone_school = (TextView) convertView.findViewById(R.id.tv_msg_phone_school);
                TextView tv_msg_name2_school = (TextView) convertView.findViewById(R.id.tv_msg_name2_school);
                LinearLayout ll_msg_name2_school = (LinearLayout) convertView.findViewById(R.id.ll_msg_name2_school);
                View line_ll_msg_name2_school_down = (View) convertView.findViewById(R.id.line_ll_msg_name2_school_down);
                // The member's priority identity picks the variant: "家长", "老师" and "学生" each show
                // different sections, and any other value hides all detail sections.
                if ("家长".equals(orgMember.getPriorityIdName())) {
                    ll_msg_phone_school.setVisibility(View.VISIBLE);
                    if ("家长".equals(type_self)) {
                        // Masking happens only when both the viewer and the shown member are
                        // parents and the member is not the logged-in user. In every other case
                        // the full number is shown.
                        if (!TextUtils.equals(orgMember.getJid(), GeneralManager.getUserJid())) {
                            String phone = orgMember.getPhoneNum();
                            // Numbers longer than 10 characters keep their first 3 and last 4
                            // characters; for example, "12345678901" becomes "123****8901".
                            // Shorter numbers, or null, are shown unchanged.
                            if (phone != null && phone.length() > 10) {
                                phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
                            }
                            tv_msg_phone_school.setText(phone);
                        } else {
                            tv_msg_phone_school.setText(orgMember.getPhoneNum());
                        }
                    } else {
                        tv_msg_phone_school.setText(orgMember.getPhoneNum());
                    }
                    show_school_to_family.setVisibility(View.VISIBLE);    //与XX的关系
                    ll_msg_class_school.setVisibility(View.GONE);
                    line_below_ll_msg_class_school.setVisibility(View.GONE);
                    listview_class_school.setVisibility(View.VISIBLE);
                    if (orgMembDepts != null) {
                        // Parents' classes are built with the "学生" identity, so the nested rows
                        // hide the duty line, just as they do for students.
                        listview_class_school.setAdapter(new
                                OrganDetailDapertApdater(context, orgInfos.get(position).getType(), orgMembDepts, orgInfos.get(position).getOrgId(),"学生"));         //班级
                    }
                    // Children's names are stored separated by "|" and shown joined with "、"; for
                    // example, "A|B" becomes "A、B".
                    tv_msg_child_school.setText(orgMember.getChildrenName().replace("|", "、"));
                    tv_msg_name2_school.setText(orgMember.getRemarkName());
                } else if ("老师".equals(orgMember.getPriorityIdName())) {
                    ll_msg_phone_school.setVisibility(View.VISIBLE);
                    tv_msg_phone_school.setText(orgMember.getPhoneNum());
                    show_school_to_family.setVisibility(View.GONE);
                    listview_class_school.setVisibility(View.VISIBLE);
                    ll_msg_name2_school.setVisibility(View.GONE);
                    line_ll_msg_name2_school_down.setVisibility(View.GONE);
                    if (orgMembDepts != null) {
                        // Passing "老师" makes each nested class row show the teacher's duty, or
                        // "未分配" when the duty is blank.
                        listview_class_school.setAdapter(new
                                OrganDetailDapertApdater(context, orgInfos.get(position).getType(), orgMembDepts, orgInfos.get(position).getOrgId(),"老师"));//班级
                    }
                } else if ("学生".equals(orgMember.getPriorityIdName())) {
                    show_school_to_family.setVisibility(View.GONE);
                    listview_class_school.setVisibility(View.VISIBLE);
                    ll_msg_child_school.setVisibility(View.GONE);
                    ll_msg_name2_school.setVisibility(View.GONE);
                    line_ll_msg_name2_school_down.setVisibility(View.GONE);
                    ll_msg_phone_school.setVisibility(View.VISIBLE);
                    tv_msg_phone_school.setText(orgMember.getPhoneNum());
                    if (orgMembDepts != null) {
                        listview_class_school.setAdapter(new
                                OrganDetailDapertApdater(context, orgInfos.get(position).getType(), orgMembDepts, orgInfos.get(position).getOrgId(),"学生"));       //班级
                    }
                } else {
                    // An unrecognised identity hides the relation, class list, children, remark
                    // name and phone sections; only the organization title remains.
                    show_school_to_family.setVisibility(View.GONE);
                    listview_class_school.setVisibility(View.GONE);
                    ll_msg_child_school.setVisibility(View.GONE);
                    ll_msg_name2_school.setVisibility(View.GONE);
                    line_ll_msg_name2_school_down.setVisibility(View.GONE);
                    ll_msg_phone_school.setVisibility(View.GONE);
                }
                tv_organ_title.setText(orgInfos.get(position).getName());
                break;

            //家庭
            case ORGRAN_FAMILY:
                // Family cards have no nested list; they show only the relationship, remark name
                // and phone.
                convertView = inflater.inflate(R.layout.item_detail_organ_family, null);
                TextView tv_organ_title_family = (TextView) convertView.findViewById(R.id.tv_organ_title);
                TextView tv_msg_relation_1_family = (TextView) convertView.findViewById(R.id.tv_msg_relation_family);
                TextView tv_msg_name2_family = (TextView) convertView.findViewById(R.id.tv_msg_name2_family);
                TextView tv_msg_phone_family = (TextView) convertView.findViewById(R.id.tv_msg_phone_family);
                if (orgMember != null) {
                    tv_msg_relation_1_family.setText(orgMember.getChildRelationship());
                    tv_msg_name2_family.setText(orgMember.getRemarkName());
                    tv_msg_phone_family.setText(orgMember.getPhoneNum());
                }
                tv_organ_title_family.setText(orgInfos.get(position).getName());
                break;

            //单位
            default:
                convertView = inflater.inflate(R.layout.item_detail_organ_company, null);
                OrganListView listview_dapertment_cpmpany = (OrganListView) convertView.findViewById(R.id.listview_dapertment_cpmpany);
                TextView tv_organ_title_company = (TextView) convertView.findViewById(R.id.tv_organ_title);
                TextView tv_msg_phone_company = (TextView) convertView.findViewById(R.id.tv_msg_phone_company);
                TextView tv_msg_name2_company = (TextView) convertView.findViewById(R.id.tv_msg_name2_company);
                TextView tv_msg_email_company = (TextView) convertView.findViewById(R.id.tv_msg_email_company);
                TextView tv_msg_no_company = (TextView) convertView.findViewById(R.id.tv_msg_no_company);
                if (orgMembDepts != null) {
                    // Uses the constructor without an identity. The nested adapter fills rows only
                    // for types 0 and 5, so any other type reaching this branch gets unfilled
                    // nested rows.
                    listview_dapertment_cpmpany.setAdapter(new
                            OrganDetailDapertApdater(context, orgInfos.get(position).getType(), orgMembDepts, orgInfos.get(position).getOrgId()));//部门
                }
                tv_organ_title_company.setText(orgInfos.get(position).getName());
                if (orgMember != null) {
                    tv_msg_phone_company.setText(orgMember.getPhoneNum());
                    tv_msg_name2_company.setText(orgMember.getRemarkName());
                    tv_msg_email_company.setText(orgMember.getEmail());
                    // A member number of 0 is treated as unset, and the field keeps the layout's
                    // default text.
                    if (orgMember.getNo() != 0) {
                        tv_msg_no_company.setText("" + orgMember.getNo());
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Writes the field as well as returning it. On a lookup failure, null is returned.
     */
    private List<OrgMembDept> getOrgMembDepts(int position) {
        // Reset first so that a failed lookup returns null instead of the list from the previously
        // drawn row.
        orgMembDepts = null;
        try {
            // Reads the orgMember field, so it must run after getView has looked up the member for
            // the same position.
            orgMembDepts = OrgMembDeptDaoImp.getInstance(context).getOrgMembDepts(String.valueOf(orgMember.getMemberId()), String.valueOf(orgMember.getOrgId()));
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return orgMembDepts;
    }


    class Horlder {

        TextView tv_organ_title;   //大标题名字

        TextView tv_msg_phone_company;
        TextView tv_msg_name2_company;
        TextView tv_msg_email_company;
        OrganListView listview_dapertment_cpmpany;      //单位部门

        TextView tv_msg_relation_family;      //与XX关系
        TextView tv_msg_name2_school;          //备注名
        TextView tv_msg_name2_family;          //备注名
        TextView tv_msg_phone_school;            //电话号码
        TextView tv_msg_phone_family;            //电话号码
        OrganListView listview_class_school;             //班级

    }

    /**
     * The message code that tells mBaseHandler to left-align the TextView carried in msg.obj.
     */
    private static final int LINE_COUNTOVER_ONE = 2222;

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that created the adapter.
     */
    Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LINE_COUNTOVER_ONE:
                    ((TextView) msg.obj).setGravity(Gravity.LEFT);
                    break;
                default:
                    break;
            }
        }
    };

    public void IsOverOneLine(final TextView text) {
        // Posting to the view defers the check until after layout, since getLineCount returns 0
        // while the text has no layout yet.
        text.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = text.getLineCount();
                // Only text that wraps onto two or more lines is left-aligned; single-line text
                // keeps its existing gravity.
                if (lineCount > 1) {
                    Message msg = new Message();
                    msg.what = LINE_COUNTOVER_ONE;
                    msg.obj = text;
                    mBaseHandler.sendMessage(msg);
                }
            }
        });
    }
}
