package com.zennelio.miya.bean.shoppingBean;

public class StatusCountInfo {
    /** 未付款：orderunpay 已缴费 orderpaid 中奖申请中：orderapply 中奖 ordersucc */
    public String status;
    /**
     * Number of orders with that status.
     */
    public int count;
}
