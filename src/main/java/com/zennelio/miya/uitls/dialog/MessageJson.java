/*
 * Serialises connection, authentication and chat-message objects into compact JSON strings with
 * short keys, the action always under "#" and the identifier under "id". Each method builds a
 * fresh JSONObject and returns its string even if a put throws, in which case only the keys added
 * before the failure appear.
 */
package com.zennelio.miya.uitls.dialog;

import com.zennelio.miya.bean.Auth;
import com.zennelio.miya.bean.Conn;
import com.zennelio.miya.bean.SendMsg;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageJson {
	public static String connToJson(Conn conn) {
		JSONObject localObject = new JSONObject();
		try {
			localObject.put("id", conn.getId());
			localObject.put("#", conn.getAction());
			localObject.put("u", conn.getUser());
			localObject.put("v", conn.getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localObject.toString();
	}

	public static String authToJson(Auth auth) {
		JSONObject localObject = new JSONObject();
		try {
			localObject.put("id", auth.getId());
			localObject.put("#", auth.getAction());
			localObject.put("p", auth.getPass());
			localObject.put("ssl", auth.getSsl());
			localObject.put("d", auth.getD());
			// The flag is sent as the string "1" or "0", not as a JSON boolean.
			localObject.put("auto", (auth.isAutoLogin() ? "1" : "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localObject.toString();
	}

	public static String msgToJson(SendMsg localSendMsg) {
		JSONObject localJSONObject = new JSONObject();
		try {
			// The id is converted to text, so it appears as a JSON string.
			localJSONObject.put("id", String.valueOf(localSendMsg.id));
			localJSONObject.put("#", localSendMsg.action);
			localJSONObject.put("fr", localSendMsg.fromid);
			localJSONObject.put("text", localSendMsg.text);
			localJSONObject.put("to", localSendMsg.toid);
			localJSONObject.put("type", localSendMsg.type);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localJSONObject.toString();
	}
}
