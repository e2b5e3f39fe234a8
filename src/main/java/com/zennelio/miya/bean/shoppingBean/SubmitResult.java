/*
 * Pairs an int status with a ResultInfo of redid and reason.
 */
package com.zennelio.miya.bean.shoppingBean;

public class SubmitResult {
    public int status;
    public ResultInfo result;

    public class ResultInfo {
        public String redid;
        public String reason;
    }
}
