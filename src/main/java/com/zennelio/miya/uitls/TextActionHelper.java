/*
 * Holds just the callback type used when tapped email, phone or web text is chosen.
 */
package com.zennelio.miya.uitls;

/**
 * 文本中可操作的内容（邮件、电话、网址）
 */
public final class TextActionHelper {

	/**
	 * id: 1 邮件 2 电话 3 网址；target: 被点击的内容
	 */
	public interface OnActionSelectedListener {
		void onClick(int id, String target);
	}
}
