/*
 * Stribog's own exception type, passing message, acting user object and cause straight to
 * SvException.
 */
package com.lanriria.stribog;

import com.lanriria.svarog.SvException;
import com.lanriria.svarog_common.DbDataObject;

public class StribogException extends SvException {

	private static final long serialVersionUID = 1L;

	public StribogException(String message, DbDataObject instanceUser, Throwable cause) {
		super(message, instanceUser, cause);
	}
}
