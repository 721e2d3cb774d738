/*
 * Worker tied to an interrupt worker manager; it is told when a task starts and exposes the task
 * it is currently running.
 */
package com.lanriria.stribog.Workers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.Managers.ISvarogInterruptWorkerManager;

public interface ISvarogInterruptWorker extends ISvarogWorker {

	public void setManager(ISvarogInterruptWorkerManager iwrm);

	public ISvarogInterruptWorkerManager getManager();

	public void notifyStarted(ISvarogTask task);

	public ISvarogTask getCurrentTask();
}
