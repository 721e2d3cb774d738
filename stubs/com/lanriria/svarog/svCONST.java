/* Stand-in for Svarog: platform constants. */
package com.lanriria.svarog;

import org.joda.time.DateTime;

public class svCONST {
	/** Svarog's built-in service user; it has no password and cannot log on. */
	public static final String serviceUser = "SVAROG_SERVICE";
	public static final DateTime MAX_DATE = new DateTime(9999, 12, 31, 0, 0, 0);
}
