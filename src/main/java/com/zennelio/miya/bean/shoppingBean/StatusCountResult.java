/*
 * Holds a reason and a list of StatusCountInfo entries.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.util.ArrayList;

public class StatusCountResult {
    public String reason;
    public ArrayList<StatusCountInfo> statuscount;
}
