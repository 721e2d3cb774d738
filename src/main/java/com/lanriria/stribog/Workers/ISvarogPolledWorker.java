/*
 * Worker that holds assigned tasks, runs pending ones when asked, and hands completed ones back on
 * purge.
 */
package com.lanriria.stribog.Workers;

import com.lanriria.stribog.ISvarogTask;

import java.util.List;

public interface ISvarogPolledWorker extends ISvarogWorker {

	public void executePendingTasks();

	public List<ISvarogTask> purgeCompletedTasks();

	public List<ISvarogTask> getAssignedTasks();
}
