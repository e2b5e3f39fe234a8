// A plain stand-in for the Ping++ SDK (PingppLog), for this app: it logs nothing.
package com.pingplusplus.android;

public class PingppLog {
	public static boolean DEBUG;
}
