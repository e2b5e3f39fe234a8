/*
 * Exercises profile editing: the test user registers and logs in, opens her own page, and the
 * page's 修改 button starts the edit screen for a result. The tests pick a state from a popup menu,
 * type into the fields and tap save. Each check compares the save's toast, whether the screen
 * finishes, the server's profile, and the user row in the app's local database. Saves are spaced
 * over a second apart because the screen takes one tap a second.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Editing one's profile (XiuGaiActivity, from one's own page's 修改). */
@RunWith(RobolectricTestRunner.class)
public class XiuGaiTest {

	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private String me;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		me = driver.register("13800001111", PASSWORD, "小雨妈妈",
				AppDriver.dayFromNow(100));
		driver.remember(driver.post("front/user/login.htm", "phone", "13800001111", "password", PASSWORD));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** one's own page, then its 修改 */
	private Activity edit() {
		// The page is opened as one's own, via flag "my" and the user's miyaid; this is what makes
		// the 修改 button present.
		Activity page = driver.open(new Intent(RuntimeEnvironment.getApplication(), Discover_MyHome.class).putExtra("flag", "my")
				.putExtra("miyaId", me));
		AppDriver.settle(1500);
		page.findViewById(R.id.xiugai_id).performClick();
		// 修改 starts the edit screen for a result, so its intent is read from the for-result record
		// rather than the plain one.
		Activity edit = driver.open(shadowOf(page).getNextStartedActivityForResult().intent);
		AppDriver.settle(1000);
		return edit;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** taps save (it takes one tap a second); the toast it shows */
	private static String save(Activity edit) throws Exception {
		Thread.sleep(1100);
		return AppDriver.toastAfter(() -> edit.findViewById(R.id.imagebut_xiugai_id).performClick());
	}

	@Test
	public void savesTheNicknameAndSignature() throws Exception {
		Activity edit = edit();
		// The form opens filled with the current nickname.
		assertEquals("小雨妈妈", ((EditText) edit.findViewById(R.id.myhome_xg1_id)).getText().toString());
		// the state menu closes on a touch below its rows; a touch on a row picks it
		edit.findViewById(R.id.user_state_layout).performClick();
		PopupWindow states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View page = states.getContentView();
		// Settling lets the popup lay out, so its content view's width and height are non-zero
		// before the touch uses them.
		AppDriver.settle(100);
		AppDriver.touch(page, page.getWidth() / 2f, page.getHeight() / 2f);
		assertFalse(states.isShowing());
		Thread.sleep(1100);
		edit.findViewById(R.id.user_state_layout).performClick();
		AppDriver.settle(100);
		// touchWord picks the menu row by its visible text.
		AppDriver.touchWord(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "备孕中");
		assertEquals("备孕中", ((TextView) edit.findViewById(R.id.state)).getText().toString());
		type(edit, R.id.myhome_xg1_id, "雨宝妈妈");
		type(edit, R.id.myhome_xg6_id, "今天也要开心");
		// A successful save finishes the edit screen.
		assertEquals("更新成功", save(edit));
		assertTrue(edit.isFinishing());

		JSONObject stored = new JSONObject(driver.post("front/user/info.htm", "miyaid", me));
		assertEquals("雨宝妈妈", stored.getString("nickname"));
		assertEquals("今天也要开心", stored.getString("signature"));
		// the own page reloads on the change, its cached reply first: the user row ends with the server's
		ApplicationUtil app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// The local row is written in the background, and the cached reply may first write the old
		// name, so the test waits for the new one.
		AppDriver.await(() -> "雨宝妈妈".equals(app.getDbManager(UserDBManager.class, app.getUserDbName()).getUser().getNickname()));
		assertEquals("雨宝妈妈", app.getDbManager(UserDBManager.class, app.getUserDbName()).getUser().getNickname());
	}

	@Test
	public void refusesWhatTheRulesForbid() throws Exception {
		Activity edit = edit();
		type(edit, R.id.myhome_xg1_id, "米呀妈妈");
		assertEquals("对不起，昵称不能包含“米呀”或“miya”", save(edit));
		type(edit, R.id.myhome_xg1_id, "客服妈妈");
		assertEquals("对不起，昵称不能包含客服", save(edit));
		type(edit, R.id.myhome_xg1_id, "小雨点点的妈妈呀");
		// Eight characters are refused as too long.
		assertEquals("对不起，输入昵称过长哦~", save(edit));
		type(edit, R.id.myhome_xg1_id, "雨");
		// One character is refused as too short.
		assertEquals("对不起，昵称至少两个字~", save(edit));
		type(edit, R.id.myhome_xg1_id, "雨宝妈妈");
		type(edit, R.id.myhome_xg6_id, "有事找管理员");
		assertEquals("对不起，签名不能包含管理员", save(edit));
		// the server's rule: a new password of one repeated character is too simple
		type(edit, R.id.myhome_xg6_id, "");
		// typeSecret enters text into the password field.
		AppDriver.typeSecret(edit.findViewById(R.id.myhome_password), "111111");
		assertEquals("密码太简单啦", save(edit));
		// Every attempt was refused, so the server still has the nickname from registration.
		assertEquals("小雨妈妈", new JSONObject(driver.post("front/user/info.htm", "miyaid", me)).getString("nickname"));
	}
}
