// A plain stand-in for Baidu Mobile Stat (SendStrategyEnum), for this app.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
