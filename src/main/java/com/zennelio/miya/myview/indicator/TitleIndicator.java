/*
 * Horizontal strip of tab titles with a bar drawn under the selected tab that slides with the
 * pager. setupTabs inflates one child per TabInfo and stores the pager, activity and tab count, so
 * it must run before selection or drawing. The activity feeds onScrolled with the pager's total
 * scroll x and onSwitched with the selected page. Clicks go through setCurrentTab, which restyles
 * the old and new titles, moves the pager and hides the activity's create-group button on tab 1.
 */
package com.zennelio.miya.myview.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.myview.indicator.IndicatorFragmentActivity.TabInfo;

import java.util.List;

public class TitleIndicator extends LinearLayout implements
		View.OnClickListener, View.OnFocusChangeListener {

	private boolean pending = false;
	/**
	 * Total horizontal pager scroll in pixels, as passed to onScrolled.
	 */
	private int scrollOffset = 0;
	private Path path = new Path();
	private Paint strokePaint;
	private Paint fillPaint;
	private int currentTab = 0;
	private ViewPager pager;
	/**
	 * Child ids are baseId plus a counter, and onClick gets the tab index back by subtracting
	 * baseId.
	 */
	private final int baseId = 0xffff00;
	private boolean changeOnClick = true;
	private int idCounter = 0;
	private int tabWidth = 0;
	private int tabCount = 0;
	private List<TabInfo> tabs;
	private Context context;
	private LayoutInflater inflater;
	IndicatorFragmentActivity activity=null;

	// Styling attributes
	private int selectedColor;
	private int normalColor;

	private float normalTextSize;
	private float selectedTextSize;

	private float underlineThickness;
	private float underlineHeight;

	/**
	 * Code-only constructor: fixed paint settings, with no styled attributes read and no focus
	 * listener set.
	 */
	public TitleIndicator(Context context) {
		super(context);
		this.context = context;
		initPaints(4f, 0xFFFFC445);
	}

	public TitleIndicator(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(true);
		 setOnFocusChangeListener(this);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
	 				R.styleable.TitleIndicator);

		// Colours come from app resources. Text sizes and bar dimensions are read by position from
		// the TitleIndicator styleable array, falling back to 0, the normal size, 4 px and 10 px.
		selectedColor = getResources().getColor(R.color.red5);
		normalColor = getResources().getColor(R.color.title_color1);
		normalTextSize = a
				.getDimension(3, 0f);
		selectedTextSize = a.getDimension(
				4, normalTextSize);
		underlineThickness = a.getDimension(
				5, 4f);
		underlineHeight = a.getDimension(
				7, 10f);
		initPaints(underlineThickness, selectedColor);
		a.recycle();
	}

	/**
	 * Both paints get the same colour, but only strokePaint gets the stroke width; onDraw paints
	 * with fillPaint. The inflater fetched here is what setupTabs inflates with.
	 */
	private void initPaints(float strokeThickness, int color) {
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setStrokeWidth(strokeThickness);
		strokePaint.setColor(color);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setColor(color);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Subtracting the current tab's page start from the total scroll leaves the drag within
		// the page, and dividing by tabCount scales one page width to one tab width. This assumes
		// the strip is as wide as the pager. Example: width 1080, margin 0, 3 tabs, currentTab 0,
		// scrollOffset 540 gives tabWidth 360 and a shift of 180, so the bar spans 180 to 540.
		float scrollOffsetTemp = scrollOffset;
		if (tabCount != 0) {
			tabWidth = getWidth() / tabCount;
			int currentOffset = currentTab * (getWidth() + pager.getPageMargin());
			scrollOffsetTemp = (scrollOffset - currentOffset) / tabCount;
		} else {
			tabWidth = getWidth();
		}
		Path path = this.path;
		// rewind clears the previous rectangle while reusing the same Path object.
		path.rewind();
		float l = currentTab * tabWidth + tabWidth * 0 + scrollOffsetTemp;
		float r = currentTab * tabWidth + tabWidth * (1f - 0) + scrollOffsetTemp;
		// The bar sits underlineThickness above the bottom edge and is underlineHeight tall, with
		// both edges moved down 1 px.
		float t = getHeight() - underlineThickness - underlineHeight;
		float b = getHeight() - underlineThickness;
		path.moveTo(l, t + 1f);
		path.lineTo(r, t + 1f);
		path.lineTo(r, b + 1f);
		path.lineTo(l, b + 1f);
		path.close();
		canvas.drawPath(path, fillPaint);
	}

	public void onScrolled(int xOffset) {
		this.scrollOffset = xOffset;
		invalidate();
	}

	public synchronized void onSwitched(int position) {
		// Returning early when the tab is already selected ends the round trip from setCurrentTab
		// through pager.setCurrentItem and onPageSelected back to here.
		if (currentTab == position)
			return;

		setCurrentTab(position);
		invalidate();
	}

	/**
	 * Builds one title view per tab and selects the tab at {@code pos}.
	 */
	public final void setupTabs(int pos,List<TabInfo> tab,ViewPager sourcePager,IndicatorFragmentActivity act) {
		// Clears earlier children so repeated calls do not stack title views.
		removeAllViews();
		pager = sourcePager;
		tabs=tab;
		tabCount = tabs.size();
		activity=act;
		for (int i = 0; i < tabCount; i++) {
			String name = "title "+i;
			int icon=0;
			boolean tips=false;
			if(tabs!=null&&tabs.size()>i)
				name=tabs.get(i).getName();
			if(tabs!=null&&tabs.size()>i)
				icon=tabs.get(i).getIcon();
			if(tabs!=null&&tabs.size()>i)
				tips=tabs.get(i).showTips;
			
			View view= null;
			// The first two tabs use one layout and every later tab uses another.
			if( i <2){
				   view = inflater.inflate(R.layout.title_flow_indicator, this, false);
			}else{
				   view = inflater.inflate(R.layout.title_flow_indicator_v2, this, false);
			}

			TextView title = ((TextView) view.findViewById(R.id.tab_title));
			ImageView v=((ImageView) view.findViewById(R.id.tab_title_tips));
			
            title.setTextColor(normalColor);
			if (normalTextSize > 0) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
			}
			title.setText(name);
			if(icon>0)
				title.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			if(tips)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
			
			view.setId(baseId + (idCounter++));
			view.setOnClickListener(this);
			// Inflating with this as parent but not attaching yields LinearLayout params, which
			// makes this cast hold.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.gravity = Gravity.CENTER_VERTICAL;
			addView(view);
		}

		// Selection runs after all children exist, since setCurrentTab ignores indexes at or past
		// the child count.
		setCurrentTab(pos);
		invalidate();
	}

	/**
	 * Changes the index only: no restyling, no redraw and no pager move.
	 */
	public void setDisplayedPage(int pos) {
		currentTab = pos;
	}

	public void setChangeOnClick(boolean bl) {
		changeOnClick = bl;
	}

	@Override
	public void onClick(View v) { 
		setCurrentTab(v.getId() - baseId);
	}

	public synchronized void setCurrentTab(int pos) {
		// Out-of-range indexes are ignored without any change.
		if (pos <0 || pos >=  getChildCount())
			return;

			// Needs activity from setupTabs. Tab 1 hides the create-group button, and any other
			// tab shows it.
			TextView tv=(TextView)activity.findViewById(R.id.create_group);
			if(pos == 1)
				tv.setVisibility(View.GONE);
			else
				tv.setVisibility(View.VISIBLE);
		

		View old = getChildAt(currentTab);
		old.setSelected(false);
		styleTab(old, false, this.normalColor);
		currentTab = pos;
		View newTab = getChildAt(currentTab);
		newTab.setSelected(true);
		styleTab(newTab, true, this.selectedColor); 
		((ImageView) newTab.findViewById(R.id.tab_title_tips)).setVisibility(View.GONE);
		// This triggers the activity's onPageSelected, whose onSwitched call returns early because
		// currentTab already equals pos.
		pager.setCurrentItem(currentTab);
		invalidate();
	}

	private void styleTab(View v, boolean selected, int color) {
		TextView title = (TextView) v.findViewById(R.id.tab_title);
		// A size of 0 or less leaves the title's current text size unchanged.
		float size = (selected) ? this.selectedTextSize : this.normalTextSize;
		if (size > 0)
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		title.setTextColor(color);
	}


	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// When the strip itself gains focus, focus is handed to the selected child.
		if (v == this && hasFocus && getChildCount() > 0) {
			getChildAt(currentTab).requestFocus();
			return;
		}
		if (hasFocus) {
			int i = 0;
			int numTabs = getChildCount();
			while (i < numTabs) {
				if (getChildAt(i) == v) {
					setCurrentTab(i);
					break;
				}
				i++;
			}
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		// With a nonzero start tab and no scroll reported yet, seeds the offset with that tab's
		// page start so onDraw shows no drag. For example, currentTab 2, width 1080 and margin 0
		// give 2160, and onDraw subtracts 2160 to get 0.
		if (scrollOffset == 0 && currentTab != 0) {
			scrollOffset = (currentTab * (getWidth() + pager.getPageMargin())); 
		}
	}

}
