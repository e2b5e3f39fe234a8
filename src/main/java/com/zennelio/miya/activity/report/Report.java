/*
 * Asks the user to confirm a report in a dialog and, only after they confirm, posts the report to
 * the server and shows the server's reason as a toast. The dialog text is picked from the report
 * type. Optional fields are left out of the request when they are null, or when the sub type is
 * -1.
 */
package com.zennelio.miya.activity.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.Map;

/**
 * 举报接口
 */
public class Report {
	Context context;
	Activity activity;

	/**
	 * The context is used for the request callback and the toast, while the activity hosts the
	 * confirmation dialog.
	 */
	public Report(Context context ,Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * 举报某用户
	 * 
	 * @param miyaId
	 *            举报人ID
	 * @param type
	 *            类型 0表示用户，1表示某条聊天信息，2表示社群，3表示某条信息
	 * @param id
	 *            对象ID
	 * @param t
	 *            表示原因违规类型
	 * @param msg
	 *            举报内容
	 * @param diary
	 *            日志
	 * @param subType
	 *            子类型，-1表示不传
	 */
	public void reportUser(final String miyaId, final int type, final String id,
			final Integer t, final String msg,final Integer diary, final int subType) {
		BaseDialog dialog = new BaseDialog(activity) {
			@Override
			public void setconfirm() {

				// The request is built only inside setconfirm, so nothing reaches the server
				// unless the user confirms the dialog.
				HttpUtil.loadRemote(ServerConfig.BASE_URL
						+ "front/user/report.htm",
						new HttpUtil.RequestCallback(context, false) {

							@Override
							protected void initParams(Map<String, Object> map) {
								map.put("miyaid", miyaId);

							map.put("type", type);

							map.put("id", id);

							// The optional values are added only when set; for example t = null
							// and subType = 2 sends miyaid, type, id and subType, but no t.
							if (t != null) {
								map.put("t", t);
							}
							if (diary != null) {
								map.put("diary", diary);
							}
							if (msg != null) {
								map.put("msg", msg);
							}
							if (subType != -1) {
								map.put("subType", subType);
							}
							Log.i("举报---》",ServerConfig.BASE_URL
									+ "front/user/report.htm" + map.toString());
							}

							@Override
							protected boolean processResult(String json)
									throws Exception {
								Log.i("举报返回---->", json);
								// The reason text is shown whatever status the server returns.
								ResponseStatus rs = JsonMapper.fromJsonString(
										json, ResponseStatus.class);
								Toast.makeText(context, rs.getReason(), 0).show();
								return true;
							}

							// A failed request shows nothing to the user.
							@Override
							protected void processFailed(boolean isNetEmpty) {
							}
						}, false);
			}

			@Override
			public void setdismiss() {

			}

			@Override
			public void setcancle() {

			}
		};
		dialog.setTitle("举报信息");

		// A type outside 0 to 3 sets no content, so the dialog opens with only its title.
		switch (type) {
		case 0:
			dialog.setContent("您确认要举报该用户吗？");
			break;
		case 1:
			dialog.setContent("您确认要举报这条聊天信息吗？");
			break;
		case 2:
			dialog.setContent("您确认要举报该社群吗？");
			break;
		case 3:
			dialog.setContent("您确认要举报这条信息吗？");
			break;

		}

		dialog.showDialog();

	}

}
