package com.alverio.torvodex.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项视图查找: finds a child view of a list row once and keeps it in the row's tag, so a
 * recycled row does not search again. The row's tag is this finder's.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        SparseArray<View> views = parent.getTag() instanceof SparseArray ? (SparseArray<View>) parent.getTag() : null;
        if (views == null) {
            views = new SparseArray<>();
            parent.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
