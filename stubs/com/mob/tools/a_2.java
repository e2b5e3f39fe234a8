// A plain stand-in for MobTools (FakeActivity), for this app: only its result hook.
package com.mob.tools;

import java.util.HashMap;

public class a_2 {

	public void onResult(HashMap<String, Object> data) {
	}
}
