package com.zennelio.miya.uitls.dialog;

import com.zennelio.miya.bean.SendMsg;

import java.util.Comparator;

public final class MsgTimeComparator implements Comparator {
	@Override
	public final int compare(Object paramObject1, Object paramObject2) {
		SendMsg localSendMsg1 = (SendMsg) paramObject1;
		SendMsg localSendMsg2 = (SendMsg) paramObject2;
		Long localLong1 = new Long(localSendMsg1.time);
		Long localLong2 = new Long(localSendMsg2.time);
		// Compare the full long values so large millisecond values keep their order.
		return localLong1.compareTo(localLong2);
	}
}
