/*
 * Serializable wrapper of an int status and one DataResult.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class GroupOwnnerBean implements Serializable{
    public int status;
    public DataResult result;
}
