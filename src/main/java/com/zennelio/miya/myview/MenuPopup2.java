/*
 * Shows a full-screen, centered list menu over a ListView when an item is long-pressed, and
 * reports the chosen entry to a MenuCallback. The constructor inflates the menu layout once and
 * shows the title view only if callback.getTitle(-1) returns non-null; later shows refresh that
 * title per position. A long click calls show, which records the position, reloads the items from
 * getMenus and displays the window. The click comes through onLongClick, using the view's Integer
 * tag, or through a PositionLongClickListener from bindLongClick. Tapping a row sends its index
 * and the recorded position to onMenuClick, and tapping the backdrop content view closes the
 * window.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单弹出窗口类
 * 
 */
public final class MenuPopup2 implements OnClickListener, OnLongClickListener {
	private Activity activity;
	private ListView parentView;
	private MenuAdapter adapter;
	private List<String> menuItems;
	private ListView menuList;
	private MenuCallback callback;
	private MenuItemClickListener itemClickListener = new MenuItemClickListener();
	private PopupWindow popupWindow;
	private TextView titleView;
	/**
	 * Position passed to the last show call; MenuItemClickListener forwards it as the second
	 * argument of onMenuClick.
	 */
	private int selectedPosition;

	public MenuPopup2(ListView parentView, MenuCallback callback,
			Activity activity) {
		this.parentView = parentView;
		this.callback = callback;
		this.activity = activity;
		adapter = new MenuAdapter();
		View contentView = LinearLayout.inflate(this.activity, R.layout.menu_popup, null);
		menuList = (ListView) contentView.findViewById(R.id.listView);
		menuItems = new ArrayList<String>();

		String title = callback.getTitle(-1);
		if (title != null) {
			titleView = (TextView) contentView.findViewById(R.id.title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			View titleLine = contentView.findViewById(R.id.title_line);
			titleLine.setVisibility(View.VISIBLE);
		}

		menuList.setAdapter(adapter);
		
		contentView.setOnClickListener(this); // 点击消失
		
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Overrides the focusable flag passed to the constructor, so the window does not take key
		// focus.
		popupWindow.setFocusable(false);
	}

	/**
	 * The view must carry an Integer tag, because onLongClick casts that tag and passes it to
	 * show.
	 */
	public final void addListener(View view) {
		view.setOnLongClickListener(this);
	}
	
	public interface MenuCallback {
		void onMenuClick(int menuItem, int parameter);

		/**
		 * 获取菜单项
		 * 
		 * @param parameter
		 *            可用于区分需要显示什么菜单项
		 * @return 返回null则不显示菜单
		 */
		String[] getMenus(int parameter);

		/**
		 * 获取标题
		 * 
		 * @param parameter
		 *            可用于区分需要显示什么标题,-1表示显示默认标题.
		 * @return 返回null则不显示标题
		 */
		String getTitle(int parameter);
	}

	public final void bindLongClick(View view, int position) {
		view.setOnLongClickListener(new PositionLongClickListener(this, position));
	}

	@Override
	public final void onClick(View v) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 隐藏
	 */
	public final boolean hidden() {
		// Returns true only when a showing window was actually closed, so the result tells whether
		// anything happened.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}
	
	final boolean show(int parameter) {
		this.selectedPosition = parameter;
		// titleView is non-null only when the default title existed at construction, so
		// per-position titles appear only then; a null title here shows empty text.
		if (titleView != null) {
			String title = callback.getTitle(parameter);
			titleView.setText(title);
		}
		String[] items = callback.getMenus(parameter);
		// A null item array skips showing entirely, yet the method still returns true, so the long
		// click is consumed.
		if (items != null) {
			boolean changed;
			// The list is rebuilt only when the items differ: the same length with every new item
			// already contained counts as unchanged. Example: old [Copy, Delete] and new [Delete,
			// Copy] count as unchanged, so the old order stays on screen.
			if (menuItems.size() == items.length) {
				changed = false;
				for (String item : items) {
					if (!menuItems.contains(item)) {
						changed = true;
						break;
					}
				}
			} else {
				changed = true;
			}
			if (changed) {
				menuItems.clear();
				for (String item : items) {
					menuItems.add(item);
				}
				adapter.notifyDataSetChanged();
			}
			popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
		return true;
	}

	@Override
	public final boolean onLongClick(View v) {
		// A missing tag gives a NullPointerException, and a non-Integer tag gives a
		// ClassCastException.
		show(((Integer) v.getTag()).intValue());
		return true;
	}

	private final class MenuItemClickListener implements OnClickListener {

		@Override
		public final void onClick(View v) {
			// The tag is the row index that getView stored on the name view.
			Integer position = (Integer) v.getTag();
			callback.onMenuClick(position.intValue(), selectedPosition);
		}
	}

	private final class MenuAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return menuItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parentView) {
			View view;
			// Reuses the recycled row when one is given; the tag and listener are reset every
			// time, so a recycled row reports its new position.
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(activity).inflate(R.layout.menu_popup_item, null);
			}

			TextView nameView = (TextView) view.findViewById(R.id.name);
			nameView.setText(menuItems.get(position));
			nameView.setTag(Integer.valueOf(position));
			nameView.setOnClickListener(itemClickListener);
			return view;
		}
	}
}
