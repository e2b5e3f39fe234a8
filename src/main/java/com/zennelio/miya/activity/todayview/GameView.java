/*
 * Wraps an inflated game layout and its WebView: the constructor inflates the layout and finds the
 * WebView, startgame turns on JavaScript and loads the game page for the stored miyaid, and
 * stopgame destroys the WebView, which may not be used after that.
 */
package com.zennelio.miya.activity.todayview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ServerConfig;

public class GameView {

	private Context mContext;
	public View view;
	public WebView webView;
	String miyaid;

	@SuppressLint("SetJavaScriptEnabled")
	public GameView(Context context, String miyaid) {
		this.mContext = context;
		this.miyaid = miyaid;
		view = LayoutInflater.from(mContext).inflate(R.layout.game, null);
		webView = (WebView) view.findViewById(R.id.game_web);
	}

	public View getView() {
		return view;
	}

	@SuppressLint("NewApi")
	public void startgame() {
		webView.getSettings().setJavaScriptEnabled(true);
		// The page address is the server base plus a fixed path, with miyaid added as a query
		// parameter.
		webView.loadUrl(ServerConfig.BASE_URL + "game/gsxs/index.html?miyaid="
				+ miyaid);
	}

	@SuppressLint("NewApi")
	public void stopgame() {
		Log.i("=====stopgame======", "**********");
		webView.destroy();

	}

}
