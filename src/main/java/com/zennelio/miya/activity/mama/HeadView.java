/*
 * Holds the header of the mama circle list and fills in the user's avatar, nickname, due-date age,
 * background and "related to me" hint. The package-private constructor binds these shared widgets
 * under any root, so HeadViewHome can reuse it with a different layout. The public constructor
 * inflates mamaquanheadview and adds the all/hot/search tabs and the background tap. initheadview
 * does the full first fill, while updateExcepted refreshes only the profile parts. Tapping the
 * hint area clears the "diary" reminder and opens AtMineStateActivity.
 */
package com.zennelio.miya.activity.mama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.AppConfig;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 妈妈圈头部：头像、昵称、孕期、背景图、"与我相关"提示和全部/热门/搜索
 */
public class HeadView {

	protected Activity activity;
	protected ApplicationUtil app;
	private ImageLoader imageLoader;
	private View headview;
	private TextView nickname;
	private ImageView mypic;
	private TextView birth;

	public ImageView bgImage;
	public View mSearchLayout;
	public LinearLayout newslin;
	public ImageView newspic;
	public TextView newsText;
	public TextView newsnum;
	public TextView all;
	public TextView hot;
	public TextView search;
	public View keyword;

	public HeadView(Context context, final MamaQuanActivity activity, View.OnClickListener listener) {
		// The binding constructor runs first, so headview and bgImage are already set when the
		// lines below use them.
		this(LayoutInflater.from(context).inflate(R.layout.mamaquanheadview, null), activity);
		mSearchLayout = headview.findViewById(R.id.search_layout);
		all = (TextView) headview.findViewById(R.id.group_1);
		hot = (TextView) headview.findViewById(R.id.group_2);
		search = (TextView) headview.findViewById(R.id.group_3);
		keyword = headview.findViewById(R.id.keyword);
		// All three tabs share one listener; the clicked view is what identifies the tab.
		all.setOnClickListener(listener);
		hot.setOnClickListener(listener);
		search.setOnClickListener(listener);
		// 点背景图换背景
		bgImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup and window are read from the activity's fields at tap time, so they
				// must be set before the first tap.
				activity.mMumHeadBgPopup.popupWindowShow(activity.popupWindow);
			}
		});
	}

	/** 头像、昵称、孕期、背景和"与我相关"在 root 之下 */
	HeadView(View root, Activity activity) {
		this.activity = activity;
		// The application object is cast to ApplicationUtil; any other application class throws
		// ClassCastException here.
		this.app = (ApplicationUtil) activity.getApplication();
		this.imageLoader = app.getImageLoader();
		headview = root;
		nickname = (TextView) root.findViewById(R.id.uername);
		mypic = (ImageView) root.findViewById(R.id.headerusericon);
		birth = (TextView) root.findViewById(R.id.birth);
		bgImage = (ImageView) root.findViewById(R.id.diaryheaderbg);
		newslin = (LinearLayout) root.findViewById(R.id.neslin);
		newspic = (ImageView) root.findViewById(R.id.newspic);
		newsText = (TextView) root.findViewById(R.id.news_text);
		newsnum = (TextView) root.findViewById(R.id.newsnum);
		newslin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAtMine();
			}
		});
	}

	public View getheadview() {
		return headview;
	}

	public void initheadview(String pic, String expected) {
		// The nickname comes from the app config, not from a parameter, unlike in updateExcepted.
		nickname.setText(app.getConfig().getName());
		updatePic(pic);
		setExpected(expected);
		updateBackground();
	}

	public void updateExcepted(String pic, String expected, String name) {
		nickname.setText(name);
		updatePic(pic);
		setExpected(expected);
	}

	public void updatePic(String pic) {
		// Shows user_pic as the placeholder, with rounded display options.
		imageLoader.displayImage(pic, mypic,
				ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, false));
	}

	/**
	 * 显示头部背景：上传过的背景，否则向服务器取
	 */
	public void updateBackground() {
		// A stored MAMA_BG value wins, and no request is made.
		String bg = app.getAppConfig().getStringValue(AppConfig.MAMA_BG);
		if (!StringUtil.isEmpty(bg)) {
			app.getFileManager().getChatBitmapUtils(activity).display(bgImage, bg);
			return;
		}
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/diary/userbg.htm",
				new HttpUtil.RequestCallback(activity, false) {
					@Override
					protected boolean processResult(String result) throws Exception {
						String url = new JSONObject(result).getString("url");
						// A literal "null" string from the server leaves bgImage unchanged. A
						// reply without a "url" key makes getString throw out of processResult.
						if (!"null".equals(url)) {
							app.getFileManager().getChatBitmapUtils(activity).display(bgImage, url);
						}
						return true;
					}

					@Override
					protected void processFailed(boolean isNoNet) {
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", app.getConfig().getUsername());
					}
				}, false);
	}

	/**
	 * 有新的"与我相关"：显示数量，点击查看
	 */
	public void setnewsInfo() {
		// Only the area's visibility changes here; the count and icon are set in
		// HeadViewHome.initData.
		newslin.setVisibility(View.VISIBLE);
	}

	/**
	 * 打开"与我相关"，并清除提醒
	 */
	void openAtMine() {
		// The hint goes back to plain text before leaving. The "diary" reminder is cleared so the
		// count does not come back when the user returns.
		newsText.setVisibility(View.VISIBLE);
		newspic.setVisibility(View.GONE);
		newsnum.setVisibility(View.GONE);
		app.getRemind().clearParam(app, "diary");
		Intent intent = new Intent(activity, AtMineStateActivity.class);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void setExpected(String expected) {
		if (StringUtil.isEmpty(expected)) {
			birth.setVisibility(View.INVISIBLE);
		} else {
			birth.setVisibility(View.VISIBLE);
			// expected must be a numeric string; anything else makes Long.valueOf throw
			// NumberFormatException. DateUtil.babyAge turns the number into the text shown.
			birth.setText(DateUtil.babyAge(Long.valueOf(expected)));
		}
	}
}
