/*
 * Shows one phone contact: avatar, name, a company line and one row per phone number, each row
 * tagged with a badge for its relation. setPhoneContact stores the contact and caches its phone
 * relations. onActivityCreated gets the ImageLoader, finds the views and renders, and onShow
 * renders again from the same two stored fields. A contact set after the view exists therefore
 * appears on the next onShow.
 */
package com.alverio.torvodex.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;

import java.util.List;

public class CallDetailFragment extends CallBaseFragment {
    private PhoneContact phoneContact;
    private List<PhoneContactRelation> phoneContactRelations;

    private View vRoot;
    private ImageView vAvatar; // 头像
    private TextView vName; // 若没有姓名，用电话号码第一个代替
    private TextView vCompany; // 组织：公司、岗位
    private LinearLayout vPhones;
    private LinearLayout vContentPhones;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_call_detail, container, false);
        return vRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader and all views must be ready before renderData, which uses both.
        imageLoader = ImageLoader.getInstance();
        initView();
        renderData();
    }

    private void initView() {
        vAvatar = (ImageView) vRoot.findViewById(R.id.iv_avatar);
        vName = (TextView) vRoot.findViewById(R.id.tv_name);
        vCompany = (TextView) vRoot.findViewById(R.id.tv_company);
        vContentPhones = (LinearLayout) vRoot.findViewById(R.id.ll_content_phones);
        vPhones = (LinearLayout) vRoot.findViewById(R.id.ll_phones);
    }

    private void renderData() {
        // With no contact set nothing is drawn, and the layout stays as inflated.
        if(this.phoneContact != null){
            LogUtil.d("BlueDebug", this.phoneContact.getName() + "," + this.phoneContact.getAvator());
            // avatar
            imageLoader.displayImage(CommonUtils.isBlank(this.phoneContact.getAvator())?"":this.phoneContact.getAvator(),vAvatar, CommonUtils.getGroupIconOptions(-1));
            // name
            String name_other = "";
            // phones
            // if phones is empty,don't create
            if (phoneContactRelations != null && phoneContactRelations.size()>0) {
                // The phone section appears only when the contact has at least one relation. The
                // first relation's mobile becomes the fallback name used below.
                vContentPhones.setVisibility(View.VISIBLE);
                // other name
                name_other = phoneContactRelations.get(0).getMobile();
                // Clearing the old rows first keeps repeated renders, such as those from onShow,
                // from stacking duplicate phone rows.
                vPhones.removeAllViews();
                // just create views
                for (PhoneContactRelation phoneContactRelation : phoneContactRelations) {
                    RelativeLayout itemView = (RelativeLayout) mContext.getLayoutInflater().inflate(R.layout.item_video_selected_phone, null);
                    TextView vPhone = (TextView) itemView.findViewById(R.id.tv_phone);
                    int relation = phoneContactRelation.getRelation();
                    ImageView vRelation = (ImageView) itemView.findViewById(R.id.iv_relation);
                    FriendBean friendBean = null;
                    // A relation with a profile id becomes a probe FriendBean. Long.parseLong
                    // throws NumberFormatException if that id is not a decimal number.
                    if (phoneContactRelation != null && phoneContactRelation.getProfileID()!= null) {
                        friendBean = new FriendBean();
                        friendBean.setProfileId(Long.parseLong(phoneContactRelation.getProfileID()));
                    }
                    // Relation 0, or a profile found in ContactListFragment.friendBeans, shows the
                    // friend icon. Relation 1 shows the logo icon, and any other relation hides
                    // the badge. For example, relation 2 with a profile id not in that list gets
                    // no badge.
                    if (relation == 0 || (friendBean != null && ContactListFragment.friendBeans.contains(friendBean))) {
                        vRelation.setImageResource(R.drawable.phone_contact_friend);
                        vRelation.setVisibility(View.VISIBLE);
                    } else {
                        if (relation == 1) {
                            vRelation.setVisibility(View.VISIBLE);
                            vRelation.setImageResource(R.drawable.phone_contact_logo);
                        } else {
                            vRelation.setVisibility(View.GONE);
                        }
                    }
                    // The row shows getShowMobile, while the fallback name above comes from
                    // getMobile.
                    vPhone.setText(phoneContactRelation.getShowMobile());
                    vPhones.addView(itemView);
                }
            } else {
                vContentPhones.setVisibility(View.GONE);
            }
            String phoneContact_name = phoneContact.getName();
            // A blank name falls back to the first phone's mobile, or to an empty string when
            // there are no phones.
            String name = CommonUtils.isBlank(phoneContact_name)?name_other:phoneContact_name;
            vName.setText(name);
            // company and job
            String mCompany = phoneContact.getCompany();
            String mJob = phoneContact.getJob();
            // The company line is hidden only when both the company and the job are blank.
            if (CommonUtils.isBlank(mCompany)&&CommonUtils.isBlank(mJob)) {
                vCompany.setVisibility(View.GONE);
            } else {
                vCompany.setVisibility(View.VISIBLE);
            }
            // The job is appended after four spaces only when a company is present. For example,
            // company North Office with job Engineer gives "North Office    Engineer". A blank
            // company yields empty text.
            vCompany.setText(CommonUtils.isBlank(mCompany)?"":(mCompany+"    "+(CommonUtils.isBlank(mJob)?"":mJob)));
        }
    }
    public void setPhoneContact(PhoneContact phoneContact) {
        this.phoneContact = phoneContact;
        // The relations are cached here rather than read in renderData. The argument is
        // dereferenced at once, so it must not be null.
        this.phoneContactRelations = this.phoneContact.getPhoneContactRelations();
    }
    @Override
    protected void onShow() {
        LogUtil.d("BlueDebug", "onShow");
        // Redraws from the stored contact each time the fragment is shown.
        renderData();
    }
    @Override
    protected void onHide() {
        LogUtil.d("BlueDebug", "onHide");
    }
}
