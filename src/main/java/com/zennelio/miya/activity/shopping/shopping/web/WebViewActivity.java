/*
 * Shows a web page in a WebView with a back button. The title and URL come from MainTabActivity's
 * static notification values when both are set, otherwise from the intent's "title" and "url"
 * extras. onDestroy clears those statics so a later open uses its extras.
 */
package com.zennelio.miya.activity.shopping.shopping.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;

public class WebViewActivity extends CommonActivity implements View.OnClickListener{

    WebView web;
    TextView title;
    String url;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eeb_view);
        initView();
    }

    private void initView() {
        web = (WebView) findViewById(R.id.webview);
        ImageView back = (ImageView) findViewById(R.id.image_back);
        back.setOnClickListener(this);
        title= (TextView) findViewById(R.id.back_textview_id);

        String title1 = getIntent().getStringExtra("title");
        // If either static is empty, both title and URL come from the intent, so a notification
        // title is never paired with an intent URL.
        if (TextUtils.isEmpty(MainTabActivity.notifytille) || TextUtils.isEmpty(MainTabActivity.notifyurl)){
            title.setText(title1);
            url = getIntent().getStringExtra("url");
        }else {
            title.setText(MainTabActivity.notifytille);
            url = MainTabActivity.notifyurl;
        }

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSavePassword(false);
        web.getSettings().setSaveFormData(false);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setAllowFileAccessFromFileURLs(false);
        web.getSettings().setAllowUniversalAccessFromFileURLs(false);
        web.loadUrl(url);
        // Links load inside this WebView instead of being handed to another app.
        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                back(null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing these means the notification page is shown once; opening this screen again
        // without new values falls back to the intent extras.
        if (!TextUtils.isEmpty(MainTabActivity.notifytille)){
            MainTabActivity.notifytille = null;
        }
        if (!TextUtils.isEmpty(MainTabActivity.notifyurl)){
            MainTabActivity.notifyurl = null;
        }
    }
}
