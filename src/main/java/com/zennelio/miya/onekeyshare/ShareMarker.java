package com.zennelio.miya.onekeyshare;

/**
 * 空标记接口
 */
public interface ShareMarker {}
