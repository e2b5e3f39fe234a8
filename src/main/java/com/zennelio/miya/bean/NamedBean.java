/*
 * Serializable id and name pair; the Integer id may be null.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class NamedBean implements Serializable{

	private static final long serialVersionUID = 2485496290960467106L;

	public Integer id;
	
	public String name;
}
