/*
 * Read by ViewInjector at runtime; an id that is not found leaves a null slot in the array.
 */
package com.zennelio.miya.uitls.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按id依次注入控件数组
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayViewInject {
	int[] value();
}
