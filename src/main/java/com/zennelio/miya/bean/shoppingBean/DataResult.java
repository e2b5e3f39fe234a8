/*
 * Serializable holder of a reason, a Commodities list and one Summary.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResult implements Serializable{

	public String reason;
	public ArrayList<Commodities> commodities;
	public Summary summary;
}
