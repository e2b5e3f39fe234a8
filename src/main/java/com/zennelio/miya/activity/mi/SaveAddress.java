/*
 * Lets the user create or edit a shipping address. The form is filled from an Address passed in
 * the intent, or from a server lookup when an addressid is given, or it is left blank. On save,
 * upsave checks each field in turn and stops at the first failure with a toast. It then builds a
 * parameter map that showrefDialog displays for confirmation, and only the confirm button calls
 * save, which posts the map to the server. A successful reply broadcasts "updateaddresslist" and
 * closes the screen; the shared progress dialog is shown before each request and dismissed in both
 * callbacks.
 */
package com.zennelio.miya.activity.mi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.google.gson.Gson;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.bean.Address;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.util.LocationDialog;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaveAddress extends CommonActivity {

	@ViewInject(R.id.name)
	private EditText name;
	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.city_id)
	private TextView city;
	@ViewInject(R.id.address_detail)
	private EditText address;
	/**
	 * Address shown in the form; replaced by the server copy when inidata gets a parsable reply.
	 */
	Address currentAddress;
	Dialog dialog;
	/**
	 * Server id of the address being edited; it stays null for a new address, so save sends no id
	 * field in that case.
	 */
	public Integer id;

	/**
	 * Read from the intent, where -1 means there is no stored address to look up.
	 */
	int addressid;
	String miyaid;
	@ViewInject(R.id.item_checkox)
	CheckBox item_checkox;
	EditText identify;
	private TextView post_code;
	@ViewInject(R.id.save)
	TextView save;

	private LocationDialog showLocationdialog;
	LinearLayout checklayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saveaddress);
		// Created once and reused as the busy indicator for both requests.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				SaveAddress.this, false);
		ViewUtils.inject(this);

		identify = (EditText) findViewById(R.id.identify);
		post_code = (TextView) findViewById(R.id.post_code);

		
		checklayout = (LinearLayout) findViewById(R.id.checklayout);
		// Lets a tap anywhere on the row toggle the default-address checkbox, not only a tap on
		// the box itself.
		checklayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				item_checkox.setChecked(!item_checkox.isChecked());
			}
		});

		miyaid = getIntent().getStringExtra("miyaid");
		addressid = getIntent().getIntExtra("addressid", -1);
		// An address handed over directly is shown at once; if addressid is also set, inidata
		// later overwrites these fields with the server copy.
		currentAddress = (Address) getIntent().getSerializableExtra("address");
		if (currentAddress != null)
			setdata();

		showLocationdialog = new LocationDialog(this);
		showLocationdialog.getareas(null);

		if (addressid != -1)
			inidata();

	}

	private void inidata() {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
		// Requests the stored address for miyaid and addressid; the reply is parsed with Gson, and
		// a parse error is only printed, leaving the form as it was.
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/mall/defaddress.htm",
				new RequestCallback(getApplication(), false) {

					@Override
					protected boolean processResult(String obj) throws Exception {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						try {
							currentAddress = new Gson().fromJson(obj, Address.class);
							if (currentAddress != null)
								setdata();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						params.put("addressid", addressid);
					}

					@Override
					protected void processFailed(boolean showNoNetToast) {
						// The no-network toast is shown here whatever showNoNetToast says, unlike
						// the failure path in save.
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						super.toastNoNet();

					}

				}, false);

	}

	final void setdata()
	{
		name.setText(currentAddress.name);
		name.setSelection(name.getText().toString().trim().length());
		phone.setText(currentAddress.phone);
		// When the stored city is empty, the city field shows the detail address instead, so it is
		// not left blank; e.g. city "" and address "X Road 5" puts "X Road 5" in both fields.
		if (TextUtils.isEmpty(currentAddress.city))
			city.setText(currentAddress.address);
		else
			city.setText(currentAddress.city);
		identify.setText(currentAddress.identify);
		address.setText(currentAddress.address);
		post_code.setText(currentAddress.postcode);
		id = currentAddress.id;
		// Only flag 1 marks the default address; any other value clears the checkbox.
		if (currentAddress.flag == 1)
			item_checkox.setChecked(true);
		else
			item_checkox.setChecked(false);
	}

	@OnClick(R.id.cancel_btn_id)
	private void goDuihuan(View v) {
		SaveAddress.this.finish();
		SaveAddress.this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
	}

	@OnClick(R.id.city_id)
	public void location(TextView v) {
		showLocationdialog.selectlocation(v);

	}

	String identifyStr;

	@OnClick(R.id.save)
	private void upsave(View v) {
		// Text is checked without trimming, so leading or trailing spaces count toward the length
		// limits; e.g. a one-letter name followed by a space passes the 2-character minimum.
		String uname = name.getText().toString();
		String uphone = phone.getText().toString();
		String ucity = city.getText().toString();
		String uaddress = address.getText().toString();
		String uposr_code = post_code.getText().toString();

		if (TextUtils.isEmpty(uname)) {
			Toast.makeText(getApplicationContext(), "收货人不能为空", Toast.LENGTH_LONG)
					.show();

			return;
		}
		// The name must be 2 to 10 characters long, counted as Java chars.
		if (uname.length() < 2) {
			Toast.makeText(getApplicationContext(), "收货人不能少于2个字符", Toast.LENGTH_LONG).show();
			return;
		}

		if (uname.length() > 10) {
			Toast.makeText(getApplicationContext(), "收货人不能多于10个字符", Toast.LENGTH_LONG).show();
			return;
		}
		// 判断城市
		if (TextUtils.isEmpty(ucity)) {

			Toast.makeText(getApplicationContext(), "城市不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (TextUtils.isEmpty(uaddress)) {

			Toast.makeText(getApplicationContext(), "详细地址不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// The detail address must be 5 to 30 characters long.
		if (uaddress.length() < 5) {
			Toast.makeText(getApplicationContext(), "详细地址不能少于5个字符", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (uaddress.length() > 30) {
			Toast.makeText(getApplicationContext(), "详细地址不能多于30个字符", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (TextUtils.isEmpty(uphone)) {

			Toast.makeText(getApplicationContext(), "联系电话不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Accepts 11 digits that start with one of the listed mobile prefixes, with one optional
		// leading 0; e.g. 13812345678 and 013812345678 pass, while 16612345678 fails because 16 is
		// not listed.
		if (!Pattern.matches(
				"^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$",
				uphone)) {

			Toast.makeText(getApplicationContext(), "联系电话格式不正确",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The identity number is optional and trimmed; when present it must be exactly 15 or 18
		// characters, all digits except the last, which may also be a letter, e.g. 17 digits
		// followed by X.
		identifyStr = identify.getText().toString().trim();
		if (!TextUtils.isEmpty(identifyStr)) {
			Pattern pattern = Pattern
					.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
			Matcher matcher = pattern.matcher(identifyStr);

			if (!matcher.matches()) {
				Toast.makeText(getApplicationContext(), "请输入正确的身份证号码",
						Toast.LENGTH_LONG).show();
				return;
			}

		}

		// Measures the post code view's text; an empty post code passes and is sent as an empty
		// string.
		if (post_code.length() > 6) {
			Toast.makeText(getApplicationContext(), "邮政编码不能大于6位", Toast.LENGTH_LONG)
					.show();
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("miyaid", miyaid);
		map.put("name", uname);
		map.put("phone", uphone);
		map.put("postcode", uposr_code);
		map.put("identify", identifyStr);
		map.put("city", ucity);
		map.put("address", uaddress);

		// The checkbox maps to flag 1 or 0, matching how setdata reads flag back.
		if (item_checkox.isChecked())
			map.put("flag", 1);
		else
			map.put("flag", 0);
		if (id != null)
			map.put("id", id);
		showrefDialog(map, uname, uphone, ucity, uaddress);

	}

	/**
	 * The map is complete before this dialog opens, so confirming sends exactly the values that
	 * passed validation and are shown here.
	 */
	private void showrefDialog(final Map<String, Object> map, String uname,
			String uphone, String ucity, String uaddress) {
		AddressDialog rDialog = new AddressDialog(this) {

			@Override
			public void setconfirm() { // 确认（上传）
				// Disabling the save button stops a second submit while the request runs; both
				// callbacks in save turn it back on.
				save.setClickable(false);
				save(map);
			}

			@Override
			public void setcancle() { // 取消（关闭）
				dismissDialog();

			}

			@Override
			public void setdismiss() {

			}
		};
		rDialog.setTitle("请确认您输入的信息");
		rDialog.setContent(uname, uphone, ucity, uaddress, identifyStr);
		rDialog.showDialog();
	}

	
	final  void save(final Map<String, Object> map)
	{

		if (dialog != null && !dialog.isShowing())
			dialog.show();
		// Posts the confirmed map; status "1" in the reply means success, and the reply's reason
		// text is toasted in every case, success or not.
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/mall/saveaddress.htm",
				new RequestCallback(SaveAddress.this, false) {

					@Override
					protected boolean processResult(String obj) throws Exception {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						save.setClickable(true);
						ResponseStatus seStatus = JsonMapper.fromJsonString(obj,
								ResponseStatus.class);
						String status = seStatus.getStatus();

						if ("1".equals(status)) {

							// The broadcast lets listeners refresh their address lists before this
							// screen closes.
							Intent in = new Intent("updateaddresslist");
							SaveAddress.this.sendBroadcast(in);
							SaveAddress.this.finish();
							SaveAddress.this.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_right_out);
						}
						Toast.makeText(SaveAddress.this.getApplicationContext(),
								seStatus.getReason(), Toast.LENGTH_SHORT).show();
						return true;

					}

					@Override
					protected void processFailed(boolean showNoNetToast) {
						save.setClickable(true);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						// Here the no-network toast follows the flag passed in, unlike in inidata.
						if (showNoNetToast)
							toastNoNet();

					}

					@Override
					protected void initParams(Map<String, Object> params) {

						params.putAll(map);
						map.toString();
						
					}

				}, false);
	
	}

}
