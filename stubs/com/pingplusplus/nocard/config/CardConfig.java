// A plain stand-in for the Ping++ SDK (CardConfig), for this app: foreign cards are off.
package com.pingplusplus.nocard.config;

public class CardConfig {
	public static boolean foreignCardEnabled = false;
	public static String[] foreignCardNames = { "VISA", "MasterCard", "JCB", "American Express" };
}
