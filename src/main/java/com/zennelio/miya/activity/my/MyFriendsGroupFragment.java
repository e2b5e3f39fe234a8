/*
 * Shows the current user's fan and follow counts, fetched from the user info endpoint, and opens
 * MyGroupFriendsActivity for either list. Each list screen gets its endpoint URL, a title and a
 * fans flag, which is true only for the fans list.
 */
package com.zennelio.miya.activity.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.Map;

public class MyFriendsGroupFragment extends Fragment {

	@ViewInject(R.id.fans_num)
	TextView mFansNum;// 粉丝数
	@ViewInject(R.id.follow_num)
	TextView mFollowNum;// 关注数
	Users users;
	private Activity mActivity;
	private View mFriendsView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFriendsView = inflater.inflate(R.layout.my_friends_group_layout,
				container, false);
		ViewInjector.inject(this, mFriendsView);
		initData();
		return mFriendsView;
	}

	/**
	 * Both rows launch the same activity and differ only in endpoint path, title and the fans
	 * flag.
	 */
	@OnClick({ R.id.my_follow_layout, R.id.my_fans_layout })
	private void onTitleClick(View view) {
		switch (view.getId()) {
		case R.id.my_follow_layout:
			String url = ServerConfig.BASE_URL + "front/commbook/myfriends.htm";
			Intent fl = new Intent(mActivity, MyGroupFriendsActivity.class);
			fl.putExtra("targetClassName", MyFriendsActivity.class.getName());
			fl.putExtra("url", url);
			fl.putExtra("title", "我的关注");
			fl.putExtra("fans", false);
			startActivity(fl);
			mActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.my_fans_layout:
			String url1 = ServerConfig.BASE_URL + "front/commbook/fans.htm";
			Intent fl1 = new Intent(mActivity, MyGroupFriendsActivity.class);
			fl1.putExtra("targetClassName", MyFriendsActivity.class.getName());
			fl1.putExtra("url", url1);
			fl1.putExtra("title", "我的粉丝");
			fl1.putExtra("fans", true);
			startActivity(fl1);
			mActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		}
	}

	private void initData() {
		String dbNames = ((ApplicationUtil) mActivity.getApplication())
				.getUserDbName();
		UserDBManager mUserDB = ((ApplicationUtil) mActivity.getApplication())
				.getDbManager(UserDBManager.class, dbNames);
		users = mUserDB.getUser();
		// With no stored user no request is made, so the counts keep whatever the layout shows.
		if (users != null) {
			queryUserInfo(users.getMiyaid());
		}
	}

	public void queryUserInfo(final String miyaId) {
		// 调取用户信息
		String url = ServerConfig.BASE_URL + "front/user/info.htm";
		// apiName, the info URL with the id appended, goes to the callback as its second argument;
		// the request itself uses the plain URL with miyaid as a parameter.
		String apiName = ServerConfig.BASE_URL + "front/user/info.htm"
				+ miyaId;
		HttpUtil.loadRemote(url, new RequestCallback(mActivity, apiName) {
			@Override
			protected void processFailed(boolean networkError) {
				// Every failure, not only a network error, shows the no-network toast.
				toastNoNet();
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				// The parsed response replaces the users field; a response that parses to null
				// leaves the counts unchanged, and the result still reports true.
				users = JsonMapper.fromJsonString(result, Users.class);
				if (users != null) {
					mFansNum.setText(users.getFans());
					mFollowNum.setText(users.getFriends());
				}
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaId);
			}
		}, false);
	}

}
