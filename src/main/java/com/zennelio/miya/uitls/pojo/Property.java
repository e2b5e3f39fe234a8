/*
 * Kept at runtime so the JSON mapper can read the key name from a field by reflection.
 */
package com.zennelio.miya.uitls.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON中的键名，与字段名不同时用（JsonMapper读取）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
	String value();
}
