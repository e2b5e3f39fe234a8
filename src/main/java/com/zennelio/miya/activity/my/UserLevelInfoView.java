/*
 * Builds a view with one image whose URL is fetched from the server. The constructor sets image
 * options (memory cache only, exact scaling, RGB_565), inflates the layout, then requests the
 * resource key chosen by type. Callers get the view through getView, and the image appears once
 * the response arrives.
 */
package com.zennelio.miya.activity.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户等级view
 */
public class UserLevelInfoView {
	private View mUserLevelView;
	ImageView mImageView = null;
	private int mType = 0;
	ImageLoader mImageLoader = null;
	DisplayImageOptions mOptions;
	private Context mContext;
	private Activity mActivity;
	private String miyaid;

	/**
	 * @param type  1:今日成长值等级说明，2今日金钱等级值说明
	 */
	public UserLevelInfoView(Context context, Activity activity, String miyaid, int type){
		this.mContext = context;
		this.mActivity = activity;
		this.miyaid = miyaid;
		this.mType = type;
		mImageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initView();
		initData();
	}
	public View getView(){
		return mUserLevelView;
	}
	private void initView(){
		mUserLevelView = LayoutInflater.from(mContext).inflate(R.layout.title_info, null);
		mImageView = (ImageView) mUserLevelView.findViewById(R.id.image_view);
	}
	private void initData() {
		// A type other than 1 or 2 requests nothing, and the image stays empty.
		switch (mType){
			case 1:
				getImage("res.img.userlevel");
				break;
			case 2:
				getImage("res.img.userlevelgold");
				break;
		}

	}

	private void getImage(final String key){
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/res.htm", new HttpUtil.RequestCallback(mContext, true) {

			@Override
			public Long getCacheTime() {
				// 60 * 1000 * 60 = 3,600,000 ms, so the response is cached for one hour.
				return 60 * 1000 * 60L;
			}

			@Override
			protected boolean processResult(String string) throws Exception {
				try {
					// A malformed response or a missing "url" is only printed; the callback still
					// returns true.
					JSONObject object = new JSONObject(string);
					String url = object.getString("url");
					mImageLoader.displayImage(url,mImageView,mOptions);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isNetUnable) {
				// Only a failure caused by no network shows a toast; other failures are silent.
				if(isNetUnable){
					super.toastNoNet();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("key", key);
			}

		}, false);
	}
}
