/*
 * Shows the avatars of the people who liked a work-line post as equally sized circular heads, one
 * PersonInfo per cell. Each avatar loads through the shared ImageLoader, and a tap opens
 * WorkLinePersonActivity with that person's jid and PersonInfo.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.workline.WorkLinePersonActivity;
import com.alverio.torvodex.view.view.CircleImageView;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.List;

public class WorkLineLikeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<PersonInfo> mData;
    private ImageLoader imageLoader;

    public WorkLineLikeAdapter(Context mContext, List<PersonInfo> mData) {
        this.mContext = mContext;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // Field initializers, including the width computed below, run before this constructor
        // body, so width is already known when the shared layout params are built here.
        params = new LinearLayout.LayoutParams(width, width);
    }

    /**
     * Unlike the comment adapter, this does not call notifyDataSetChanged, so callers must do so
     * after replacing the list.
     */
    public void setData(List<PersonInfo> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields null, and getView then skips loading the image.
        if (mData.size() == 0) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This starts null and is replaced in the constructor. Every inflated avatar reuses this one
     * params object, whose side is width: a 1080-pixel screen with scale factor 3 gives (int)(1080
     * - 345.9) = 734, and integer division by 8 gives 91 pixels.
     */
    private LinearLayout.LayoutParams params = null;
    // 头像边长：屏幕宽度减去边距后分成 8 份
    private int width = (int) (MainApplication.screenWidth - MainApplication.scaleFactor.floatValue() * 115.3) / 8;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PersonInfo personInfo;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_workline_like_head, parent, false);
            holder.ci_mine_head = (CircleImageView) convertView.findViewById(R.id.ci_mine_head);
            // The size is applied only on inflation, and recycled cells keep it.
            holder.ci_mine_head.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        personInfo = (PersonInfo) getItem(position);
        if (personInfo != null) {
            String headIconUrl = personInfo.getHeadIconUrl();
            // A null URL is passed as an empty string, and the display options are chosen from the
            // person's sex.
            imageLoader.displayImage(headIconUrl == null ? "" : headIconUrl, holder.ci_mine_head, CommonUtils.getGroupIconOptions(personInfo.getSex()));
        }

        holder.ci_mine_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WorkLinePersonActivity.class);
                intent.putExtra("jid", personInfo.getJid());
                intent.putExtra("personInfo", personInfo);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn((Activity) mContext);
            }
        });
        return convertView;
    }

    class ViewHolder {
        CircleImageView ci_mine_head;
    }
}
