package io.v.nutz.modules.models;

/**
 * Paging and search input of a list call: the page wanted, and a column name with the keyword to
 * match in it.
 */
public class PageForm {
    private int pageNumber = 1;
    private int pageSize = 10;
    private String searchName;
    private String searchKeyword;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
