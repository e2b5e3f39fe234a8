/*
 * Reports a login-time refresh for one miyaid to the server. When the reply status is "1", it
 * records the current time in ApplicationUtil.startTime, which isSendFlag later compares against.
 */
package com.zennelio.miya.activity;

import android.app.Activity;

import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

public class SendLastLogin {
	private Activity mActivity = null;
	
	String miyaid;
	public SendLastLogin(Activity activity,String miyaid){
		this.mActivity =activity;
		this.miyaid = miyaid;
	}

	public  void sendLastLogin() {
		String url= ServerConfig.BASE_URL + "front/user/up/reflashlgtm.htm";
		
		// The false passed after the callback is forwarded to HttpUtil unchanged. Only a
		// no-network failure shows a toast.
		HttpUtil.loadRemote(url,new HttpUtil.RequestCallback(mActivity.getApplicationContext(),false) {

			@Override
			protected boolean processResult(String response) throws Exception {
				
				StatusBean status = JsonMapper.fromJsonString(response, StatusBean.class);
				if ("1".equals(status.getStatus())) {
					ApplicationUtil.startTime = System.currentTimeMillis();
				}
				return true;
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				if (isNoNet) {
					 toastNoNet();
				}
				
			}

			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("miyaid",miyaid);
			}
		
		},false);
	}
	
	public boolean isSendFlag(){
		long startTime = ApplicationUtil.startTime;
		long nowTime = System.currentTimeMillis();
		// 10*60*1000 = 600000 ms. A call 599999 ms after startTime returns false, and one at
		// 600000 ms returns true.
		if(nowTime-startTime>=10*60*1000){
			return true;
		}
		else{
			return false;
		}
	}
}
