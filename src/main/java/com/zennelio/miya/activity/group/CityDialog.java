/*
 * Shows a list of city entries in a dialog and hands the tapped row's position to a subclass. The
 * constructor builds the dialog and binds the inner adapter to the given list. showDialog sets the
 * window width to five sixths of the screen before showing it. A tap on a row's text calls
 * setitemclick with that row's index and then dismisses the dialog.
 */
package com.zennelio.miya.activity.group;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Areaschild;

import java.util.ArrayList;

public abstract class CityDialog {
ArrayList<Areaschild> city;
Context context;
Dialog dialog;
private ListView listView;
public listadapter adapter; 
public CityDialog(Context context,final ArrayList<Areaschild> city ) {
adapter=new listadapter();	
this.context=context;
// The adapter reads this field on every getCount and getView, so the dialog always shows the
// current contents of the list held here.
this.city=city;	
dialog = new Dialog(context,R.style.myDialog);
dialog.setContentView(R.layout.locationcityselect);
listView = (ListView) dialog.findViewById(R.id.city_list);
listView.setAdapter(adapter);
}
public void showDialog() {
	Window window = dialog.getWindow();
	WindowManager.LayoutParams lp = window.getAttributes();
	// Example: on a 1080-pixel-wide display the width is 1080 * 5 / 6 = 900; multiplying first
	// keeps integer division from losing precision.
	lp.width = ((WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
			.getWidth() * 5 / 6;
	window.setAttributes(lp);
	dialog.show();
}

	public void dismissDialog() {
		dialog.dismiss();
	}
class listadapter extends BaseAdapter{
	@Override
	public int getCount() {
		return city.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so only the text and the click listener are set per position;
		// anything else bound to a row must also be reset here.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(listView.getContext());
			convertView = inflater.inflate(R.layout.menu_popup_item, null);
		}
		TextView pointname = (TextView) convertView.findViewById(R.id.name);
		pointname.setText(city.get(position).name);
		
		// The listener is attached again on every bind so that a recycled view reports its current
		// position, not the one it was first inflated for.
		pointname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setitemclick(position);
				dialog.dismiss();
			}
		});
		return convertView;
	}
}
/**
 * Receives an index into the city list; the dialog is dismissed right after this returns.
 */
public abstract void setitemclick(int position);
}
