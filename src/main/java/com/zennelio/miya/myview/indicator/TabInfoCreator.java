/*
 * Rebuilds TabInfo objects from a Parcel and allocates TabInfo arrays; TabInfo exposes it as
 * CREATOR.
 */
package com.zennelio.miya.myview.indicator;

import android.os.Parcel;
import android.os.Parcelable;

final class TabInfoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel source) {
		return new IndicatorFragmentActivity.TabInfo(source);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new IndicatorFragmentActivity.TabInfo[size];
	}

}
