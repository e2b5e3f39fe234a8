/*
 * Builds the list of the device's mobile contacts for the phone-book screen and drives the follow,
 * unfollow and invite button on each row. The constructor reads the current user's miyaid, loads
 * SIM and then phone-book contacts into a map keyed by number, and copies the values into a
 * name-sorted list used for display. Each row's button is bound to a ContactListener whose text
 * and colour follow the contact's type: 0 invite, 1 followed, 2 followable. Button presses run
 * AsyncTasks that post to the server, or that fetch an invite text and open the SMS composer.
 */
package com.zennelio.miya.activity.commbook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRecordAdapter extends BaseAdapter{

	private static final String[] PHONES_PROJECTION = new String[] {  
        Phone.NUMBER, Phone.DISPLAY_NAME };
	
	/**
	 * Invite text fetched from the server on the first invite and reused afterwards; null means it
	 * has not been fetched yet or the fetch failed.
	 */
	private String sms;
	
	/**
	 * Keyed by the normalised 11-digit number, so each number appears once; the activity looks
	 * contacts up here by the phone values in the server reply.
	 */
	private Map<String,Contact> contacts=new HashMap<String,Contact>();
	
	private List<Contact> list=new ArrayList<Contact>();
	
	private Context context;
	private String id;
	
	public PhoneRecordAdapter(Context context){
		this.context=context;
		String userDbName = ((ApplicationUtil)context.getApplicationContext()).getUserDbName();
		this.id=((ApplicationUtil) context.getApplicationContext()).getDbManager(UserDBManager.class, userDbName).getUser().getMiyaid();
		ContentResolver contentResolver = context.getContentResolver();
			
		// The SIM is read before the phone book, so when both hold a number the phone-book name
		// overwrites the SIM one.
		readSIM(contentResolver);
		readMobile(contentResolver);

		list.addAll(contacts.values());
		// Order is by String.compareTo on names, i.e. by UTF-16 code unit, and is set once here.
		Collections.sort(list, new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				
				return lhs.getName().compareTo(rhs.getName());
			}
		});
	}
	
	String getId() {
		return id;
	}
	
	Map<String,Contact> getContacts() {
		return contacts;
	}
	
	private void readMobile(ContentResolver contentResolver) {
		Cursor cursor;
		//得到手机通讯录联系人信息		  
		cursor = contentResolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);  		  
		readContact(cursor, true);
	}
	
	private void readSIM(ContentResolver contentResolver) {
		Cursor cursor;
		//得到SIM联系人信息		  
		try {
			// Exceptions from the SIM provider query are printed and ignored, which leaves only
			// phone-book contacts.
			cursor = contentResolver.query(Uri.parse("content://icc/adn"), PHONES_PROJECTION, null, null, null); 		  
			readContact(cursor, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: "+8613812345678" loses its +86 prefix to become "13812345678", which has 11
	 * characters, starts with 1 and is kept. A number written with spaces or dashes fails isMobile
	 * and is dropped.
	 */
	private void readContact(Cursor cursor,boolean checkMobile) {
		if (cursor != null) {
			while (cursor.moveToNext()) {
				//得到手机号码 
				String phoneNumber = cursor.getString(0);
				if (phoneNumber != null) {
					if (phoneNumber.startsWith("+86")) {
						phoneNumber = phoneNumber.substring(3);
					}
					if (isMobile(phoneNumber)) {
						Contact c = new Contact();
						c.setPhoneNumber(phoneNumber);
						//得到联系人名称
						String contactName = cursor.getString(1);
						c.setName(contactName);				
						contacts.put(phoneNumber, c);
					}
				}  
			}
			cursor.close();
		}
	}
	
	private boolean isMobile(String phoneNumber) {
		return phoneNumber != null && phoneNumber.length() == 11
				&& phoneNumber.charAt(0) == '1';
	}


	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the numeric value of the 11-digit number, which fits in a long.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(list.get(position).getPhoneNumber());
	}

	/**
	 * A recycled row gets a fresh ContactListener, whose constructor immediately repaints the
	 * button for the new contact.
	 */
	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		if(itemView==null){
			itemView=LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.add_phone_book_item, null);
		}
		TextView name=(TextView) itemView.findViewById(R.id.name);
		Contact contact=list.get(position);
		name.setText(contact.getName()+"("+contact.getPhoneNumber()+")");
		TextView add =(TextView) itemView.findViewById(R.id.add);
		add.setOnClickListener(new ContactListener(contact,add));
		return itemView;
	}

	/**
	 * Unknown types give 0 here and an empty string from getTypeText.
	 */
	private int getTypeColor(Contact contact){
		int color=0;
		switch (contact.getType()) {
		case 0:
			color=R.color.commbook_frient_yaoqing;
			break;
		case 1:
			color=R.color.commbook_frient_remove;
			break;
		case 2:
			color=R.color.commbook_frient_add;
			break;
		}
		return color;
	}
	
	private CharSequence getTypeText(Contact contact){
		String text="";
		switch (contact.getType()) {
		case 0:
			text="邀请";
			break;
		case 1:
			text="已关注";
			break;
		case 2:
			text="+关注";
			break;
		}
		return text;
	}
	

	private class ContactListener implements View.OnClickListener {

		private Contact contact;

		private TextView view;

		public ContactListener(Contact contact, TextView view) {
			super();
			this.contact = contact;
			this.view = view;
			resetView();
		}

		/**
		 * Runs on every bind and after each successful toggle, so every bind also sets the
		 * application's initialized flag.
		 */
		private void resetView() {
			view.setTextColor(context.getResources().getColor(getTypeColor(contact)));
			view.setText(getTypeText(contact));
			((ApplicationUtil) context.getApplicationContext()).initialized = true;      //设置初始化通讯录中的列表需要刷新
		}

		/**
		 * Type 0 invites by SMS. Types 1 and 2 post the current miyaid and the contact's miyaid to
		 * the unfollow or the follow endpoint.
		 */
		@Override
		public void onClick(View v) {
			switch (contact.getType()) {
			case 0:
				yaoqing(contact.getPhoneNumber());
				break;
			case 1:
				new FriendsTask("front/relation/delrelation.htm",
						R.string.friend_remove_failed).execute();
				break;
			case 2:
				new FriendsTask("front/relation/follow.htm",
						R.string.friend_add_failed).execute();
				break;
			}
		}

		private class FriendsTask extends AsyncTask<Void, String, String> {

			private String url;
			private int failedId;

			public FriendsTask(String url, int failedId) {
				super();
				this.url = url;
				this.failedId = failedId;
			}

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("miyaid", id);
				map.put("miyaidr", contact.getMiyaid());
				String result = null;
				String fullUrl = ServerConfig.BASE_URL + url;
				try {
					HttpUtil httpUtil = new HttpUtil();
					result = httpUtil.post(fullUrl, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Success requires the body to equal {"status":"1"} exactly. A null result from a
				// failed post, or any other body, shows the failure string passed in.
				if ("{\"status\":\"1\"}".equals(result)) {
					// Toggles between 1 and 2: a successful unfollow makes the contact followable,
					// and a successful follow marks it followed.
					contact.setType(contact.getType() == 1 ? 2 : 1);
					resetView();
				} else {
					Toast.makeText(context, failedId, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		/**
		 * 邀请好友
		 *
		 * @param number
		 *            邀请好友号码
		 */
		public void yaoqing(String number) {
			new YaoqingTask().execute(number);
		}

		private class YaoqingTask extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... params) {
				// Only a successful fetch is cached. If the fetch or the JSON parse fails, sms
				// stays null and the next invite tries again.
				if (sms == null) {
					String url = ServerConfig.BASE_URL + "front/sms/yaoqing.htm";
					String jsonString = new HttpUtil().get(url);
					String _sms = null;
					if (jsonString != null && jsonString.length() > 2) {
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							_sms = jsonObject.getString("msg");
						} catch (JSONException e) {
						}
					} 
					synchronized (PhoneRecordAdapter.this) {
						sms = _sms;
					}
				}
				// The number is passed through unchanged so onPostExecute can address the SMS.
				return params[0];
			}

			@Override
			protected void onPostExecute(String result) {
				if (sms == null) {
					Toast.makeText(context, R.string.friend_yaoqing_failed, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Opens the SMS app addressed to the number with the invite text as the body;
					// the context must be an Activity for the transition call.
					Uri smsToUri = Uri.parse("smsto:" + result);
					Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", sms);
					context.startActivity(mIntent);
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
	}
	
	
}
