/*
 * Shows balance-change records in wallet_detaile_item rows: the memo, the time as yyyy-MM-dd
 * HH:mm, and the amount with a sign set by comparing the balance after the change with the balance
 * before it.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.WalletDetaile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 零钱明细
 */
public class WalletDetaileAdapter extends BaseAdapter {

	private ArrayList<WalletDetaile> details;
	private Activity activity;

	public WalletDetaileAdapter(ArrayList<WalletDetaile> details, Activity activity) {
		this.details = details;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.wallet_detaile_item, null);
		}
		// ctime goes to SimpleDateFormat.format, so it must be a Date or a Number of milliseconds;
		// a new formatter is built for each row. Equal balances count as income, so newnum 10 and
		// lastnum 10 show a plus sign. Both values must parse as numbers, or parseDouble throws
		// NumberFormatException.
		WalletDetaile detail = details.get(position);
		((TextView) convertView.findViewById(R.id.wallet_memo)).setText(detail.memo);
		((TextView) convertView.findViewById(R.id.wallet_time)).setText(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm").format(detail.ctime));
		// 余额增加为收入，减少为支出
		boolean income = Double.parseDouble(detail.newnum) >= Double.parseDouble(detail.lastnum);
		((TextView) convertView.findViewById(R.id.wallet_money)).setText((income ? "+" : "-")
				+ detail.moneynum);
		return convertView;
	}
}
