/*
 * Hands tasks one at a time to interrupt workers and refills each worker as soon as it reports
 * back. registerWorker gives a worker a UID, an empty list in svTaskList, this manager as its
 * callback target and a place in freeWorkers. When a worker calls notifyFinished, the task leaves
 * its list and is reported to the pool manager, and the worker either takes the next pool task
 * directly or rejoins freeWorkers. registerManager has to run before notifyFinished or
 * notifyNewTasks, since both call svPoolManager.
 */
package com.lanriria.stribog.Managers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.Workers.ISvarogInterruptWorker;
import com.lanriria.stribog.Workers.ISvarogWorker;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SvarogInterruptWorkerManager implements ISvarogInterruptWorkerManager {

	static final Logger log4j = LogManager.getLogger(SvarogInterruptWorkerManager.class.getName());

	// Initiate a list of workers registered to this manager
	ConcurrentLinkedQueue<ISvarogInterruptWorker> workers = new ConcurrentLinkedQueue<ISvarogInterruptWorker>();
	// List of workers which are not busy (have an empty task list)
	ConcurrentLinkedQueue<ISvarogInterruptWorker> freeWorkers = new ConcurrentLinkedQueue<ISvarogInterruptWorker>();
	// List of assigned tasks for all assigned workers
	ConcurrentHashMap<ISvarogInterruptWorker, List<ISvarogTask>> svTaskList = new ConcurrentHashMap<ISvarogInterruptWorker, List<ISvarogTask>>();
	// Max number of tasks to be placed in parallel per worker
	Integer taskListLimitPerWorker = 6;
	// Each worker manager should have an unique ID, so that the workers
	// registered
	// to the manager could have an UID which includes manager unique ID
	private String svManagerUID;
	/**
	 * Shared by all instances: each constructor uses the current value and then increments it, so
	 * the first manager gets suffix 0 and the next gets 1.
	 */
	static Integer svManagerID = 0;

	// Pool manager of the Worker Manager (receives tasks from pool manager, and
	// is a pool itself)
	ISvarogPoolManager svPoolManager;


	public SvarogInterruptWorkerManager() throws UnknownHostException {
		super();
		InetAddress iP = InetAddress.getLocalHost();
		setSvManagerUID(iP.toString() + "-" + svManagerID.toString());
		svManagerID++;
	}

	private void setSvManagerUID(String svManagerUID) {
		this.svManagerUID = svManagerUID;

	}

	public ConcurrentLinkedQueue<ISvarogInterruptWorker> getFreeWorkers() {
		return freeWorkers;
	}

	public ConcurrentLinkedQueue<ISvarogInterruptWorker> getWorkers() {
		return workers;
	}

	@Override
	public Integer assignTask(ISvarogTask task) {
		// 1 means a free worker took the task and 0 means none was free; notifyNewTasks checks for
		// 1.
		Integer retval = 1;

		// poll takes the worker out of freeWorkers, and it stays out until notifyFinished puts it
		// back.
		ISvarogInterruptWorker currWorker = freeWorkers.poll();

		if (currWorker != null) {
			List<ISvarogTask> currTasks = svTaskList.get(currWorker);
			currTasks.add(task);
			currWorker.assignTask(task);
		} else {
			retval = 0;
		}
		return retval;
	}

	/**
	 * Skips freeWorkers; notifyFinished uses it to give a worker its next task without requeueing
	 * it. The worker must be registered, or svTaskList.get returns null.
	 */
	public Integer assignTask(ISvarogTask task, ISvarogWorker worker) {
		List<ISvarogTask> currTasks = svTaskList.get(worker);
		currTasks.add(task);
		worker.assignTask(task);
		return 1;
	}

	@Override
	public String getSvManagerUID() {
		return svManagerUID;
	}

	@Override
	public void notifyStarted(ISvarogTask task, ISvarogInterruptWorker iwr) {
	}

	@Override
	public void notifyFinished(ISvarogTask task, ISvarogInterruptWorker iwr) {
		try {

			log4j.debug("WORKER " + iwr.getWorkerUID() + " FINISHED TASK " + task.getId() + " AT TIME: "
					+ new DateTime().toString());

			svTaskList.get(iwr).remove(task);

			LinkedHashMap<ISvarogWorker, List<ISvarogTask>> tasklistPerWorker = new LinkedHashMap<ISvarogWorker, List<ISvarogTask>>();
			List<ISvarogTask> currTaskList = new ArrayList<ISvarogTask>();
			currTaskList.add(task);

			tasklistPerWorker.put(iwr, currTaskList);

			svPoolManager.purgeFinishedTasks(tasklistPerWorker);
			List<ISvarogTask> newTasks = svPoolManager.getTasks(1);
			if(!newTasks.isEmpty()) {
				assignTask(newTasks.get(0), iwr);
			} else {
				freeWorkers.add(iwr);
			}
		} catch (Exception e) {
			// If the pool manager throws, the worker is neither given a task nor put back in
			// freeWorkers.
			log4j.error("Error getting new task", e);
		}

	}

	@Override
	public void registerWorker(ISvarogWorker workerBase) {
		ISvarogInterruptWorker worker = (ISvarogInterruptWorker) workerBase;
		workers.add(worker);
		svTaskList.put(worker, new CopyOnWriteArrayList<ISvarogTask>());
		Integer idWorker = worker.getWorkerId();
		worker.setWorkerUID(getSvManagerUID() + "-" + idWorker);
		log4j.info("Worker registered " + worker.getWorkerUID());

		worker.setManager(this);

		// Queued last, so assignTask can pick the worker only after its UID, task list and manager
		// are set.
		freeWorkers.add(worker);


	}

	@Override
	public void registerManager(ISvarogPoolManager poolMan) {
		this.svPoolManager = poolMan;

	}

	@Override
	public void notifyNewTasks() {
		// Stops when no worker is free or the pool is empty. With 3 free workers and 2 pool tasks,
		// two are assigned and the third getTasks call returns empty.
		while (freeWorkers.peek() != null) {
			List<ISvarogTask> newTasks = this.svPoolManager.getTasks(1);
			if (newTasks.isEmpty()) {
				break;
			}
			ISvarogTask taskToAssign = newTasks.get(0);

			// 0 here means the worker seen by peek was taken by another thread before poll, so the
			// task goes back to the pool.
			if (assignTask(taskToAssign) != 1) {
				log4j.error("Critical exception during getting workers for batch. No workers with heartbeat found.");
				this.svPoolManager.returnTaskToPool(taskToAssign);
			}
		}

	}

}
