/*
 * Shows a list of OrgInfo entries, one row per entry, with the entry's name and an icon that
 * appears only when its auth value is 2. The activity passes its list to the constructor, and
 * setData later refills that same list in place before redrawing. getView reuses row views through
 * a SwitchAccountHolder kept in the view tag. It also picks divider lines by position, so the
 * first and last rows get their own lines.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class MsgUpdateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity mContext;
    List<OrgInfo> orgInfos;

    public MsgUpdateAdapter() {
    }

    /**
     * The inflater is created here, so getView needs this constructor; the no-argument one leaves
     * the inflater null.
     */
    public MsgUpdateAdapter(Activity context, List<OrgInfo> orgInfos) {
        this.mContext = context;
        this.orgInfos = orgInfos;
        inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Replaces the contents of the list given to the constructor rather than swapping the
     * reference, so anyone else holding that list sees the same data. A null argument keeps the
     * old rows but still triggers a redraw.
     */
    public void setData(List<OrgInfo> orgInfos) {
        // The new items are copied first so that a caller passing the adapter's own list back in
        // does not lose them when clear() runs on that same instance.
        List<OrgInfo> temp = new ArrayList<OrgInfo>();
        if (orgInfos != null) {
            temp.addAll(orgInfos);
            this.orgInfos.clear();
            this.orgInfos.addAll(temp);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById for these three.
     */
    class SwitchAccountHolder {
        LinearLayout ll_msg_update_content_child;
        TextView tv_orgMember_name;
        ImageView iv_orgMember_auth;
    }

    @Override
    public int getCount() {
        if (orgInfos == null) {
            return 0;
        } else {
            return orgInfos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (orgInfos == null) {
            return null;
        }
        return orgInfos.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids are only stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwitchAccountHolder holder;
        if (convertView == null) {
            holder = new SwitchAccountHolder();
            convertView = inflater.inflate(R.layout.item_msg_update_content, null);
            holder.ll_msg_update_content_child = (LinearLayout) convertView
                    .findViewById(R.id.ll_msg_update_content_child);
            holder.tv_orgMember_name = (TextView) convertView.findViewById(R.id.tv_orgMember_name);
            holder.iv_orgMember_auth = (ImageView) convertView.findViewById(R.id.iv_orgMember_auth);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, set when it was first inflated.
            holder = (SwitchAccountHolder) convertView.getTag();
        }
        holder.tv_orgMember_name.setText(orgInfos.get(position).getName());
        holder.iv_orgMember_auth.setVisibility(orgInfos.get(position).getAuth() == 2 ? View.VISIBLE : View.GONE);

        // Every branch sets visibility explicitly because recycled rows keep the state of the row
        // they showed before.
        if (position == 0) {
            convertView.findViewById(R.id.line_first_01).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.line_first_02).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.line_first_01).setVisibility(View.GONE);
            convertView.findViewById(R.id.line_first_02).setVisibility(View.VISIBLE);
        }

        // With a single item, position 0 is both first and last, so line_first_01 and line_last
        // are both visible.
        if (position + 1 == orgInfos.size()) {
            convertView.findViewById(R.id.line_last).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.line_last).setVisibility(View.GONE);
        }

        return convertView;
    }

}
