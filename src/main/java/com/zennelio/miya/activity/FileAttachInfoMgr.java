/*
 * Has one method, deleCache. It takes a conversation id and an attachment kind and returns without
 * any effect.
 */
package com.zennelio.miya.activity;

/**
 * Cached attachments of a conversation (kinds in FileAttachInfo). Nothing in the app records
 * attachment files per conversation, so deleCache has nothing to clear; the sent pictures and
 * voice files of a deleted conversation are removed by ChatActivity itself.
 */
public final class FileAttachInfoMgr {

	public void deleCache(String id, int type) {
	}
}
