package com.zennelio.miya.adapter;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Handles a radio change in one OPTIONS row. It finds the checked label among that row's values
 * and stores its index and mibis in the row's propsArray entry. It then sums the mibis of all
 * rows, shows basePrice plus that sum, and loads the value's photo if one is known.
 */
final class OptionCheckListener implements RadioGroup.OnCheckedChangeListener {
	final GoodsPropsAdapter adapter;
	final int position;

	OptionCheckListener(final GoodsPropsAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		RadioButton button = (RadioButton) group.findViewById(checkedId);
		adapter.selectedValues[position] = button.getText().toString();

		adapter.mibisValue = "";
		// Labels are matched by text, so if a label appears twice the later index wins.
		for (int i = 0; i < adapter.valuesList.get(position).length; i++) {
			if (adapter.valuesList.get(position)[i].equals(button.getText()
					.toString())) {

				// Guards this row's slot, which is null for a row without mibis, and index i.
				if (adapter.mibisList.size() > position && adapter.mibisList.get(position) != null
						&& adapter.mibisList.get(position).length > i) {
					adapter.mibisValue = adapter.mibisList.get(position)[i];

				}
				adapter.selectedIndex = i;

				if(adapter.photosList.size() > position && adapter.photosList.get(position) != null
						&& adapter.photosList.get(position).length > i){
					adapter.photoUrl = adapter.photosList.get(position)[i];
				}
				
			}
		}

		
		adapter.propsArray[position].values = String
				.valueOf(adapter.selectedIndex);
		adapter.propsArray[position].mibis = adapter.mibisValue;

		// For example, basePrice 100 with rows holding "20", "" and "5" shows 125. Empty values
		// and rows not yet drawn are skipped, and a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int mibiCount=0;
		for (int j = 0; j < adapter.propsArray.length; j++) {
			if (adapter.propsArray[j] != null
					&& adapter.propsArray[j].mibis != null
					&& adapter.propsArray[j].mibis.length() > 0) {
				mibiCount+=Integer.valueOf( adapter.propsArray[j].mibis);
			}
		}

		// photoUrl keeps the last photo found, so a value without a photo leaves the previous
		// image shown.
		if(adapter.photoUrl != null){
			adapter.imageLoader.getChatBitmapUtils(adapter.activity).display(adapter.imageView, adapter.photoUrl);
		}
		
		adapter.priceView.setText("" + (adapter.basePrice + mibiCount));
		adapter.totalPrice = adapter.basePrice + mibiCount;
	}
}
