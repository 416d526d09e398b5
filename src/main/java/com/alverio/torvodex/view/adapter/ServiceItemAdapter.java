/*
 * Fills a grid of service entries, each showing a name, an icon, and a "new" badge that is visible
 * only when the item reports isUpdate. Tapping an entry opens EducationWebviewActivity with type 1
 * and the item's forward URL, then applies a slide-in transition.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.EducationWebviewActivity;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private RelativeLayout.LayoutParams params = null;
    private int width;
    private Activity context;
    private List<GetServiceInfoPacket.ServiceItem> items;
    /**
     * urlHead and name are overwritten on every bind, so between calls they hold whatever row was
     * bound last.
     */
    private String urlHead = "";
    private String name = "";

    public ServiceItemAdapter(Activity context, ImageLoader imageLoader, List<GetServiceInfoPacket.ServiceItem> data) {
        this.context = context;
        // One third of the screen width, e.g. 1080 px gives 360 px.
        width = MainApplication.screenWidth / 3;
        this.imageLoader = imageLoader;
        mInflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public GetServiceInfoPacket.ServiceItem getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be within range.
        return items == null || items.size() == 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GetServiceInfoPacket.ServiceItem serviceItem = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false lets the row take its layout params
            // from the grid without being added to it.
            convertView = mInflater.inflate(R.layout.item_service_adapter, parent, false);
            holder = new ViewHolder();

            holder.img_service_news = (ImageView) convertView.findViewById(R.id.img_service_news);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_service_head);
            holder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves the view unbound, and no click listener is set for it.
        if (serviceItem != null) {
            name = serviceItem.getServiceName();
            // A blank name clears the text view.
            if (!CommonUtils.isBlank(name)) {
                holder.tv_service_name.setText(name);
            } else {
                holder.tv_service_name.setText("");
            }
            urlHead = serviceItem.getIconUrl();
            // A null icon URL is passed to the loader as an empty string, so the failure image
            // from serviceItemOptions is shown.
            imageLoader.displayImage(urlHead == null ? "" : urlHead, holder.iv_head, MainApplication.serviceItemOptions);
            if (!serviceItem.isUpdate()) {
                holder.img_service_news.setVisibility(View.GONE);
            } else {
                holder.img_service_news.setVisibility(View.VISIBLE);
            }


            // A new listener replaces the old one on every bind; it reads items.get(position) at
            // click time, so it sees the list as it is when the user taps.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetServiceInfoPacket.ServiceItem serviceItem = items.get(position);
                    if (serviceItem.isUpdate()) {
                        List<String> updates = new ArrayList<>();
                        updates.add(serviceItem.getServiceID());
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, EducationWebviewActivity.class);
                    // The extras passed are "type" set to 1 and "url_service" set to the item's
                    // forward URL.
                    intent.putExtra("type", 1);
                    intent.putExtra("url_service", serviceItem.getForwardUrl());
                    context.startActivity(intent);
                    // Called right after startActivity so the transition applies to the activity
                    // just started.
                    CommonUtils.overrideSlideIn(context);
                }
            });
        }

        return convertView;
    }


    private class ViewHolder {
        ImageView iv_head;
        ImageView img_service_news;
        TextView tv_service_name;
    }

}
