// A plain stand-in for the Qihoo 360 update SDK (AppInfo), for this app: an answer that never holds an update.
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppInfo implements Parcelable {
	public String packageName;
	public String versionName;
	public String downloadUrl;
	public long size;
	public long savedSize;
	public boolean hasUpdate;
	public boolean hasPatch;

	/**
	 * The JSON is ignored here, so every field stays null, zero or false, including hasUpdate,
	 * unlike the SDK, which fills them from the server's answer.
	 */
	public AppInfo(JSONObject json) {
	}

	private AppInfo(Parcel in) {
		packageName = in.readString();
		versionName = in.readString();
		downloadUrl = in.readString();
		size = in.readLong();
		savedSize = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(versionName);
		dest.writeString(downloadUrl);
		dest.writeLong(size);
		dest.writeLong(savedSize);
	}

	public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
