/*
 * Shows a full-screen popup that lists strings. Tapping a row hands its position and the caller's
 * selected index to a MenuClickListener, and tapping the background closes the popup. The popup is
 * built once in the constructor. setMenuListener must come before any row tap, and showpop
 * replaces the rows and shows the popup if it is hidden.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public final class StateMenuPopup implements OnClickListener {

	private Activity activity;
	private PopupWindow popupWindow;
	private View anchorView;
	private MenuClickListener listener;
	private MenuAdapter adapter;
	private List<String> items;
	private ListView listView;
	/**
	 * Echoed back with each click, whichever row was tapped.
	 */
	int selectedIndex;

	/**
	 * Unboxing throws if selectedIndex is null.
	 */
	public final void setMenuListener(MenuClickListener listener,
			Integer selectedIndex) {
		this.listener = listener;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 显示选择item
	 * 
	 * @param items
	 *            用于显示的item
	 * @return void
	 */
	public final void showpop(List<String> items) {
		// The adapter reads this list directly, so later changes the caller makes to it appear on
		// the next bind.
		this.items = items;
		adapter.notifyDataSetChanged();

		if (!popupWindow.isShowing()) {
			// Gravity 0 is Gravity.NO_GRAVITY, so the popup sits at the window's top-left; the
			// anchor only supplies the window.
			popupWindow.showAtLocation(anchorView, 0, 0, 0);
		}

	}

	public interface MenuClickListener {
		public void onMenuClick(int index, int selectedIndex);
	}

	public StateMenuPopup(View anchorView, Activity activity) {
		this.anchorView = anchorView;
		this.items = new ArrayList<String>();
		adapter = new MenuAdapter();
		this.activity = activity;
		View menu = LinearLayout.inflate(this.activity,
				R.layout.state_menu_popup, null);
		listView = (ListView) menu.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		menu.setOnClickListener(this);
		// At full-screen size, taps outside the rows land on the menu root and reach onClick.
		popupWindow = new PopupWindow(menu, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Overrides the focusable true passed to the constructor.
		popupWindow.setFocusable(false);
	}

	private final class MenuAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.menu_popup_item, null);
			}

			TextView item = (TextView) view.findViewById(R.id.name);
			item.setText(items.get(index));
			// Stores the row's position for ItemClickListener; recycled rows have it rewritten on
			// each bind.
			item.setTag(index);
			// A new listener is made on each bind, and each one reads the position from the tapped
			// view rather than holding it.
			ItemClickListener listener = new ItemClickListener();
			item.setOnClickListener(listener);
			return view;
		}

	}

	public final class ItemClickListener implements OnClickListener {

		@Override
		public final void onClick(View v) {
			int index = (Integer) v.getTag();
			listener.onMenuClick(index, selectedIndex);
		}

	}

	/**
	 * 隐藏菜单
	 * 
	 * @return boolean true 表示已隐藏，false 表示原本未显示
	 */
	public final boolean hidden() {
		// True only if this call closed an open popup; false if the popup was already hidden.
		boolean result = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			result = true;
		}

		return result;
	}

	@Override
	public final void onClick(View v) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
