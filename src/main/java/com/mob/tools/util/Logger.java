/*
 * Routes log messages by severity: when the configured level allows a priority, the message goes
 * to android.util.Log, and otherwise it is sent as a broadcast Intent through a stored application
 * Context. The two static objects hold all shared state: config gives the threshold and base tag,
 * and sender gives the Context used for broadcasts. Call setContext before logging, or the tag
 * stays empty and broadcasts do nothing. After disable, printing stops and debug, info and error
 * always broadcast instead.
 */
package com.mob.tools.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public final class Logger {
	//level threshold and tag for Log output
	private static LogConfig config = new LogConfig();
	//broadcasts messages that are below the Log threshold
	private static LogPrinter sender = new LogPrinter();
	
	/**
	 * Holds the Context and package name that broadcasts carry; print is static and reads only
	 * config.
	 */
	private static final class LogPrinter {
		public Context context;
		public String packageName = "";
		
		public final void setContext(Context context) {
			if(null != context) {
				this.context = context;
				this.packageName = context.getPackageName();
				if(TextUtils.isEmpty(this.packageName)) {
					this.packageName = "";
				}
			}
		}
		
		/**
		 * Does nothing without a Context, swallows any send failure, and returns 0 whether or not
		 * the broadcast went out.
		 */
		public final int broadcast(int priority,String msg) {
			if(context != null){
				try{
					Intent it = new Intent();
					it.setAction("cn.sharesdk.log");
					it.putExtra("package", packageName);
					it.putExtra("priority", priority);
					it.putExtra("msg", msg);
					context.sendBroadcast(it);
				}catch(Throwable thr) {
				}
			}
			return 0;
		}
		
		/**
		 * Caller location is added only when level is 3 or lower, so at level 4 and above info,
		 * warn and error print under the bare config tag, e.g. "COM.EXAMPLE.APP" rather than
		 * "COM.EXAMPLE.APP/Foo.java(42)".
		 */
		public static int print(int priority,String msg) {
			String tag = config.tag;
			if (config.level <= 3) {
				StackTraceElement[] stack = Thread.currentThread().getStackTrace();
				if(5 < stack.length) {
					// frame of the code that called the logger
					StackTraceElement elem = stack[5];
					String fileName = elem.getFileName();
					if(fileName != null && fileName.length() > 0) {
						tag = config.tag + "/" + fileName;
					} else {
						tag = elem.getClassName();
					}
					int lineNumber = elem.getLineNumber();
					String lineStr = String.valueOf(lineNumber);
					// A negative line number means the line is unavailable, so the method name is
					// shown instead.
					if(lineNumber < 0) {
						lineStr = elem.getMethodName();
						if(lineStr == null || lineStr.length() <= 0) {
							lineStr = "Unknown Source";
						}
					}
					tag = tag + "(" + lineStr + ")";
				}
			}
			
			if (config.level <= 3) {
				// Prefixes the thread name, so "hello" on the main thread prints as "main hello".
				msg = String.format("%s %s", Thread.currentThread().getName(), msg);
			}
			
			return Log.println(priority, tag, msg);
		}
	}
	
	/**
	 * Stores the threshold, compared against android.util.Log priorities 2 to 6, and the base tag
	 * used by print.
	 */
	private static final class LogConfig {
		public int level;//lowest android.util.Log priority printed; 7 disables printing
		public String packageName;
		public String tag;
		
		public LogConfig() {
			this.level = 2;
			this.packageName = "";
			this.tag = "";
		}
		
		/**
		 * The tag becomes the upper-cased package name and stays empty if the Context reports
		 * none.
		 */
		public final void setContext(Context context) {
			if(null != context) { 
				this.packageName = context.getPackageName();
				if(TextUtils.isEmpty(this.packageName)) {
					this.packageName = "";
				} else {
					this.tag = this.packageName.toUpperCase();
				}
			}
		}
		
	}
	
	
	public static int debug(Throwable thr) {
		if (config.level <= 3) {
			return LogPrinter.print(3, Log.getStackTraceString(thr));
		} else {
			return sender.broadcast(3, Log.getStackTraceString(thr));
		}
	}
	
	/**
	 * The message is passed through String.format only when args are given, so debug("50%") prints
	 * the text literally instead of failing on the bare %.
	 */
	public static int debug(Object format, Object ... args) {
		if (config.level <= 3) {
			String msg = format.toString();
			if (args.length > 0) {
				msg = String.format(msg, args);
			}
			return LogPrinter.print(3, msg);
		} else {
			String msg = format.toString();
			if (args.length > 0) {
				msg = String.format(msg, args);
			}
			return sender.broadcast(3, msg);
		}
	}
	
	public static int info(Object format, Object ... args) {
		if (config.level <= 4) {
			String msg = format.toString();
			if (args.length > 0) {
				msg = String.format(msg, args);
			}
			return LogPrinter.print(4, msg);
		} else {
			String msg = format.toString();
			if (args.length > 0) {
				msg = String.format(msg, args);
			}
			return sender.broadcast(4, msg);
		}
	}
	
	public static int warn(Throwable thr) {
		if (config.level <= 5) {
			return LogPrinter.print(5, Log.getStackTraceString(thr));
		} else {
			return 0;
		}
	}
	
	/**
	 * Unlike debug, info and error, this always formats, even when no args are given.
	 */
	public static int warn(Object format, Object ... args) {
		if (config.level <= 5) {
			return LogPrinter.print(5, String.format(format.toString(), args));
		} else {
			return 0;
		}
	}
	
	
	public static int error(Throwable thr) {
		if (config.level <= 6) {
			return LogPrinter.print(6, Log.getStackTraceString(thr));
		} else {
			return sender.broadcast(6, Log.getStackTraceString(thr));
		}
	}
	
	public static int error(Throwable thr, Object format, Object ... args) {
		if (config.level <= 6) {
			return LogPrinter.print(6, String.format(format.toString(), args) + "\n" + Log.getStackTraceString(thr));
		} else {
			return sender.broadcast(6, String.format(format.toString(), args) + "\n" + Log.getStackTraceString(thr));
		}
	}
	
	public static int error(Object format, Object ... args) {
		if (config.level <= 6) {
			String msg = format.toString();
			if (args.length > 0) {
				msg = String.format(msg, args);
			}
			return LogPrinter.print(6, msg);
		} else {
			String msg = format.toString();
			if (args.length > 0) {
				msg = String.format(msg, args);
			}
			return sender.broadcast(6, msg);
		}
	}
	
	
	public static void disable() {
		config.level = 7;
	}
	
	/**
	 * Passes on the application Context rather than the one given; a null context throws here.
	 */
	public static void setContext(Context context) {
		config.setContext(context.getApplicationContext());
		sender.setContext(context.getApplicationContext());
	}
}
