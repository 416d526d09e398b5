/*
 * Binds a list of share targets to RecyclerView cells, each showing an icon resource and a label.
 * Subclasses supply the click handling by implementing setOnItemClick. Spacer views on the outer
 * edges are shown only on the first and last cells.
 */
package com.alverio.torvodex.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.protocol.bean.ShareUmBean;

import java.util.ArrayList;

public abstract class ShareUmAdapter extends RecyclerView.Adapter<ShareUmAdapter.ViewHolder> {

    private ArrayList<ShareUmBean> datas;

    /**
     * Receives the tapped cell's root view and the position it was bound at.
     */
    public abstract void setOnItemClick(View view, int position);

    public ShareUmAdapter(ArrayList<ShareUmBean> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.share_torvodex_recyclerview_item, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareUmBean bean = datas.get(position);
        holder.imageView.setImageResource(bean.getShareImage());
        holder.textView.setText(bean.getShareText());
        // Both spacers are hidden first because holders are recycled; e.g. with 4 items, position
        // 0 shows the left spacer, position 3 the right, and a single item shows both.
        holder.viewLeft.setVisibility(View.GONE);
        holder.viewRight.setVisibility(View.GONE);
        if (position == 0) {
            holder.viewLeft.setVisibility(View.VISIBLE);
        }
        if (position == getItemCount() - 1) {
            holder.viewRight.setVisibility(View.VISIBLE);
        }
        holder.itView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, not the holder's current adapter
                // position.
                setOnItemClick(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // datas must not be null, or this throws.
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itView;
        private ImageView imageView;
        private TextView textView;
        private View viewLeft;
        private View viewRight;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            viewLeft = itemView.findViewById(R.id.v_init_left_out);
            viewRight = itemView.findViewById(R.id.v_init_right_out);
            itView = itemView;
        }
    }
}
