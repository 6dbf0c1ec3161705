/*
 * Extends TaskInfo with order money data: an ItemInfo amount, a list of OrderAmountInfo lines, and
 * expected and final costs as strings. The STATUS_ constants are the string codes an order status
 * is matched against. Because they are Strings, comparisons need equals rather than ==.
 */
package com.rennevan.soft.humanrun.entity;

import java.util.List;

public class OrderInfo extends TaskInfo {

    public static final String STATUS_CANCEL = "CANCEL";

    public static final String STATUS_CORP_CONFIRM = "CORP_CONFIRM";

    public static final String STATUS_FINISH = "FINISH";

    public static final String STATUS_JUDGE = "JUDGE";

    public static final String STATUS_RECEIVE = "RECEIVE";

    public static final String STATUS_REFUSE = "REFUSE";

    public static final String STATUS_USER_CONFIRM = "USER_CONFIRM";

    public static final String STATUS_WORK = "WORK";

    private static final long serialVersionUID = 1L;

    /**
     * amountInfo and amountList are independent, and nothing here keeps the single item in step
     * with the list.
     */
    private ItemInfo amountInfo;

    private List<OrderAmountInfo> amountList;

    /**
     * Expected and final cost are separate strings, and no relation between them is enforced or
     * computed.
     */
    private String expectedExpenses;

    private String finalCost;

    public ItemInfo getAmountInfo() {
        return amountInfo;
    }

    public List<OrderAmountInfo> getAmountList() {
        return amountList;
    }

    public String getExpectedExpenses() {
        return expectedExpenses;
    }

    public String getFinalCost() {
        return finalCost;
    }

    public void setAmountInfo(ItemInfo amountInfo) {
        this.amountInfo = amountInfo;
    }

    public void setAmountList(List<OrderAmountInfo> amountList) {
        this.amountList = amountList;
    }

    public void setExpectedExpenses(String expectedExpenses) {
        this.expectedExpenses = expectedExpenses;
    }

    public void setFinalCost(String finalCost) {
        this.finalCost = finalCost;
    }

}
