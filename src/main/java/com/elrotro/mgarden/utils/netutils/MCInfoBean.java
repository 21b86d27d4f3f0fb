/*
 * Holds one page of message beans: the page number, whether another page follows, and the list of
 * MCbean entries.
 */
package com.elrotro.mgarden.utils.netutils;

/** A page of messages. */
public class MCInfoBean {
    private boolean hasNextPage;
    private int pageNum;
    private java.util.List<MCbean> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it show up in this bean.
     */
    public java.util.List<MCbean> getList() {
        return list;
    }

    public void setList(java.util.List<MCbean> list) {
        this.list = list;
    }
}
