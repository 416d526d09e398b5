package com.alverio.torvodex.util;

import com.torvodex.umtv.simplexmpp.db.account.WorkLine;

/**
 * 工作圈条目更新: told by the work-circle list when a post at a position changed (liked,
 * commented), so the screen can refresh that row.
 */
public abstract class ItemUpdateListener {

    public abstract void updateItem(WorkLine workLine, int position);
}
