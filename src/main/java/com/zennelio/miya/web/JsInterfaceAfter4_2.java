/*
 * Exposes the same bridge to JavaScript on Android 4.2 and later. There, when the app targets API
 * 17 or higher, a WebView lets pages call only methods marked @JavascriptInterface. Every override
 * just forwards to JsInterfaceBefore4_2, so changes in behaviour belong there.
 */
package com.zennelio.miya.web;

import android.webkit.JavascriptInterface;

import com.zennelio.miya.activity.WebActivity;

/**
 * Any new JsInterface method must also be overridden here with the annotation, or pages on newer
 * systems cannot call it.
 */
public class JsInterfaceAfter4_2 extends JsInterfaceBefore4_2 {

	public JsInterfaceAfter4_2(WebActivity webAct) {
		super(webAct);
	}
	
	/**
     * 聊天
     */
	@Override
	@JavascriptInterface
    public void chat(String str) {
    	super.chat(str);
    }
    
    @Override
    @JavascriptInterface
    public String getVersion() {
    	// Returns the installed package's version name, which the parent reads from the
    	// application's package info.
    	return super.getVersion();
    }
    
    /**
     * 
     * 跳转到其他网页
     * 
     * @param className
     * @param htmlPath
     */
    @Override
    @JavascriptInterface
    public void loadUrl(String className, String htmlPath) {
        super.loadUrl(className, htmlPath);
    }
    
    @Override
    @JavascriptInterface
    public void showUser(final String miyaId) {
    	super.showUser(miyaId);
    }
    
    @Override
    @JavascriptInterface
    public void endWebPage() {
    	super.endWebPage();
    }
    
    @Override
    @JavascriptInterface
    public void showGroup(String groupId) {
    	super.showGroup(groupId);
    }
    
    @Override
    @JavascriptInterface
    public void buyItem(int mibiNum, int goodsId) {
    	super.buyItem(mibiNum, goodsId);
    }
    
    /**
     * 上传照片
     * @param isUploadCover
     */
    @Override
    @JavascriptInterface
    public void upload(boolean isUploadCover) {
    	// Passes the cover flag on to the activity's own upload handling.
    	super.upload(isUploadCover);
    }

    /**
     * 分享
     * 
     * @param title
     *            主题
     * @param description
     *            描述
     * @param imageUrl
     *            图片链接
     * @param url
     *            目标链接
     */
    @Override
    @JavascriptInterface
    public void share(String title, String description, String imageUrl,
            String url) {
    	super.share(title, description, imageUrl, url);
    }
}
