/*
 * Integer constants 1 to 3 name the attachment kinds; instances carry no state.
 */
package com.zennelio.miya.activity;

/**
 * Kinds of cached chat attachments (the type argument of deleCache).
 */
public final class FileAttachInfo {
	public static final int MIYAPHOTO = 1;
	public static final int HEADPHOTO = 2;
	public static final int GROUPPHOTO = 3;
}
