/*
 * Removes one favorite through a server request and updates the owning CollectAdapter's list when
 * it succeeds. The callback is built with a row position. initParams reads that row's id and the
 * owner's sourceTag into the request, and processResult or processFailed later close the owner's
 * loading dialog and report the outcome. The position is captured when the callback is made, so
 * the owner's collects list must still hold the same row at that index when the reply arrives.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

final class DeleteFavoriteCallback extends HttpUtil.RequestCallback {
    final CollectAdapter owner;
    final int position;

    DeleteFavoriteCallback(final CollectAdapter owner, final Context context,
	    final int position) {
	super(context, false);
	this.owner = owner;
	this.position = position;
    }

    @Override
    protected final void processFailed(final boolean isexception) {
	// The dialog is closed on both the failure and the result path, so it does not stay open
	// whatever the request's outcome.
	if (this.owner.loadingDialog != null
		&& this.owner.loadingDialog.isShowing())
	    this.owner.loadingDialog.dismiss();
	// When the exception flag is set, the base class's toastNoNet reports it; otherwise a fixed
	// network-error toast is shown.
	if (isexception)
	    super.toastNoNet();
	else
	    Toast.makeText(this.owner.activity, "网络异常", Toast.LENGTH_LONG).show();
    }

    @Override
    protected final boolean processResult(String content) throws Exception {
	if (this.owner.loadingDialog != null
		&& this.owner.loadingDialog.isShowing())
	    this.owner.loadingDialog.dismiss();
	if (!TextUtils.isEmpty(content)) {
	    try {
		JSONObject json = new JSONObject(content);
		// With status "1" the row is removed locally, the server's reason is shown, the list
		// redraws and the fragment gets its empty-state text; any other status only shows the
		// reason. A malformed reply or a missing key is swallowed by the empty catch below.
		if ("1".equals(json.getString("status"))) {
		    this.owner.collects.remove(this.position);
		    Toast.makeText(this.owner.activity, json.getString("reason"),
			    Toast.LENGTH_LONG).show();
		    this.owner.notifyDataSetChanged();
		    this.owner.fragment.noData("这个人真懒，啥也没有收藏");
		} else
		    Toast.makeText(this.owner.activity, json.getString("reason"),
			    Toast.LENGTH_LONG).show();
	    } catch (Exception e) {
	    }
	}
	return false;
    }

    @Override
    protected final void initParams(Map<String, Object> params) {
	params.put("miyaid", this.owner.sourceTag);
	// The numeric id is joined to an empty string so it is sent as text.
	params.put("ids", this.owner.collects.get(this.position).id + "");
    }
}
