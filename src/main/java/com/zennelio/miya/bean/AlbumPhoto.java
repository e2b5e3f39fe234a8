/*
 * Serializable pair of an image path and a checked flag.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class AlbumPhoto implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String imagePath;
	public boolean isChecked;
}
