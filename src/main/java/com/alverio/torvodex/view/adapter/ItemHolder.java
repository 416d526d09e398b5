package com.alverio.torvodex.view.adapter;

import android.widget.TextView;

/**
 * Plain holder for three TextView references of one list row, with package-private visibility and
 * public fields.
 */
class ItemHolder {
    public TextView tv_dutyname;
    public TextView tv_title;
    public TextView tv_content;
}
