/*
 * Tests the tag screens reached from a user's home page, Discover_MyHome, opened with flag "my"
 * for the user's own page or "other" for someone else's. setUp registers a user who already has
 * tag id 3 saved, logs in and exchanges keys. Each test opens a page, follows the activity it
 * starts with driver.open, and works with the tiles. The result is then checked against the
 * server's tag list, read by stored().
 */
package com.zennelio.miya.activity.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A user's tags: editing one's own (TagsShowActivity) and seeing all of another's (TagsListActivity), from the user's page. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	/**
	 * Shared by both registered users.
	 */
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	/**
	 * The logged-in user's miyaid, which is also the objid her tags are saved under.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		me = driver.register("13800001111", PASSWORD, "小雨妈妈", "2027-03-01");
		// 产检 (3) picked before
		driver.post("front/user/savetags.htm", "type", "USER", "objid", me, "saveTagid", "3");
		driver.remember(driver.post("front/user/login.htm", "phone", "13800001111", "password", PASSWORD));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * flag and miyaId choose whose page is shown; 1500 ms lets its data load before views are
	 * queried.
	 */
	private Activity page(String flag, String miyaId) {
		Activity page = driver.open(new Intent(RuntimeEnvironment.getApplication(), Discover_MyHome.class).putExtra("flag", flag)
				.putExtra("miyaId", miyaId));
		AppDriver.settle(1500);
		return page;
	}

	/** the text view of the i-th tile of the row (the last one adds) */
	private static TextView tile(ViewGroup row, int i) {
		View v = row.getChildAt(i);
		// A tile may wrap its TextView in layouts, so the loop descends through first children; a
		// chain that ends without a TextView throws.
		while (!(v instanceof TextView))
			v = ((ViewGroup) v).getChildAt(0);
		return (TextView) v;
	}

	/**
	 * Names are returned as a set, so the order the server lists them in doesn't matter.
	 */
	private Set<String> stored() throws Exception {
		JSONArray tags = new JSONArray(driver.post("front/user/tags.htm", "miyaid", me));
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < tags.length(); i++)
			names.add(tags.getJSONObject(i).getString("tagName"));
		return names;
	}

	@Test
	public void addsAPickedAndAnOwnTagAndDeletesOne() throws Exception {
		Activity page = page("my", me);
		assertTrue(AppDriver.tapText(page.findViewById(R.id.tags_lin), "添加标签"));
		// The page starts the tag editor for a result, so its intent is taken from the pending
		// for-result start.
		Activity tags = driver.open(shadowOf(page).getNextStartedActivityForResult().intent);
		AppDriver.settle(1500);
		ViewGroup row = (ViewGroup) tags.findViewById(R.id.tags_lin);
		// The tag saved in setUp, id 3, shows as the first tile.
		assertEquals("产检", tile(row, 0).getText().toString());

		// the add tile: the catalogue to pick from, and a tag of one's own
		tile(row, row.getChildCount() - 1).performClick();
		// The picker opens as a dialog, found afterwards as the latest one.
		AppDriver.settle(1500);
		Dialog picker = ShadowDialog.getLatestDialog();
		// every tag of the catalogue shows in the dialog's window, where a user can tap it
		assertTrue(AppDriver.seen(picker.findViewById(R.id.mFlowRadioGroup), "胎教").performClick());
		AppDriver.type(picker.findViewById(R.id.et_my_lable), "散步");
		picker.findViewById(R.id.tv_comit).performClick();
		// Compared as sets, since the order of the three tiles after adding is not fixed here.
		assertEquals(new HashSet<String>(Arrays.asList("产检", "胎教", "散步")), new HashSet<String>(Arrays.asList(
				tile(row, 0).getText().toString(), tile(row, 1).getText().toString(), tile(row, 2).getText().toString())));

		// a long press, then a tap deletes
		tile(row, 0).performLongClick();
		tile(row, 0).performClick();
		// Three children remain: the two tags left plus the add tile.
		assertEquals(3, row.getChildCount());

		tags.findViewById(R.id.create_group).performClick();
		AppDriver.settle(1500);
		// Saving toasts, finishes with result code 200, and the server then holds exactly the two
		// remaining tags.
		assertEquals("标签保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(tags.isFinishing());
		assertEquals(200, shadowOf(tags).getResultCode());
		assertEquals(new HashSet<String>(Arrays.asList("胎教", "散步")), stored());
	}

	@Test
	public void anotherMothersTagsAllListed() throws Exception {
		String amy = driver.register("13800002222", PASSWORD, "Amy妈妈", "2027-03-01");
		// Tag ids 4 and 5 plus one own tag give three tags, hence "(3)" on the button.
		driver.post("front/user/savetags.htm", "type", "USER", "objid", amy, "saveTagid", "4,5", "tagname", "瑜伽");
		Activity page = page("other", amy);
		assertEquals("查看全部标签(3)", ((TextView) page.findViewById(R.id.all_tags)).getText().toString());
		page.findViewById(R.id.all_tags).performClick();
		// The full list is started as a plain activity, not for a result, so it is read from the
		// application's started activities.
		Activity all = driver.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		List<String> texts = AppDriver.texts(all);
		// The list is the failure message, so a miss shows every text that was found.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("个人标签", "共3个标签", "孕期营养", "胎教", "瑜伽")));
	}
}
