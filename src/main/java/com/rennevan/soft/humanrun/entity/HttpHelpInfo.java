package com.rennevan.soft.humanrun.entity;

/**
 * Client-side paging state of a list screen, never
 * parsed from JSON. action 0 = refresh, 1 = load more; pagecount is the page count the server
 * reported and readcount its row count.
 */
public class HttpHelpInfo {

    /**
     * Java gives every int field 0 at creation, so a new object starts in refresh mode with
     * pageindex, pagesize, pagecount and readcount all 0 until a caller sets them.
     */
    private int action;
    private int pageindex;
    private int pagesize;
    /**
     * Filled from the strings of a ListPageData: pageNo "3" read with Integer.valueOf gives
     * pagecount 3 and total "25" gives readcount 25.
     */
    private int pagecount;
    private int readcount;
    private int state;
    /**
     * Boolean flags start false and change only through their setters; the class itself holds no
     * logic that reads them.
     */
    private boolean run;
    private boolean first;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getReadcount() {
        return readcount;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
