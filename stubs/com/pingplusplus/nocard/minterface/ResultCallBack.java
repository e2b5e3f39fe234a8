// A plain stand-in for the Ping++ SDK (ResultCallBack), for this app.
package com.pingplusplus.nocard.minterface;

import org.json.JSONObject;

public interface ResultCallBack {

	void payResult(JSONObject result, boolean success);

	void getBindToken(int resultCode, JSONObject token, CardOperationCallback callback);
}
