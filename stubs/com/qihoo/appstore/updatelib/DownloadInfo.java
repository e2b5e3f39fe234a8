// A plain stand-in for the Qihoo 360 update SDK (DownloadInfo), for this app.
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
	public AppInfo appInfo;
	public String packageName;
	public String title;
	public String url;
	public String filePath;
	public boolean autoInstall;
	public boolean showNotification;
	public boolean verifyInstall;

	private DownloadInfo(Parcel in) {
		appInfo = in.readParcelable(AppInfo.class.getClassLoader());
		packageName = in.readString();
		title = in.readString();
		url = in.readString();
		filePath = in.readString();
		boolean[] flags = new boolean[3];
		in.readBooleanArray(flags);
		autoInstall = flags[0];
		showNotification = flags[1];
		verifyInstall = flags[2];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(appInfo, flags);
		dest.writeString(packageName);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(filePath);
		dest.writeBooleanArray(new boolean[] { autoInstall, showNotification, verifyInstall });
	}

	public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
		@Override
		public DownloadInfo createFromParcel(Parcel in) {
			return new DownloadInfo(in);
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};
}
