/*
 * Request callback for both server calls of UpdatePhoneActivity, told apart by flag. initParams
 * copies the stored params into the request map. processResult parses the reply as a StatusBean
 * and posts it to the activity's handler. processFailed re-enables the submit button.
 */
package com.zennelio.miya.activity.login;

import android.content.Context;
import android.os.Message;

import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class UpdatePhoneRequestCallback extends HttpUtil.RequestCallback {
	final UpdatePhoneActivity activity;
	final int flag;
	final HashMap params;
	
	UpdatePhoneRequestCallback(UpdatePhoneActivity updatePhoneActivity,
			Context context, boolean tipNoNet, final int s,
			final HashMap hashmap) {
		super(context, tipNoNet);
		activity = updatePhoneActivity;
		flag = s;
		params = hashmap;
	}
	
	@Override
	protected boolean processResult(String result) throws Exception {
		StatusBean status = JsonMapper.fromJsonString(result, StatusBean.class);
		
		Message msg = activity.handler.obtainMessage();
		if (flag == 1) {//获取手机验证码
			msg.what = 1005;
			// For flag 1 only the status string is sent, because the handler checks nothing else.
			// For flag 2 the whole bean goes, because the handler also shows its reason.
			msg.obj = status.getStatus();		
			activity.handler.sendMessage(msg);
		} else if (flag == 2){//提交绑定
			activity.registnext.setClickable(true);
			msg.what = 1006;
			msg.obj = status;		
			activity.handler.sendMessage(msg);
		}
		return true;
	}
	
	@Override
	protected void processFailed(boolean tipNoNet) {
		activity.registnext.setClickable(true);
		// UpdatePhoneActivity builds this callback with tipNoNet false, so no toast is shown here
		// for its requests.
		if (tipNoNet) {
			toastNoNet();				
		}
	}
	
	@Override
	protected void initParams(Map<String, Object> params) {
		if (this.params != null) {
			for (String key : (Set<String>)this.params.keySet()) {
				params.put(key, this.params.get(key));
			}
		}
	}
}
