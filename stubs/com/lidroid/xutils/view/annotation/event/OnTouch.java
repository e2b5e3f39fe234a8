// A working replacement of xUtils 2 (OnTouch), written for this app: ViewUtils.inject makes a touch on each view id given call this method with (View, MotionEvent); it returns whether it was handled.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnTouch {
	int[] value();
}
