/*
 * Empty class with no superclass and no members.
 */
package com.zennelio.miya.activity.wxapi;

public class WXPayEntryActivity  {
}
