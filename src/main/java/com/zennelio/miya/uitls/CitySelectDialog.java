/*
 * Abstract pop-up dialog that lists the given strings, one row each, for a subclass to react to
 * taps through setitemclick.
 */
package com.zennelio.miya.uitls;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

import java.util.ArrayList;

/**
 * 弹出提示框,可选择一层*/
public abstract class CitySelectDialog {

	Context context;
	Dialog dialog;
	public CityAdapter adapter = new CityAdapter();
	private ListView listView; // 列表
	/**
	 * Kept as given, not copied; getCount reads its size live on each call.
	 */
	ArrayList<String> city; 

	/**
	 * 构造方法*/
	public CitySelectDialog(Context context,ArrayList<String> city) {
		this.context = context;
		this.city = city;
		dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(R.layout.locationcityselect);
		listView = (ListView) dialog.findViewById(R.id.city_list);
		listView.setAdapter(adapter);
	}

	/**显示								提示框*/
	public void showDialog() {

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度

		// The dialog is made 5/6 of the screen width, e.g. 900 pixels on a 1080-pixel display.
		lp.width = d.getWidth() * 5 / 6;  

		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**隐藏对话框*/
	public void dismissDialog() {

		dialog.dismiss();
	}

	/**列表适配器*/
	final class CityAdapter extends BaseAdapter {
		final CitySelectDialog outer = CitySelectDialog.this;

		@Override
		public final int getCount() {
			return city.size();
		}

		@Override
		public final Object getItem(int arg0) {
			// Rows are read straight from city by position in getView, so getItem and getItemId
			// return fixed values.
			return null;
		}

		@Override
		public final long getItemId(int arg0) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// A recycled row is reused, and only new rows are inflated.
				v = LayoutInflater.from(listView.getContext()).inflate(
						R.layout.menu_popup_item, null);
			}
			TextView textView = (TextView) v.findViewById(R.id.name);
			textView.setText(city.get(position));
			// The listener is replaced on each bind because a recycled row may now stand for
			// another position.
			textView.setOnClickListener(new ItemClickListener(this,position));
			return v;
		}
	}
	public abstract void setitemclick(int position);
}
