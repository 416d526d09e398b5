/*
 * Lists organizations by name, each row carrying three text actions that all report to one
 * caller-supplied click listener. The tapped view's tag holds the row's OrgInfo, so the listener
 * can tell the organization from the tag and the action from the view id. The list is held by
 * reference, so the caller's edits show after notifyDataSetChanged.
 */
package com.alverio.torvodex.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;

import java.util.List;

public class FileManageAdapter extends BaseAdapter {

    class ViewHolder {
        TextView orgfile_item_name;
        TextView orgfile_item_file;
        TextView orgfile_item_soft;
        TextView orgfile_item_other;
    }

    private Context context;
    /**
     * Shared with the caller, not copied. When it is null, the adapter reports zero rows.
     */
    private List<OrgInfo> items_show;
    private LayoutInflater mInflater;
    private View.OnClickListener clickListener;

    public FileManageAdapter(Context context, List<OrgInfo> items_show,
            View.OnClickListener clickListener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.items_show = items_show;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items_show != null ? items_show.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise it calls List.get, which throws for a
        // position outside the list.
        return items_show == null || items_show.size() == 0 ? null : items_show
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // 通过LayoutInflater实例化布局
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.orgfile_item, null);
            holder.orgfile_item_name = (TextView) convertView
                    .findViewById(R.id.orgfile_item_name);
            holder.orgfile_item_file = (TextView) convertView
                    .findViewById(R.id.orgfile_item_file);
            holder.orgfile_item_soft = (TextView) convertView
                    .findViewById(R.id.orgfile_item_soft);
            holder.orgfile_item_other = (TextView) convertView
                    .findViewById(R.id.orgfile_item_other);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrgInfo org = (OrgInfo) getItem(position);
        // Listeners and tags are reset on each bind, so a recycled row's actions point at the
        // OrgInfo it now shows.
        if (org != null) {
            holder.orgfile_item_name.setText(org.getName());
            holder.orgfile_item_file.setOnClickListener(clickListener);
            holder.orgfile_item_soft.setOnClickListener(clickListener);
            holder.orgfile_item_other.setOnClickListener(clickListener);
            holder.orgfile_item_file.setTag(org);
            holder.orgfile_item_soft.setTag(org);
            holder.orgfile_item_other.setTag(org);
        }
        return convertView;
    }

}
