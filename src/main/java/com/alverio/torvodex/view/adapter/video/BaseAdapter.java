/*
 * Gives RecyclerView adapters one optional click listener; subclasses call onItemClick from their
 * own view handlers, and nothing is forwarded while no listener is set.
 */
package com.alverio.torvodex.view.adapter.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alverio.torvodex.listener.OnItemClickListener;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>{
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    protected void onItemClick(View view, int position){
        if (onItemClickListener !=null)
            onItemClickListener.onItemClick(view, position);
    }
}
