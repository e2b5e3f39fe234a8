/*
 * Runs the invite-friends screen. onCreate reads the user name, builds an invite link from it,
 * wires the click handlers and loads the list of people this user has already invited. The list
 * first shows EmptyTextAdapter and switches to InviteAdapter only when the server returns at least
 * one entry. The copy button puts the invite link on the clipboard. The six share buttons call
 * initOnekeyShare with a platform index from 0 to 5, and it builds the share content, logs
 * analytics, opens the share UI and reports the share.
 */
package com.zennelio.miya.activity.my;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.EmptyTextAdapter;
import com.zennelio.miya.adapter.InviteAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.web.WebViewActivity;
import com.zennelio.miya.bean.InviteListBean;
import com.zennelio.miya.onekeyshare.OnekeyShareTheme;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.onekeyshare.ShareEventHandler;
import com.zennelio.miya.onekeyshare.ShareReporter;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友界面
 */
public class RequestFrendsActivity extends
		CommonActivity implements View.OnClickListener {

	LinearLayout message, wechat, qq, wechat_frends, qq_qzone, sina;
	/**
	 * The same image address is sent as the share image for every platform.
	 */
	final String logUrl = "http://web.host.example/front/img/bimei.png";
	ImageView back;
	TextView title;
	TextView tv_copy;
	String miyaid;
	ApplicationUtil applicationUtil;
	PullToRefreshScrollView mPullToRefreshListView;
	ClipboardManager myClipboard;
	Dialog mdialog;
	final String TAG=RequestFrendsActivity.class.getName();
	ListView mlistview;
	// 用于拼接的邀请用的链接
	String inviteUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog is only created here; getData shows it and the request callbacks
		// dismiss it.
		mdialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		applicationUtil = (ApplicationUtil) getApplicationContext();
		// Read before iniview, because iniview builds inviteUrl from this value.
		miyaid = applicationUtil.getConfig().getUsername();
		setContentView(R.layout.activity_request_frends);
		iniview();
		setlesenner();
		getData();
	}

	private void iniview() {
		back = (ImageView) findViewById(R.id.image_back);
		((TextView) findViewById(R.id.back_textview_id)).setText("邀请好友");
		title = (TextView) findViewById(R.id.create_group);
		message = (LinearLayout) findViewById(R.id.message);
		wechat = (LinearLayout) findViewById(R.id.wechat);
		qq = (LinearLayout) findViewById(R.id.qq);
		wechat_frends = (LinearLayout) findViewById(R.id.wechat_frends);
		qq_qzone = (LinearLayout) findViewById(R.id.qq_qzone);
		sina = (LinearLayout) findViewById(R.id.sina);
		title.setText("邀请说明");
		tv_copy = (TextView) findViewById(R.id.tv_copy);
		mPullToRefreshListView = (PullToRefreshScrollView) findViewById(R.id.mama_d_list);
		// Pull-to-refresh is turned off, so the widget only scrolls its content and never triggers
		// a reload.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mlistview = (ListView) findViewById(R.id.listview);
		mlistview.setDivider(null);
		mlistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mlistview.setDividerHeight(0);
		// This gives BASE_URL followed by "front/user/invite.htm?miyaid=" and the user name, and
		// the result is both copied and shared.
		inviteUrl = ServerConfig.BASE_URL + "front/user/invite.htm" + "?miyaid="
				+ miyaid;
	}

	private void setlesenner() {
		EmptyTextAdapter mEmptyTextAdapter = new EmptyTextAdapter(this);
		// The placeholder adapter stays in place unless getDataSucess finds a non-empty invite
		// list.
		mlistview.setAdapter(mEmptyTextAdapter);
		back.setOnClickListener(this);
		title.setOnClickListener(this);
		tv_copy.setOnClickListener(this);
		message.setOnClickListener(this);
		wechat.setOnClickListener(this);
		qq.setOnClickListener(this);
		wechat_frends.setOnClickListener(this);
		qq_qzone.setOnClickListener(this);
		sina.setOnClickListener(this);
	}
	/**
	 * 获取已邀请人的数据
	 */
	private void getData(){
		// The show call is skipped if the dialog is already up, so a repeated call does not stack
		// dialogs.
		if(mdialog!=null&&!mdialog.isShowing()){
			mdialog.show();
		}
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/myInvites.htm",
				new HttpUtil.RequestCallback(getApplication(), false) {
					@Override
					protected void processFailed(boolean showToast) {
						// Failure always shows the no-network toast, whatever showToast says, and
						// then dismisses the dialog.
						toastNoNet();
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
					}
					@Override
					protected boolean processResult(String content) throws Exception {
						String s=TAG;
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						// Bodies that are empty or the literal text "null" are ignored, which
						// leaves the placeholder list shown.
						if(!TextUtils.isEmpty(content)&&!"null".equals(content)){
							getDataSucess(content);
						}
						return false;
					}
					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
					}
				}, false);
	}
	/**
	 * The body is parsed as a JSON array of InviteListBean; an empty list, a null list or any
	 * parse exception leaves the current adapter unchanged.
	 */
	final void getDataSucess(String content){
		try {
			ArrayList<InviteListBean> list=(ArrayList<InviteListBean>) JsonMapper.listFromJson(content, InviteListBean.class);
			if(list!=null&&list.size()>0){
				InviteAdapter mInviteAdapter=new InviteAdapter(this, list);
				mlistview.setAdapter(mInviteAdapter);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:// 返回
			back(null);
			break;
		case R.id.create_group:// 邀请说明
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("targetClassName",
					RequestFrendsActivity.class.getName());
			intent.putExtra("url", ServerConfig.BASE_URL
					+ "front/sui/invitation.html");
			intent.putExtra("title", "邀请说明");
			startActivity(intent);
			TransitionAnim.setAnim(R.anim.search_animation_in,
					R.anim.search_animation_out);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.tv_copy:// 复制
			// The clipboard gets the full invite link as plain text with the label "text".
			ClipData myClip = ClipData.newPlainText("text", inviteUrl);
			myClipboard.setPrimaryClip(myClip);
			toastText("复制成功");
			break;

		case R.id.wechat:// 微信好友
			// The first argument selects the platform in getPlatform (0 微信好友 up to 5 短信), and the
			// last argument is always 1 as the reported source.
			initOnekeyShare(0, inviteUrl, logUrl, 1);
			break;
		case R.id.qq:// QQ
			initOnekeyShare(1, inviteUrl, logUrl, 1);
			break;
		case R.id.wechat_frends:// 微信朋友圈
			initOnekeyShare(2, inviteUrl, logUrl, 1);
			break;
		case R.id.qq_qzone:// QQ空间
			initOnekeyShare(3, inviteUrl, logUrl, 1);
			break;
		case R.id.sina:// 新浪
			initOnekeyShare(4, inviteUrl, logUrl, 1);
			break;
		case R.id.message:// 短信
			initOnekeyShare(5, inviteUrl, logUrl, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 发起一键分享并上报分享记录
	 */
	private void initOnekeyShare(int platfid, String url, String imgurl,
			int source) {
		// num:0-微信好友;1-QQ;2-微信朋友圈;3-QQ空间;4-新浪;5-短信
		ShareContent content = new ShareContent();
		// The platform name comes from the same index mapping that is later used for the share
		// report.
		content.setPlatform(getPlatform(platfid));// 平台
		content.setTheme(OnekeyShareTheme.CLASSIC);
		content.prepare();
		content.commit();
		content.setTitle("米呀妈妈，大礼等你拿！");
		content.setTitleUrl(url);
		content.setText("米呀妈妈们一起聊天赚米，努力为自己和宝宝换取各种需要的生活用品！" + url);
		content.setImageUrl(imgurl);
		content.setUrl(url);
		content.setSite(getString(R.string.app_name));
		// Both analytics agents record the same event id on every share attempt, before the user
		// picks anything in the share UI.
		StatService.onEvent(getApplicationContext(), "SEND_SHARE_DIARY", "妈妈圈第三方分享", 1);
		TCAgent.onEvent(RequestFrendsActivity.this, "SEND_SHARE_DIARY", "妈妈圈第三方分享");
		content.setOnShareButtonClickListener(new ShareEventHandler.ShareButtonClickListener() {
			@Override
			public void onClick(View view, List<Object> needShareItems) {
			}
		});
		// Each outcome only shows a long toast through the application context; nothing else
		// changes on success, error or cancel.
		content.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Toast.makeText(getApplicationContext(), "分享出错",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Toast.makeText(getApplicationContext(), "分享成功",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				Toast.makeText(getApplicationContext(), "分享取消",
						Toast.LENGTH_LONG).show();
			}
		});
		// The share UI opens first, and the report below is sent right away without waiting for
		// the share result.
		content.show(this);
		// 上报sharelog
		String platform = getPlatform(platfid);
		try {
			// The platform name, the source as a string and a fixed type value of 5 go to the
			// server; any exception is only printed, so the click handler still finishes.
			ShareReporter.reportShare(this, miyaid, platform,
					String.valueOf(source), 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/***
	 * 根据编号返回分享平台名称
	 */
	private String getPlatform(int i) {
		// Indexes outside 0 to 5 fall through and return this initial value.
		String plat = "";
		switch (i) {
		case 0:
			plat = Wechat.NAME;
			break;// 微信好友
		case 1:
			plat = QQ.NAME;
			break;
		case 2:
			plat = WechatMoments.NAME;
			break;// 微信朋友圈
		case 3:
			plat = QZone.NAME;
			break;
		case 4:
			plat = SinaWeibo.NAME;
			break;
		case 5:
			plat = ShortMessage.NAME;
			break;// 短信
		default:
			break;
		}
		return plat;
	}
}
