/*
 * Paging metadata shared by list replies. It is Serializable so it can be cached together with the
 * objects that contain it.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

/**
 * 分页信息：当前页、总页数、总条数、每页条数
 */
public class Page implements Serializable {
    /**
     * All four fields are ints that default to 0, so a reply without paging information reads as
     * page 0 of 0 with no rows.
     */
    private int pageIndex;
    private int totalPage;
    private int totalCount;
    private int pageSize;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
