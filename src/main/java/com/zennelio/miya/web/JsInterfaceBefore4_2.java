/*
 * Turns each page call into an action on the hosting WebActivity. chat, showUser, showGroup and
 * buyItem start another screen with an Intent that carries targetClassName, the web activity's
 * class name, and they set a push transition beforehand. loadUrl and upload hand off to the
 * activity itself, endWebPage finishes it, and share builds and shows a ShareContent. The class is
 * used directly on older systems; its 4.2+ subclass only adds annotations.
 */
package com.zennelio.miya.web;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.GoodsDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.uitls.TransitionAnim;

import java.util.HashMap;

public class JsInterfaceBefore4_2 implements JsInterface {
    /**
     * The host activity, which supplies the Context for intents, toasts and strings and receives
     * the loadUrl, upload and finish calls.
     */
    WebActivity activity;

    public JsInterfaceBefore4_2(WebActivity webAct) {
        this.activity = webAct;
    }
    
    /**
     * 聊天
     * @param str 作为好友的 msgtime 传入聊天界面
     */
    @Override
    public void chat(String str) {
    	Intent intent = new Intent(activity, ChatDetailActivity.class);
    	intent.putExtra("action", "msg");
    	// Only msgtime is set on the Friends object; every other field keeps its default, so the
    	// chat screen gets just that value.
    	Friends friends = new Friends();
    	friends.msgtime = str;
    	intent.putExtra("friend", friends);
    	// The right-in/left-out pair goes to TransitionAnim before startActivity, like every other
    	// forward navigation here.
    	TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
    	intent.putExtra("targetClassName", activity.getClass().getName());
        activity.startActivity(intent);
    }
    
    @Override
    public String getVersion() {
    	// Reads versionName from the application's package info, so the page gets the installed
    	// version string.
    	return activity.getMyApplication().getPackageInfo().versionName;
    }

    /**
     * 
     * 跳转到其他网页
     * 
     * @param className
     * @param htmlPath
     */
    @Override
    public void loadUrl(String className, String htmlPath) {
        activity.loadUrl(className, htmlPath);
    }
    
    @Override
    public void showUser(final String miyaId) {
    	Intent intent = new Intent(activity, Discover_MyHome.class);
        // The flag value "other" goes along with miyaId and tells Discover_MyHome which mode to
        // open in.
        intent.putExtra("flag", "other");// 跳到个人详细信息界面标识
        intent.putExtra("miyaId", miyaId);
        intent.putExtra("targetClassName", activity.getClass().getName());
        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
        activity.startActivity(intent);
    }
    
    @Override
    public void endWebPage() {
    	// Closing uses the reverse pair, right-out/left-in, to the forward navigations.
    	TransitionAnim.setAnim(R.anim.push_right_out, R.anim.push_left_in);
        activity.finish();
    }
    
    @Override
    public void showGroup(String groupId) {
    	Intent intent = new Intent(activity, OpenQun.class);
        intent.putExtra("flag", "qunzu");// 跳到群组界面标识
        intent.putExtra("Groupsid", groupId);// 群组的id属性
        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);// 界面跳转动画
        intent.putExtra("targetClassName", activity.getClass().getName());
        activity.startActivity(intent);
    }
    
    @Override
    public void buyItem(int mibiNum, int goodsId) {
    	Intent intent = new Intent(activity, GoodsDetailActivity.class);
    	// The goods id is sent as a String (42 becomes "42") while mibinum stays an int, so the
    	// receiver must read each with the matching getter.
    	intent.putExtra("id", Integer.toString(goodsId));
    	intent.putExtra("mibinum", mibiNum);
		intent.putExtra("targetClassName", activity.getClass().getName());
        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
        activity.startActivity(intent);
    }
    
    /**
     * 上传照片
     * @param isUploadCover
     */
    @Override
    public void upload(boolean isUploadCover) {
    	activity.upload(isUploadCover);
    }
    
    /**
     * 分享
     * @param title 主题
     * @param description 描述
     * @param imageUrl 图片链接
     * @param url 目标链接
     */
   @Override
    public void share(String title, String description, String imageUrl,
                      String url) {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setTitleUrl(url);
        // The share text joins the title and URL with no separator, so title "A" and url "B" give
        // "AB".
        shareContent.setText(title + url);
        shareContent.setImageUrl(imageUrl);
        shareContent.setSilent(false);
        shareContent.setUrl(url);
        shareContent.setSite(activity.getString(R.string.app_name));
        shareContent.setComment(title);
        // show() comes last, after every field, the callback and the hidden platform have been
        // set.
        shareContent.prepare();
        shareContent.commit();
        // Each outcome is reported only as a long toast, and the platform and action codes are
        // ignored.
        shareContent.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(activity, "分享出错", Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();

            }
        });
        // 隐藏微信收藏平台
        shareContent.addHiddenPlatform(WechatFavorite.NAME);
        shareContent.show(activity);
    }
}
