/*
 * Shows a full-screen popup of actions for a piece of message text recognized as an email address,
 * phone number or link, and runs the chosen action. onClick(int, String) records the type and
 * target, rebuilds the title and item list only when either changed, then shows the popup
 * centered. MenuAdapter renders whatever list the items field points to, and each row's
 * ItemClickListener dismisses the popup and dispatches on actionType and row position to an intent
 * or a clipboard copy. The label lists are built once, in the static initializer, and tapping the
 * area around the list closes the popup.
 */
package com.zennelio.miya.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ClipboardSupport;
import com.zennelio.miya.uitls.TextActionHelper.OnActionSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息内容弹出菜单
 *
 */
public final class ContentActionPopup implements View.OnClickListener, OnActionSelectedListener {
	/**
	 * Indexed by actionType minus one (0 email, 1 phone, 2 link); within each list the label order
	 * must match the position switch in ItemClickListener.
	 */
	private static final Object[] MENU_ITEMS;
	
	private MenuAdapter adapter;	
	private Activity activity;
	private TextView titleView;

	/** Current action: 1 email, 2 phone number, 3 link */
	private int actionType = -1;
	/** Take action target */
	private String target;
	
	/** Popup window showing the menu */
	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * Starts empty, so the list shows no rows until onClick picks a type; it is then pointed at
	 * one of the shared MENU_ITEMS lists rather than filled.
	 */
	private ArrayList<String> items;
	
	/**
	 * The click element, pop-up the corresponding action menu constructor
	 * @param activity
	 */
	public ContentActionPopup(Activity activity) {
		this.activity = activity;
		adapter = new MenuAdapter();
		// Inflated with a null parent, so the content view's size comes from the PopupWindow
		// constructor below.
		View contentView = LinearLayout.inflate(activity, R.layout.menu_popup, null);
		listView = (ListView)contentView.findViewById(R.id.listView);
		items = new ArrayList<String>();
		titleView = (TextView)contentView.findViewById(R.id.title);
		titleView.setText("");
		titleView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		contentView.setOnClickListener(this);
		// Both dimensions fill the parent, so the popup covers the screen and taps outside the
		// list land on the content view.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Overrides the focusable value passed to the constructor.
		popupWindow.setFocusable(false);
	}

	static {
		// Runs once when the class loads, so ClipboardSupport.hasClipboard is read only at that
		// moment.
		MENU_ITEMS = new Object[3];
		
		final List<String> emailItems = new ArrayList<String>();
		emailItems.add("发邮件");
		// Copy is always appended last, landing at position 1 for email, 2 for phone and 1 for
		// link, the positions ItemClickListener treats as copy; without a clipboard the row is
		// absent and that case is never reached.
		if (ClipboardSupport.hasClipboard)
			emailItems.add("复制");		
		MENU_ITEMS[0] = emailItems;
		
		final List<String> phoneItems = new ArrayList<String>();
		phoneItems.add("呼叫");
		phoneItems.add("发短信");
		if (ClipboardSupport.hasClipboard)
			phoneItems.add("复制");
		MENU_ITEMS[1] = phoneItems;

		final List<String> linkItems = new ArrayList<String>();
		linkItems.add("打开网址");
		if (ClipboardSupport.hasClipboard)
			linkItems.add("复制");
		MENU_ITEMS[2] = linkItems;
	}

