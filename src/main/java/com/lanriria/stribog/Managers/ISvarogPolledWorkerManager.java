/*
 * Worker manager driven by repeated calls: it pulls tasks from the pool, runs pending work on
 * registered workers and purges finished tasks.
 */
package com.lanriria.stribog.Managers;

import com.lanriria.stribog.Workers.ISvarogPolledWorker;

import java.util.List;

public interface ISvarogPolledWorkerManager extends ISvarogWorkerManager {

	public List<ISvarogPolledWorker> getRegisteredWorkers();

	public List<ISvarogPolledWorker> getFreeWorkers();

	public void executePending();

	public void pollManagerTasks();

	public void getTasksFromPool();

	public Boolean purgeFinishedTasks();
}
