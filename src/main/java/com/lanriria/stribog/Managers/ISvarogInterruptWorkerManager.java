/*
 * Worker manager that is told, per task and worker, when work starts and finishes, and can be
 * signalled that new tasks wait.
 */
package com.lanriria.stribog.Managers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.Workers.ISvarogInterruptWorker;

public interface ISvarogInterruptWorkerManager extends ISvarogWorkerManager {

	public void notifyStarted(ISvarogTask task, ISvarogInterruptWorker iwr);

	public void notifyFinished(ISvarogTask task, ISvarogInterruptWorker iwr);

	public void notifyNewTasks();
}
