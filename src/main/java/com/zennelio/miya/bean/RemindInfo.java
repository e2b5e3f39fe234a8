/*
 * Serializable prompt with a type, title, content and up to two labelled buttons, each paired with
 * its own URL.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class RemindInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type;
	public String title;
	public String content;
	public String button0;
	public String button0Url;
	public String button1;
	public String button1Url;
}
