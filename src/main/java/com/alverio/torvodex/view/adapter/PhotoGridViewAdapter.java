/*
 * Shows a grid of people, each as a square avatar with a shortened name, and a tap opens
 * DetailsActivity. When flag is 2 the list is treated as group members: setData sorts it with
 * AffiliationComparator and moves the owner toward the front. getView then badges owners and
 * admins using roles looked up through GroupMemberDaoImp for groupJid. A person named
 * "last_position" at position 0 becomes an add-member tile that opens SelectContactActivity for a
 * result. setData does not notify the grid itself.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.AffiliationComparator;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {

    private List<PersonInfo> personInfos;
    private LayoutInflater mInflater;

    private String groupJid;
    private Activity context;
    private LinearLayout.LayoutParams params = null;
    /**
     * Cell side in pixels is the screen width minus 106.67 times scaleFactor, split four ways. For
     * example, width 1080 with factor 3 gives (int)759.99 = 759, then 759 / 4 = 189.
     */
    private int width = (int) (MainApplication.screenWidth - 106.67 * MainApplication.scaleFactor) / 4;
    private ImageLoader imageLoader;
    /**
     * 2 means group members with role badges. In the add tile, 0 requests ADD_MEMBERS and any
     * other value requests ADD_MULTI_ROOM_MEMBERS.
     */
    private int flag;
    /**
     * Leaves the inflater, list, loader and params unset; only the five-argument constructor
     * prepares them for getView.
     */
    public PhotoGridViewAdapter() {
        super();
    }

    public PhotoGridViewAdapter(Activity ctx, List<PersonInfo> list, ImageLoader load, String groupJid,int flag) {
        this.context = ctx;
        this.personInfos = list;
        this.imageLoader = load;
        this.flag=flag;
        mInflater = LayoutInflater.from(ctx);
        // One LayoutParams is shared by every avatar, giving square cells with sides of width.
        params = new LinearLayout.LayoutParams(width, width);
        this.groupJid = groupJid;
    }

    public void setData(List<PersonInfo> data) {
        // For other flags the list is kept as given. For flag 2 it is sorted and rearranged in
        // place, so the caller's list changes too.
        if (flag ==2){
            try {
                //对群组成员排序
                Collections.sort(data,new AffiliationComparator(groupJid));
                if(data != null && data.size() > 0){
                    int index = 0;
                    PersonInfo ownerPerson = null;
                    // Every member's role is looked up. Each owner found is removed, and only the
                    // last one found is put back.
                    for (Iterator<PersonInfo> iterator = data.iterator(); iterator.hasNext(); ) {
                        PersonInfo personInfo = iterator.next();
                        GroupMember groupInfo = GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(personInfo.getJid() + "", groupJid);
                        if(groupInfo != null){
                           String affiliation =  groupInfo.getAffiliation();
                            Log.i("memberdebug","第 " + index++ +" 成员在该群组中的角色: " + affiliation);
                            if("owner".equals(affiliation)){
                                    iterator.remove();
                                ownerPerson = personInfo;
                            }
                        }
                    }
                    if(ownerPerson != null ){
                     // The owner goes to index 1, or to index 0 if the list is now empty. Example:
                     // [a, b] with owner b becomes [a], then [a, b], and the swap below gives [b,
                     // a]. With [add, a, b], the result is [add, b, a] and no swap happens.
                     data.add(Math.min(1, data.size()),ownerPerson);//将群主设置成是第一位
                    }
                    if(data.size() > 1 && !"last_position".equals(data.get(0).getName()) && ownerPerson != null){//如果添加标志不等于最后位置的话，并且需要群主
                        Collections.swap(data, 0, 1);//交换第一和第二位置的值
                    }
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
            this.personInfos = data;
        }else{
            this.personInfos = data;
        }
    }

    @Override
    public int getCount() {
        return personInfos == null ? 0 : personInfos.size();
    }

    @Override
    public PersonInfo getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position makes get
        // throw.
        return personInfos == null || personInfos.size() == 0 ? null : personInfos.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LogUtil.log("gonggao", "getView-->" + position);
        ViewHolder holder;
        final PersonInfo orgMembSumInfo = getItem(position);
        if (convertView == null) {
            // Inflating with the parent but false lets the grid's layout params apply without
            // attaching the view.
            convertView = mInflater.inflate(R.layout.item_group_adapter, parent,false);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_group_head);
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.iv_admin_avatar = (ImageView) convertView.findViewById(R.id.img_admin_avatar);
            // The square size is set only at inflation; recycled views keep it.
            holder.iv_head.setLayoutParams(params);//当convertView没有数据的时候才去为它布局
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For flag 2 the badge is set or hidden on every bind because views are recycled; for
        // other flags this code does not touch it.
        if (flag == 2){//先判断人是不是存在群主、或者是管理员，给前端控制显示
            try {
                GroupMember group=  GroupMemberDaoImp.getInstance(MainApplication.getAppContext()).getGroupInfo(orgMembSumInfo.getJid()+"",groupJid);
                if(group!= null){
                    String affiliation = group.getAffiliation();
                    if("owner".equals(affiliation)){
                        holder.iv_admin_avatar.setVisibility(View.VISIBLE);
                        orgMembSumInfo.getHeadIconUrl();
                        holder.iv_admin_avatar.setImageResource(R.drawable.avatar_owner);
                    }else if("admin".equals(affiliation)){
                        holder.iv_admin_avatar.setImageResource(R.drawable.avatar_admin);
                        holder.iv_admin_avatar.setVisibility(View.VISIBLE);
                    }else{
                        holder.iv_admin_avatar.setVisibility(View.GONE);//防止因convertView赋值时而出现错误显示的问题
                    }
                } else {
                    holder.iv_admin_avatar.setVisibility(View.GONE);
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        if (orgMembSumInfo != null) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {//跳转到群组成员的详情页显示
                    Intent intent = new Intent();
                    intent.setClass(context, DetailsActivity.class);
                    intent.putExtra("orgMembSumInfo", orgMembSumInfo);
                    context.startActivity(intent);
                    CommonUtils.overrideSlideIn(context);
                }
            });

            name = orgMembSumInfo.getName();
            if (!CommonUtils.isBlank(name)) {
                String shownName = name;
                // Names longer than four characters are cut to three plus "...", so "Alexander"
                // shows "Ale..." while "Anna" stays whole.
                if (name.length() > 4) {//名字的长度大于4的话，截取前面的3个字
                    shownName = name.substring(0, 3) + "...";
                }
                holder.tv_group_name.setText(shownName);
            } else {
                holder.tv_group_name.setText("");
            }

            urlHead = orgMembSumInfo.getHeadIconUrl();
            // The image options depend on type: type 1 uses message image options and other types
            // use group icon options, both chosen by sex.
            imageLoader.displayImage((urlHead == null ? "" : urlHead), holder.iv_head, orgMembSumInfo.getType() == 1 ?
                    CommonUtils.getMsgImageOptions(orgMembSumInfo.getSex()) : CommonUtils
                    .getGroupIconOptions(orgMembSumInfo.getSex()));

            // The add entry is recognised only at position 0 by the name "last_position". It
            // replaces the avatar, the label and the click listener set above.
            if (!CommonUtils.isBlank(name) && position == 0 && "last_position".equals(name)) {//添加成员入口
                holder.iv_head.setImageResource(R.drawable.btn_group_add_selector);
                holder.tv_group_name.setText(R.string.add);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,"DisscussionSettingAdd");
                        Intent inv = new Intent();
                        inv.setClass(context, SelectContactActivity.class);
                        inv.putExtra("create_type", (flag == 0 ? SelectContactActivity.ADD_MEMBERS : SelectContactActivity.ADD_MULTI_ROOM_MEMBERS));
                        inv.putExtra("roomJid", groupJid);
                        // Started from the Activity with request code 10, so that activity's
                        // onActivityResult receives the result.
                        context.startActivityForResult(inv, 10);
                        CommonUtils.overrideSlideIn(context);
                    }
                });
            }
        }
        return convertView;
    }


    private class ViewHolder {
        ImageView iv_head;
        TextView tv_group_name;
        ImageView iv_admin_avatar;
    }

    /**
     * Scratch values, overwritten for each row bound in getView.
     */
    private String urlHead = "";
    private String name = "";
    private boolean isOwner = false;

}
