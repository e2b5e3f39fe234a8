// A plain stand-in for the Ping++ SDK (Card), for this app: a bank card as the card screens fill it; toString gives its fields as JSON.
package com.pingplusplus.nocard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Card implements Parcelable {
	private static final String[] KEYS = { "id", "last4", "funding", "brand", "bank", "display_name", "customer_id",
			"number", "cred_number", "phone", "name", "cvc", "exp_year", "exp_month" };

	private final String[] values = new String[KEYS.length];

	public Card() {
	}

	private Card(Parcel in) {
		in.readStringArray(values);
	}

	public String getId() {
		return values[0];
	}

	public void setId(String id) {
		values[0] = id;
	}

	public String getLats4() {
		return values[1];
	}

	public void setLats4(String last4) {
		values[1] = last4;
	}

	public String getFunding() {
		return values[2];
	}

	public void setFunding(String funding) {
		values[2] = funding;
	}

	public void setBrand(String brand) {
		values[3] = brand;
	}

	public String getBank() {
		return values[4];
	}

	public void setBank(String bank) {
		values[4] = bank;
	}

	public String getDisplayName() {
		return values[5];
	}

	public void setDisplayName(String displayName) {
		values[5] = displayName;
	}

	public void setCustomerId(String customerId) {
		values[6] = customerId;
	}

	public void setCardNumber(String cardNumber) {
		values[7] = cardNumber;
	}

	public void setCredNumber(String credNumber) {
		values[8] = credNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		values[9] = phoneNumber;
	}

	public void setName(String name) {
		values[10] = name;
	}

	public void setCvc(String cvc) {
		values[11] = cvc;
	}

	public void setExpYear(String expYear) {
		values[12] = expYear;
	}

	public void setExpMonth(String expMonth) {
		values[13] = expMonth;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < KEYS.length; i++) {
				json.put(KEYS[i], values[i]);
			}
		} catch (JSONException e) {
		}
		return json.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(values);
	}

	public static final Creator<Card> CREATOR = new Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
}
