/*
 * Shows the mall's goods grid together with the user's nickname, avatar and coin balance. From the
 * grid a tap opens goods detail, and the earn entry opens the earning screen. onCreate injects the
 * views, reads the user from Config and binds the adapter. Each onResume queries the gold balance
 * and reloads goods, first showing the cached page from SharedPreferences when the grid is empty.
 * loadData's callback hands responses to disposed, which merges Store items by id into misStores
 * according to pullfalg, and it stores first-page responses in preferences for later cold starts.
 * onPicChanged, tagged for the "updateuserpic" broadcast, redraws the avatar.
 */
package com.zennelio.miya.activity.mi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.adapter.StoreAdapter;
import com.zennelio.miya.bean.Store;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 米商城界面
 * 
 */
public class MiStoreActivity extends CommonActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {


	@ViewInject(R.id.mistore_refresh_view)
	private PullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.store_gridview)
	private GridView gridview;
	@ViewInject(R.id.image_id)
	private ImageView argueback;
	@ViewInject(R.id.mymi_num)
	private TextView mymi_num;
	@ViewInject(R.id.nickname)
	private TextView nickname;
	@ViewInject(R.id.user_pic)
	private ImageView user_pic;
	@ViewInject(R.id.imgback_id)
	private ImageView imgback;
	private Config config;
	/**
	 * Last balance read from the gold endpoint; 0 until the first response, and it is passed to
	 * the detail screen.
	 */
	int mibinum;

	private StoreAdapter adapter;
	private ArrayList<Store> misStores = new ArrayList<Store>();
	private int pullfalg;
	private String miyaid;
	/**
	 * Time of the last accepted grid tap, used for the one-second tap guard; starting at 0 lets
	 * the first tap through.
	 */
	private long currentTime = 0;
	private ImageLoader imageLoader;
	/**
	 * Holds the raw JSON of the first goods page under the endpoint path as the key.
	 */
	SharedPreferences settingconfig = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mistorelayout);
		// Must run before initView, which uses the injected refresh view, grid and back button.
		ViewInjector.inject(this);
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
		settingconfig = getSharedPreferences("dataCache", Context.MODE_PRIVATE);
		initDate();
		initView();
	}

	@SuppressWarnings("unused")
	@Broadcast("updateuserpic")
	private void onPicChanged(Context context, Intent intent) {
		// The new avatar address arrives in the intent extras under "pic".
		String pic = intent.getExtras().getString("pic");
		imageLoader.displayImage(pic, user_pic, ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, true, true));
	}

	// 当米商城重启时，更新米币数量
	@Override
	protected void onResume() {
		queryUserInfo(miyaid);
		// On the first resume the grid is empty, so cached goods show at once and a load with
		// refresh true follows; later resumes reload with refresh false.
		if (misStores.size() > 0) {
			loadData(false, null, null);
		} else {
			getCacheData();
			loadData(true, null, null);
		}
		super.onResume();
	}

	private void getCacheData() {
		// The same key that loadData's processResult writes, so this reads the last first page
		// saved.
		String cacheKey = "front/mall/comms.htm";
		String result = settingconfig.getString(cacheKey, null);
		// A missing or empty cache entry is skipped and the grid stays empty until the network
		// load returns.
		if (!TextUtils.isEmpty(result)) {
			disposed(result);
		}
	}

	public void initDate() {
		config = ((ApplicationUtil) getApplication()).getConfig();
		miyaid = config.getUsername();
		adapter = new StoreAdapter(misStores, this, this);
	}

	public void initView() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new gridviewItemClickListener());
		argueback.setOnClickListener(this);
	}

	@OnClick(R.id.miling_layout)
	private void toSign(View v) {
		StatService.onEvent(this, "MIBI", "mibi", 1);
		// Names that begin with the visitor prefix get a toast instead of the earning screen.
		if (config.getName().startsWith("游客")) {
			ToastUtil.show(this, MamaQuanHomeActivity.class.getName(), "该项功能不对游客开放,请修改您的信息成为用户来赚米吧！");
		} else {
			StatService.onEvent(getApplicationContext(), "STORE_MI", "米商城-去赚", 1);
			TCAgent.onEvent(this, "STORE_MI", "米商城-去赚");
			Intent intent2 = new Intent(this, MyMiActivtiy.class);
			intent2.putExtra("targetClassName", MiStoreActivity.class.getName());
			startActivity(intent2);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	final void setuserinfo() {
		nickname.setText(config.getName());
		imageLoader.displayImage(config.getPic(), user_pic,
				ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, true, true));
		// Converts the int to text, so a balance of 120 displays "120".
		mymi_num.setText(mibinum + "");
	}

	private void queryUserInfo(final String miyaId) {
		String url = ServerConfig.BASE_URL + "front/user/gold.htm";
		HttpUtil.loadRemote(url, new RequestCallback(MiStoreActivity.this, false) {
			@Override
			protected void processFailed(boolean s) {
				if (s) {
					toastNoNet();
				}
				// Even when the balance request fails, the nickname and avatar from Config are
				// shown, together with the previous mibinum.
				setuserinfo();
			}

			@Override
			protected boolean processResult(String s) throws Exception {
				JSONObject jsonobject = new JSONObject(s);
				mibinum = jsonobject.getInt("gold");
				setuserinfo();
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaId);
			}
		}, true);
	}

	final void disposed(String s) {
		try {
			List<Store> ff = JsonMapper.listFromJson(s, Store.class);
			// As in the order list, 0 (header or resume load) merges with true and 1 (footer) with
			// false.
			if (pullfalg == 0) {
				JsonMapper.mergeInto(misStores, ff, "id", true);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
			} else {
				JsonMapper.mergeInto(misStores, ff, "id", false);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadData(boolean refresh, final String lastId, final PullToRefreshView view) {
		String url = ServerConfig.BASE_URL + "front/mall/comms.htm";
		RequestCallback loadCallback = new RequestCallback(this, false) {
			private void endRefresh() {
				if (view != null) {
					// lastId is null for a header refresh and a real id for a footer page, so
					// endRefresh closes the spinner of the gesture that started the load.
					if (lastId != null) {
						view.onFooterRefreshComplete();
					} else {
						view.onHeaderRefreshComplete();
					}
				}
			}

			@Override
			protected void processFailed(boolean toast) {
				// The no-network toast appears only for loads started with refresh true.
				if (refresh) {
					toastNoNet();
				}
				endRefresh();
			}

			@Override
			protected boolean processResult(String s) throws Exception {
				disposed(s);
				// Only first-page responses are cached, so footer pages never replace the saved
				// data.
				if (lastId == null) {
					settingconfig.edit().putString("front/mall/comms.htm", s).commit();
				}
				// disposed has already closed the spinner that pullfalg picked. This call also
				// closes the spinner for the gesture's view.
				endRefresh();
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				if (lastId != null) {
					params.put("lastId", lastId);
				}
				// Every goods request sends edit=true, with or without a page cursor.
				params.put("edit", true);
				Log.i("****商城****------>", url + params.toString());
			}
		};
		// This call always passes true, whatever the refresh argument was.
		HttpUtil.loadRemote(url, loadCallback, true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullfalg = 1;
		if (misStores.size() > 0) {
			// The last item's id is the cursor, so a grid ending in id 88 requests lastId "88"; an
			// empty grid only closes the spinner.
			loadData(true, String.valueOf(misStores.get(misStores.size() - 1).id), view);
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullfalg = 0;
		loadData(true, null, view);
	}

	class gridviewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			long times = System.currentTimeMillis();
			// Taps within 1000 ms of the last accepted one are ignored: taps at 5000 and 5600 ms
			// open only one screen, because 600 is not above 1000.
			if (times - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// The bounds check skips positions that no longer exist in misStores.
				if (position >= 0 && position < misStores.size()) {
					Intent intent = new Intent(getApplicationContext(), GoodsDetailActivity.class);
					// The goods id is sent as a string, and the balance is sent with it.
					intent.putExtra("id", String.valueOf(misStores.get(position).id));
					intent.putExtra("mibinum", mibinum);
					intent.putExtra("targetClassName", GoodsDetailActivity.class.getName());
					startActivity(intent);
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_id:
			finish();
			// Plays the reverse of the slide used when screens are opened from here.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Injected bindings are released before the activity is torn down.
		ViewInjector.uninject(this);
		super.onDestroy();
	}

}
