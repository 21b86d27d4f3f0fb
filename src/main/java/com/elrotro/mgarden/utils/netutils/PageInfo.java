/*
 * Holds the paging fields of a list answer as plain getters and setters, without any checks.
 */
package com.elrotro.mgarden.utils.netutils;

/** Paging of a class list answer. */
public class PageInfo {
    private int currentPage;
    /**
     * isMore is an int flag, and this class gives no meaning to its values.
     */
    private int isMore;
    private int pageSize;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getIsMore() {
        return isMore;
    }

    public void setIsMore(int isMore) {
        this.isMore = isMore;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
