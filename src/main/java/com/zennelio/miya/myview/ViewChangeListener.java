/*
 * Callback interface with a single OnViewChange method that receives an int view value.
 */
package com.zennelio.miya.myview;

/**
 * 视图变化监听器
 * 
 */
public interface ViewChangeListener {
	void OnViewChange(int view);
}