	/**
	 * Puts the current target on the system clipboard as plain text through the android.content
	 * ClipboardManager setText call.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void copyToClipboard() {
		((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(target);
	}

	/**
	 * 设置目标内容
	 * @param id
	 * @param target
	 */
	@Override
	public final void onClick(int id, String target) {

		// The old target is kept so the change check below can compare against it; tapping the
		// same address twice skips the rebuild.
		String previous = this.target;
		this.target = target;
		// The title and item list are rebuilt when the type or the target text changes.
		if (actionType != id || (target == null ? previous != null : !target.equals(previous))) {
			this.actionType = id;
			String title = "";
			// An id outside 1 to 3 leaves the title empty and the items unchanged, and because
			// actionType still takes that id, no row click matches a case.
			switch (id) {
			case 1:
				title = target + "可能是一个电子邮件地址，你可以";
				this.items = (ArrayList<String>) MENU_ITEMS[0];
				break;
			case 2:
				title = target + "可能是一个电话号码，你可以";
				this.items = (ArrayList<String>) MENU_ITEMS[1];
				break;
			case 3:
				this.items = (ArrayList<String>) MENU_ITEMS[2];
				// Unlike the other two types, the link title does not include the target text.
				title = "可能是一个网址，你可以";
				break;			
			default:
				break;
			}
			titleView.setText(title);
			// Needed because the items reference was swapped; the adapter reads the field on every
			// call.
			adapter.notifyDataSetChanged();
		}
		try {
			// Anchored to the activity's currently focused view; any exception while showing is
			// caught and ignored, so the popup just does not appear.
			popupWindow.showAtLocation(activity.getCurrentFocus(), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			
		}
	}

	private final class MenuAdapter extends BaseAdapter {
		public final int getCount() {
			return items.size();
		}

		public final Object getItem(int position) {
			return items.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused, and the click listener is reattached every time so a
			// reused row carries its new position.
			if (convertView == null)
				convertView = LayoutInflater.from(activity)
				.inflate(R.layout.menu_popup_item, null);
			
			TextView nameView = (TextView)convertView.findViewById(R.id.name);
			nameView.setText(items.get(position));
			nameView.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}
	}

	/**
	 * 子项点击监听
	 */
	private final class ItemClickListener implements View.OnClickListener{
		/**
		 * Row index captured at bind time, used with the current actionType to pick the action.
		 */
		private int position;
		public ItemClickListener(int position) {
			this.position = position;
		}

		public final void onClick(View arg0) {
			// Dismissed first so the popup closes even if the action below throws.
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			
			try {
				switch (actionType) {
				case 1:
					switch (position) {
					case 0:
						// SENDTO with a mailto URI targets mail apps, with an empty subject and
						// body.
						Intent send = new Intent(Intent.ACTION_SENDTO);
						Uri mailUri = Uri.parse("mailto:" + target);
						send.setData(mailUri);
						send.putExtra(Intent.EXTRA_SUBJECT, "");
						send.putExtra(Intent.EXTRA_TEXT, "");
					   	send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   	activity.startActivity(send);
					   	activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
						
					case 1:
						copyToClipboard();
						break;
					}
					break;
					
				case 2:
					switch (position) {
					case 0:
						// ACTION_CALL dials directly instead of opening the dialer.
						Intent telto = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + target));
						telto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(telto);
						activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
					case 1:
						Uri smsUri = Uri.parse("smsto:" + target);
						Intent sms = new Intent(Intent.ACTION_SENDTO, smsUri);
					   	sms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   	sms.putExtra("sms_body", "");
					   	activity.startActivity(sms);
					   	activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
					case 2:
						copyToClipboard();
						break;
					}
					break;
					
				case 3:
					switch (position) {
					case 0:
						Intent web = new Intent();
					    web.setAction(Intent.ACTION_VIEW);
					    String lowercase = target.toLowerCase();
					    if (!lowercase.startsWith("http:") && !lowercase.startsWith("https:"))
					    	target = "http://" + target;
					    
					    web.setData(Uri.parse(target));
					    web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    activity.startActivity(web);
					    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
					case 1:
						copyToClipboard();
						break;
					}
					break;
					
				}
			} catch (Exception e) {
				// Any failure in the dispatch, such as having no app to handle the intent, ends
				// here with a short toast.
				Toast.makeText(activity, "您的手机不支持此操作", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Receives taps on the content view around the list and closes the popup.
	 */
	public final void onClick(View v) {
		if (popupWindow.isShowing())
			popupWindow.dismiss();
		
	}
}
