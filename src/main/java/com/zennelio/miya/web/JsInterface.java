/*
 * Declares the operations a web page can call on its hosting activity: opening chat, user, group
 * and goods screens, loading another page, closing the page, uploading a photo, sharing content
 * and reading the app version. This package has two implementations, one of which adds the
 * annotations that newer WebViews require.
 */
package com.zennelio.miya.web;

/**
 * The method names and parameter types form the API visible to JavaScript, so renaming one breaks
 * the pages that call it.
 */
public interface JsInterface {

    /**
     * 聊天
     * @param str 传给聊天界面的好友 msgtime
     */
    public void chat(String str);
    
    /**
     * 加载页面
     * @param className
     * @param htmlPath
     */
    public void loadUrl(String className, String htmlPath);
    
    /**
     * 获取当前信息
     * @return String 返回版本号
     */
    public String getVersion();
    
    /**
     * 进入用户主页
     * @param miyaId
     */
    public void showUser(final String miyaId);
    
    /**
     * 结束当前页面(WebPage)
     */
    public void endWebPage();
    
    /**
     * 进入群组页面
     * @param groupId
     */
    public void showGroup(String groupId);
    
    /**
     * 跳转到商品详情页面
     * @param mibiNum 米币数量
     * @param goodsId 商品id
     */
    public void buyItem(int mibiNum, int goodsId);
    
    /**
     * 上传照片
     * @param isUploadCover
     */
    public void upload(boolean isUploadCover);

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
    public void share(String title, String description, String imageUrl,
            String url);
}
