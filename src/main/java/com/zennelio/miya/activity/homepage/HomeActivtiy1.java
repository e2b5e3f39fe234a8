/*
 * Hosts two tabs, built from GroupFragment and RecUserFragment, inside the tab indicator activity
 * it extends.
 */
package com.zennelio.miya.activity.homepage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zennelio.miya.myview.indicator.IndicatorFragmentActivity;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.List;

public class HomeActivtiy1 extends IndicatorFragmentActivity {
	
	TextView[] title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Tabs are added in display order with ids 0 and 1.
		tabs.add(new TabInfo(0, "社群",GroupFragment.class));
 		tabs.add(new TabInfo(1,"达人", RecUserFragment.class));
		return 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so no key press reaches the base
		// activity's handling.
		return false;
	}
	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
