/*
 * Decides once, when the class loads, whether android.content.ClipboardManager exists, and
 * publishes the result as a constant.
 */
package com.zennelio.miya.uitls;

public final class ClipboardSupport {
	
	public static final boolean hasClipboard;
	
	static {
		boolean yes = false;
		try {
			Class.forName("android.content.ClipboardManager");
			yes = true;
		} catch (ClassNotFoundException e) {
		}
		hasClipboard = yes;
	}
}
