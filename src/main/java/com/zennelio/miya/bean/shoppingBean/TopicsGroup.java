/*
 * Serializable wrapper of an int status and one TopicResult.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

/**
 * 进群话题
 * 
 */
public class TopicsGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	public int status;
	public TopicResult result;
}
