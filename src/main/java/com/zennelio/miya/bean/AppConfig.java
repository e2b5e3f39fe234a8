/*
 * Per-user key/value settings held in the values map and synced with the server. When a username
 * is configured, the constructor fetches front/user/config.htm asynchronously and copies each
 * top-level JSON field into the map; until that reply arrives, lookups see an empty map. setValue
 * and setGroupNotify store the value's string form locally first, then post that single name/value
 * pair to front/user/config/save.htm. Local reads show the change whatever the save returns.
 */
package com.zennelio.miya.bean;

import android.text.TextUtils;

import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {
	ApplicationUtil app;
	Map<String,Object> values=new HashMap<String,Object>();
	
	public final static String  MSG_NOTIFY = "msg_notify";
	public final static String MAMA_BG="mama_bg";
	
	public AppConfig(final ApplicationUtil app){
		this.app=app;
		// With no username, nothing is fetched, so the map stays empty and the getters return
		// their defaults.
		if(!TextUtils.isEmpty(app.getConfig().getUsername()))
			HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/user/config.htm",new RequestCallback(app, app.getConfig().getUsername()) {
			
					@Override
					protected void processFailed(boolean isServerErr) {
					}
			
					@Override
					protected boolean processResult(String e) throws Exception {
						JSONObject json=new JSONObject(e);
						JSONArray key=json.names();
						int len=key.length();
						for(int i=0;i<len;i++){
							String k=(String) key.get(i);
							// Each config value must be a JSON string, since it is cast to String
							// before being stored.
							String v=(String) json.get(k);
							values.put(k, v);
						}
						return true;
					}
			
			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("miyaid", app.getConfig().getUsername());
			}
		},true);
	}
	
	public String getStringValue(String key){
		return (String) values.get(key);
	}
	
	public Boolean getBooleanValue(String key){
		// Only the exact string "false" gives false. A missing key, "0" or "true" all give true.
		Boolean b = !"false".equals(values.get(key));
		return b==null ? true : b;
	}
	
	
	public void setValue(String key,Object value){
		// value must be non-null, because its toString() becomes the stored and posted value.
		String v=value.toString();
		values.put(key, v);
		updateData(key,v);
	}
	
	private void updateData(final String name,final Object value){
		HttpUtil.loadRemote(ServerConfig.BASE_URL
				+ "front/user/config/save.htm",new RequestCallback(app, false) {
			
					@Override
					protected void processFailed(boolean isServerErr) {
						if(isServerErr)
							toastNoNet();
					}
			
					@Override
					protected boolean processResult(String e) throws Exception {
					
						return true;
					}
			
			@Override
			protected void initParams(Map<String, Object> map) {
				map.put("miyaid", app.getConfig().getUsername());
				map.put("name", name);
				map.put("value", value);
			}
		},false);
	}
	
	public Boolean getGroupNotify(String id){
		// The key is msg_notify plus "_" plus the id, so id "12" reads msg_notify_12. The same
		// default-true rule applies.
		Boolean b = !"false".equals(values.get(MSG_NOTIFY+"_"+id));
		return b==null ? true : b;
	}
	
	public void setGroupNotify(String id,Object value){
		String v=value.toString();
		values.put(MSG_NOTIFY+"_"+id, v);
		updateData(MSG_NOTIFY+"_"+id,v);
	}
	
}
