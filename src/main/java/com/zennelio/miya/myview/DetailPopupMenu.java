/*
 * Shows a full-window list of text options and reports which one is tapped, for one detail item at
 * a time. One instance is reused: setMenuData sets the detail, listener and position, and showpop
 * then sets the labels and opens the window if it is closed. A row tap passes the row index with
 * those values to the listener. A tap on the root view outside the rows dismisses the window.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 上拉弹出框
 * 
 */
public final class DetailPopupMenu implements View.OnClickListener {

	// 点击View
	private View anchorView;

	// 弹出窗口
	private PopupWindow popupWindow;

	// 数据
	private List<String> items;

	// 菜单
	private ListView listView;

	// 适配器
	private MenuAdapter adapter;

	// 位置参数
	int position;

	// 选中的数据
	MamaQuanDetail detail;

	// 回调函数
	private DetailMenuListener listener;

	// 显示菜单的Activity
	private Activity activity;

	/**
	 * 构造方法
	 * 
	 * @param anchorView
	 * @param activity
	 */
	public DetailPopupMenu(View anchorView, Activity activity) {
		this.anchorView = anchorView;
		items = new ArrayList<String>();
		adapter = new MenuAdapter();
		this.activity = activity;
		View view = LinearLayout.inflate(this.activity, R.layout.menu_popup, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		view.setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Overrides the focusable flag given to the constructor, so the window opens without
		// taking focus.
		popupWindow.setFocusable(false);
	}

	/**
	 * 设置菜单数据及其回调函数
	 * 
	 * @param detail
	 * @param listener
	 * @param positon
	 */
	public final void setMenuData(MamaQuanDetail detail, DetailMenuListener listener, Integer positon) {
		// Must run before a row can be tapped, because listener is null until it is set here and
		// the tap handler calls it directly.
		this.detail = detail;
		this.listener = listener;
		// Unboxing a null Integer here throws NullPointerException.
		position = positon;
	}

	/**
	 * 显示菜单UI
	 * 
	 * @param item
	 */
	public final void showpop(List<String> item) {
		items = item;
		adapter.notifyDataSetChanged();
		// Calling showpop again while the window is open only refreshes the labels and does not
		// show the window a second time.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * 隐藏PopView界面
	 * 
	 * @return
	 */
	public final boolean hidden() {
		// Returns true only when a visible menu was closed by this call.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * 隐藏弹出菜单
	 */
	public final void onClick(View v) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 回调
	 *
	 */
	public interface DetailMenuListener {

		/**
		 * 回调函数
		 * 
		 * @param operate
		 * @param position
		 * @param mamaQuanDetail
		 */
		void onMenuClick(int operate, int position, MamaQuanDetail mamaQuanDetail);
	}

	/**
	 * 适配器
	 *
	 */
	private final class MenuAdapter extends BaseAdapter {

		/**
		 * 长度
		 */
		@Override
		public final int getCount() {
			return items.size();
		}

		/**
		 * 内容
		 */
		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * 位置
		 */
		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * 条目视图
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			if( convertView == null ){
				convertView = LayoutInflater.from(activity).inflate(R.layout.menu_popup_item, null);
			}
			TextView menuName = (TextView) convertView.findViewById(R.id.name);
			menuName.setText(items.get(position));
			// The row index travels on the label as a tag and comes back as the operate argument.
			menuName.setTag(position);
			menuName.setOnClickListener(new MenuItemClickListener());
			return convertView;
		}
	}

	/**
	 * 处理点击事件
	 *
	 */
	public final class MenuItemClickListener implements View.OnClickListener {

		/**
		 * 点击回调
		 */
		@Override
		public final void onClick(View view) {
			// Here position is the menu's field set by setMenuData, not the row: tapping row 0
			// after setMenuData(d, l, 4) calls onMenuClick(0, 4, d).
			listener.onMenuClick((Integer) (view.getTag()), position, detail);
		}
	}

}
