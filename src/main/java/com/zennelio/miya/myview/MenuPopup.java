/*
 * Shows a full-screen popup that lists strings. Tapping a row reports its position, together with
 * the caller's selected index and Helps object, to a HelpsMenuClickListener. Tapping the
 * background closes the popup. The constructor builds the popup once. setMenuListener must run
 * before any row is tapped, and showpop swaps in new rows and shows the popup if it is hidden.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.view.Gravity;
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
import com.zennelio.miya.bean.Helps;

import java.util.ArrayList;
import java.util.List;

public final class MenuPopup implements OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View anchorView;
    private HelpsMenuClickListener listener;
    private HelpsMenuAdapter adapter;
    private List<String> items;
    private Helps helps;
    private ListView listView;
    /**
     * Passed back unchanged with every click; it is not derived from the tapped row.
     */
    int selectedIndex;

    /**
     * A null selectedIndex throws when it is unboxed here.
     */
    public final void setMenuListener(Helps helps, HelpsMenuClickListener listener, Integer selectedIndex) {
	this.helps = helps;
	this.listener = listener;
	this.selectedIndex = selectedIndex;
    }

    /**
     * 显示选择item
     * 
     * @param items
     * 用于显示的item
     * @return void
     */
    public final void showpop(List<String> items) {
	// The list is kept by reference and read by the adapter on each bind.
	this.items = items;
	// The adapter is notified before showing, so an open popup redraws with the new rows.
	adapter.notifyDataSetChanged();

	if (!popupWindow.isShowing()) {
	    // Shown at the window's top-left with no gravity; the anchor view only supplies the window
	    // to attach to.
	    popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
	}

    }

    public interface HelpsMenuClickListener {
	public void onMenuClick(int index, int selectedIndex, Helps helps);
    }

    public MenuPopup(View anchorView, Activity activity) {
	this.anchorView = anchorView;
	this.items = new ArrayList<String>();
	adapter = new HelpsMenuAdapter();
	this.activity = activity;
	View menu = LinearLayout.inflate(this.activity, R.layout.menu_popup, null);
	listView = (ListView) menu.findViewById(R.id.listView);
	listView.setAdapter(adapter);
	menu.setOnClickListener(this);
	// Because the popup fills the parent, the menu's root is the tap target everywhere outside the
	// rows, and that is how onClick closes it.
	popupWindow = new PopupWindow(menu, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
	popupWindow.setBackgroundDrawable(null);
	popupWindow.setOutsideTouchable(true);
	popupWindow.setTouchable(true);
	// Overrides the focusable true passed to the constructor.
	popupWindow.setFocusable(false);
    }

    private final class HelpsMenuAdapter extends BaseAdapter {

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
		// Rows are inflated without a parent and recycled through convertView.
		view = LayoutInflater.from(activity).inflate(R.layout.menu_popup_item, null);

	    }

	    TextView item = (TextView) view.findViewById(R.id.name);
	    item.setText(items.get(index));
	    // The position is stored in the tag so HelpsMenuItemClickListener can recover it; recycled
	    // rows get their tag overwritten here.
	    item.setTag(index);
	    HelpsMenuItemClickListener listener = new HelpsMenuItemClickListener();
	    item.setOnClickListener(listener);
	    return view;
	}

    }

    public final class HelpsMenuItemClickListener implements OnClickListener {

	@Override
	public final void onClick(View v) {
	    // Reads the position that getView stored on the tapped view.
	    int index = (Integer) v.getTag();
	    listener.onMenuClick(index, selectedIndex, helps);
	}

    }

    /**
     * 隐藏菜单
     * 
     * @return boolean true 表示已隐藏，false 表示原本未显示
     */
    public final boolean hidden() {
	boolean result = false;
	// Returns true only when this call closed a popup that was showing.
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
