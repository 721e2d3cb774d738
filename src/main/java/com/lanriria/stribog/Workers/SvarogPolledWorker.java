/*
 * Keeps a list of tasks and runs them on its own single-thread executor only when a caller asks,
 * and reports nothing back by itself. A caller queues tasks with assignTask, starts them with
 * executePendingTasks, and later collects the ones whose futures are done with
 * purgeCompletedTasks. With the token constructor, all tasks share one reader opened as the
 * service user.
 */
package com.lanriria.stribog.Workers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.StribogException;
import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog.svCONST;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SvarogPolledWorker implements ISvarogPolledWorker {
	static final Logger log4j = LogManager.getLogger(SvarogPolledWorker.class.getName());

	private static Integer currentWorkerId = 1;
	private Integer workerId;
	private String workerUID;
	private String workerState;
	private List<ISvarogTask> taskList = new ArrayList<ISvarogTask>();
	private String type = "DEFAULT";
	private ExecutorService executor;
	SvReader svr;
	SvWriter svw;
	String svToken;

	public SvarogPolledWorker() {
		super();
		// Takes the shared counter's current value and then increments it, so workers are numbered
		// 1, 2, 3 in creation order.
		workerId = currentWorkerId;
		currentWorkerId++;
		workerState = "AVAILABLE";
		log4j.info("PolledWorker " + workerId);
		executor = Executors.newSingleThreadExecutor();
	}

	public SvarogPolledWorker(String token) throws StribogException {
		// this() runs first, so the id, state and executor exist even if opening the reader then
		// fails.
		this();
		svToken = token;
		try {
			svr = new SvReader(svToken);
			svr.switchUser(svCONST.serviceUser);
			svr.setIsLongRunning(true);
		} catch (SvException e) {
			throw new StribogException("Exception caught during get of connection", null, e);
		}
	}

	public void setType(String vType) {
		type = vType;
	}

	@Override
	public String getStatus() {
		return workerState;
	}

	@Override
	public void assignTask(ISvarogTask task) {
		// Only queues the task; nothing runs until executePendingTasks.
		taskList.add(task);
	}

	@Override
	public Integer getWorkerId() {
		return workerId;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public Object getCurrentJob() {
		return null;
	}

	@Override
	public void executePendingTasks() {
		for (ISvarogTask currTask : taskList) {
			// A task with a future was already submitted, so repeated calls submit only new tasks.
			if (currTask.getFuture() != null)
				continue;
			try {
				log4j.info("executePendingTasks " + workerId);
				currTask.setWorker(this);
				currTask.setSvToken(svToken);
				// Every task gets the same reader.
				currTask.setSvCore(svr);

				Future currFuture;

				currFuture = executor.submit(currTask);
				currTask.setFuture(currFuture);

			} catch (Exception e) {
				// A failed submission is logged only at debug level, and the loop moves on to the
				// next task.
				if (log4j.isDebugEnabled())
					log4j.debug("Error closing PreparedStatement", e);
			}

		}
	}

	@Override
	public List<ISvarogTask> purgeCompletedTasks() {
		List<ISvarogTask> finishedTasks = new ArrayList<ISvarogTask>();
		Iterator<ISvarogTask> taskIterator = taskList.iterator();
		while (taskIterator.hasNext()) {
			ISvarogTask currTask = taskIterator.next();
			try {
				Future currFuture = currTask.getFuture();
				Boolean isFinished = false;
				// A task without a future is not counted as finished
				if (currFuture != null) {
					isFinished = currFuture.isDone();
				}
				if (isFinished) {
					finishedTasks.add(currTask);
					// Removing through the iterator avoids ConcurrentModificationException while
					// walking the list.
					taskIterator.remove();
				}
			} catch (Exception e) {
				if (log4j.isDebugEnabled())
					log4j.debug("Error closing PreparedStatement", e);
			}
		}
		return finishedTasks;

	}

	@Override
	public List<ISvarogTask> getAssignedTasks() {
		// Returns the live list, so its size counts submitted tasks until purgeCompletedTasks
		// removes them.
		return taskList;
	}

	@Override
	public String getWorkerUID() {
		return workerUID;
	}

	@Override
	public void setWorkerUID(String uID) {
		workerUID = uID;

	}

	@Override
	public void notifyFinished(ISvarogTask task) {
		log4j.info("task FINISHED NOTIFICATION");
		// Give the connection back, so that a task's uncommitted work is rolled back
		if (svr != null)
			svr.hardRelease();
	}

	@Override
	public void shutDown() {
		// Stops accepting tasks, then releases whichever of the writer and reader exist.
		executor.shutdown();
		if (svw != null)
			svw.release();

		if (svr != null)
			svr.release();
	}

}
