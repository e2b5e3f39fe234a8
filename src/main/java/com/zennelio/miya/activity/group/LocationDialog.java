/*
 * Abstract wrapper around a Dialog showing the locationselect layout, with province, city and
 * district fields plus confirm and cancel buttons. Subclasses supply the five hooks that taps run,
 * fill the fields through the setters and read them back as space-joined strings. The constructor
 * only builds the views; showDialog sizes the window, wires the taps and shows it.
 */
package com.zennelio.miya.activity.group;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

public abstract class LocationDialog {
	Context context;
	Dialog dialog;
	private TextView tv_cancle, tv_confirm;
	public TextView tv_province, tv_city, tv_district;

	public LocationDialog(Context context) {
		super();
		this.context = context;
		dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(R.layout.locationselect);
		tv_cancle = (TextView) dialog.findViewById(R.id.cancle);
		tv_confirm = (TextView) dialog.findViewById(R.id.ok);
		tv_province = (TextView) dialog.findViewById(R.id.province_t);
		tv_city = (TextView) dialog.findViewById(R.id.city_edit);
		tv_district = (TextView) dialog.findViewById(R.id.area_edit);

	}

	public void showDialog() {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Integer math, multiplying before dividing: 1080 * 5 / 6 = 900 pixels.
		params.width = wm.getDefaultDisplay().getWidth() * 5 / 6;
		window.setAttributes(params);
		// Listeners are attached only here, so taps before showDialog do nothing. Confirm and
		// cancel run their hook before cancel() closes the dialog.
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setconfirm();
				dialog.cancel();
			}

		});

		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setcancle();
				dialog.cancel();
			}
		});
		tv_province.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setprovince();
			}
		});
		tv_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setcity();
			}
		});
		tv_district.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setdistrict();
			}
		});
		dialog.show();
	}

	public void setprovincet(String str) {
		tv_province.setText(str);
	}

	public void setcityt(String str) {
		tv_city.setText(str);
	}

	public void setdistrictt(String str) {
		tv_district.setText(str);
	}

	public String getCity() {

		// Province and city are joined by one space, so "P" and "C" give "P C"; getaddr appends
		// the district the same way.
		return tv_province.getText().toString() + " "
				+ tv_city.getText().toString();
	}

	public String getaddr() {
		StringBuffer sb = new StringBuffer();
		sb.append(tv_province.getText().toString()).append(" ")
				.append(tv_city.getText().toString());
		sb.append(" ").append(tv_district.getText().toString());
		return sb.toString();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public abstract void setconfirm();

	public abstract void setcancle();

	public abstract void setprovince();

	public abstract void setcity();

	public abstract void setdistrict();

}
