/*
 * Asks the server for the current user's level. initParams sends the username as miyaid.
 * processResult parses the reply as a list of Grade and stores the first entry's level in the
 * activity's chat field, which CreateGroupClickListener checks.
 */
package com.zennelio.miya.myview.indicator;

import android.content.Context;

import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

final class GradeCallback extends HttpUtil.RequestCallback {
	final IndicatorFragmentActivity activity;

	GradeCallback(final IndicatorFragmentActivity activity, Context context) {
		super(context, true);
		this.activity = activity;
	}

	@Override
	protected final boolean processResult(final String res) throws Exception {
		ArrayList<Grade> grades = (ArrayList<Grade>) JsonMapper.listFromJson(
				res, Grade.class);
		// Only the first Grade in the reply is used.
		activity.chat = grades.get(0).level;// 等级

		return true;
	}

	@Override
	protected final void processFailed(final boolean isCache) {
		// A failure shows the no-network toast only when isCache is true; otherwise it passes
		// silently.
		if (isCache)
			super.toastNoNet();
	}

	@Override
	protected final void initParams(final Map<String, Object> params) {
		params.put("miyaid", activity.config.getUsername());
	}

}
