/*
 * Common worker contract: tasks are assigned in and reported finished, and the worker exposes an
 * id, a settable UID, status, type and shutdown.
 */
package com.lanriria.stribog.Workers;

import com.lanriria.stribog.ISvarogTask;

public interface ISvarogWorker {

	public void notifyFinished(ISvarogTask task);

	public void assignTask(ISvarogTask task);

	public Integer getWorkerId();

	public String getWorkerUID();

	public void setWorkerUID(String uID);

	public String getStatus();

	public Object getCurrentJob();

	public String getType();

	public void shutDown();
}
