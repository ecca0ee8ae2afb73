// Stand-in replacing xUtils 2 (not served by any registry): the checked error thrown by DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
