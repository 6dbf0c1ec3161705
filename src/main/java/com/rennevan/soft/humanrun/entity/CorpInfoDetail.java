/*
 * Serializable bundle for one corporation's detail: the CorpInfo plus two separately paged lists
 * of CorpTaskInfo, active and history, each set and read independently with no checks and null
 * until set.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

public class CorpInfoDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Active and history share a page type but are separate references.
     */
    private ListPageData<CorpTaskInfo> active;

    private CorpInfo corp;

    private ListPageData<CorpTaskInfo> history;

    public ListPageData<CorpTaskInfo> getActive() {
        return active;
    }

    public CorpInfo getCorp() {
        return corp;
    }

    public ListPageData<CorpTaskInfo> getHistory() {
        return history;
    }

    public void setActive(ListPageData<CorpTaskInfo> active) {
        this.active = active;
    }

    public void setCorp(CorpInfo corp) {
        this.corp = corp;
    }

    public void setHistory(ListPageData<CorpTaskInfo> history) {
        this.history = history;
    }

}
