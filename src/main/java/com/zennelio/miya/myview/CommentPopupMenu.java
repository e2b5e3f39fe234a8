/*
 * Shows a full-window list of text options over the activity and reports which one is tapped. The
 * constructor fixes the comment, position, extra string and listener for the menu's lifetime, and
 * showpop swaps in the labels and opens the window. A row tap passes the row index with those
 * fixed values to the listener but leaves the window open; a tap on the root view outside the rows
 * dismisses it.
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
import com.zennelio.miya.bean.MamaQuanComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 上拉弹出框
 * 
 */
public final class CommentPopupMenu implements View.OnClickListener {

	// 位置
	int position;

	// 额外参数
	String extra;

	// 点击View
	private View anchorView;

	// 弹出窗口
	private PopupWindow popupWindow;

	// 数据
	private List<String> items;

	// 菜单
	private ListView listView;

	// 适配器
	private CommentMenuAdapter adapter;

	// 选中的数据
	MamaQuanComment comment;

	// 回调函数
	private CommentMenuListener listener;

	// 显示菜单的Activity
	private Activity activity;

	/**
	 * 构造方法
	 * 
	 * @param anchorView
	 * @param positon
	 * @param mamaQuanComment
	 * @param menuListener
	 * @param activity
	 * @param extra
	 */
	public CommentPopupMenu(View anchorView, Integer positon, MamaQuanComment mamaQuanComment, CommentMenuListener menuListener, Activity activity,
			String extra) {
		// The Integer is unboxed here, so a null position throws NullPointerException.
		position = positon;
		this.anchorView = anchorView;
		this.listener = menuListener;
		comment = mamaQuanComment;
		this.extra = extra;
		items = new ArrayList<String>();
		adapter = new CommentMenuAdapter();
		this.activity = activity;
		View view = LinearLayout.inflate(this.activity, R.layout.menu_popup, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		view.setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Overrides the focusable flag passed to the constructor above, so the window opens
		// without taking focus.
		popupWindow.setFocusable(false);
	}

	/**
	 * 显示菜单UI
	 * 
	 * @param item
	 */
	public final void showpop(List<String> item) {
		// The adapter reads this field on every call, so the new list shows once
		// notifyDataSetChanged runs.
		items = item;
		adapter.notifyDataSetChanged();
		// The anchor only supplies the window; NO_GRAVITY with offsets 0,0 puts the menu at that
		// window's top-left corner.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 隐藏PopView界面
	 * 
	 * @return
	 */
	public final boolean hidden() {
		// Returns true only when a visible menu was closed, so a caller can tell whether anything
		// was dismissed.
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
	public interface CommentMenuListener {

		/**
		 * 弹出回调
		 * 
		 * @param operate
		 * @param position
		 * @param mamaQuanDetail
		 * @param extra
		 */
		void onMenuClick(int operate, int position, MamaQuanComment mamaQuanDetail, String extra);
	}

	/**
	 * 适配器
	 * 
	 */
	private final class CommentMenuAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.menu_popup_item, null);
			}
			TextView menuName = (TextView) convertView.findViewById(R.id.name);
			menuName.setText(items.get(position));
			// The row index is stored on the label, and the click listener reads it back as the
			// operate argument.
			menuName.setTag(position);
			menuName.setOnClickListener(new CommentMenuItemClickListener());
			return convertView;
		}
	}

	/**
	 * 处理点击事件
	 * 
	 */
	public final class CommentMenuItemClickListener implements View.OnClickListener {

		/**
		 * 点击回调
		 */
		@Override
		public final void onClick(View view) {
			// Here position is the outer menu's field, not the row index: tapping the third row of
			// a menu built with position 5 calls onMenuClick(2, 5, comment, extra).
			listener.onMenuClick((Integer) view.getTag(), position, comment, extra);
		}
	}

}
