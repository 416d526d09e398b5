/*
 * Callback that receives a clicked item's view and its position in the list.
 */
package com.alverio.torvodex.listener;

import android.view.View;

public interface OnItemClickListener
{
    public abstract void onItemClick(View itemView, int pos);
}
