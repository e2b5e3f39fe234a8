/*
 * Deletes one comment of a post through HttpUtil. When the server reports status "1", the comment
 * is removed from the owner's cached detail at position and the list is refreshed. initParams
 * sends the user name, the comment id and a nonzero reason type. Both success and failure hide the
 * comment menu if one is open.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanComment;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

final class DeleteCommentRequest extends HttpUtil.RequestCallback {
	final MamaQuanAdapter3 owner;
	final int position;
	final MamaQuanComment comment;
	final int type;
	final String logPrefix;

	DeleteCommentRequest(MamaQuanAdapter3 owner, Context context,
			int position, MamaQuanComment comment, int type, String logPrefix) {
		super(context, false);
		this.owner = owner;
		this.position = position;
		this.comment = comment;
		this.type = type;
		this.logPrefix = logPrefix;
	}

	@Override
	protected boolean processResult(String responseInfo) throws Exception {
		String backString = responseInfo;
		Log.i("删除评论----->", backString);
		ResponseStatus s = JsonMapper.fromJsonString(backString,
				ResponseStatus.class);
		// equals is called on the returned status, so a response without a status throws here and
		// the exception leaves processResult.
		if (s.getStatus().equals("1")) {
			// The array is copied into a list so the comment can be removed, then copied back into
			// a new array; list.remove matches with equals, and commentNumber is decremented in
			// either case.
			ArrayList<MamaQuanComment> list = new ArrayList<MamaQuanComment>();
			for (int i = 0; i < owner.details.get(position).comments
					.length; i++) {
				list.add(owner.details.get(position).comments[i]);
			}
			list.remove(comment);
			MamaQuanComment comments[] = new MamaQuanComment[list
					.size()];
			for (int i = 0; i < comments.length; i++) {
				comments[i] = list.get(i);
			}
			owner.details.get(position).commentNumber--;
			owner.details.get(position).comments = comments;
			owner.notifyDataSetChanged();
		}
		// The reason is toasted for every parsed response, whether or not the status was "1".
		Toast.makeText(owner.context, s.getReason(), 0).show();
		if (owner.commentMenu != null) {
			owner.commentMenu.hidden();

		}
		return true;
	}

	@Override
	protected void processFailed(boolean isNoNetError) {
		if (owner.commentMenu != null) {
			owner.commentMenu.hidden();
		}
		if (isNoNetError) {
			toastNoNet();
		}
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("miyaid", owner.activity.getMyApplication().getConfig()
				.getUsername());
		params.put("id", comment.id);
		// A type of 0 leaves the parameter out of the request; DeleteReasonDialog only passes
		// reasons other than 0.
		if (type != 0) {
			params.put("type", type);
		}
		Log.i("删除评论-url--->", logPrefix + params.toString());
	}
}
