/* Stand-in for Svarog: the platform's checked exception. */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataObject;

public class SvException extends Exception {
	private static final long serialVersionUID = 1L;
	private final DbDataObject instanceUser;

	public SvException(String message, DbDataObject instanceUser, Throwable cause) {
		super(message, cause);
		this.instanceUser = instanceUser;
	}

	public String getFormattedMessage() {
		return getMessage() + (instanceUser != null ? " (user " + instanceUser.getVal("USER_NAME") + ")" : "")
				+ (getCause() != null ? ": " + getCause() : "");
	}
}
