/*
 * Exposes the same four page callbacks as JsInterfaceBefore4_2, each delegating to it, but marks
 * them with @JavascriptInterface, which Android 4.2 and later require before page JavaScript can
 * call a method.
 */
package com.zennelio.miya.activity.shopping.shopping.web;

import android.webkit.JavascriptInterface;

import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;

public class JsInterfaceAfter4_2 extends JsInterfaceBefore4_2{
	public JsInterfaceAfter4_2(ShoppingDetaileActivity activity) {
		super(activity);
	}

	@Override
	@JavascriptInterface
	public void toSelCommProp(String commonId,String appUserId) {
		super.toSelCommProp(commonId,appUserId);
	}
	@Override
	@JavascriptInterface
	public void chat(String miyaid){
		super.chat(miyaid);
	}
	@Override
	@JavascriptInterface
	public void showUser(String miyaId){
		super.showUser(miyaId);
	}
	@Override
	@JavascriptInterface
	public void showGroup(String groupId){
		super.showGroup(groupId);
	}
}
