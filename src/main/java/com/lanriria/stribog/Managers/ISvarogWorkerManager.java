/*
 * Base manager contract: workers and a pool manager register with it, and tasks are handed to it
 * singly.
 */
package com.lanriria.stribog.Managers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.Workers.ISvarogWorker;

public interface ISvarogWorkerManager {

	public Integer assignTask(ISvarogTask task);

	public String getSvManagerUID();

	public void registerWorker(ISvarogWorker worker);

	public void registerManager(ISvarogPoolManager poolMan);
}
