/*
 * Shows a list of category names, one TextView per row, and marks a row selected when its
 * Kinds.flag is true. notifyData swaps in a whole new list and redraws it. getView reuses recycled
 * rows through a ViewHolder kept in each view's tag.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Kinds;

import java.util.ArrayList;

/** 分类 */
public final class KindsAdapter extends BaseAdapter {
    /** 数据集 */
    ArrayList<Kinds> kinds;
    /** 上下文 */
    private Context context;

    public KindsAdapter(final Context context, final ArrayList<Kinds> kinds) {
	this.context = context;
	this.kinds = kinds;
    }

    /**
     * 刷新数据
     * 
     * @param kinds
     *            数据集
     */
    public final void notifyData(final ArrayList<Kinds> kinds) {
	// The list reference is replaced, not copied; it must not be null, because getCount calls size
	// on it.
	this.kinds = kinds;
	this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
	return this.kinds.size();
    }

    @Override
    public final Object getItem(final int position) {
	return null;
    }

    @Override
    public final long getItemId(final int position) {
	return 0;
    }

    @Override
    public final View getView(final int pos, View view, final ViewGroup arg2) {
	ViewHolder holder = null;
	// A null view means no recycled row is available, so the layout is inflated once and its
	// holder is cached in the tag for later reuse.
	if (view == null) {
	    holder = new ViewHolder();
	    view = View.inflate(this.context, R.layout.item_classdy_matchgoods,
		    null);
	    holder.nameText = (TextView) view.findViewById(R.id.text);
	    view.setTag(holder);
	} else {
	    holder = (ViewHolder) view.getTag();
	}
	Kinds kind = this.kinds.get(pos);
	holder.nameText.setText(kind.name);
	// Selection is set on both branches because a recycled row may still carry the selected state
	// of the row it showed before.
	if (kind.flag)
	    holder.nameText.setSelected(true);
	else
	    holder.nameText.setSelected(false);
	return view;
    }

    final class ViewHolder {
	TextView nameText;
    }
}
