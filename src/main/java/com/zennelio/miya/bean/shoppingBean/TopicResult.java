/*
 * Serializable holder of a Topic list, null until assigned.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<Topic> topics;
}
