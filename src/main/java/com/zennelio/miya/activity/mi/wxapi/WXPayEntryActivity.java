/*
 * Declares an empty, member-less class in the WeChat callback package.
 */
package com.zennelio.miya.activity.mi.wxapi;

public class WXPayEntryActivity {

}
