/*
 * Wraps a title, description, link, picture and type into a share message and opens the phone book
 * screen with it, along with the source object id, so the user can pick a recipient.
 */
package com.zennelio.miya.activity.mama;

import android.app.Activity;
import android.content.Intent;

import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.DataStructure;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.uitls.pojo.JsonMapper;

/**
 * 发送动态和日记
 * 
 */
public class SendShare {
	private Activity mActivity = null;
	private String miyaid;

	public SendShare(Activity mActivity, String miyaid) {
		this.mActivity = mActivity;
		this.miyaid = miyaid;

	}

	/**
	 * 发送分享消息
	 */
	public void sendshareMsg(String title, String desc, String url, String pic, int type,
			String sourceid) {

		/** 发送的消息结构体 */
		DataStructure msgStructure = new DataStructure();
		// 封装json
		msgStructure.title = title;
		// A null description becomes an empty string; any other description is trimmed.
		msgStructure.content = desc == null ? "" : desc.trim();
		msgStructure.url = url;
		msgStructure.pic = pic;
		msgStructure.type = type;

		SendMsg sendMsg = new SendMsg();
		// The structure travels as JSON text inside a message of type 9, sent from miyaid.
		sendMsg.text = JsonMapper.toJson(msgStructure);
		sendMsg.type = 9;
		sendMsg.fromid = miyaid;

		Intent intent = new Intent(mActivity, PhoneBookActivity.class);
		intent.putExtra("msg", sendMsg);
		intent.putExtra("objid", sourceid);
		new StringBuilder().append(title).append(" == ").append(desc).append(" == ").append(url)
				.append(" == ").append(pic).append(" == ").append(type).append(" == ").append(sourceid);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}

}
