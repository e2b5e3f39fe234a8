/*
 * Backs the chat detail list: each SendMsg in the shared messages list becomes a row whose layout
 * is chosen from the message type and from whether the current user sent it. getView fills in the
 * content for that type first, then fills the common header (time stamp, avatar, nickname, send
 * status) for every row that is not an error row. Click listeners call back into the owning
 * ChatDetailActivity to resend, open full text, profiles, picture pager, card targets and red
 * packets. Long-press menus from MenuPopup2 come back through getMenus and onMenuClick, which
 * delete, forward, copy or report by list index. Positions kept in view tags only match the list
 * until it changes, so resend and delete call notifyDataSetChanged.
 */
package com.zennelio.miya.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.chat.HtmlText;
import com.zennelio.miya.activity.chat.ShowTextActivity;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.help.HelpDetailsActivity;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mi.GoodsDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mi.ShowTaskRuleActivity;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.my.MySettingActivity;
import com.zennelio.miya.activity.redpacket.ReceiveOneDetaileActivity;
import com.zennelio.miya.activity.redpacket.RedPaperDetaileActivity;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.activity.todayview.JinJieView;
import com.zennelio.miya.activity.todayview.KnowledgeView;
import com.zennelio.miya.bean.ChatUserInfo;
import com.zennelio.miya.bean.DataMsgClick;
import com.zennelio.miya.bean.DataStructure;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.redpacketbean.RedInfo;
import com.zennelio.miya.chat.ContentActionPopup;
import com.zennelio.miya.chat.VoiceClickListener;
import com.zennelio.miya.myview.MenuPopup2;
import com.zennelio.miya.myview.MenuPopup2.MenuCallback;
import com.zennelio.miya.myview.RedPacketView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ClipboardSupport;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.FileUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.GifDownloader;
import com.zennelio.miya.uitls.emoji.EmojiMapper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * As the MenuCallback, getMenus supplies the long-press labels for a message and onMenuClick acts
 * on the chosen index; getTitle always returns null.
 */
public final class ChatMessageAdapter extends BaseAdapter implements MenuCallback
{
	/**
	 * Assigned once in the constructor from the application object and shared by avatars, chat
	 * pictures and card images.
	 */
	ImageLoader imageLoader = null;
	/**
	 * The logged-in user; comparing its miyaid with a message's fromid decides throughout whether
	 * a row is treated as sent by this side.
	 */
	Users user;
	/** 长按消息得到的对话框 */
	private MenuPopup2 menuPopup;
	/** 语音消息点击监听 */
	private VoiceClickListener chatDownloader;
	/** 表情解析器 */
	private EmojiLoader linkClickHandler;

	/**
	 * Created from the activity in the constructor; inflates a new row only when ListView offers
	 * no recycled view.
	 */
	private LayoutInflater inflater;
	/**
	 * Owning screen; supplies network state, DB managers, the chat peer, dialogs and the shared
	 * photo list used below.
	 */
	ChatDetailActivity activity;
	/**
	 * The list passed into the constructor, held by reference; onMenuClick removes from it
	 * directly, and positions in view tags index into it.
	 */
	private ArrayList<SendMsg> messages;// 消息记录
	/**
	 * Single handler created in the constructor; it runs on the thread that constructed the
	 * adapter, which is where download results are applied to holders.
	 */
	private MessageHandler messageHandler;
	/**
	 * Options for avatar loading, built once in the constructor.
	 */
	private DisplayImageOptions avatarOptions;
	/**
	 * Options for chat pictures and card images, built once in the constructor.
	 */
	private DisplayImageOptions picOptions;

	/**
	 * Application file manager; PicClickListener asks it for the cached file of a picture before
	 * downloading that picture again.
	 */
	private BitmapLoader voiceLoader;

	/**
	 * 聊天条目的视图缓存
	 */
	public static class ViewHolder
	{
		// 其它人的信息（包括自己的）
		TextView timeText;
		/**
		 * Shared by both directions; createHolder looks it up under R.id.mypic in every layout.
		 */
		ImageView avatar;
		// 其它人的信息
		TextView userName;
		/**
		 * Filled only for incoming layouts, by createHolder with isSelf false.
		 */
		TextView otherMessageTime; // 时间
		// 自己发送的信息
		TextView myMessageTime; // 时间
		/**
		 * Present only in layouts inflated with isSelf true; getView shows it as a resend icon,
		 * hides it, or shows a spinner, depending on sendflag.
		 */
		ImageView sendFlag; // 发送状态
		/**
		 * Present only in picture and card layouts; loadPic and MessageHandler draw into it.
		 */
		ImageView picView; // 图片
		/**
		 * Download percentage label; MessageHandler writes "n%" here and hides it when a download
		 * ends.
		 */
		public TextView progressText; // 下载进度
		/**
		 * PicClickListener reads this to choose between downloading again (-1), a toast (0) and
		 * the picture pager (1).
		 */
		int picState; // 图片状态，-1：下载失败，0：未下载，1：下载完成
		RelativeLayout voiceLayout; // 语音
		/**
		 * Set from message.fromid on every bind; ProfileClickListener reads it after finding this
		 * holder from the tapped avatar.
		 */
		public String senderId; // miyaid 点击头像时查看用户详细才需要
		TextView textView;
		TextView textView1;
		TextView redWords;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		LinearLayout infoLayout;
		TextView titleText;
		LinearLayout infoLayout1;
		/**
		 * For incoming voice rows, this is the view under R.id.voice_read, made visible when
		 * sendflag is "4".
		 */
		public View contentView;
	}

