/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.zennelio.miya.activity.chat.wxapi;

public class WXPayEntryActivity {
}
