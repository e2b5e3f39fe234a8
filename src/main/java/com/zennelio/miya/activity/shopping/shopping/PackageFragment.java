/*
 * Shows one package's tracking page in a WebView. newInstance keeps the URL in the fragment
 * arguments, onCreate reads it back into mParam1, and iniview loads it. A WebViewClient shows or
 * hides the no-data overlay depending on load errors, and turns its text into a tap-to-retry
 * control.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 物流详情
 */
public class PackageFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";

	String mParam1;

	View noddata;
	TextView textView;

	/**
	 * The URL goes into the arguments so it comes back with the fragment when the system recreates
	 * it.
	 */
	public static PackageFragment newInstance(String param1) {
		PackageFragment fragment = new PackageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_package, container, false);
		iniview(view);
		return view;
	}

	private void iniview(View view) {
		final WebView webView = (WebView) view.findViewById(R.id.webview);
		noddata = view.findViewById(R.id.no_data_layout);
		textView = (TextView)view.findViewById(R.id.nodata_dis);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		webView.loadUrl(mParam1);
		webView.setWebViewClient(new WebViewClient(){
			// Reset at each page start and set on error, so onPageFinished hides the overlay only
			// for a load without errors. After a retry succeeds, the new page start clears the
			// flag.
			boolean loadFailed;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadFailed = false;
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadFailed = true;
				noddata.setVisibility(View.VISIBLE);
				textView.setText("加载失败,点击重新加载");
				// Retrying reloads the original mParam1, not the URL that failed.
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						view.loadUrl(mParam1);
					}
				});
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!loadFailed) {
					noddata.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
