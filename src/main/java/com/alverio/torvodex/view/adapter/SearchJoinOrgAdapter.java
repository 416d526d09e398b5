/*
 * Lists organisations found by a search, showing each one's logo, member count, name and verified
 * badge, together with a join button. The button reads "joined" if the organisation is in
 * MainApplication.orgList, "requested" if it is in orgApplyList, and is active otherwise. Tapping
 * join calls JoinClickListener and tapping the code button calls CodeClickListener, so both must
 * be set before rows are tapped. Organisations that need verification switch to a code box through
 * the showCodeEdit flag on OrgInfo. mCurrentTouchedIndex brings focus back to the last touched
 * code box when rows are rebound. updateView and showEditCode restyle one row directly.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入公司的Adapter
 */
public class SearchJoinOrgAdapter extends BaseAdapter {
    private Activity mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    List<OrgInfo> orgInfos;

    private JoinClickListener joinClickListener;
    private CodeClickListener codeClickListener;

    /**
     * Position whose code box was last touched, or -1 when no box has been touched. It is set on
     * ACTION_UP by OnEditTextTouched.
     */
    int mCurrentTouchedIndex = -1;
    
    public SearchJoinOrgAdapter() {
    }

    public SearchJoinOrgAdapter(Activity mContext, List<OrgInfo> orgInfos) {
        this.mContext = mContext;
        // The list is kept by reference. setData clears and refills this same object.
        this.orgInfos = orgInfos;
        this.inflater = LayoutInflater.from(mContext);
        this.imageLoader = ImageLoader.getInstance();
    }

