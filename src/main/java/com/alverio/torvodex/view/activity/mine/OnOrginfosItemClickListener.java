/*
 * Opens OrganizationInfoActivity for the tapped organization, passing the current user's
 * membership record and their department rows in that organization. The lookups go through the
 * member and member-department DAO singletons, keyed by userJid and the organization id. When the
 * user has no member record there, or a login or account exception is thrown, the tap has no
 * visible effect.
 */
package com.alverio.torvodex.view.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 单位及组织机构Item点击事件
 */
class OnOrginfosItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Indexed by the adapter position, so it must keep the same order and size as the list the
	 * adapter shows.
	 */
	private List<OrgInfo> orgInfos;
	private Activity mContext;
	private String userJid;
	/**
	 * Overwritten on each click, so it holds the result of the last lookup.
	 */
	private OrgMember orgMember;
	private List<OrgMembDept> orgMembDepts = null;
	private Intent intent;
	
	public OnOrginfosItemClickListener(List<OrgInfo> orgInfos,Activity mContext,String userJid){
		this.orgInfos = orgInfos;
		this.mContext = mContext;
		this.userJid = userJid;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext,OrganizationInfoActivity.class);
        OrgInfo orgInfo = orgInfos.get(position);
		try {
			// 获取用户信息
			orgMember = OrgMemberDaoImp.getInstance(mContext).getOrgMembByJidOid(userJid, orgInfo.getOrgId());
			// A null member means no record for this user in the tapped organization, so no
			// activity is started.
			if (null != orgMember){
			// 通过用户id及组织id得到部门信息
			orgMembDepts = OrgMembDeptDaoImp.getInstance(mContext).getOrgMembDepts(String.valueOf(orgMember.getMemberId()), String.valueOf(orgMember.getOrgId()));

			intent.putExtra("organ_type", orgInfo.getType());

			Bundle bundle = new Bundle();
			bundle.putString("organName", orgInfo.getName());
			// The cast needs the DAO to return a List implementation that is Serializable.
			bundle.putSerializable("orgMembDepts", (Serializable) orgMembDepts);// 组织机构中人员的身份，一个人参加多个部门
			bundle.putSerializable("orgMember", orgMember);// 组织机构中人员的基本信息
			bundle.putString("organId", orgInfo.getOrgId());// 组织机构id
			bundle.putInt("auth", orgInfo.getAuth());

			// All other extras are nested under the key "bundle"; only organ_type sits on the
			// intent directly.
			intent.putExtra("bundle", bundle);
			mContext.startActivity(intent);
			CommonUtils.overrideSlideIn(mContext);

			}
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
	}
	
}
