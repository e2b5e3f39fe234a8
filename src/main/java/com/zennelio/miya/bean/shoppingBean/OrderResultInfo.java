/*
 * Holds a reason plus lists of OrderDetailInfo and StatusCountInfo entries.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.util.ArrayList;

public class OrderResultInfo {
    public String reason;
    public ArrayList<OrderDetailInfo> orders;
    public ArrayList<StatusCountInfo> statuscount;

}
