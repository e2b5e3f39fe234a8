// A working replacement of xUtils 2 (DbException), written for this app: what a DbUtils call that fails throws.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
