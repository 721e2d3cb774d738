/*
 * Owns the task pool: hands out a requested number of tasks and takes tasks back. It settles
 * finished work in two steps, first purging tasks grouped by their worker, then cleaning the
 * purged ones.
 */
package com.lanriria.stribog.Managers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.Workers.ISvarogWorker;

import java.util.LinkedHashMap;
import java.util.List;

public interface ISvarogPoolManager {

	public List<ISvarogTask> getTasks(Integer numTasks);

	public Boolean returnTaskToPool(ISvarogTask task);

	public int pollTasks();

	public Boolean purgeFinishedTasks(LinkedHashMap<ISvarogWorker, List<ISvarogTask>> finishedTaskList);

	public Boolean cleanPurgedTasks();

	public ISvarogWorkerManager getWorkManager();

	public void setWorkManager(ISvarogWorkerManager manager);

	public void shutdown();

	public Integer getTaskToCleanCount();
}
