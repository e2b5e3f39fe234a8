/*
 * Serializable tag with an int id and its tagName string.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class Tags implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String tagName;
}
