/*
 * Validates the six string extras of the launching intent (u, m, t, s, lt, p) against the server's
 * front/bbx/validate.htm endpoint. A non-empty reply is parsed into a BabxEncryption, and its
 * miyaid and pwd are saved as USERNAME and PASSWORD in the "isfirst" preferences. Next, init sets
 * up statistics and ShareSDK, the app Config is cleared and WlcomeBBActivity is started. If data
 * was already loaded, the session state is reset and other activities are closed before this one
 * finishes.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.BabxEncryption;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

public class StartBBActivity extends ActionActivity {
	/**
	 * Assigned in init and again in processResult before any use, so it is never read while still
	 * null.
	 */
	ApplicationUtil app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBBData();
	} 
	/***
	 * 获取贝贝熊数据
	 */
	private void getBBData() {
		if(getIntent()!=null){
			String u = getIntent().getStringExtra("u");
			String m = getIntent().getStringExtra("m");
			String t = getIntent().getStringExtra("t");
			String s = getIntent().getStringExtra("s");
			String lt = getIntent().getStringExtra("lt");
			String p = getIntent().getStringExtra("p");
			// All six extras must be non-empty. If any is missing, a long toast is shown, no
			// request is made and this activity stays open.
			if(!TextUtils.isEmpty(u)&&!TextUtils.isEmpty(m)&&!TextUtils.isEmpty(t)&&!TextUtils.isEmpty(s)&&!TextUtils.isEmpty(lt)&&!TextUtils.isEmpty(p)){
				bbxEncryption(u,m,t,s,lt,p);
			}else {
				Toast.makeText(getApplicationContext(), "贝贝熊缺少参数", Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
	/***
	 * 开始请求远程数据
	 */
	private void bbxEncryption(final String u,final String m,final String t,final String s,final String lt,final String p) {
		// initParams supplies the form fields, processResult handles a reply and processFailed
		// handles a failed request.
		HttpUtil.loadRemote(ServerConfig.BASE_URL+"front/bbx/validate.htm", new HttpUtil.RequestCallback(this,false) {
			@Override
			protected boolean processResult(String result) throws Exception {
				try {
					// An empty reply counts as failed validation. Only a toast is shown and the
					// activity is not finished.
					if(!TextUtils.isEmpty(result)){
						BabxEncryption babxEncryption = JsonMapper.fromJsonString(result, BabxEncryption.class);
						// init runs before the preferences and Config are touched, so it still
						// reads the Config as it was before clearing.
						init();
						app = getMyApplication();
						SharedPreferences settings = getSharedPreferences("isfirst",MODE_PRIVATE);
						// Each value is written through its own edit and synchronous commit, so
						// two separate disk writes happen.
						settings.edit().putString("USERNAME",babxEncryption.miyaid).commit();
						settings.edit().putString("PASSWORD", babxEncryption.pwd).commit();
						// getConfig may return null, so the clear is guarded.
						Config configs = app.getConfig();
						if (configs != null) {
							configs.clear();
						}
						// When dataReady is true, the previous session is torn down first. The
						// flag, HttpUtil.userId and the send-message cache are cleared and the DB
						// managers are closed, so the next screen does not reuse them.
						if (app.dataReady) {
							app.dataReady = false;
							HttpUtil.userId = null;
							ApplicationUtil.getSendMsgCache().clear();
							app.closeDbManagers();
							Intent loginIntent = new Intent(getApplicationContext(),
									WlcomeBBActivity.class);
							startActivity(loginIntent);
							// 关闭所有页面
							app.exitactivity(WlcomeBBActivity.class);
							overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
							finish();
						} else {
							Intent loginIntent = new Intent(getApplicationContext(),
									WlcomeBBActivity.class);
							startActivity(loginIntent);
							overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
							finish();
						}
					}else{
						Toast.makeText(getApplicationContext(), "校验未通过", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("u", u);
				params.put("m", m);
				params.put("t", t);
				params.put("s", s);
				params.put("lt", lt);
				params.put("p", p);
				// Sent with the six extras as a seventh field.
				params.put("session-debug-flag", true);
				params.toString();
			}
			@Override
			protected void processFailed(boolean isChange) {
				// The no-network toast appears only when isChange is true. Otherwise a failure is
				// silent.
				if(isChange){
					toastNoNet();
				}
			}
		},true);
	}
	/**
	 * 初始化操作,百度统计
	 */
	final void init() {
		app = getMyApplication();
		AutoOpenApp.initStatService(this, app.getConfig());
		StatService.onEvent(this, "TYPE_START", "app_start", 1);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
	}
}
