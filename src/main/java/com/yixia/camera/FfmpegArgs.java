/*
 * Builds the ffmpeg log switches: verbose output goes to stdout in debug mode, and otherwise to
 * temp_ffmpeg.log under the base storage directory.
 */
package com.yixia.camera;

import com.yixia.camera.log.LogConfig;

public final class FfmpegArgs {
	
	/**
	 * 得到ffmpeg日志参数
	 * 
	 * @return
	 */
	public static String buildArgs() {
		String args = null;
			// 是否为调试模式
		if(LogConfig.isDebugMode()){
			args = " -d stdout -loglevel verbose";
		}else{//否则日志记录到指定文件
			args = " -d \"" + StorageDirs.getBaseDir() + "temp_ffmpeg.log\" -loglevel verbose";
		}
		return args;
	}
}
