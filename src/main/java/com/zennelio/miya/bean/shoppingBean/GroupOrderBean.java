/*
 * Serializable wrapper of an int status and one GroupOrderresult.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class GroupOrderBean implements Serializable{
    public int status;
    public GroupOrderresult result;
}
