// A plain stand-in for the Ping++ SDK (CardListAdapter), for this app: one line per card, bank and last four digits; the first card (the default) has its own view type.
package com.pingplusplus.nocard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingplusplus.nocard.bean.Card;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
	private final Context context;
	private final List cards;

	public CardListAdapter(Context context, List cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		Card card = (Card) cards.get(position);
		view.setText(card.getBank() + " ****" + card.getLats4());
		return view;
	}
}
