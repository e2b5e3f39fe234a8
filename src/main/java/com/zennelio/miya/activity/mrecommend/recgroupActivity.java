/*
 * Hosts up to two recommendation cards built from lists in the starting Intent: a nearby-groups
 * card and a due-date or baby card that also carries the optional babyx and same-tag lists. The
 * back button either just closes the screen or, when the caller asked for it, first opens the
 * registration-finish screen.
 */
package com.zennelio.miya.activity.mrecommend;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.RegistFinishActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.bean.NamedBean;

import java.util.ArrayList;

public class recgroupActivity extends CommonActivity {
	SameDategroupFragment fragment1, fragment2;
	ArrayList<Grouphome> samecity, sameexpected, babyx, sametag;
	/**
	 * Decides in back whether leaving opens the registration-finish screen.
	 */
	boolean tomain;
	@ViewInject(R.id.imagego)
	Button imagego;

	NamedBean gtype1, gtype2;
	String excepted = null, miyaid = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recgroup_layout);
		ViewUtils.inject(this);
		tomain = getIntent().getBooleanExtra("tomain", false);
		samecity = (ArrayList<Grouphome>) getIntent().getSerializableExtra(
				"samecity");
		sameexpected = (ArrayList<Grouphome>) getIntent().getSerializableExtra(
				"sameexpected");
		babyx = (ArrayList<Grouphome>) getIntent().getSerializableExtra("babyx");
		sametag = (ArrayList<Grouphome>) getIntent().getSerializableExtra(
				"sametag");

		gtype1 = (NamedBean) getIntent().getSerializableExtra("gtype1");
		gtype2 = (NamedBean) getIntent().getSerializableExtra("gtype2");
		excepted = getIntent().getStringExtra("excepted");
		miyaid = getIntent().getStringExtra("miyaid");
		// Fragments are added only on a fresh start; after recreation the FragmentManager restores
		// those already added, and adding them again would duplicate them.
		if (savedInstanceState == null) {
			setDefaultFragment();
		}
	}

	@SuppressLint("NewApi")
	private void setDefaultFragment() {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A card is added only when its list extra was supplied: the nearby card gets flag 1 with
		// gtype2, the due-date card gets flag 2 with gtype1 plus the extra lists, and both go into
		// one transaction.
		if (samecity != null) {
			fragment1 = new SameDategroupFragment();
			Bundle b1 = new Bundle();
			b1.putSerializable("grouplist", samecity);
			b1.putSerializable("gtype", gtype2);
			b1.putInt("safalg", 1);
			fragment1.setArguments(b1);
			ft.add(R.id.group1, fragment1, "group1");
		}
		if (sameexpected != null) {
			fragment2 = new SameDategroupFragment();
			Bundle b2 = new Bundle();
			b2.putSerializable("grouplist", sameexpected);
			b2.putSerializable("gtype", gtype1);
			b2.putInt("safalg", 2);
			b2.putSerializable("babyx", babyx);
			b2.putSerializable("sametag", sametag);
			fragment2.setArguments(b2);
			ft.add(R.id.group2, fragment2, "group2");

		}
		ft.commit();
	}

	@Override
	public void back(View v) {
		if (tomain) {
			Intent intent = new Intent(this, RegistFinishActivity.class);
			// The tag and registration extras are forwarded only when an expected value came in
			// with the starting Intent.
			if (!TextUtils.isEmpty(excepted)) {
				intent.putExtra("showTags", true);
				intent.putExtra("regist", "regist");
				intent.putExtra("excepted", excepted);
				intent.putExtra("miyaid", miyaid);
			}
			this.startActivity(intent);
		}

		this.finish();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * Bound to the imagego button by the xUtils injection in onCreate, and acts exactly like back.
	 */
	@OnClick(R.id.imagego)
	public void imagego(View v) {
		back(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
