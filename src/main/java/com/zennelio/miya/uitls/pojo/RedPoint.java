/*
 * Kept at runtime for ViewInjector. value names the Remind count, and a resId of 0 keeps the
 * field's existing view.
 */
package com.zennelio.miya.uitls.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 提醒红点：Remind中value项大于0时显示（TextView显示条数），收到"remind"广播时刷新。
 * resId不为0时按它查找控件。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RedPoint {
	String value();

	int resId() default 0;
}
