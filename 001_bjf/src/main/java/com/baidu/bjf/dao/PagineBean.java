package com.baidu.bjf.dao;

/**
 * Paging of a query: the page asked for, its size, and the count of all records.
 */
public class PagineBean {

    /**
     * Page asked for, from 1.
     */
    private int pageNo;

    private int pageSize;

    private int totalCount;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