	/**
	 * Applies picture-download messages to a holder; msg.obj is always an Object[] whose layout
	 * depends on msg.what, and any cast or null failure is caught and printed.
	 */
	@SuppressLint("HandlerLeak")
	/**
	 * 处理图片下载的进度与结果
	 */
	private final class MessageHandler extends Handler
	{
		@Override
		public final void handleMessage(Message msg)
		{
			try {
				// For completion and failure, objs[0] is the ViewHolder and objs[1] is the local
				// file path.
				final Object[] objs = (Object[]) msg.obj;
				final ViewHolder holder;
				switch (msg.what) {
				case 1: // 下载完成
				case  1343891319:
					holder = (ViewHolder) objs[0];
					holder.picState = 1;
					holder.progressText.setVisibility(View.GONE);
					imageLoader.displayImage("file:///" + (String) objs[1], holder.picView, picOptions);
					break;
				// Setting picState to -1 makes the next tap on this picture download it again
				// rather than open the pager.
				case 32432891: // 下载失败
					holder = (ViewHolder) objs[0];
					holder.picState = -1;
					holder.progressText.setVisibility(View.GONE);
					holder.picView.setImageResource(R.drawable.download_error);
					break;
				case 983813891: // 图片下载进度
					// Progress messages nest the holder one level deeper, so objs[0] is an array
					// whose first element is the holder, and objs[1] is the percentage.
					holder = (ViewHolder) ((Object[]) objs[0])[0];
					holder.progressText.setText(objs[1] + "%");
					break;
				default:
					break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
     * 点击重发标识重新发送消息
     */
	final private ResendClickListener textClickListener = new ResendClickListener();
	/**
	 * Despite its name, this is the listener that the field textClickListener holds; getView
	 * attaches it to the failed-send icon so that a tap resends the message at the tagged
	 * position.
	 */
	final class ResendClickListener implements android.view.View.OnClickListener
	{
		public final void onClick(View v)
		{
			// With no network nothing is changed, so the message keeps its failed flag and its
			// resend icon.
			if (!activity.hasNet) {
				Toast.makeText(activity, "网络连接不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			// getView tags the icon with an Integer position; parsing its string form gives the
			// index into messages.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			SendMsg msg = messages.get(index);
			// Flag "1" is the sending state, which getView draws as a spinning progress icon.
			msg.sendflag = "1";
			int msgtype = msg.type;
			int id = msg.id;
			HashMap<String, String> map;
			map = new HashMap<String, String>();
			map.put("miyaid", user.getMiyaid());
			// The conversation key passed to the DB is the group id (toid) for group messages and
			// sid for everything else.
			String tophoneid = msg.sid;
			if (TextUtils.equals("gmsg", msg.action)) {
				tophoneid = msg.toid;
			}
			// The stored flag is updated before the resend, and "updatemsgok" is broadcast only
			// when that DB update reports success.
			if (activity.msgDBManager.updatemsg(String.valueOf(id), "1", null, msg.action, tophoneid)) {
				activity.sendBroadcast(new Intent("updatemsgok"));
			}
			// Types 1 and 9 resend as text, type 2 resends voice with a map holding only the
			// sender miyaid, and type 3 resends the picture from the local path stored in text.
			switch (msgtype) {
			case 1: // 文本
				activity.sendtextmsg(msg);
				break;
			case 2: // 语音
				activity.sendVoice(map, msg);
				break;
			case 3: // 图片
				String path = msg.text;
				activity.sendPic(path, msg.id);
				break;
			case 9:
				activity.sendtextmsg(msg);
				break;
			default:
				break;
			}
			// Redraws the list so the row now shows the spinner for flag "1".
			notifyDataSetChanged();
		}
	};
	/**
	 * Despite its name, this field holds the double-tap listener for text bubbles; one instance is
	 * shared by every text row.
	 */
	private TextClickListener resendClickListener = new TextClickListener();
	final class TextClickListener implements android.view.View.OnClickListener
	{
		/**
		 * The timestamp belongs to the shared instance, so two quick taps on two different rows
		 * also count as a double tap and open the second row's text.
		 */
		private long lastClickTime = 0L;

		@Override
		public void onClick(View v)
		{
			long currentTime = System.currentTimeMillis();
			// Taps at 1000 ms and 1250 ms differ by 250, which is under 300, so the full text
			// opens; taps at 1000 and 1400 only record the time.
			if (currentTime - lastClickTime < 300) { // 300毫秒内连续点击两次才打开全文
				// The Integer tag is the row position that getView sets for text and link rows.
				Integer position = (Integer) v.getTag();
				SendMsg sendMsg = messages.get(position);
				String content = sendMsg.text;
				Intent intent = new Intent(activity, ShowTextActivity.class);
				intent.putExtra("text", content);
				activity.startActivity(intent);
			}
			lastClickTime = currentTime;
		}
	}

	/** 点击头像以查看用户详情 */
	private ProfileClickListener profileClickListener = new ProfileClickListener();

	/**
	 * A single instance serves every avatar; it works out the sender from the row's holder rather
	 * than from the avatar view itself.
	 */
	final private class ProfileClickListener implements android.view.View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			Intent intent = new Intent(activity, Discover_MyHome.class);
			String sid = findHolder(v).senderId;
			// "my" versus "other" tells Discover_MyHome whether the profile shown is the current
			// user's own.
			if (user.getMiyaid().equals(sid)) {
				intent.putExtra("flag", "my");
			}else {
				intent.putExtra("flag", "other");
			}
			intent.putExtra("miyaId", sid);
			intent.putExtra("targetClassName", MySettingActivity.class.getName());
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		
		/**
		 * Walks up the parents until a view's tag is a ViewHolder. The avatar's own tag is the
		 * picture URL string, so it is skipped, and the row root tagged by createHolder is the
		 * intended match.
		 */
		private ViewHolder findHolder(View v)
		{
			for (;;)
			{
				Object tag = v.getTag();
				if ((tag != null) && ViewHolder.class.isInstance(tag)) {
					return (ViewHolder) tag;
				}
				v = (View) v.getParent();
			}
		}
	}

	/**
	 * Given to group-chat avatars of other members; a long press passes a Users whose nickname is
	 * "@" plus the nick to activity.setNickName.
	 */
	final private class NickLongClickListener implements android.view.View.OnLongClickListener
	{
		private Users user;
		
		public NickLongClickListener(Users user) {
			this.user = user;
		}
		
		@Override
		public final boolean onLongClick(View v)
		{
			activity.setNickName(user);
			return true;
		}
	}

	/**
	 * 获取类型是3的图片点击的监听
	 */
	final class PicClickListener implements View.OnClickListener
	{
		/**
		 * getView assigns this after construction and makes a new listener on every bind, so each
		 * listener keeps the position of its own row.
		 */
		private int position;

		@Override
		public final void onClick(View v)
		{
			v = (ImageView) v;
			SendMsg message = messages.get(position);
			// Climbs from the tapped image to the ancestor with id R.id.pic and expects that
			// view's tag to be the ViewHolder.
			do
			{
				v = (View) v.getParent();
			}
			while(v.getId() != R.id.pic);
			ViewHolder holder = (ViewHolder) v.getTag();
			switch (holder.picState)
			{
			// The cached file is deleted first so that loadPic fetches the picture again instead
			// of reusing the broken copy; loadPic puts picState back to 1.
			case -1: //重新下载
				holder.picState = 0;
				String text = message.text;

				File file = voiceLoader.getImageFile(text);
				if (file.exists()) {
					file.delete();
				}
				loadPic(holder, text);
				break;

			case 1: // 查看原图
				// Rebuilds the activity's shared photo list from the whole conversation each time
				// a picture is opened.
				activity.photoList.clear();
				int imgPosition = 0, currentPosition = 0;
				for (SendMsg item : messages) {
					// A message qualifies if it is type 3 and its text is either non-empty and not
					// starting with '/' (a remote address after upload) or an existing local file.
					if (3 == item.type && (!TextUtils.isEmpty(item.text)
							&& item.text.charAt(0) != '/' ||  //本地图片上传成功
							new File(item.text).exists())) { //本地
						activity.photoList.add(item.text);
						// imgPosition counts the qualifying pictures before the tapped row: rows 0
						// text, 1 picture, 2 picture (tapped) give imgPosition 1, the tapped
						// picture's index in photoList.
						if (currentPosition < position) {
							imgPosition++;
						}
					}
					currentPosition++;
				}
				// Hides the soft keyboard before the full-screen pager opens.
				activity.setInputMethod(false);
				ImagePagerActivity.show(activity, null,2, activity.photoList, imgPosition);
				break;

			default:
				// picState 0 means not yet loaded; the toast says the picture is still loading, or
				// that it failed when there is no network.
				String webImgText = activity.hasNet ? "图片下载中..." : "无网络,下载失败";
				Toast.makeText(activity, webImgText, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

    /**
     * h5链接
     */
    final class StructureClickListener implements View.OnClickListener {
        /**
         * Parsed card JSON; url carries different data per type (an id, a miyaid, a page address,
         * or comma-joined values).
         */
        DataStructure structure;
        /**
         * Kept per listener instance and used to ignore taps less than a second apart.
         */
        long lastClickTime = 0;
        boolean fromSelf;

        public StructureClickListener(DataStructure dataStructure, boolean fromSelf) {
            this.structure = dataStructure;
            this.fromSelf = fromSelf;
        }

        @Override
        public void onClick(View v) {
            // Taps within 1000 ms of the last accepted one do nothing; this blocks double
            // launches.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                Intent intent = null;
                // Picks the target screen from structure.type; cases that start nothing themselves
                // leave intent null and skip the shared launch below.
                switch (structure.type) {
                    case 5:  // 麻麻资讯
                        intent = new Intent(activity, MumDetailsActivity.class);
                        intent.putExtra("id", structure.url);
                        break;
                    case 6:  // 个人主页
                        intent = new Intent(activity, Discover_MyHome.class);
                        intent.putExtra("miyaId", structure.url);
                        // The miyaid in url is compared with the current user to open the profile
                        // in "my" or "other" mode.
                        if (structure.url.equals(user.getMiyaid())) {
                            intent.putExtra("flag", "my");
                        } else {
                            intent.putExtra("flag", "other");
                        }
                        break;
                    case 7:  //群组
                        intent = new Intent(activity, OpenQun.class);
                        intent.putExtra("flag", "qunzu");
                        intent.putExtra("Groupsid", structure.url);
                        break;
                    case 8:  //网页
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        intent = new Intent(activity, WebActivity.class);
                        if (!TextUtils.isEmpty(structure.url)) {
                            String url = structure.url;
                            // Appends the current user's miyaid as a query parameter: "page"
                            // becomes "page?miyaid=X" and "page?a=1" becomes "page?a=1&miyaid=X".
                            if (url.indexOf("?") == -1) {
                                url = url + "?miyaid=" + user.getMiyaid();
                            } else {
                                url = url + "&miyaid=" + user.getMiyaid();
                            }
                            intent.putExtra("url", url);
                            // Title extras are fixed strings; with an empty url, WebActivity is
                            // started with none of these extras.
                            intent.putExtra("title", "举报");
                            intent.putExtra("share_title", "举报");
                            intent.putExtra("image", ServerConfig.BASE_URL + "images/icon.png");
                        }
                        break;
                    case 13:  //初级知识
                        intent = new Intent(activity, KnowledgeView.class);
                        if (!TextUtils.isEmpty(structure.url)) {
                            String url = structure.url;
                            // url is expected as "miyaid,step", for example "abc,3" giving miyaid
                            // "abc" and step 3; without a comma or an integer after it, substring
                            // or parseInt throws.
                            int index = url.indexOf(",");
                            String miyaid = url.substring(0, index);
                            int step = Integer.parseInt(url.substring(index + 1, url.length()));
                            intent.putExtra("miyaid", miyaid);
                            intent.putExtra("step", step);
                        }
                        break;
                    case 14:  //中级知识
                        // Same "miyaid,step" parsing as the case above, but it opens JinJieView.
                        intent = new Intent(activity, JinJieView.class);
                        if (!TextUtils.isEmpty(structure.url)) {
                            String url = structure.url;
                            int index = url.indexOf(",");
                            String miyaid = url.substring(0, index);
                            int step = Integer.parseInt(url.substring(index + 1, url.length()));
                            intent.putExtra("miyaid", miyaid);
                            intent.putExtra("step", step);
                        }
                        break;
                    case 15:
                        // The url is passed as it is, with the card's content and pic used as the
                        // share title and image.
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("url", structure.url);
                        intent.putExtra("title", "详情");
                        intent.putExtra("share_title", structure.content);
                        intent.putExtra("image", structure.pic);
                        break;
                    case 17: // 任务规则
                        intent = new Intent(activity, ShowTaskRuleActivity.class);
                        intent.putExtra("imageUrl", structure.url);
                        break;
                    case 18:
                        intent = new Intent(activity, GoodsDetailActivity.class);
                        intent.putExtra("id", structure.url);
                        break;
                    case 20:
                        intent = new Intent(activity, HelpDetailsActivity.class);
                        intent.putExtra("id", structure.url);
                        break;
                    case 21:
                        // Opens the red packet through a network request; intent stays null, so no
                        // screen is started here.
                        openRedPacket(structure.redid, structure.redtype);
                        break;
                    case 22:
                        try {
                            String red = structure.url;
                            if (!TextUtils.isEmpty(red)) {
                                // url is expected as "id,groupid", for example "12,g" giving id 12
                                // and groupid "g"; any parse or index error is caught and only
                                // printed.
                                String[] temp = red.split(",");
                                // Starts its own intent, so it does not get the ChatDetailActivity
                                // targetClassName or the TransitionAnim call from the shared
                                // launch below.
                                Intent shoppingIntent = new Intent(activity, ShoppingDetaileActivity.class);
                                shoppingIntent.putExtra("targetClassName", ShoppingDetaileActivity.class.getName());
                                shoppingIntent.putExtra("groupid", temp[1]);
                                shoppingIntent.putExtra("id", Integer.parseInt(temp[0]));
                                activity.startActivity(shoppingIntent);
                                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Shared launch for every case that built an intent: it records ChatDetailActivity
                // as the target class and sets the transition both through TransitionAnim and
                // overridePendingTransition.
                if (intent != null) {
                    intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                }
            }
        }
    }

    /**
     * Opens the single-chat red packet details; it is "myself" only when red_info names the
     * current user, and a null red_info is treated as the chat peer's packet, with the peer taken
     * from activity.friend.
     */
    public final void openReceiveRed(String redid, RedInfo red_info) {
        Intent intent = new Intent(activity, ReceiveOneDetaileActivity.class);
        if (red_info != null) {
            if (user.getMiyaid().equals(red_info.miyaid)) {
                intent.putExtra("myself", true);//表示自己发的
                intent.putExtra("users", user);
            } else {
                Users users = new Users();
                users.setNickname(activity.friend.nickname);
                users.setPic(activity.friend.pic);
                users.setMiyaid(activity.friend.miyaid);
                intent.putExtra("users", users);
                intent.putExtra("myself", false);
            }
        } else {
            Users users = new Users();
            users.setNickname(activity.friend.nickname);
            users.setPic(activity.friend.pic);
            users.setMiyaid(activity.friend.miyaid);
            intent.putExtra("users", users);
            intent.putExtra("myself", false);
        }
        intent.putExtra("redid", redid);
        intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }

    /**
     * Starts at 0 and is forwarded only when the opened red packet was sent by the current user.
     */
    int redPacketStatus = 0;
    /**
     * Like openReceiveRed, but for another sender the nickname and picture come from red_info
     * itself rather than from activity.friend, and no miyaid is set.
     */
    public final void openRedPaper(String redid, RedInfo red_info) {
        Intent intent = new Intent(activity, RedPaperDetaileActivity.class);
        if (red_info != null && user.getMiyaid().equals(red_info.miyaid)) {
            intent.putExtra("myself", true);//表示自己发的
            intent.putExtra("users", user);
            intent.putExtra("status", redPacketStatus);
        } else {
            Users users = new Users();
            users.setNickname(red_info.nickname);
            users.setPic(red_info.pic);
            intent.putExtra("users", users);
            intent.putExtra("myself", false);
        }
        intent.putExtra("redid", redid);
        intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }

    /**
     * 拆红包
     */
    void openRedPacket(String redid, int redtype) {
        // Shows the activity's progress dialog if it exists and is hidden, then passes this
        // adapter, the activity and the packet data to an OpenRedPacketRequest sent to the open
        // endpoint.
        try {
            if (activity.dialog != null && !activity.dialog.isShowing()) {
                activity.dialog.show();
            }
            HttpUtil.loadRemote(ServerConfig.RED_URL + "front/receiver/open", new OpenRedPacketRequest(this, activity, redid, redtype), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取红包，单聊与群聊使用不同的地址
     */
    void receiveRedPacket(String redid, RedPacketView redPacketView, RedInfo redInfo) {
        try {
            if (activity.dialog != null && !activity.dialog.isShowing()) {
                activity.dialog.show();
            }
            String url;
            // The endpoint depends on the activity's chat mode: "msg" uses the single-chat
            // address, "gmsg" the group one; any other mode sends nothing and cancels the dialog.
            if (activity.action.equals("msg")) {
                url = ServerConfig.RED_URL + "front/one/receiver/receive";
            } else if (activity.action.equals("gmsg")) {
                url = ServerConfig.RED_URL + "front/many/receiver/receive";
            } else {
                url = null;
            }
            if (!TextUtils.isEmpty(url)) {
                // GrabRedPacketRequest gets this adapter, the activity, the tapped view and the
                // packet info.
                HttpUtil.loadRemote(url, new GrabRedPacketRequest(this, activity, redPacketView, redid, redInfo), true);
            } else if (activity.dialog.isShowing()) {
                activity.dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 构造方法
	 */
	public ChatMessageAdapter(ChatDetailActivity activity, final EmojiLoader linkClickHandler,	Users user, ArrayList<SendMsg> data)
	{
		// All collaborators are set up here once, before the first getView; the handler, popup and
		// voice listener are each shared by every row.
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.voiceLoader = activity.getMyApplication().getFileManager();
		this.user = user;
		this.messages = data;
		// The long-press menu is bound to the activity's list with this adapter as its
		// MenuCallback, so menu choices come back to getMenus and onMenuClick.
		this.menuPopup = new MenuPopup2(activity.listView, this, activity);
		this.chatDownloader = new VoiceClickListener(activity);
		this.linkClickHandler = linkClickHandler;
		this.messageHandler = new MessageHandler();
		imageLoader = ((ApplicationUtil)ApplicationUtil.getApplication()).getImageLoader();
		// Avatars use user_pic while loading, for empty URIs and on failure, and are drawn with
		// rounded corners of radius 10; RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_pic)
		.showImageForEmptyUri(R.drawable.user_pic) 
		.showImageOnFail(R.drawable.user_pic) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
		.build();
		// Same caching and scaling as avatars, but with img_default as placeholder and without
		// rounded corners.
		picOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_default)
		.showImageForEmptyUri(R.drawable.img_default) 
		.showImageOnFail(R.drawable.img_default) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public final int getCount()
	{
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the SendMsg itself; positions out of range throw from ArrayList.get.
		return messages.get(position);
	}
	

	@Override
	/**
	 * 获取所有视图的种类
	 */
	public final int getViewTypeCount()
	{
		// Matches the range of getItemViewType: message types 1 to 10 map to 0 to 9 for others and
		// 10 to 19 for the current user.
		return 20;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows with unknown types stay out of view
		// recycling and getView shows the error layout for them.
		int type = -1;
		try {
			SendMsg message = messages.get(position);
			int msgType = message.type;
			// Examples: an incoming type 1 gives 0, the same message sent by the user gives 10, a
			// user-sent type 10 gives 19, and type 0 or 21 falls out of range and becomes -1.
			type = msgType - 1; // 对方
			if (user.getMiyaid() != null && user.getMiyaid().equals(message.fromid)) {
				type += 10; // 自己
			}
			if (type < 0 || type > 19) {
				type = -1;
			}
			// 服务器上的 .zip 文本按图片类型显示
			if (type == 0 && message.text.startsWith(ServerConfig.BASE_URL) && message.text.endsWith(".zip")) {
				type = 2;
			}
		}
		catch (Exception e) {
			// Any failure, such as a null message or null text, gives the error view type instead
			// of breaking the list.
			e.printStackTrace();
			type = -1;
		}
		return type;
	}
	
	@Override
	public final long getItemId(int position)
	{
		// The id is simply the position, so ids are not stable across inserts or deletes.
		return position;
	}

	/**
	 * Works in two phases: a type-specific switch inflates or reuses the row and binds its
	 * content, then common code binds the time, avatar, nickname and send state through the holder
	 * tagged on the row.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View result = null;
		int viewType = getItemViewType(position);
		switch (viewType) {
		// Covers -1 and every type without a case (4 to 7, 14 to 17, 19); it returns early, so
		// these rows never reach the shared header code.
		default: // 错误
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_error, parent, false);
			}
			return convertView;
		case 0: // 收到文本
			ViewHolder  otherViewHolder;
			// A non-null convertView comes from the same view type, so its tag is the holder that
			// createHolder made for this layout.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_other_text, parent, false);
				otherViewHolder = createHolder(convertView, false);
				otherViewHolder.textView = (TextView) convertView.findViewById(R.id.chattext);
			}
			else
				otherViewHolder = (ViewHolder) convertView.getTag();
			// Emoji codes are mapped first; setEmojiText then renders the text into the bubble
			// with linkClickHandler and a new ContentActionPopup for this bind.
			String emojiText = EmojiMapper.replaceEmojis(messages.get(position).text);

			DensityUtil.setEmojiText((ApplicationUtil)activity.getApplication(), 
					 linkClickHandler, otherViewHolder.textView,  emojiText, new ContentActionPopup(activity));
			// The position tag is what TextClickListener reads, and addListener registers the
			// bubble for the long-press menu.
			otherViewHolder.textView.setTag(position);
			otherViewHolder.textView.setOnClickListener(resendClickListener);
			menuPopup.addListener(otherViewHolder.textView);
			result = convertView;
			break;
		case 1: 
			//收到语音
			ViewHolder otherVoiceViewHolder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_other_voice, parent, false);
				otherVoiceViewHolder = createHolder(convertView, false);
				otherVoiceViewHolder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
				otherVoiceViewHolder.contentView = convertView.findViewById(R.id.voice_read);
			}
			else
				otherVoiceViewHolder = (ViewHolder) convertView.getTag();
			SendMsg otherVoiceMessage = messages.get(position);
			// Only sets the read marker visible; this code never hides it again for other sendflag
			// values.
			if ("4".equals(otherVoiceMessage.sendflag))
				otherVoiceViewHolder.contentView.setVisibility(View.VISIBLE);
			// loadVoice tags the layout with the message and either wires playback or starts a
			// download.
			loadVoice(otherVoiceViewHolder.voiceLayout, otherVoiceMessage, position);
			result = convertView;
			break;
		case 2:
			// 收到图片
			ViewHolder picViewHolder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_other_pic, parent, false);
				picViewHolder = createHolder(convertView, false);
				picViewHolder.picView = (ImageView) convertView.findViewById(R.id.imgphoto);
				picViewHolder.progressText = (TextView) convertView.findViewById(R.id.progress);
			}
			else
				picViewHolder = (ViewHolder) convertView.getTag();
			SendMsg otherPicMessage = messages.get(position);
			// A new PicClickListener is made on every bind so that its position always matches the
			// message now in this row.
			loadPic(picViewHolder, otherPicMessage.text);
			PicClickListener picClickListener = new PicClickListener();
			picClickListener.position = position;
			picViewHolder.picView.setOnClickListener(picClickListener);
			// Long-press on the picture opens the menu for this position.
			menuPopup.bindLongClick(picViewHolder.picView, position);
			result = convertView;
			break;
		case 3:
			// 收到地址
			ViewHolder urlOtherViewHolder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_other_text, parent, false);
				urlOtherViewHolder = createHolder(convertView, false);
				urlOtherViewHolder.textView = (TextView) convertView.findViewById(R.id.chattext);
			}
			else
				urlOtherViewHolder = (ViewHolder) convertView.getTag();
			
			SendMsg urlOtherMessage = messages.get(position);		
			// Constructing HtmlText fills the text view; the instance itself is not kept.
			new HtmlText(urlOtherViewHolder.textView, urlOtherMessage.text);
			urlOtherViewHolder.textView.setTag(position);
			urlOtherViewHolder.textView.setOnClickListener(resendClickListener);
			menuPopup.addListener(urlOtherViewHolder.textView);
			result = convertView;
			break;
		case 10:
			// 发出文本
			ViewHolder selflViewHolder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_self_text, parent, false);
				// createHolder returns a new holder, so the holder made on the line above is
				// replaced at once.
				selflViewHolder = new ViewHolder();
				selflViewHolder = createHolder(convertView, true);
				selflViewHolder.textView = (TextView) convertView.findViewById(R.id.mychattext);
			}
			else
				selflViewHolder = (ViewHolder) convertView.getTag();
			String selfEmojiText = EmojiMapper.replaceEmojis(messages.get(position).text);
			DensityUtil.setEmojiText((ApplicationUtil)activity.getApplication(), 
					 linkClickHandler, selflViewHolder.textView,  selfEmojiText, new ContentActionPopup(activity));
			selflViewHolder.textView.setTag(position);
			selflViewHolder.textView.setOnClickListener(resendClickListener);
			menuPopup.addListener(selflViewHolder.textView);
			result = convertView;
			break;
		case 11:
			ViewHolder selfVoiceViewHolder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_self_voice, parent, false);
				selfVoiceViewHolder = createHolder(convertView, true);
				selfVoiceViewHolder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
			}
			else
				selfVoiceViewHolder = (ViewHolder) convertView.getTag();
			SendMsg message8 = messages.get(position);
			loadVoice(selfVoiceViewHolder.voiceLayout, message8, position);
			// The time view of a sent voice row is tagged with the message itself, not with a
			// position.
			selfVoiceViewHolder.myMessageTime.setTag(message8);
			result = convertView;
			break;
		case 12:
			ViewHolder picSelfViewHolder;
			//发出图片
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_self_pic, parent, false);
				picSelfViewHolder = createHolder(convertView, true);
				picSelfViewHolder.picView = (ImageView) convertView.findViewById(R.id.myimgphoto);
				picSelfViewHolder.progressText = (TextView) convertView.findViewById(R.id.progress);
			}
			else
				picSelfViewHolder = (ViewHolder) convertView.getTag();
			String picText = messages.get(position).text;
			// loadPic also sets picState to 1, so sent pictures always count as loaded and open
			// the pager when tapped.
			picSelfViewHolder.picState = 1;
			loadPic(picSelfViewHolder, picText);
			
			PicClickListener selfPicClickListener = new PicClickListener();
			selfPicClickListener.position = position;
			picSelfViewHolder.picView.setOnClickListener(selfPicClickListener);
			menuPopup.bindLongClick(picSelfViewHolder.picView, position);
			result = convertView;
			break;
		case 13:
			ViewHolder selfHtmlViewHolder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.chat_self_text, parent, false);
				selfHtmlViewHolder = new ViewHolder();
				selfHtmlViewHolder = createHolder(convertView, true);
				selfHtmlViewHolder.textView = (TextView) convertView.findViewById(R.id.mychattext);
			}
			else
				selfHtmlViewHolder = (ViewHolder) convertView.getTag();
			SendMsg selfHtmlMessage = messages.get(position);
			// Unlike incoming links, no tap listener, position tag or long-press menu is bound to
			// this bubble here.
			new HtmlText(selfHtmlViewHolder.textView, selfHtmlMessage.text);
			result = convertView;
			break;
		// Incoming card (message type 9). createHolder is called with true, so sendFlag and
		// myMessageTime are looked up, while userName and the card views are found separately
		// below.
		case 8: //h5
			ViewHolder urlViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_other_url_layout, parent, false);
				urlViewHolder = createHolder(convertView, true);
				urlViewHolder.textView = (TextView) convertView.findViewById(R.id.content);
				urlViewHolder.avatar = (ImageView) convertView.findViewById(R.id.mypic);
				urlViewHolder.picView = (ImageView) convertView.findViewById(R.id.image_view);
				urlViewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.chat_info);
				urlViewHolder.userName = (TextView) convertView.findViewById(R.id.username);
				urlViewHolder.infoLayout1 = (LinearLayout) convertView.findViewById(R.id.chat_info1);
				urlViewHolder.redWords = (TextView) convertView.findViewById(R.id.red_words);
				urlViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
			} else {
				urlViewHolder = (ViewHolder) convertView.getTag();
			}
			SendMsg urlOtherMessage1 = messages.get(position);
			String structureJson = urlOtherMessage1.text;
			// The message text is card JSON; when parsing yields null, nothing in the card is
			// rebound and the row keeps whatever it showed before.
			DataStructure structure = JsonMapper.fromJsonString(structureJson, DataStructure.class);
			if (structure != null) {
				// Type 21 is a red packet and uses the second layout; all other card types use the
				// image and text layout.
				if (21 == structure.type) {
					urlViewHolder.infoLayout1.setVisibility(View.VISIBLE);
					urlViewHolder.infoLayout.setVisibility(View.GONE);
					urlViewHolder.redWords.setText(structure.content);
					urlViewHolder.infoLayout1.setTag(position);
					urlViewHolder.infoLayout1.setOnClickListener(new StructureClickListener(structure, false));
					menuPopup.addListener(urlViewHolder.infoLayout1);
				} else {
					urlViewHolder.infoLayout.setVisibility(View.VISIBLE);
					urlViewHolder.infoLayout1.setVisibility(View.GONE);
					if (7 == structure.type &&!TextUtils.isEmpty(structure.title)) {//群聊
						urlViewHolder.titleText.setVisibility(View.VISIBLE);
						// Literal "\n" escapes become real newlines, then runs of two or more
						// collapse to one: "a\\n\\nb" becomes "a\n\nb", then "a\nb".
						String emojiText1 = EmojiMapper.replaceEmojis(structure.title.replace("\\n", "\n").replaceAll("[\n]{2,}", "\n"));
						urlViewHolder.titleText.setText(emojiText1);
						// A titled group card limits its body text to two lines.
						urlViewHolder.textView.setLines(2);
					}
					imageLoader.displayImage(structure.pic, urlViewHolder.picView, picOptions);
					String emojiText2 = EmojiMapper.replaceEmojis(structure.content.replace("\\n", "\n").replaceAll("[\n]{2,}", "\n"));
					DensityUtil.setEmojiText((ApplicationUtil)activity.getApplication(),
							linkClickHandler, urlViewHolder.textView, emojiText2, new ContentActionPopup(activity));

					// Each bind makes new StructureClickListeners holding the parsed card, so a
					// tap opens this row's target.
					urlViewHolder.infoLayout.setOnClickListener(new StructureClickListener(structure, false));
					urlViewHolder.textView.setOnClickListener(new StructureClickListener(structure, false));
					urlViewHolder.textView.setTag(position);
					urlViewHolder.infoLayout.setTag(position);
	                menuPopup.addListener(urlViewHolder.textView);
					menuPopup.addListener(urlViewHolder.infoLayout);
				}
			}
			result = convertView;
			break;
		// User-sent card (message type 9); it follows the incoming card path, but flags the
		// listeners as fromSelf and does not limit the body lines.
		case 18: //自己的h5
			ViewHolder urlSelfViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_self_url_layout, parent, false);
				urlSelfViewHolder = createHolder(convertView, true);
				urlSelfViewHolder.textView = (TextView) convertView.findViewById(R.id.content);
				urlSelfViewHolder.avatar = (ImageView) convertView.findViewById(R.id.mypic);
				urlSelfViewHolder.picView = (ImageView) convertView.findViewById(R.id.image_view);
				urlSelfViewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.chat_info);
				urlSelfViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
				urlSelfViewHolder.infoLayout1 = (LinearLayout) convertView.findViewById(R.id.chat_info1);
				urlSelfViewHolder.redWords = (TextView) convertView.findViewById(R.id.red_words);
			} else {
				urlSelfViewHolder = (ViewHolder) convertView.getTag();
			}
			SendMsg urlOtherMessage2 = messages.get(position);
			String structureJson2 = urlOtherMessage2.text;
			DataStructure structure2 = JsonMapper.fromJsonString(structureJson2, DataStructure.class);
			if (structure2 != null) {
				if (21 == structure2.type) {
					urlSelfViewHolder.infoLayout1.setVisibility(View.VISIBLE);
					urlSelfViewHolder.infoLayout.setVisibility(View.GONE);
					urlSelfViewHolder.infoLayout1.setTag(position);
					urlSelfViewHolder.redWords.setText(structure2.content);
					urlSelfViewHolder.infoLayout1.setOnClickListener(new StructureClickListener(structure2, true));
					menuPopup.addListener(urlSelfViewHolder.infoLayout1);
				} else {
					urlSelfViewHolder.infoLayout1.setVisibility(View.GONE);
					urlSelfViewHolder.infoLayout.setVisibility(View.VISIBLE);
					if (7 == structure2.type &&!TextUtils.isEmpty(structure2.title)) { //群聊
						urlSelfViewHolder.titleText.setVisibility(View.VISIBLE);
						String emojiText1 = EmojiMapper.replaceEmojis(structure2.title.replace("\\n", "\n").replaceAll("[\n]{2,}", "\n"));
						urlSelfViewHolder.titleText.setText(emojiText1);
					}
					imageLoader.displayImage(structure2.pic, urlSelfViewHolder.picView, picOptions);
					String emojiText2 = EmojiMapper.replaceEmojis(structure2.content.replace("\\n", "\n").replaceAll("[\n]{2,}", "\n"));
					DensityUtil.setEmojiText((ApplicationUtil)activity.getApplication(),
							linkClickHandler, urlSelfViewHolder.textView, emojiText2, new ContentActionPopup(activity));
					urlSelfViewHolder.infoLayout.setOnClickListener(new StructureClickListener(structure2, true));
					urlSelfViewHolder.textView.setOnClickListener(new StructureClickListener(structure2, true));
					urlSelfViewHolder.textView.setTag(position);
					urlSelfViewHolder.infoLayout.setTag(position);
					menuPopup.addListener(urlSelfViewHolder.textView);
					menuPopup.addListener(urlSelfViewHolder.infoLayout);
				}
			}
			result = convertView;
			break;
		// System notice (message type 10 from the user's own id); the shared header code later
		// returns before the avatar and send-state steps for type 10.
		case 9:
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_system, parent, false);
				holder = new ViewHolder();
				holder = createHolder(convertView, true);
				holder.textView = (TextView) convertView.findViewById(R.id.chattext);
				holder.textView2 = (TextView) convertView.findViewById(R.id.chattext2);
				holder.textView1 = (TextView) convertView.findViewById(R.id.chattext1);
				holder.textView3 = (TextView) convertView.findViewById(R.id.chattext3);
				holder.textView4 = (TextView) convertView.findViewById(R.id.chattext4);
				holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.chat_layout);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SendMsg msg = messages.get(position);
			// The text is parsed as DataMsgClick JSON; a null result hides the whole notice
			// layout.
			DataMsgClick dataMsgClick = JsonMapper.fromJsonString(msg.text, DataMsgClick.class);
			if (dataMsgClick != null) {
				holder.infoLayout.setVisibility(View.VISIBLE);
				// Sets the notice background to alpha 100 of 255.
				holder.infoLayout.getBackground().setAlpha(100);
				switch (dataMsgClick.type) {
				// Red packet receipt: the sentence goes in textView3 and textView4 becomes the
				// clickable link to the packet.
				case 11: //红包
					holder.textView.setVisibility(View.GONE);
					holder.textView1.setVisibility(View.GONE);
					holder.textView2.setVisibility(View.GONE);
					holder.textView3.setVisibility(View.VISIBLE);
					holder.textView4.setVisibility(View.VISIBLE);
					StringBuffer spannableString = new StringBuffer();
					// mySelfContent from the server takes priority; otherwise the sentence depends
					// on whether the claimer is the current user.
					if (!TextUtils.isEmpty(dataMsgClick.mySelfContent)) {
						spannableString.append(dataMsgClick.mySelfContent);
					} else {
						if (dataMsgClick.miyaid.equals(user.getMiyaid())) {
							spannableString.append("你领取了自己发的");
						} else {
							spannableString.append(dataMsgClick.nickname).append("领取了你的");
						}
					}
					holder.textView4.setOnClickListener(new RedPacketClickListener(this, dataMsgClick));
					holder.textView3.setText(spannableString.toString());
					break;
					
				// Purchase notice: the payer's name links to their home page and the underlined
				// content links to the shopping details.
				case 10: //购买
					holder.textView.setVisibility(View.VISIBLE);
					holder.textView2.setVisibility(View.VISIBLE);
					holder.textView1.setVisibility(View.VISIBLE);
					holder.textView3.setVisibility(View.GONE);
					holder.textView4.setVisibility(View.GONE);
					holder.textView.setText(dataMsgClick.payer);
					holder.textView2.setText("已购买了");
					holder.textView.setOnClickListener(new MiyaHomeClickListener(this, dataMsgClick));
					holder.textView1.setText(Html.fromHtml("<u>" + dataMsgClick.msgContent + "</u>"));
					holder.textView1.setOnClickListener(new ShoppingDetailClickListener(this, dataMsgClick));
					break;

				// After setChatGone, this case deliberately falls through to default so that
				// msgContent is still shown as plain text.
				case 1: //解除拉黑，之后同样显示提示文字
					activity.setChatGone();
				default:
					holder.textView.setVisibility(View.GONE);
					holder.textView1.setVisibility(View.GONE);
					holder.textView3.setVisibility(View.GONE);
					holder.textView4.setVisibility(View.GONE);
					holder.textView2.setVisibility(View.VISIBLE);
					holder.textView2.setText(dataMsgClick.msgContent);
					break;
				}
			} else {
				holder.infoLayout.setVisibility(View.GONE);
			}
			result = convertView;
			break;
		}
		// Shared header phase for every row that left the switch with break.
		SendMsg message = messages.get(position);
		// Every case that breaks out of the switch inflated its row through createHolder, so
		// result's tag is a ViewHolder here.
		final ViewHolder holder = (ViewHolder) result.getTag();
		holder.senderId = message.fromid;
		// 显示信息的时间
		TextView timeText = holder.timeText; // 时间
		long time = message.time;
		// A time label shows on the first row and whenever the gap to the previous message exceeds
		// 60 s: a previous message at 10:00:00 and this one at 10:01:30 (90000 ms) show it, while
		// 10:00:50 hides it.
		if (position == 0) {
			timeText.setText(formatTime(time));
			timeText.setVisibility(View.VISIBLE);
		} else if (time - messages.get(position - 1).time > 60 * 1000L) {
			timeText.setText(formatTime(time));
			timeText.setVisibility(View.VISIBLE);
		} else {
			timeText.setVisibility(View.GONE);
		}
		// System notices have no avatar, name or send state, so they return here.
		if (10 == message.type) {
			return result;
		}
		/**头像显示 */
		// userName提前判空之后, 再设置文字, 否则可能抛空指针
		TextView userName = holder.userName == null ? null : holder.userName;
		ImageView avatar = holder.avatar;
		try {
			String nick = user.getNickname();
			String pic = user.getPic();
			// Messages from the current user keep the user's own nick and picture; for others, the
			// source depends on whether this is a single chat ("msg") or a group chat ("gmsg").
			if (!user.getMiyaid().equals(message.fromid)) {
				if ("msg".equals(message.action)) {
					pic = activity.friend.pic;
					nick = activity.friend.nickname;
					if (pic == null && nick == null) { //没有查到缓存数据
						// The friend record has no cached data, so the activity is asked to load
						// the sender's info and is given the name and avatar views of this row.
						activity.getUserInfo(message.fromid, message, userName, avatar);
					}
				} else if ("gmsg".equals(message.action)) {
					// The message's own fields are used only when both are non-empty, so the
					// ternaries that follow always pick the message values.
					if (!TextUtils.isEmpty(message.nickName) && !TextUtils.isEmpty(message.userPic)) {
						nick = TextUtils.isEmpty(message.nickName) ? null : message.nickName;
						pic = TextUtils.isEmpty(message.userPic) ? null : message.userPic;
					} else { //旧的获取群的数据方式
						// Lookup order for group members: the in-memory map, then chatUserInfoDb,
						// where a hit is stored back in the map, and finally the activity's remote
						// fetch.
						ChatUserInfo chatUserInfo = activity.mChatUserInfoMap.get(message.fromid);
						if (chatUserInfo == null) {
							chatUserInfo = activity.chatUserInfoDb.getChatUserInfo(message.fromid, 0);
							if (chatUserInfo == null) {
								activity.getUserInfo(message.fromid, message, userName, avatar);
								nick = null;
								pic = null;
							} else {
								activity.mChatUserInfoMap.put(message.fromid, chatUserInfo);
								pic = chatUserInfo.userPic;
								nick = chatUserInfo.nickName;
							}
						} else {
							pic = chatUserInfo.userPic;
							nick = chatUserInfo.nickName;
						}
					}
				} else {
					nick = null;
					pic = null;
				}
			}
			// The avatar's tag is the picture URL; ProfileClickListener.findHolder skips it
			// because it is not a ViewHolder.
			avatar.setTag(pic);
			if (userName != null && !TextUtils.isEmpty(nick)) {
				userName.setText(nick);
				userName.setTag(message.fromid);
			}
			// A null or empty pic shows the user_pic placeholder through avatarOptions.
			imageLoader.displayImage(pic, avatar,avatarOptions);
			avatar.setOnClickListener(profileClickListener);
			// Only other members' avatars in group chats get the long press that sets up an @
			// mention.
			if ("gmsg".equals(message.getAction()) && !user.getMiyaid().equals(message.getFromid())) {
				Users u =new Users();
				u.setMiyaid(message.getFromid());
				u.setNickname("@" + nick);
				avatar.setOnLongClickListener(new NickLongClickListener(u));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 隐藏或者显示“重发”标识
		if (holder.sendFlag != null && user.getMiyaid().equals(message.fromid)) {
			// Reached only for the current user's rows that have a sendFlag view; sendflag must be
			// numeric, or parseInt throws here, outside any catch.
			ImageView sendFlagImageView = holder.sendFlag;
			switch (Integer.parseInt(message.sendflag)) {
			// Failed send: shows the resend icon tagged with the position that ResendClickListener
			// reads.
			case 3:
				sendFlagImageView.setVisibility(View.VISIBLE);
				sendFlagImageView.setImageResource(R.drawable.re_send);
				sendFlagImageView.setTag(position);
				sendFlagImageView.setOnClickListener(textClickListener);
				break;
			// Sent: the icon is hidden; any other value leaves the icon as the recycled row had
			// it.
			case 2:
				sendFlagImageView.setVisibility(View.GONE);
				break;
			// Sending: starts the progress_round animation.
			case 1:
				sendFlagImageView.setImageResource(R.drawable.progress_round);
				AnimationDrawable animationDrawable = (AnimationDrawable)sendFlagImageView.getDrawable();
				animationDrawable.start();
				sendFlagImageView.setVisibility(View.VISIBLE);
				// Only text messages whose sendTime is still 0 are passed to the application's
				// service to be sent.
				if (message.type == 1 && message.sendTime == 0) { //文字类型
					((ApplicationUtil) activity.getApplication()).getService().send(message);
				}
				break;
			}
		}
		return result;
	}

	/**
	 * 根据miliTime毫秒, 返回显示用的时间文字（今天、昨天或几月几日, 加上午/下午 HH:mm）
	 */
	private static String formatTime(long miliTime)
	{
		// Labels used only within this method to pick one of three output formats.
		final int TODAY = 0;
		final int YESTERDAY = 1;
		final int OTHER = 2;
		// One Calendar is used twice: first to read today's date, then set to miliTime to read the
		// message's date and time.
		Calendar today = Calendar.getInstance();
		int[] todayDate = { today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) };
		today.setTimeInMillis(miliTime);
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1, date = today.get(Calendar.DAY_OF_MONTH);
		int hour = today.get(Calendar.HOUR_OF_DAY), minute = today.get(Calendar.MINUTE);
		int day = TODAY;
		// Today gives only the clock, the previous day of the same month gives "昨天" plus the
		// clock, and anything else gives month and day plus the clock.
		if (year == todayDate[0] && month == todayDate[1] && date == todayDate[2]) {
			day = TODAY;
		} else if (year == todayDate[0] && month == todayDate[1] && date == todayDate[2] - 1) {
			day = YESTERDAY;
		} else {
			day = OTHER;
		}
		String time = formatClock(hour, minute);
		if (day == TODAY) {
			time = formatClock(hour, minute);
		} else if (day == YESTERDAY) {
			time = "昨天" + time;
		} else {
			// For example, 5 March at 14:05 gives "3月5日 下午14:05", because formatClock keeps the
			// 24-hour value after the 上午/下午 prefix.
			time = month + "月" + date + "日 " + time;
		}
		return time;
	}

	/**
	 * Hours below 12 get 上午 and the rest 下午; 9:05 gives "上午09:05" and 14:30 gives "下午14:30".
	 */
	private static String formatClock(int hour, int minute)
	{
		return (hour < 12 ? "上午" : "下午") + padTwoDigits(hour) + ":" + padTwoDigits(minute);
	}

	private static String padTwoDigits(int digits)
	{
		// Pads single digits with a leading zero: 7 gives "07", while 12 stays "12".
		return digits < 10 ? ("0" + digits) : Integer.toString(digits);
	}

	/**
	 * Looks up the views every layout shares, then the sent-side or incoming-side extras, and tags
	 * the row root with the holder; recycled rows and findHolder both rely on that tag.
	 */
	private static ViewHolder createHolder(View convertView, boolean isSelf)
	{
		ViewHolder holder = new ViewHolder();
		holder.timeText = (TextView) convertView.findViewById(R.id.time); // 时间
		holder.avatar = (ImageView) convertView.findViewById(R.id.mypic);
		if (isSelf) {
			holder.sendFlag = (ImageView) convertView.findViewById(R.id.sendflag);
			holder.myMessageTime = (TextView) convertView.findViewById(R.id.mymessagetime); // 时间
		} else {
			holder.userName = (TextView) convertView.findViewById(R.id.username);
			holder.otherMessageTime = (TextView) convertView.findViewById(R.id.othermessagetime); // 时间
		}
		convertView.setTag(holder);
		return holder;
	}

	/**
	 * Builds the local voice path from the storage directory "miya/chat/voice" plus the last
	 * segment of msg.text, so ".../x/y.amr" is stored as ".../voice/y.amr".
	 */
	private void loadVoice(RelativeLayout voiceView, SendMsg msg, int position) {
		StringBuffer voiceDirectory = new StringBuffer();
		voiceDirectory.append(activity.getMyApplication().getStorageFile("miya/chat/voice").getAbsolutePath());
		voiceDirectory.append("/");
		voiceDirectory.append(msg.text.substring(msg.text.lastIndexOf("/")+1, msg.text.length()));
		File file = new File(voiceDirectory.toString());
		// Creates the directory and an empty file up front; when creation fails, a toast is shown
		// and the row gets no click or long-press handler.
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			Toast.makeText(activity, "存储空间不足", Toast.LENGTH_SHORT).show();
			return;
		}
		voiceView.setTag(msg);
		// The empty file always exists at this point, so only a non-zero length counts as
		// downloaded; otherwise GifDownloader fetches msg.text into that path.
		if (file.exists() && file.length() > 0) {
			voiceView.setOnClickListener(chatDownloader);
		} else {
			new GifDownloader(activity.mhandler, msg.text, voiceDirectory.toString(), voiceView, chatDownloader);
		}
		// Long press is bound in both branches so voice rows always offer the menu.
		menuPopup.bindLongClick(voiceView, position);
	}
	

	private void loadPic(ViewHolder holder, String path)
	{
		// The picture view is tagged with the path, and picState is set to 1 at once, so the pager
		// opens on tap even while the image loader is still fetching.
		holder.picView.setTag(path);
		holder.picState = 1;
		holder.progressText.setVisibility(View.GONE);
		imageLoader.displayImage(path, holder.picView,picOptions);
		return;
	}

	@Override
	public final String getTitle(int position)
	{
		// No title is supplied for the long-press menu.
		return null;
	}

	@Override
	/**
	 * 点击对话框，进行长按菜单的响应操作
	 */
	public final void onMenuClick(int menuPosition, int menuItemPosition)
	{
		// menuPosition is the index of the chosen label in getMenus' array and menuItemPosition is
		// the message index; an index past the end of the list is ignored.
		if (menuItemPosition >= messages.size())
			return;
		final SendMsg sendMsg = messages.get(menuItemPosition);
		switch (menuPosition) {

		// Removes the message from the application's pending-send store, then deletes its DB row;
		// group rows are keyed by toid, and other rows by sid after fromid is also cleared from
		// the pending store.
		case 0: // 删除
			activity.getMyApplication();
			if (ApplicationUtil.hasSendMsgs(sendMsg.toid)) {
				activity.getMyApplication();
				ApplicationUtil.removeSendMsg(sendMsg.toid, sendMsg);
			}
			if (TextUtils.equals("gmsg", sendMsg.action))
				activity.msgDBManager.delmsg(sendMsg.id, sendMsg.action, sendMsg.toid);
			else {
				activity.getMyApplication();
				if (ApplicationUtil.hasSendMsgs(sendMsg.fromid)) {
					activity.getMyApplication();
					ApplicationUtil.removeSendMsg(sendMsg.fromid, sendMsg);
				}
				activity.msgDBManager.delmsg(sendMsg.id, sendMsg.action, sendMsg.sid);
			}
			// The message leaves the list and the list redraws before any file cleanup, so a file
			// error cannot keep the row on screen.
			messages.remove(sendMsg);
			notifyDataSetChanged();
			menuPopup.hidden();

			// 删除文件
			if (3 == sendMsg.type && activity.users.getMiyaid().equals(sendMsg.fromid)) {
				try {
					File file = new File(sendMsg.text);
					if (file.exists()) {
						FileUtils.delete(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (2 == sendMsg.type) {
				String path = sendMsg.text;
				if (!activity.users.getMiyaid().equals(sendMsg.fromid)) { //如果不是自己本地的语音文件,作出区分
					int index = sendMsg.text.lastIndexOf('/');
					path = activity.getMyApplication().getStorageFile("miya/chat/voice").getAbsolutePath() + "/" + sendMsg.text.substring(index + 1, sendMsg.text.length());
				}
				try {
					File file = new File(path);
					if (file.exists()) {
						FileUtils.delete(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Refreshes the conversation list entry with the new last message; when the list is
			// now empty, the entry is not updated.
			if ("msg".equals(activity.action)) {
				if (messages.size() > 0)
					activity.friendsDBManager.updateFriendslist(activity.users.getMiyaid(), messages.get(messages.size() - 1), activity.friend);
			} else {
				if (messages.size() > 0)
					activity.friendsDBManager.updategrouplist(activity.users.getMiyaid(), messages.get(messages.size() - 1), activity.friend);
			}
			break;

		// For voice, the menu is {"删除","举报"}, so index 1 means report; type 9 offers only delete;
		// other types forward here.
		case 1: // 转发或举报
			int type = sendMsg.type;
        	if (9 == type || 2 == type) {
				Report report = new Report(activity.getApplicationContext(), activity);
				String userId = sendMsg.fromid;
				String miyaid = user.getMiyaid();
				report.reportUser(miyaid, 1, userId, type, sendMsg.text, null, -1);
				menuPopup.hidden();
				break;
        	}
			transmit(sendMsg);
			break;

		case 2: // 复制或举报
			// For text with clipboard support, index 2 is "复制"; for pictures and type 4 sent by
			// others, index 2 is "举报", handled by the else branch.
			if (sendMsg.type == 1) {
				switch (menuPosition) {
				case 2:
					if (sendMsg.type == 1 && ClipboardSupport.hasClipboard) {
						String textcontext = sendMsg.text;
						ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setText(textcontext);
						menuPopup.hidden();
					}
					break;
				default:
					break;
				}
			} else {
				Report report = new Report(activity.getApplicationContext(), activity);
				String userId = sendMsg.fromid;
				String miyaid = user.getMiyaid();
				report.reportUser(miyaid, 1, userId, sendMsg.type, sendMsg.text, null, -1);
				menuPopup.hidden();
			}
			break;

		// Index 3 exists only for text from others with clipboard support, where it is "举报".
		case 3: // 举报
			Report report = new Report(activity.getApplicationContext(), activity);
			String userId = sendMsg.fromid;
			String miyaid = user.getMiyaid();
			report.reportUser(miyaid, 1, userId, sendMsg.type, sendMsg.text, null, -1);
			menuPopup.hidden();
			break;

		default:
			break;

		}
	}

	/**
	 * Opens the contact picker with the message attached; the choice comes back to the activity's
	 * onActivityResult under request code 6001.
	 */
	public final void transmit(SendMsg sendMsg) {
		Intent intent = new Intent(activity, PhoneBookActivity.class);
		intent.putExtra("msg", sendMsg);
		intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
		menuPopup.hidden();
		activity.startActivityForResult(intent, 6001);
		activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}

	/**
	 * The label order must stay in step with the index handling in onMenuClick; types without a
	 * case return null.
	 */
	@Override
	public final String[] getMenus(int position)
	{
		SendMsg sendMsg = messages.get(position);
		switch (sendMsg.type) {
		case 9:
			return new String[] { "删除" };
		case 1:
			if (ClipboardSupport.hasClipboard) {
				if (sendMsg.fromid.equals(activity.users.getMiyaid())) {
					return new String[] { "删除", "转发", "复制" };
				}
				return new String[] { "删除", "转发", "复制", "举报" };
			}
			if (sendMsg.fromid.equals(activity.users.getMiyaid())) {
				return new String[] { "删除", "转发", "举报" };
			}
			return new String[] { "删除", "转发", "举报" };
			
		case 2:
			if (sendMsg.fromid.equals(activity.users.getMiyaid()))
				return new String[] { "删除" };
			return new String[] { "删除", "举报" };
		case 3:
			if (sendMsg.fromid.equals(activity.users.getMiyaid()))
				return new String[] { "删除", "转发" };
			return new String[] { "删除", "转发", "举报" };
		case 4:
			if (sendMsg.fromid.equals(activity.users.getMiyaid()))
				return new String[] { "删除", "转发" };
			
			return new String[] { "删除", "转发", "举报" };
		default:
			return null;
		}
	}
}
