/*
 * Serializable tag choice: picture, tag name, id and checked flag.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class CreatGroupLableItem implements Serializable{
	public String pic;
	public String tagName;
	public String id;
	public boolean isChecked;
}
