/*
 * Pages through a fixed list of prebuilt views: each page is the view at its index, added to the
 * ViewPager when instantiated and removed when destroyed. instantiateItem returns the view itself
 * as the page key, so isViewFromObject can match them by identity.
 */
package com.zennelio.miya.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public final class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public ViewPagerAdapter(final ArrayList<View> views) {
	this.views = views;
    }

    @Override
    public final int getCount() {
	return this.views.size();
    }

    @Override
    public final boolean isViewFromObject(final View arg0, final Object arg1) {
	return arg0 == arg1;
    }

    /**
     * Nothing needs doing when the pager finishes an update, because pages are added and removed
     * directly in the two methods below.
     */
    @Override
    public final void finishUpdate(final View arg0) {
    }

    @Override
    public final void destroyItem(final View arg0, final int arg1,
	    final Object arg2) {
	((ViewPager) arg0).removeView(this.views.get(arg1));
    }

    @Override
    public final Object instantiateItem(final View arg0, final int arg1) {
	((ViewPager) arg0).addView(this.views.get(arg1));
	return this.views.get(arg1);
    }
}
