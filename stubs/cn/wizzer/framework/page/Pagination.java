/*
 * Stand-in for the page holder of the host web framework, which no registry serves: the page
 * figures that ViServiceImpl sets and the list of rows of that page.
 */
package cn.wizzer.framework.page;

import java.util.List;

@SuppressWarnings("rawtypes")
public class Pagination {
    private final int pageNo;
    private final int pageSize;
    private final int totalCount;
    private List list;

    public Pagination(int pageNo, int pageSize, int totalCount) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}
