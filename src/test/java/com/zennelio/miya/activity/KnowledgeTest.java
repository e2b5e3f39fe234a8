/*
 * Robolectric tests of KonwledgeActivity against the AppDriver test server. They cover its
 * daily-issue page with search, its day reminder with the week notice and picture, and its quiz
 * with the share card and end screen. setUp registers a user due 224 days from now, stores her
 * login and exchanges keys through the driver. Each test then opens the activity directly and lets
 * it load for a second. The quiz test reads the same questions from front/knowledge/jinjie2.htm
 * for step 0, so it knows each right answer and the expected texts.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.image.ImagePagerActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.SearchEventActivity;
import com.zennelio.miya.activity.todayview.ShareActivity;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;


/** The "today" hub (KonwledgeActivity, from the conversation list's header): daily issues, reminders and the quiz. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	private static final String PHONE = "13800003333";
	private static final String PASSWORD = "mama2024";
	/**
	 * Indexed by answer letter: "ABCD".indexOf(letter) gives the view of that option, A → answer1
	 * … D → answer4.
	 */
	private static final int[] OPTIONS = { R.id.tv_jinjie_answer1, R.id.tv_jinjie_answer2, R.id.tv_jinjie_answer3,
			R.id.tv_jinjie_answer4 };

	private AppDriver driver;
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// due in 224 days: 8 weeks pregnant today
		miyaid = driver.register(PHONE, PASSWORD, "小雨妈妈", AppDriver.dayFromNow(224));
		// The stored login reply makes the screens opened later act as this user.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** as the conversation list's header opens it */
	private KonwledgeActivity open() {
		// Opened directly instead of through the conversation list, with one second for its first
		// loads.
		KonwledgeActivity hub = (KonwledgeActivity) driver.open(new Intent(RuntimeEnvironment.getApplication(), KonwledgeActivity.class));
		AppDriver.settle(1000);
		return hub;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void dailyIssuesByDayThenOlderOnesAndOneOpens() {
		KonwledgeActivity hub = open();
		ListView days = (ListView) hub.mMiyaEventFragment.getView().findViewById(R.id.h_arguelist);
		// ten issues of the last eight days, the newest first
		assertEquals(8, days.getAdapter().getCount());
		assertTrue(AppDriver.texts(hub).contains("孕中期每天需要1000毫克钙，牛奶豆制品都是好来源"));
		// Each day row holds its own inner list of issues; the first issue of the newest day is
		// the one opened below.
		ViewGroup issues = (ViewGroup) days.getChildAt(0).findViewById(R.id.listView);
		issues.getChildAt(0).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("孕期补钙怎么补", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("front/daily/5012.html"));

		// pulled up: the two older issues come after the last one shown
		hub.mMiyaEventFragment.onFooterRefresh((PullToRefreshView) hub.mMiyaEventFragment.getView()
				.findViewById(R.id.home_refresh_view));
		// The footer refresh is called directly instead of dragging; this wait covers the load it
		// starts.
		AppDriver.settle(1500);
		// Two more day rows are appended after the eight shown.
		assertEquals(10, days.getAdapter().getCount());
	}

	@Test
	public void searchFindsIssuesByTheirWords() throws Exception {
		KonwledgeActivity hub = open();
		hub.findViewById(R.id.seach_iv).performClick();
		// follow returns the activity that the last action started.
		Activity search = driver.follow();
		assertTrue(search instanceof SearchEventActivity);
		search.findViewById(R.id.bt_search).performClick();
		// An empty keyword only shows a toast and starts nothing.
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.search_keyword)).setText("产检");
		Thread.sleep(1100);
		search.findViewById(R.id.bt_search).performClick();
		Activity result = driver.follow();
		// two days have an issue that speaks of it
		assertEquals(2, ((ListView) result.findViewById(R.id.h_arguelist)).getAdapter().getCount());
		assertTrue(AppDriver.texts(result).contains("整个孕期大约需要做十次产检，别错过关键的几次"));

		((EditText) search.findViewById(R.id.search_keyword)).setText("火星");
		Thread.sleep(1100);
		search.findViewById(R.id.bt_search).performClick();
		driver.follow();
		// A keyword that matches nothing shows this toast.
		assertEquals("未搜索到符合条件的日刊", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reminderOfTheDayFollowsTheDueDate() throws Exception {
		// the reminders of the first weeks come with a picture
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		driver.server.knowledgePicture(0, png.toByteArray());
		KonwledgeActivity hub = open();
		// remind switches the hub to mKnowledgeFragment, whose view is read below.
		hub.findViewById(R.id.remind).performClick();
		View page = hub.mKnowledgeFragment.getView();
		// Due in 224 days reads as week 8, day 0; one day earlier below reads week 7, day 6 and
		// 225 days to go.
		assertEquals("孕8周0天", text(page, R.id.yunzhou));
		assertEquals("224天", text(page, R.id.more_day));
		assertTrue(text(page, R.id.text_konwledge).startsWith("孕早期"));

		page.findViewById(R.id.previousday).performClick();
		AppDriver.settle(1500);
		assertEquals("孕7周6天", text(page, R.id.yunzhou));
		assertEquals("225天", text(page, R.id.more_day));
		// Away from today, the today button reads 回到今天 and brings the day back.
		assertEquals("回到今天", text(page, R.id.today));
		page.findViewById(R.id.today).performClick();
		AppDriver.settle(1500);
		assertEquals("孕8周0天", text(page, R.id.yunzhou));

		// the week's notice; the day's picture opens whole
		page.findViewById(R.id.tixing).performClick();
		// tixing opens a dialog with the week's notice text.
		Dialog notice = AppDriver.dialogWith("孕12周前后要去医院建档，做第一次全面产检。");
		assertTrue(AppDriver.tapText(notice.getWindow().getDecorView(), "继续提醒"));
		// 继续提醒 closes the dialog without hiding the notice.
		assertFalse(notice.isShowing());
		// The picture loads asynchronously; the wait lasts until the view's drawable is a bitmap.
		AppDriver.await(() -> ((ImageView) page.findViewById(R.id.img_knowledge)).getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_knowledge)).getDrawable()).getBitmap().getWidth());
		page.findViewById(R.id.img_knowledge).performClick();
		Intent picture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), picture.getComponent().getClassName());
		// The full-screen viewer gets the picture's server URL under the files/ path.
		assertTrue(picture.getStringArrayListExtra("image_urls").get(0).startsWith(driver.server.baseUrl() + "files/"));

		// 我知道了 hides the week's notice
		page.findViewById(R.id.tixing).performClick();
		notice = AppDriver.dialogWith("孕12周前后要去医院建档，做第一次全面产检。");
		assertTrue(AppDriver.tapText(notice.getWindow().getDecorView(), "我知道了"));
		// 我知道了 hides tixing and stores false under chanjian_tixing_8 in the isremiand preferences.
		assertEquals(View.GONE, page.findViewById(R.id.tixing).getVisibility());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("isremiand", 0).getBoolean("chanjian_tixing_8", true));
	}

	@Test
	public void quizRepeatsAWrongAnswerAndEndsOnTheShareScreen() throws Exception {
		KonwledgeActivity hub = open();
		hub.findViewById(R.id.jinjie).performClick();
		View page = hub.mJinJieView.getView();
		// The test's own copy of the step-0 questions, with their texts, right letters and
		// analyses.
		JSONArray questions = new JSONObject(driver.post("front/knowledge/jinjie2.htm", "miyaid", miyaid, "step", "0"))
				.getJSONArray("questions");
		JSONObject first = questions.getJSONObject(0);
		assertEquals(first.getString("advanced"), text(page, R.id.tv_jinjie_question));
		// forwarded as a card (type 14: "miyaid,step") to a friend or group, picked in the phone book
		assertTrue(AppDriver.tapText(page, "分享"));
		// 分享 opens a menu dialog whose 转发 entry starts the phone book, carrying a SendMsg card.
		assertTrue(AppDriver.tapEntry((ListView) AppDriver.dialogWith("转发").findViewById(R.id.city_list), "转发"));
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhoneBookActivity.class.getName(), forward.getComponent().getClassName());
		JSONObject card = new JSONObject(((SendMsg) forward.getSerializableExtra("msg")).text);
		assertEquals(14, card.getInt("type"));
		// The card's url is the user's id and the quiz step, joined by a comma.
		assertEquals(miyaid + ",0", card.getString("url"));

		// a wrong answer: the analysis, then the same question again
		int right = "ABCD".indexOf(first.getString("canswer"));
		// (right + 1) % 3 always differs from right: 0→1, 1→2, 2→0, 3→1. So this is a wrong
		// option, never D.
		page.findViewById(OPTIONS[(right + 1) % 3]).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.sv_jinjie_analyse).getVisibility());
		assertEquals("分析：" + first.getString("analysis"), text(page, R.id.tv_analyse));
		// After a wrong answer, tapping the analysis shows the same question again.
		page.findViewById(R.id.ll_analyse).performClick();
		assertEquals(first.getString("advanced"), text(page, R.id.tv_jinjie_question));

		// Answering each question rightly and tapping past its analysis moves on; after the last
		// one, the share screen is started.
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			assertEquals(q.getString("advanced"), text(page, R.id.tv_jinjie_question));
			page.findViewById(OPTIONS["ABCD".indexOf(q.getString("canswer"))]).performClick();
			page.findViewById(R.id.ll_analyse).performClick();
		}
		Intent done = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), done.getComponent().getClassName());
		// The started intent is opened as a real activity so its views can be read.
		Activity share = driver.open(done);
		// The message counts the questions answered today.
		assertTrue(AppDriver.texts(share).contains("您今天已经答完" + questions.length() + "题了！"));
		// the last day of week 8: graduation from month 2
		share.findViewById(R.id.rl_addlayout).performClick();
		assertEquals("我已经掌握孕2月的全部知识，从米呀准妈妈学院2年纪毕业啦，即将升入3年纪，为宝宝加油~",
				((TextView) share.findViewById(R.id.tv_showmessage)).getText().toString());

		// the due date moved out (as a profile edit stores it): under 5 weeks, no questions
		ApplicationUtil app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		UserDBManager users = app.getDbManager(UserDBManager.class, app.getUserDbName());
		Users me = users.getUser();
		// expected holds the due date in epoch seconds as a string; 270 days ahead puts the user
		// under five weeks.
		me.setExpected(String.valueOf(System.currentTimeMillis() / 1000 + 270 * 86400L));
		users.updateUsers(me);
		// today reloads the quiz for the changed due date, which now has no questions: the empty
		// view shows and the question view is gone.
		page.findViewById(R.id.today).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.sv_jinjie_null).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.sv_jinjie_ask).getVisibility());
	}
}