    public void setData(List<OrgInfo> list) {
        if (list == null) {
            return;
        }
        // The copy keeps the rows intact when the adapter's own list is passed back in, because
        // clear() would otherwise empty the source first.
        List<OrgInfo> temp = new ArrayList<OrgInfo>();
        temp.addAll(list);
        if (null != temp) {
            this.orgInfos.clear();
            this.orgInfos.addAll(temp);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (orgInfos == null) {
            return 0;
        }
        return orgInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null. Otherwise the position must be within range.
        if (orgInfos == null || orgInfos.size() == 0) {
            return null;
        }
        return orgInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        final View temp;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            temp = this.inflater.inflate(R.layout.item_search_join_org, parent, false);
            groupHolder.iv_item_search = (ImageView) temp.findViewById(R.id.iv_item_search_join_org);
            groupHolder.tv_search_number = (TextView) temp
                    .findViewById(R.id.tv_search_nums);
            groupHolder.tv_search_name = (TextView) temp.findViewById(R.id.tv_search_join_org_name);
            groupHolder.iv_is_auth = (ImageView) temp.findViewById(R.id.iv_is_auth);
            // The join button is the view with the id tv_search_nickname.
            groupHolder.btn_search_join = (Button) temp
                    .findViewById(R.id.tv_search_nickname);

            groupHolder.rl_join = (RelativeLayout) temp.findViewById(R.id.rl_join);
            groupHolder.et_join_code = (EditText) temp.findViewById(R.id.et_join_code);
            groupHolder.btn_join = (Button) temp.findViewById(R.id.btn_join);
            temp.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
            temp = convertView;
        }
        final OrgInfo orgInfo = (OrgInfo) getItem(position);
        if (orgInfo != null) {
            String url = "";
            url = orgInfo.getLogo() == null ? "" : orgInfo.getLogo();
            this.imageLoader.displayImage(url, groupHolder.iv_item_search, MainApplication.orgIconOptions);
            // The scale is formatted into the member_number_unit string.
            groupHolder.tv_search_number.setText(String.format(mContext.getString(R.string.member_number_unit), orgInfo.getScale()));
            groupHolder.tv_search_name.setText(orgInfo.getName());

            // Only an auth value of 2 shows the verified badge.
            if (orgInfo.getAuth() == 2) {
                groupHolder.iv_is_auth.setVisibility(View.VISIBLE);
            } else {
                groupHolder.iv_is_auth.setVisibility(View.GONE);
            }

            // Built only for the lookup below (OrgApplyInfo compares by organisation id).
            OrgApplyInfo orgApplyInfo = new OrgApplyInfo();
            orgApplyInfo.setOrgId(orgInfo.getOrgId());

            // Membership is checked first, so a joined organisation shows "joined" even if an
            // application is also listed. Both checks rely on the equality of the list elements.
            if (MainApplication.orgList != null && MainApplication.orgList.contains(orgInfo)) {
                groupHolder.btn_search_join.setText(R.string.joined);
                groupHolder.btn_search_join.setTextColor(mContext.getResources().getColor(R.color.org_requsted));
                groupHolder.btn_search_join.setBackgroundColor(Color.TRANSPARENT);
                groupHolder.btn_search_join.setEnabled(false);
            } else if (MainApplication.orgApplyList != null && MainApplication.orgApplyList.contains(orgApplyInfo)) {
                // 已申请
                groupHolder.btn_search_join.setText(R.string.requsted);
                groupHolder.btn_search_join.setTextColor(mContext.getResources().getColor(R.color.org_requsted));
                groupHolder.btn_search_join.setBackgroundColor(Color.TRANSPARENT);
                groupHolder.btn_search_join.setEnabled(false);
            } else {
                // 未申请
                groupHolder.btn_search_join.setEnabled(true);
                groupHolder.btn_search_join.setText(R.string.search_want_join);
                groupHolder.btn_search_join.setTextColor(mContext.getResources().getColor(R.color.white));
                groupHolder.btn_search_join.setBackgroundResource(R.drawable.btn_green_selector);
            }

            final View parentView = temp;
            groupHolder.btn_search_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the flag on the model makes later rebinds keep showing the code box.
                    // On screen it takes effect at the next getView or when showEditCode is
                    // called.
                    if(orgInfo.getAgreeType() == 1){ //需要验证
                        orgInfo.setShowCodeEdit(true); //显示验证码编辑框
                    }
                    // The row view is passed along so the listener can hand it to updateView or
                    // showEditCode, which read its holder tag.
                    joinClickListener.onClick(parentView, orgInfo, position);
                }
            });

            groupHolder.btn_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    codeClickListener.onClick(parentView, orgInfo, position); 
                }
            });
        }

        // A fresh touch listener carries this bind's position, since the recycled view may have
        // belonged to another row. Focus is cleared and then requested only on the touched
        // position, so focus follows the data rather than the recycled view.
        groupHolder.et_join_code.setOnTouchListener(new OnEditTextTouched(position));
        groupHolder.et_join_code.clearFocus();
        
        if(position == mCurrentTouchedIndex){
            groupHolder.et_join_code.requestFocus();
        }
        
        // In code-entry state the join button is INVISIBLE, keeping its space in the layout, and
        // the code box is shown. Otherwise the box is removed with GONE.
        if(orgInfo.isShowCodeEdit()){
            groupHolder.rl_join.setVisibility(View.VISIBLE);
            groupHolder.btn_search_join.setVisibility(View.INVISIBLE);
        }else{
            groupHolder.rl_join.setVisibility(View.GONE);
            groupHolder.btn_search_join.setVisibility(View.VISIBLE);
        }

        return temp;
    }
    
    private class OnEditTextTouched implements android.view.View.OnTouchListener{
        
        private int position; 
        
        public OnEditTextTouched(int pos){
            position = pos;  
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The position is recorded only when the finger lifts. Returning false lets the
            // EditText still handle the touch, so it can take focus and place the cursor.
            if(event.getAction() == MotionEvent.ACTION_UP){
                mCurrentTouchedIndex = position;
            }
            return false;
        }
        
    }

    public void setJoinClickListener(JoinClickListener joinClickListener){
        this.joinClickListener = joinClickListener;
    }
    
    public void setCodeClickListener(CodeClickListener codeClickListener){
        this.codeClickListener = codeClickListener;
    }
    
    public interface JoinClickListener{
        void onClick(View view, OrgInfo orgInfo, int position);
    }
    
    public interface CodeClickListener{
        void onClick(View view, OrgInfo orgInfo, int position);
    }


    public class GroupHolder {
        public ImageView iv_item_search;
        public TextView tv_search_name;
        public TextView tv_search_number;
        public Button btn_search_join;
        public ImageView iv_is_auth;
        public RelativeLayout rl_join;
        public EditText et_join_code;
        public Button btn_join;
    }

    /**
     * The row must come from this adapter so its tag is a GroupHolder. orgApplyList is not
     * changed, so a later rebind restyles the row from that list. The background here is
     * org_requsted_bg rather than transparent.
     */
    public void updateView(View view) {
        if (view == null) {
            return;
        }
        GroupHolder groupHolder = (GroupHolder) view
                .getTag();
        groupHolder.btn_search_join.setText(R.string.requsted);
        groupHolder.btn_search_join.setTextColor(mContext.getResources().getColor(R.color.org_requsted));
        groupHolder.btn_search_join.setBackgroundResource(R.color.org_requsted_bg);
        groupHolder.btn_search_join.setEnabled(false);
    }

    /**
     * Shows the code box on this row only. showCodeEdit is not set here, so a rebind follows the
     * model's flag.
     */
    public void showEditCode(View view) {
        if (view == null) {
            return;
        }
        GroupHolder groupHolder = (GroupHolder) view.getTag();
        groupHolder.rl_join.setVisibility(View.VISIBLE);
        groupHolder.btn_search_join.setVisibility(View.INVISIBLE);
    }
}
