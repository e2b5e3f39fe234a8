/*
 * Pages a fixed list of prebuilt views, such as emoji grids, in a ViewPager. Each page's view also
 * serves as its key object: instantiateItem attaches the view and returns it, isViewFromObject
 * compares by identity, and destroyItem removes the view from the pager. The same View instances
 * are therefore reused as pages come and go, never recreated.
 */
package com.zennelio.miya.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public final class EmojiPagerAdapter extends PagerAdapter
{
    private ArrayList<View> views;

    public EmojiPagerAdapter(ArrayList<View> views)
    {
        this.views = views;
    }

    @Override
    public final int getCount()
    {
        return this.views.size();
    }

    @Override
    public final void finishUpdate(View arg0)
    {
    }

    @Override
    public final void destroyItem(View arg0, int arg1, Object arg2)
    {
        ((ViewPager) arg0).removeView(this.views.get(arg1));
    }

    @Override
    public final Object instantiateItem(View arg0, int arg1)
    {
        View view = this.views.get(arg1);
        ViewParent parent = view.getParent();
        // A view may still belong to another parent, and addView throws if a child already has
        // one, so the view is detached first.
        if (parent != arg0)
        {
            if ((parent != null) && (parent instanceof ViewGroup))
            {
                ((ViewGroup) parent).removeView(view);
            }
            ((ViewPager) arg0).addView(this.views.get(arg1));
        }
        return view;
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0 == arg1;
    }

}
