/*
 * Receives requests from WeChat through the ShareSDK handler base class. A get-message request
 * relaunches this app through its own launch intent. A show-message request pops up the custom
 * info carried by an app-extend media object.
 */
package com.zennelio.miya.activity.chat.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 处理微信发出的向第三方应用请求app message
     * <p>
     * 这里只是打开本应用自己
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    /**
     * 处理微信向第三方应用发起的消息
     * <p>
     * 将消息中附带的应用自定义信息用Toast展示出来
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Messages that are null, have no media object or carry any other media type are ignored
        // without feedback.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
