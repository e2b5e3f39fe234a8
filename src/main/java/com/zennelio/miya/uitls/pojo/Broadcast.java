/*
 * Read by ViewInjector at runtime; Intent parameters receive the intent, and any other parameter
 * receives the context.
 */
package com.zennelio.miya.uitls.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 收到这些广播时调用该方法，参数可为 ()、(Intent) 或 (Context, Intent)。由ViewInjector注册和注销。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Broadcast {
	String[] value();
}
