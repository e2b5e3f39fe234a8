// A plain stand-in for the PassGuard secure input field, for this app: an EditText typed on the system keyboard; its text is never encrypted.
package cn.passguard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class PassGuardEdit extends EditText {

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setButtonPress(boolean press) {
	}

	public void setEncrypt(boolean encrypt) {
	}

	public void setWatchOutside(boolean watch) {
	}

	public void useNumberIDPad(boolean use) {
	}

	public void setScrollView(View scrollView) {
	}

	/** Sets up its secure keypad; the system keyboard stands in for it. */
	public void c() {
	}
}
