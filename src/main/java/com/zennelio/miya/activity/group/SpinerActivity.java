/*
 * Shows a titled list of strings taken from the launching intent and reports which row was tapped.
 * initData fills a StringListAdapter from the "list" extra and sets the title from the "title"
 * extra. Tapping a row closes the activity and passes the row position to the listener given
 * through setItemListener, if one was set.
 */
package com.zennelio.miya.activity.group;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.BaseListAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.myview.StringListAdapter;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.List;

public class SpinerActivity extends CommonActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private StringListAdapter mAdapter;

	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;
	@ViewInject(R.id.image_back)
	private ImageView mBackImg;

	/**
	 * Stays null unless setItemListener is called, in which case taps only close the screen.
	 */
	private BaseListAdapter.ItemClickListener mItemSelectListener;
	List<String> list = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spiner_window_layout);
		// mBackTitle must be injected before initData sets the title on it.
		ViewUtils.inject(this);
		initView();
		initData();
	}

	/**
	 * 设置监听器，选择某个条目时触发该监听器
	 */
	public void setItemListener(BaseListAdapter.ItemClickListener itemListener) {
		this.mItemSelectListener = itemListener;
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * 
	 * 初始化数据和想要展示的东西
	 */
	private void initData() {
		mAdapter = new StringListAdapter(getApplicationContext());
		list = getIntent().getStringArrayListExtra("list");
		String title = getIntent().getStringExtra("title");
		mBackTitle.setText(title);
		// A missing or empty list leaves the adapter without data, but it is still attached so the
		// list view shows empty.
		if (null != list && list.size() > 0) {
			mAdapter.setData(list,0);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 列表点击时触发的方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// finish only asks for the activity to close, so the listener below still runs in this
		// same call with the tapped index.
		this.finish();
		if (null != mItemSelectListener) {
			mItemSelectListener.onItemClick(position);

		}

	}
	@OnClick(R.id.image_back)
	public void backMain(View v) {
		back(null);
	}
	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
