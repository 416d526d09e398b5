package com.torvodex.umtv.simplexmpp.db;

/**
 * Paging over a sequence-numbered table: page n (from 1) covers the rows whose sequence is greater
 * than getStartRow() and at most getEndRow().
 */
public class Pager {
    private final int itemsPerPage;
    private long items;
    private long page = 1;

    public Pager(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setItems(long items) {
        this.items = items;
    }

    public long getItems() {
        return items;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getPage() {
        return page;
    }

    /** Number of pages needed for the stored item count; 0 when there are no items. */
    public long getTotalPage() {
        return (items + itemsPerPage - 1) / itemsPerPage;
    }

    public long getStartRow() {
        return (page - 1) * itemsPerPage;
    }

    public long getEndRow() {
        return page * itemsPerPage;
    }
}
