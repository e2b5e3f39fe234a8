/*
 * Posts the user's miyaid and a packet id to the server and acts on the reply for a red packet
 * already shown in a popup. processResult first closes the activity's progress dialog, then parses
 * the reply into OpenRed. On top-level status 0 it switches on the inner status: 3 and 0 dismiss
 * the popup and open a detail screen, while 1 and 2 re-bind the popup with the server's reason. In
 * the status 0 case, in a group chat and for a packet sent by someone else, it also stores a
 * notice message in the database and in the group's cached recent-message list. All collaborators
 * come from the owning ChatMessageAdapter and its activity.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.redpacketbean.OpenRed;
import com.zennelio.miya.bean.redpacketbean.RedInfo;
import com.zennelio.miya.myview.RedPacketView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.MsgTimeComparator;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

final class GrabRedPacketRequest extends HttpUtil.RequestCallback
{
	final ChatMessageAdapter host;
	final String redId;
	final RedInfo redInfo;
	final RedPacketView redView;
	
	GrabRedPacketRequest(ChatMessageAdapter chatmessageadapter, Context context, RedPacketView redpacketview, String s, RedInfo redinfo)
	{
		super(context, false);
		host = chatmessageadapter;
		redView = redpacketview;
		redId = s;
		redInfo = redinfo;
	}

	@Override
	protected final void processFailed(boolean paramBoolean)
	{
		// Shows the no-network toast, then closes the popup and the activity's progress dialog. An
		// exception while closing is caught and printed, and any steps after it are skipped.
		toastNoNet();
		try {
			redView.dialog.dismiss();
			if(host.activity.dialog.isShowing()){
				host.activity.dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final boolean processResult(String paramString)
			throws Exception {
		try {
			if(host.activity.dialog!=null&&host.activity.dialog.isShowing()){
				host.activity.dialog.cancel();
			}
			// A body that Gson maps to null, such as an empty string, returns false straight away.
			OpenRed paramReuslt = new Gson().fromJson(paramString, OpenRed.class);
			if(paramReuslt==null){
				return false;
			}
			if (paramReuslt.status == 0) {

				switch(paramReuslt.result.status)
				{
				case 3:
					redView.dialog.dismiss();
					host.openRedPaper(redId, redInfo);
					break;
				case 0:
					redView.dialog.dismiss();
					// A friend.action of "msg" marks a one-to-one chat, which opens the receive
					// record. Any other value is treated as a group chat and opens the packet
					// detail.
					if(host.activity.friend.action.equals("msg")){
						host.openReceiveRed(redId, redInfo); // 查看红包领取记录
					} else {
						host.openRedPaper(redId, redInfo); // 群聊进到领取详情
						
						// A notice is stored only when the packet's sender is not the current
						// user. It is a gmsg of type 10 whose JSON text (type 11) carries the
						// packet id, the sender and the prefix text. It is addressed to the group
						// id, timestamped with the server's time and marked sendflag 2.
						if(!host.user.getMiyaid().equals(redInfo.miyaid)){
							SendMsg commonMsg = new SendMsg();
							commonMsg.sendflag = "2";
							commonMsg.action = "gmsg";
							commonMsg.fromid = "0002";
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", 11);
							jsonObject.put("redid", redId);
							jsonObject.put("miyaid", redInfo.miyaid);
							jsonObject.put("nickname", redInfo.nickname);
							jsonObject.put("mySelfContent", "你领取了"+redInfo.nickname+"的");
							commonMsg.text = jsonObject.toString();
							commonMsg.type = 10;
							commonMsg.userid = host.user.getMiyaid();
							commonMsg.sid = host.activity.friend.groupid;
							commonMsg.toid = host.activity.friend.groupid;
							commonMsg.time = paramReuslt.time;
							// The notice is written to the message database first, then merged
							// into the in-memory per-group list held by ApplicationUtil.
							host.activity.msgDBManager.insertmsg(commonMsg);
							host.activity.getMyApplication();
							if (ApplicationUtil.containsSendMsgs(host.activity.friend.groupid)) {
								host.activity.getMyApplication();
								LinkedList<SendMsg> list = ApplicationUtil.getSendMsgs(host.activity.friend.groupid);
								// The cached list is capped at ten entries. At ten or more, it is
								// sorted with MsgTimeComparator and its first element removed
								// before the new message goes in, so ten cached messages become
								// nine plus the new one.
								if (list.size() >= 10) {
									Collections.sort(list, new MsgTimeComparator());
									list.remove(0);
								}
								// contains depends on SendMsg equality. A message already present
								// is updated through updateSendMsg instead of being added, and the
								// list is stored back either way.
								if (!list.contains(commonMsg)) {
									commonMsg.sendflag = "2";
									list.add(commonMsg);
								} else {
									commonMsg.sendflag = "2";
									host.activity.getMyApplication();
									ApplicationUtil.updateSendMsg(host.activity.friend.groupid, commonMsg);
								}
								host.activity.getMyApplication();
								ApplicationUtil.putSendMsgs(host.activity.friend.groupid, list);
							} else {
								// There is no cached list for this group yet, so one is started
								// holding just this message.
								LinkedList<SendMsg> list = new LinkedList<SendMsg>();
								commonMsg.sendflag = "2";
								list.add(commonMsg);
								host.activity.getMyApplication();
								ApplicationUtil.putSendMsgs(host.activity.friend.groupid,
										list);
							}
						}
					}
					
					break;
				case 1:
					// Statuses 1 and 2 keep the popup open and re-bind it in that mode with the
					// server's reason.
					redView.bindRedPacket(host.imageLoader,paramReuslt.result.red, 1, paramReuslt.result.reason);
					
					
					break;
				case 2:
					redView.bindRedPacket(host.imageLoader,paramReuslt.result.red, 2, paramReuslt.result.reason);
					break;
				default: 
					
					break;
					
				}

			} else {
				// When the top-level status is not 0, the server's reason is shown as a toast.
				host.activity.toastText(paramReuslt.result.reason);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns false on every path, including success.
		return false;
	}

	@Override
	protected final void initParams(Map<String, Object> paramMap)
	{
		try {
			JSONObject jsonObject = new JSONObject();
			// The server receives a single "param" entry whose value is the JSON text holding
			// miyaid and redid.
			jsonObject.put("miyaid", host.user.getMiyaid());
			jsonObject.put("redid", redId);
			paramMap.put("param", jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
