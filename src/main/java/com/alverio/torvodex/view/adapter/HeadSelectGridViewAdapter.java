/*
 * Shows avatar images in a grid where a tap picks one image. A tap marks the tapped bean checked,
 * unchecks all the others, stores its URL in HeadSelectActivity.headUrl and refreshes the grid.
 * The check box and highlighted background then follow each bean's checked flag. The type field
 * decides which image options the loader uses.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.HeadSelectActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.HeadSelectBean;

import java.util.List;

public class HeadSelectGridViewAdapter extends BaseAdapter {

    /**
     * Held by reference: taps change the checked flags on these beans directly.
     */
    private List<HeadSelectBean> headUrlList;
    private LayoutInflater mInflater;
    private Resources resources;
    private Activity context;
    private ImageLoader imageLoader;
    /**
     * 0是个人头像选择；1是讨论组头像选择
     */
    private int type;

    /**
     * Leaves every field unset; only the other constructor prepares the adapter for display.
     */
    public HeadSelectGridViewAdapter() {
    }

    public HeadSelectGridViewAdapter(Activity context, List<HeadSelectBean> headUrlList,
                                     ImageLoader imageLoader, int type) {
        super();
        this.context = context;
        this.headUrlList = headUrlList;
        this.imageLoader = imageLoader;
        this.type = type;
        mInflater = LayoutInflater.from(context);
        resources = this.context.getResources();
    }

    /**
     * Replaces the list reference rather than copying it, then redraws.
     */
    public void setData(List<HeadSelectBean> headUrlList) {
        this.headUrlList = headUrlList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return headUrlList == null ? 0 : headUrlList.size();
    }

    @Override
    public HeadSelectBean getItem(int position) {
        return headUrlList == null ? null : headUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LogUtil.log("gonggao", "getView-->" + position);
        final HeadSelectBean headSelectBean = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_head_select,
                    parent, false);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head_select);
            holder.cb_head_select = (CheckBox) convertView.findViewById(R.id.cb_head_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (headSelectBean != null) {
            // Type 0 uses options chosen from the current user's sex, and any other type uses the
            // shared discussion-group options.
            imageLoader.displayImage(headSelectBean.getHeadUrl(), holder.iv_head,
                    type == 0 ?
                            CommonUtils.getGroupIconOptions(MainApplication.currentPerson.getSex()) :
                            MainApplication.discussionGroupOptions);
            // Both branches set the check box visibility and the background, because a recycled
            // cell may carry the other state.
            if (headSelectBean.isChecked()) {
                holder.cb_head_select.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.bg_item_head_select);
            } else {
                holder.cb_head_select.setVisibility(View.GONE);
                convertView.setBackgroundColor(resources.getColor(R.color.transparent));
            }
            holder.cb_head_select.setChecked(headSelectBean.isChecked());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Walks the whole list so that every other bean is unchecked. For example,
                    // tapping cell 2 of 4 leaves only bean 2 checked.
                    for (int i = 0; i < headUrlList.size(); i++) {
                        if (i == position) {
                            headUrlList.get(i).setChecked(true);
                            // A static field, so the chosen URL is read from HeadSelectActivity
                            // rather than passed back through the adapter.
                            HeadSelectActivity.headUrl = headUrlList.get(i).getHeadUrl();
                        } else {
                            headUrlList.get(i).setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }


    private class ViewHolder {
        ImageView iv_head;
        CheckBox cb_head_select;
    }
}
