// A plain stand-in for the Ping++ SDK (ProgressWheel), for this app: a plain spinner.
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
