/*
 * Guide screen: a pager shows four full-screen images followed by a final page. Tapping the final
 * page stores the app version name under FIRST in the isfirst preferences. If a saved username and
 * password exist, it then logs in automatically; otherwise it opens RegistLoginActivity. A
 * successful login replaces the stored user in the per-user database, saves the returned
 * credentials, gives the user to the application object and opens MainTabActivity. A reply
 * containing reason, or a user without a miyaid, goes to exit, which shows the message and opens
 * RegistLoginActivity. A no-network failure still opens MainTabActivity with the locally built
 * user.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.util.AppUtil;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class StartActivity extends ActionActivity {
	/**
	 * Handler codes: TO_THE_END (0) makes start visible and LEAVE_FROM_END hides it.
	 */
	private static final int LEAVE_FROM_END = 1;
	private static final int TO_THE_END = 0;
	ImageView start;

	/**
	 * Its length is also the modulus in onPageSelected.
	 */
	int ids[] = { R.drawable.start_1, R.drawable.start_2, R.drawable.start_3,
			R.drawable.start_4 };
	private ArrayList<View> guides = new ArrayList<View>();
	private ViewPager pager;
	Users users;
	private int offset;

	/**
	 * Index of the last selected page, reduced modulo ids.length.
	 */
	int curPos = 0;

	/**
	 * Only what values 0 and 1 change visibility; all others fall through.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				start.setVisibility(View.VISIBLE);
			} else if (msg.what == LEAVE_FROM_END) {
				start.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws because the window content already
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		init();
	}

	/**
	 * FIT_XY stretches the image to fill the parent and ignores its aspect ratio.
	 */
	private ImageView buildImageView(int ResId) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(ResId);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * getView must run first because pager is used below.
	 */
	private void init() {
		getView();

		// Cleared so that calling init again does not duplicate pages.
		guides.clear();
		for (int i = 0; i < ids.length; i++) {
			guides.add(buildImageView(ids[i]));
		}
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.start_last, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = AppUtil
						.getVersionName(getApplicationContext());
				SharedPreferences sp = getSharedPreferences("isfirst",
						MODE_PRIVATE);
				sp.edit().putString("FIRST", str).commit();

				// Both saved values must be non-empty for the automatic login; a single empty
				// value sends the user to RegistLoginActivity.
				SharedPreferences isfirst = getSharedPreferences("isfirst",
						MODE_PRIVATE);
				String username = isfirst.getString("USERNAME", "");
				String password = isfirst.getString("PASSWORD", "");
				if (!TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(password)) {
					// Only password and miyaid are set on this user, so login sends whatever Users
					// holds for phone.
					users = new Users();
					users.setPassword(password);
					users.setMiyaid(username);
					login(users);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							RegistLoginActivity.class);
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					finish();
				}
			}
		});
		// The final page is appended after the four images, giving five pages, and it is the only
		// page with a click listener.
		guides.add(view);
		GuidePagerAdapter guide = new GuidePagerAdapter(guides);

		pager.setAdapter(guide);
		pager.clearAnimation();
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With four ids, position 4 (the final page) gives index 0, the same index as the
				// first image.
				int index = position % ids.length;
				moveCursorTo(index);
				curPos = index;
				super.onPageSelected(position);
			}
		});

	}

	/**
	 * Fetches the user record for miyaid, then passes the parsed Users straight to login.
	 */
	private void queryUserInfo(final String miyaid) {
		String userInfo = ServerConfig.BASE_URL + "front/user/info.htm";
		HttpUtil.loadRemote(userInfo, new HttpUtil.RequestCallback(
				StartActivity.this, miyaid) {

			@Override
			protected void processFailed(boolean isNoNet) {
				toastNoNet();
			}

			@Override
			protected boolean processResult(String response) throws Exception {
				users = JsonMapper.fromJsonString(response, Users.class);
				login(users);
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("miyaid", miyaid);
			}

		}, false);
	}

	/**
	 * Posts the credentials and device id. Navigation happens only on success or on a no-network
	 * failure.
	 */
	final void login(final Users users) {
		final String url = ServerConfig.BASE_URL + "front/user/login.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(
				StartActivity.this, false) {

			@Override
			protected void processFailed(boolean isNoNet) {
				// Any other failure does nothing, so the guide stays on screen.
				if (isNoNet) {
					startSocket(users);
					Intent intent = new Intent(StartActivity.this,
							MainTabActivity.class);
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject obj = new JSONObject(result);
				// A reason key marks a rejection, and its text is what exit shows.
				if (obj.has("reason")) {
					exit(obj.getString("reason"));
				} else {
					StartActivity.this.users = JsonMapper.fromJsonObject(obj, Users.class);
					if (StartActivity.this.users != null && StartActivity.this.users.getMiyaid() != null) {
						final String databaseName = getMyApplication()
								.getUserDbName();
						UserDBManager dbManager = getMyApplication()
								.getDbManager(UserDBManager.class, databaseName);
						Users tempUser = dbManager.getUser();
						// An existing stored user is removed first, so the database holds the new
						// reply's user instead.
						if (tempUser != null) {
							dbManager.delUsers();
							dbManager.insertUser(StartActivity.this.users);
						} else {
							dbManager.insertUser(StartActivity.this.users);
						}
						// The miyaid and password from the reply are saved, so a later tap on the
						// final page can log in without input.
						SharedPreferences isfirst = getSharedPreferences(
								"isfirst", MODE_PRIVATE);
						isfirst.edit().putString("USERNAME", StartActivity.this.users.getMiyaid())
								.commit();
						isfirst.edit().putString("PASSWORD",
								StartActivity.this.users.getPassword()).commit();
						startSocket(StartActivity.this.users);
						Intent intent = new Intent(StartActivity.this,
								MainTabActivity.class);
						TransitionAnim.setAnim(R.anim.push_right_in,
								R.anim.push_left_out);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);

					} else {
						exit("用户名或密码错误");
					}
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("encypasswd", users.getPassword());
				map.put("username", users.getMiyaid());
				map.put("phone", users.getPhone());
				map.put("device", getMyApplication().getConfig()
						.getDeviceId());

				// credentials are not logged
				Log.i("denglu----url", url);
			}

		}, false);
	}

	/**
	 * Toast duration 0 is LENGTH_SHORT.
	 */
	final void exit(String reason) {
		Toast.makeText(getApplicationContext(), reason, 0).show();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RegistLoginActivity.class);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Only stores the user on the ApplicationUtil instance.
	 */
	final void startSocket(Users users) {
		ApplicationUtil app = (ApplicationUtil) getApplication();
		app.setUser(users);
	}

	private void getView() {
		pager = (ViewPager) findViewById(R.id.contentPager);

	}

	/**
	 * getCount equals the list size, so positions are always below it and each modulo returns the
	 * position itself.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public GuidePagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position % views.size()));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * The view added to the container is the same object returned, which is what the identity
		 * check in isViewFromObject needs.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position % views.size()), 0);

			return views.get(position % views.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returns null, so no pager state is saved.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * 移动指示器
	 * 
	 * @param i
	 *            目标位置
	 */
	final void moveCursorTo(int i) {
		// Builds a 300 ms translate from offset*curPos to offset*i and keeps the end state.
		// onPageSelected updates curPos after this call, so the start point uses the previous
		// index; for example, moving from 2 to 3 goes from offset*2 to offset*3.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(offset * curPos, offset
				* i, 0, 0);

		as.addAnimation(ta);

		as.setDuration(300);
		as.setFillAfter(true);
	}

}
