/*
 * WeChat callback activity built on ShareSDK. A message request from WeChat relaunches this app's
 * own launch activity. A show-message request carrying an app-extend payload shows its extInfo in
 * a short toast.
 */
package com.zennelio.miya.activity.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * @desc 微信分享
 */
public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg){
        this.startActivity(this.getPackageManager().getLaunchIntentForPackage(this.getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg){
        // A null message, a missing media object or any other media type is ignored.
        if(msg != null && msg.mediaObject != null &&
                (msg.mediaObject instanceof WXAppExtendObject)){
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

}
