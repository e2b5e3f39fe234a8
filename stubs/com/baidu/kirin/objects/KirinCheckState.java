// A plain stand-in for Baidu Kirin (KirinCheckState), for this app: no update is ever found.
package com.baidu.kirin.objects;

public enum KirinCheckState {
	ALREADY_UP_TO_DATE
}
