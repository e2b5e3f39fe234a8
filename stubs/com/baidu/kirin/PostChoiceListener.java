// A plain stand-in for Baidu Kirin (PostChoiceListener), for this app: nothing checks for updates, so it is never called.
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {

	void PostUpdateChoiceResponse(JSONObject response);
}
