/*
 * Wraps one OrderResultInfo with an int status.
 */
package com.zennelio.miya.bean.shoppingBean;

public class OrderList {
    public int status;
    public OrderResultInfo result;
}
