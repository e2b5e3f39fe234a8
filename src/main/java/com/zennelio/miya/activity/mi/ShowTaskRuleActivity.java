/*
 * Shows a task rule page in a WebView and offers to share it. initData picks the page URL from the
 * intent: a server rule page built from the key extra, or the imageUrl extra when no key is given.
 * The back image and the back key both go through back. That method may open the activity named by
 * the targetName extra, passing along startflag and miyaid, before it finishes this one.
 */
package com.zennelio.miya.activity.mi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.CitySelectDialog;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.ServerConfig;
import com.yixia.camera.ui.record.MediaRecorderActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowTaskRuleActivity extends CommonActivity {

	@ViewInject(R.id.image_back)
	private ImageView mBackImg;
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;
	@ViewInject(R.id.image_view)
	private ImageView mImageView;
	/**
	 * Intent extras read in initData and forwarded by back.
	 */
	private String mTargetClassName = null;
	private String mStartflag = null;
	private String mMiyaid = null;
	private String mImageUrl = null;
	/**
	 * Time of the last accepted share tap, used to ignore taps that come less than a second apart.
	 */
	long currentTime = 0;
	private UserDBManager manager;
	Users users;
	String weburl;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_task_rule_layout);
		ViewInjector.inject(this);
		initView();
		initData();
	}

	private void initView() {
		mBackTitle.setText(R.string.task_details);
		webview = (WebView) findViewById(R.id.webview);
	}
	
	   @OnClick(R.id.send_share)
	    public void onSendShare(View view){
	 	   // A tap counts only if more than 1000 ms have passed since the last accepted one, so a
	 	   // double tap opens a single menu.
	 	   if(System.currentTimeMillis()-currentTime>1000){
	 		   currentTime = System.currentTimeMillis();
	 		   
	 		  ArrayList<String> textlist=new ArrayList<String>();
	 		  textlist.add("转发");
	 		 final String stringExtra = getIntent().getStringExtra("title");
	 		  // Opens a one-item menu; position 0 shares the rule page under the current user's
	 		  // miyaid.
	 		  new CitySelectDialog(this, textlist){

	 			@Override
	 			public void setitemclick(int position) {
	 				switch (position) {
					case 0:
						SendShare shareutil = new SendShare(ShowTaskRuleActivity.this, users.getMiyaid());
			            String title = "赚米规则";
	 				    String content = "";
			            
	 				   // With a title extra, the share title becomes that title followed by the
	 				   // rule label; otherwise the label is used alone.
	 				   if(!TextUtils.isEmpty(stringExtra))
	 					   title =stringExtra+ " 赚米规则";
			            String url = "" + weburl;
	
			             shareutil.sendshareMsg(content, title, weburl, "http://images.example/res/mi_img.png", 17, "");
						break;

					default:
						break;
					}
	 			}}.showDialog();
	 		  
	 	   }
	 	   
	    }

	private void initData() {
		String userDbName = ((ApplicationUtil) getApplicationContext())
				.getUserDbName();
		manager = ((ApplicationUtil) getApplicationContext()).getDbManager(
				UserDBManager.class, userDbName);
		// The user row from the per-user database; onSendShare reads its miyaid, so it must be
		// loaded before any share.
		users = manager.getUser();

		mTargetClassName = getIntent().getStringExtra("targetName");
		mStartflag = getIntent().getStringExtra("startflag");
		mMiyaid = getIntent().getStringExtra("miyaid");
		mImageUrl = getIntent().getStringExtra("imageUrl");

		final String key = getIntent().getStringExtra("key");
		
	
		// Example: key "abc" gives BASE_URL + "front/user/getgolddesc.htm?taskkey=abc"; with no
		// key, the imageUrl extra is loaded as it is.
		if(TextUtils.isEmpty(key))
			weburl = mImageUrl;
		else
			weburl =ServerConfig.BASE_URL+"front/user/getgolddesc.htm?taskkey="+key;
		// JavaScript is turned on so the loaded page can run scripts and open windows.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		webview.loadUrl(weburl);
		String muiyurl =ServerConfig.BASE_URL+"front/user/getgolddesc.htm?taskkey="+key;
		// The request to front/res.htm is made only when a key exists and no imageUrl was passed;
		// the reply is parsed for a url field, and parse errors are printed.
		if (TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(key)) {
			HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/res.htm",
					new RequestCallback(ShowTaskRuleActivity.this, true) {

						@Override
						protected boolean processResult(String obj)
								throws Exception {
							try {
								JSONObject jo = new JSONObject(obj);
								String imgurl = jo.getString("url");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return true;
						}

						@Override
						protected void initParams(Map<String, Object> params) {
							params.put("key", key);
						}

						@Override
						protected void processFailed(boolean arg0) {

						}

						@Override
						public Long getCacheTime() {
							// Sets a cache time of 3600000 ms, one hour, for this request.
							return 3600000L;
						}

					}, false);
		}
	}

	@OnClick(R.id.image_back)
	public void onBack(View view) {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so it follows the same navigation as the back image.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		try {
			// Without a target name, or when the target is MyMiActivtiy itself, the screen just
			// finishes.
			if (!TextUtils.isEmpty(mTargetClassName)) {
				Class mTargetClass = Class.forName(mTargetClassName);
				if (!mTargetClass.equals(MyMiActivtiy.class)) {
					Intent intent = new Intent(ShowTaskRuleActivity.this,
							mTargetClass);
					intent.putExtra("targetClassName",
							MyMiActivtiy.class.getName());
					intent.putExtra("startflag", mStartflag);
					intent.putExtra("miyaid", mMiyaid);
					if (mTargetClass.equals(WebActivity.class)) {
						StatService.onEvent(this, "GAME_GSXS", "game_gsxs", 1);
						intent.putExtra("url", ServerConfig.BASE_URL
								+ "game/gsxs/index.html");
						intent.putExtra("title", "玩游戏");
						intent.putExtra("image", ServerConfig.BASE_URL
								+ "images/icon.png");
						intent.putExtra("share_title",
								"米呀游戏：我在“米呀”仅动用了4个七姑八婆干死了小三，不服来战？");
					} else if (mTargetClass
							.equals(MediaRecorderActivity.class)) {
						// For the recorder, the startflag set above is replaced by "post", and
						// time comes from the "isfirst" preferences, defaulting to "10" when none
						// is stored.
						intent.putExtra("startflag", "post");
						SharedPreferences sharedPreferences = getSharedPreferences(
								"isfirst", Context.MODE_PRIVATE);

						String time = sharedPreferences.getString("time", "10");
						intent.putExtra("time", time);
					}
					startActivity(intent);
				}
				finish();
			} else {
				finish();
			}
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} catch (ClassNotFoundException e) {
			// If the named class cannot be loaded, the error is only printed; finish and the
			// transition are skipped, so the screen stays open.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the injected views before the base class tears down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
