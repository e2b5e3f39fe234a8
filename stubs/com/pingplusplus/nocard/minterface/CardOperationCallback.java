// A plain stand-in for the Ping++ SDK (CardOperationCallback), for this app.
package com.pingplusplus.nocard.minterface;

public interface CardOperationCallback {

	void continueOperation(String retJson, boolean success, String type);
}
