/*
 * Serializable folder entry for an image picker: path, first image, name, count and selected flag.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * @desc 文件夹对象
 *
 */
public class ImageFloder implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 图片的文件夹路径
	 */
	public String dir;
	/**
	 * 第一张图片的路径
	 */
	public String firstImagePath;
	/**
	 * 文件夹的名称
	 */
	public String name;
	/**
	 * 图片的数量
	 */
	public int imageCount;
	/**
	 * 是否被选中
	 */
	public boolean isSelected;
	
}
