/*
 * Shows the user's title level, fetched from the server, and lets the user share it. onCreate
 * reads the username from the application config, stores it as miyaid and requests the title list.
 * The first entry sets the title text, the level number, the badge image and a background colour
 * for that level. The share button builds share content from the shown level and a download link
 * carrying miyaid. The activity receives the share callbacks itself: a completed share is reported
 * and closes the screen, and cancel or error shows a toast posted through the handler made in
 * onCreate.
 */
package com.zennelio.miya.activity.homepage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.onekeyshare.ShareReporter;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GradeActivity extends CommonActivity implements
		PlatformActionListener {

	@ViewInject(R.id.i_know)
	private TextView i_know;
	@ViewInject(R.id.grade_title)
	private TextView grade_title;
	@ViewInject(R.id.img_pic)
	private ImageView img_pic;
	@ViewInject(R.id.img_text)
	private TextView img_text;
	@ViewInject(R.id.share)
	private TextView share;
	@ViewInject(R.id.view)
	private RelativeLayout layout;
	private BitmapUtils imageUtils;
	private Handler handler;
	/**
	 * Set only by setData, so it stays null until the title request succeeds; sharing before then
	 * sends no image.
	 */
	String picurl;
	/**
	 * Filled by getQrCodeUrl from the response's apkUrl field; it keeps its old value if parsing
	 * fails.
	 */
	String downLoadUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_layout);
		ViewUtils.inject(this);
		// Created in onCreate so toast() can post to this activity's thread.
		handler = new Handler();
		Config config = ((ApplicationUtil) getApplication()).getConfig();
		// Must be set before sharing, because the share URL and the share report both read miyaid.
		miyaid = config.getUsername();
		imageUtils = ((ApplicationUtil) getApplicationContext())
				.getFileManager().getChatBitmapUtils(this);
		getdata(config.getUsername());
	}

	@OnClick(R.id.i_know)
	public void i_knowButtonClick(View view) {
		this.finish();
		// Called after finish() so the exit uses these slide animations instead of the default
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	private String miyaid;

	@OnClick(R.id.share)
	public void shareButtonClick(View view) {
		initOnekeyShare();
	}

	/**
	 * 获取应用下载地址
	 */
	private void getQrCodeUrl(final String miyaid) {
		HttpUtil.loadRemote(

		ServerConfig.BASE_URL + "front/qrcode/find.htm",

		new HttpUtil.RequestCallback(this, false) {

			@Override
			protected boolean processResult(String json) throws Exception {
				// A parse error or missing apkUrl is only printed, and the method still returns
				// true, so the failure path is not taken.
				try {
					JSONObject obj = new JSONObject(json);

					downLoadUrl = obj.getString("apkUrl");

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void processFailed(boolean showError) {
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}

		}, true);
	}

	private void initOnekeyShare() {

		final String shareUrlBase = ServerConfig.BASE_URL +

		"front/download.html";

		// For example, miyaid "abc" gives BASE_URL + "front/download.html?miyaid=abc".
		final String shareUrl = shareUrlBase + "?miyaid=" + miyaid;

		final Context shareContext = this.getApplicationContext();
		ShareContent share = new ShareContent();

		share.setTitle("米呀分享");

		share.setTitleUrl(shareUrl);

		// The level is read from img_text, so it is empty text if setData has not run yet.
		String totalText = "我在米呀获得热心达人" + img_text.getText().toString()
				+ "级称号了";

		totalText += shareUrl;

		totalText += "\n";

		totalText += "快来下载米呀跟我交流孕育知识吧！米呀，";

		totalText += "专注孕育内容和孕育交流，下载地址：" + shareUrl;

		share.setText(totalText);

		if (picurl != null && picurl.length() > 0) {
			share.setImageUrl(picurl);
		}

		share.setSilent(false);
		share.setUrl(shareUrl);

		share.setSite(getString(R.string.app_name));
		share.setComment(getString(R.string.share));

		// The share is prepared and committed before the callback and hidden platform are set,
		// then shown with the application context.
		share.prepare();
		share.commit();
		share.setCallback(this);
		share.addHiddenPlatform(WechatFavorite.NAME);
		share.show(shareContext);
	}

	private void getdata(final String miyaid) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/titles.htm",
				new HttpUtil.RequestCallback(this, true) {

					@Override
					protected boolean processResult(String json)
							throws Exception {

						// If the list is empty, get(0) throws IndexOutOfBoundsException out of
						// processResult, and setData is not called.
						ArrayList<Grade> list = (ArrayList<Grade>) JsonMapper
								.listFromJson(json, Grade.class);
						Grade grade = list.get(0);
						setData(grade);
						return true;
					}

					@Override
					protected void processFailed(boolean showError) {
						if (showError) {
							toastNoNet();
						}
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
					}

				}, false);
	}

	public void setData(Grade grade) {
		// For example, type 3 gives BASE_URL + "images/title/3_b.png"; the same URL is shown here
		// and used as the share image.
		picurl = ServerConfig.BASE_URL + "images/title/" + grade.type
				+ "_b.png";
		grade_title.setText("\"米呀\"热心达人" + grade.level + "级");
		img_text.setText(grade.level + "");
		imageUtils.display(img_pic, picurl);
		// Levels 1 to 10 each map to a fixed opaque ARGB colour, and any other level falls back to
		// opaque white.
		int color = 0;
		switch (grade.level) {
		case 1:
			color = 0xFFEADDE2;
			break;
		case 2:
			color = 0xFF9CC1D9;
			break;
		case 3:
			color = 0xFFC1D1FF;
			break;
		case 4:
			color = 0xFFF2A28A;
			break;
		case 5:
			color = 0xFF4EDAE5;
			break;
		case 6:
			color = 0xFFB195FF;
			break;
		case 7:
			color = 0xFFF9C912;
			break;
		case 8:
			color = 0xFFC15402;
			break;
		case 9:
			color = 0xFFEB4E99;
			break;
		case 10:
			color = 0xFFA21E46;
			break;
		default:
			color = 0xFFffffff;
			break;
		}
		layout.setBackgroundColor(color);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		toast("分享取消");
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		try {
			// The last text argument joins miyaid and the shown level, so "abc" and "5" give
			// "abc5". A failed report is only printed, and finish() still runs.
			ShareReporter.reportShare(this, getMyApplication().getConfig()
					.getUsername(), arg0.getName(), miyaid
					+ img_text.getText().toString(), 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		toast("分享出错");
	}

	/**
	 * Posts to the handler so the Toast is made on the handler's thread, whichever thread the
	 * share callback runs on.
	 */
	private void toast(final String s) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GradeActivity.this.getApplication(), s,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
