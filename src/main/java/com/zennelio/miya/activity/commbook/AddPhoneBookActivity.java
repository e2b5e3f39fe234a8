/*
 * Offers to match the phone's contacts against registered users. A confirm dialog appears on
 * start; on confirm, a PhoneRecordAdapter reads the contacts and CheckFriendsTask posts the user's
 * miyaid and the comma-joined numbers to friends.htm. The reply marks which contacts are users and
 * whether they are already followed, and then the list is shown. Cancelling closes the screen.
 */
package com.zennelio.miya.activity.commbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.HttpTask;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录添加
 */
public class AddPhoneBookActivity extends CommonActivity{
	
	private ListView view;
	PhoneRecordAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_phone_book_activity);
		view = (ListView) findViewById(R.id.contact_listView_id);
		showrefDialog();
	}

	private void showrefDialog() {
		BaseDialog diaspose;
		diaspose = new BaseDialog(this) {
			@Override
			public void setconfirm() {
				adapter = new PhoneRecordAdapter(AddPhoneBookActivity.this);
				// With no usable mobile numbers, no request is sent and only the no_record view is
				// shown.
				if (adapter.getContacts().size() > 0) {
					new CheckFriendsTask()
							.execute(
									new HttpTask.NameValuePair("miyaid", adapter
											.getId()), new HttpTask.NameValuePair(
											"phones", join(adapter
													.getContacts().keySet())));
				} else {
					AddPhoneBookActivity.this.findViewById(R.id.no_record).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void setcancle() {
				dismissDialog();
				AddPhoneBookActivity.this.finish();
				AddPhoneBookActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}

			@Override
			public void setdismiss() {
				
			}
		};
		diaspose.setTitle("提示");
		diaspose.setContent("同步通讯录，看看哪些老朋友在米呀");
		diaspose.showDialog();
	}
	
	/**
	 * Joins items with commas by putting a comma before each one and dropping the first character,
	 * e.g. {a, b} gives ",a,b" and then "a,b". items must be non-empty, which the size check
	 * before the only call ensures.
	 */
	final String join(Set<String> items) {
		StringBuilder itemValue = new StringBuilder();
		for (String i : items) {
			itemValue.append(',').append(i);
		}
		return itemValue.substring(1);
	}
	
	class CheckFriendsTask extends HttpTask {

		public CheckFriendsTask() {
			super(AddPhoneBookActivity.this,
					ServerConfig.BASE_URL + "front/commbook/friends.htm", 2,
					R.id.refreshable_view);
		}

		@Override
		protected void onError(boolean notification) {
			super.onError(notification);
			// The list is still attached on error, so contacts appear with whatever type they had
			// before the check.
			view.setAdapter(adapter);
		}

		@Override
		protected void processResult(String result) {
			try {
				processResult(new JSONArray(result));
			} catch (JSONException e) {
			}
		}

		private void processResult(JSONArray result) throws JSONException {
			// Each entry needs phone, miyaid and friend fields; phones not in the local map are
			// skipped.
			for (int i = 0; i < result.length(); i++) {
				JSONObject object = (JSONObject) result.get(i);
				String phone = object.getString("phone");
				Contact contact = adapter.getContacts().get(phone);
				if (contact != null) {
					contact.setMiyaid(object.getString("miyaid"));
					// 1: 已关注, 2: 可关注的米呀用户
					contact.setType(object.getBoolean("friend") ? 1 : 2);
				}
			}
			view.setAdapter(adapter);
		}

		/**
		 * Returns a task built by the no-arg constructor, so it uses the fixed friends.htm URL and
		 * settings rather than the passed arguments.
		 */
		@Override
		protected HttpTask newInstance(Activity context, String url,
				int refreshType, int refreshableId) {
			return new CheckFriendsTask();
		}

	}
}
