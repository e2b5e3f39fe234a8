/*
 * Posts the user's miyaid and a packet id, then picks a screen or popup from the packet state in
 * the reply. On top-level status 0, processResult copies the inner status into the adapter's
 * redPacketStatus. That status, whether the packet is the user's own, and whether the chat is
 * one-to-one (action "msg") together decide the next step. The result is one of four: the receive
 * record opens, the packet detail opens, ReceiveOneDetaileActivity starts, or a new RedPacketView
 * popup is shown. The popup's open button and all-recipients link are wired to listeners that
 * reach the adapter and packet id back through this request.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.redpacket.ReceiveOneDetaileActivity;
import com.zennelio.miya.bean.redpacketbean.OpenRed;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.myview.RedPacketView;

import java.util.Map;

import org.json.JSONObject;

final class OpenRedPacketRequest extends HttpUtil.RequestCallback
{
    final ChatMessageAdapter host;
    final String redId;
    /**
     * Only used for status 0, where a nonzero value shows the popup and zero opens the packet
     * detail directly.
     */
    final int type;

    OpenRedPacketRequest(ChatMessageAdapter chatmessageadapter, Context context, String s, int i)
    {
        super(context, false);
        host = chatmessageadapter;
        redId = s;
        type = i;
    }

    @Override
	protected final void processFailed(boolean paramBoolean)
    {
        toastNoNet();
        try {
			if(host.activity.dialog.isShowing()){
				host.activity.dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
	protected final boolean processResult(String paramString)
        throws Exception
    {
    	try {
			if(host.activity.dialog!=null&&host.activity.dialog.isShowing()){
				host.activity.dialog.cancel();
			}
			OpenRed paramReuslt = new Gson().fromJson(paramString, OpenRed.class);
			if(paramReuslt==null){
				return false;
			}
			if(paramReuslt.status==0){
				// A popup is built on every status 0 response, even in cases that navigate
				// elsewhere and never show it. Its listeners are attached after the switch either
				// way.
				RedPacketView localRedPacketView = new RedPacketView(host.activity);
				host.redPacketStatus = paramReuslt.result.status;
				switch(paramReuslt.result.status)
				{
				case 0:
					if(host.user.getMiyaid().equals(paramReuslt.result.red.miyaid) && host.activity.action.equals("msg")) { // 单聊中自己发的红包，进到领取记录
						host.openReceiveRed(redId, paramReuslt.result.red);
					} else if( type != 0) {
						// Mode 0 binds the popup with no reason text.
						localRedPacketView.bindRedPacket(host.imageLoader,paramReuslt.result.red,  0,null);
						if(!host.activity.action.equals("msg") && paramReuslt.result.red.miyaid.equals(host.user.getMiyaid())) { // 群聊且为自己发的红包
							localRedPacketView.allPersonText.setVisibility(View.VISIBLE);
						} else {
							localRedPacketView.allPersonText.setVisibility(View.GONE);
						}
						localRedPacketView.show();
					} else {
						host.openRedPaper(redId, paramReuslt.result.red);
					}
					break;
					
				case 1:
					if(host.user.getMiyaid().equals(paramReuslt.result.red.miyaid) && host.activity.action.equals("msg")) { // 单聊中自己发的红包，进到领取记录
						host.openReceiveRed(redId, paramReuslt.result.red);
					} else {
						// Status 1, outside the own-packet one-to-one case, always shows the
						// all-recipients link along with the server's reason.
						localRedPacketView.bindRedPacket(host.imageLoader,paramReuslt.result.red,  1,paramReuslt.result.reason);
						localRedPacketView.allPersonText.setVisibility(View.VISIBLE);
						localRedPacketView.show();
					}
					
					break;
					
				case 2:
				if(host.user.getMiyaid().equals(paramReuslt.result.red.miyaid)) { // 自己发的红包
					if(host.activity.action.equals("msg")){
						//  单聊则跳转到查看领取界面
						Intent re = new Intent(host.activity,ReceiveOneDetaileActivity.class);
						// The same extras that ReceiveRedClickListener sends: myself true, the
						// current user, status 1 and the packet id.
						re.putExtra("myself", true);
						re.putExtra("users",host.user);
						re.putExtra("status", 1);
						re.putExtra("redid",redId);
						
						re.putExtra("targetClassName", ChatDetailActivity.class.getName());
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						host.activity.startActivity(re);
						host.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						// This break leaves the switch at once; the group-chat branch reaches the
						// break further down.
						break;
					} else {
						localRedPacketView.bindRedPacket(host.imageLoader,paramReuslt.result.red,  2,paramReuslt.result.reason);
						localRedPacketView.allPersonText.setVisibility(View.VISIBLE);
						localRedPacketView.show();
					}
					
				} else {
					// For someone else's packet at status 2, the all-recipients link's visibility
					// is not set here.
					localRedPacketView.bindRedPacket(host.imageLoader,paramReuslt.result.red,  2,paramReuslt.result.reason);
					localRedPacketView.show();
				}
					break;
					
				case 3:
				// Status 3 never shows the popup: an own packet in a one-to-one chat opens the
				// receive record, and every other case is routed by chat type alone.
				if(host.user.getMiyaid().equals(paramReuslt.result.red.miyaid) && host.activity.action.equals("msg")) { // 单聊中自己发的红包，进到领取记录
					host.openReceiveRed(redId, paramReuslt.result.red);
					
				} else {
					if(!host.activity.action.equals("msg")) {
						host.openRedPaper(redId, paramReuslt.result.red); // 群聊进到领取详情
					} else {
						host.openReceiveRed(redId, paramReuslt.result.red); // 单聊进到领取记录
					}
				}
					break;
				
				default:
					break;
				}
				// 查看红包详情
				localRedPacketView.beginButton.setOnClickListener(new RedDetailClickListener(this,localRedPacketView,paramReuslt));
				// The open button calls the adapter's receiveRedPacket with this popup. The link
				// opens the recipients view.
				localRedPacketView.allPersonText.setOnClickListener(new ReceiveRedClickListener(this,localRedPacketView,paramReuslt));
			} else {
				// When the top-level status is not 0, the server's reason is shown as a toast.
				host.activity.toastText(paramReuslt.result.reason);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        
        
        return false;
    }

    @Override
	protected final void initParams(Map<String, Object> paramMap)
    {
    	try {
			JSONObject jsonObject = new JSONObject();
			// Same request body as the grab request: miyaid and redid as JSON text under "param".
			jsonObject.put("miyaid", host.user.getMiyaid());
			jsonObject.put("redid", redId);
			paramMap.put("param", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
