/*
 * Shows the image folders passed in by the caller as a list, with an extra "all images" entry at
 * the top, and reports the chosen folder back by broadcast. onCreate injects the views, sets the
 * title, then builds the list and its click handling in initData. Clicking a row marks only that
 * folder selected, sends an "updateDir" broadcast carrying the folder's data and closes the page.
 */
package com.zennelio.miya.activity.mama;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.adapter.FolderAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ImageFloder;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 文件夹列表页面,用于切换图片文件夹
 */
public class AlbumFloderListActivity extends CommonActivity{

	@ViewInject(R.id.floder_listview)
	private ListView mFloderListView=null;
	
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle=null;
	
	FolderAdapter mAlbumFloderAdapter=null;  //自定义适配器
	
	ArrayList<ImageFloder> mImageFloders=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_floder_list_layout);
		ViewInjector.inject(this);
		initView();
		initData();
	}

	private void initView(){
		mBackTitle.setText(R.string.image);
	}
	
	private void initData() {
		
		Resources mResources = getApplicationContext().getResources();

		// 每行三张图片,取屏幕宽度的三分之一
		int width = (int) (mResources.getDisplayMetrics().widthPixels
				* DensityUtil.getDensity(getApplicationContext()) + 0.5f);
		// width is widthPixels times the density, rounded by adding 0.5 before the cast; for 1080
		// px at density 2 it is 2160, and a third of that is 720.
		int mImageWidth = (width /3);
		
		// 将像素单位转换成适应不同手机分辨率的DP
		int mImageDp = DensityUtil.toDp(getApplicationContext(), mImageWidth);
		
		// The caller must supply the folder list under "imageFloderList", because the list is
		// modified in place just below.
		mImageFloders = (ArrayList<ImageFloder>) getIntent().getSerializableExtra("imageFloderList");
		int curSelectedPosition = getIntent().getIntExtra("position", 0);
		String firstImagePath = getIntent().getStringExtra("firstImagePath");
		
		ImageFloder imageFloder = new ImageFloder();
		imageFloder.name = "所有图片";
		imageFloder.firstImagePath = firstImagePath;
		mImageFloders.add(imageFloder);
		// The all-images entry is appended and the whole list is then reversed, so it lands at
		// index 0 and the folders appear in reverse order: [A, B] becomes [All, B, A]. In the
		// click handler, position 0 therefore always means all images.
		Collections.reverse(mImageFloders);
		
		// 获取按图片尺寸配置的图片加载器
		ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(getApplicationContext(), mImageDp);
		mAlbumFloderAdapter = new FolderAdapter(imageLoader, this, mImageFloders,
				curSelectedPosition);
		mFloderListView.setAdapter(mAlbumFloderAdapter);
		
		mFloderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Exactly one entry, the clicked one, ends up selected, and the adapter is redrawn
				// to show the change.
				int size = mImageFloders.size();
				for(int i=0; i<size; i++){
					if(i == position){
						mImageFloders.get(i).isSelected = true;
					}else{
						mImageFloders.get(i).isSelected = false;
					}
				}
				mAlbumFloderAdapter.notifyDataSetChanged();
				
				Intent intent = new Intent("updateDir");
				// 点击全部图片时refresh为false
				if(position > 0) {
					intent.putExtra("refresh", true);
				}else{
					intent.putExtra("refresh", false);
				}
				intent.putExtra("dir", mImageFloders.get(position).dir);
				// The position sent is the index in the reversed list, where the all-images row is
				// 0.
				intent.putExtra("position", position);
				intent.putExtra("dirName", mImageFloders.get(position).name);
				sendBroadcast(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
	} 

    @OnClick(R.id.back_image_id)
    public void backMain(View v) {
        back(null);
    }
	
	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}
	
	
}
