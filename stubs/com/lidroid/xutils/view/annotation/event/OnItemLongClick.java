// A working replacement of xUtils 2 (OnItemLongClick), written for this app: ViewUtils.inject makes an item long click on each AdapterView id given call this method with (AdapterView, View, int, long); it returns whether it was handled.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemLongClick {
	int[] value();
}
