/*
 * Wraps one StatusCountResult with an int status.
 */
package com.zennelio.miya.bean.shoppingBean;

public class StatusCount {
    public int status;
    public StatusCountResult result;
}
