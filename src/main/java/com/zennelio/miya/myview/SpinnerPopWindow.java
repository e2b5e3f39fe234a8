/*
 * Is itself a focusable popup that lists strings under a title and reports the tapped position.
 * The constructor sizes it to full width and to the screen height minus topOffset, inflates the
 * layout, and wires both the list and the back image, which dismisses it. refreshData hands new
 * strings to the adapter. A row tap closes the window before the ItemClickListener, if one is set,
 * receives the row position.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.BaseListAdapter.ItemClickListener;

import java.util.List;

/**
 * 在Spinner上方展示数据
 * 
 */
public final class SpinnerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	// 选项点击回调
	private ItemClickListener itemListener;

	// 数据适配器
	private StringListAdapter adapter;

	// 上下文环境
	private Context context;

	// title数据
	private String title = null;

	// 列表
	private ListView listView;

	// 距离Top距离
	private int topOffset = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param title
	 * @param topOffset
	 */
	public SpinnerPopWindow(Context context, String title, int topOffset) {
		super(context);
		this.context = context;
		this.title = title;
		this.topOffset = topOffset;
		View view = LayoutInflater.from(this.context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		// Leaves topOffset pixels of the screen uncovered: a 1920-pixel-high screen with topOffset
		// 200 gives a 1720-pixel window.
		setHeight(this.context.getResources().getDisplayMetrics().heightPixels - this.topOffset);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popwindow_anim_style);
		setFocusable(true);
		// Color 0 is fully transparent, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0));
		listView = (ListView) view.findViewById(R.id.listview);
		TextView mTitle = (TextView) view.findViewById(R.id.back_textview_id);
		// 关闭返回
		ImageView imageBack = (ImageView) view.findViewById(R.id.image_back);
		imageBack.setOnClickListener(new SpinnerDismissClickListener(this));
		mTitle.setText(this.title);
		adapter = new StringListAdapter(this.context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 选项点击反馈
	 * 
	 * @param listener
	 */
	public final void setItemListener(ItemClickListener listener) {
		itemListener = listener;
	}

	/**
	 * 更新数据
	 * 
	 * @param stringList
	 */
	public final void refreshData(List<String> stringList) {
		// A null list is ignored and the current rows stay.
		if (stringList != null) {
			adapter.setData(stringList, 0);
		}
	}

	/**
	 * 弹回Button选择
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissal comes first, so the listener runs with the window already closed.
		dismiss();
		if (itemListener != null) {
			itemListener.onItemClick(position);
		}
	}

}
