/* Stand-in for Svarog: named locks held in this process. */
package com.lanriria.svarog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SvLock {
	private static final Set<String> locks = ConcurrentHashMap.newKeySet();

	/** Takes the lock when it is free; the flag (wait for it) is not used by the callers. */
	public static Boolean getLock(String key, boolean wait) throws SvException {
		return locks.add(key);
	}

	public static void releaseLock(String key) throws SvException {
		locks.remove(key);
	}
}
