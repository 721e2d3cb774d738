package com.lanriria.stribog.Managers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.Workers.ISvarogPolledWorker;
import com.lanriria.stribog.Workers.ISvarogWorker;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Polled workers queue tasks and run them only when executePending is called. Each worker holds at
 * most taskListLimitPerWorker tasks, pending or running but not yet purged. The marked steps 1-3
 * are meant to be called in that order.
 */
public class SvarogPolledWorkerManager implements ISvarogPolledWorkerManager {
	 
	static final Logger log4j = LogManager.getLogger(SvarogPolledWorkerManager.class.getName());
	// Initiate a list of workers registered to this manager
	List<ISvarogPolledWorker> workers = new ArrayList<ISvarogPolledWorker>();
	// Pool manager of the Worker Manager (receives tasks from pool manager, and
	// is a pool itself)
	ISvarogPoolManager svPoolManager;
	// List of assigned tasks for all assigned workers
	LinkedHashMap<ISvarogPolledWorker, List<ISvarogTask>> svTaskList = new LinkedHashMap<ISvarogPolledWorker, List<ISvarogTask>>();
	// Max number of tasks to be placed in parallel per worker
	Integer taskListLimitPerWorker = 6;
	// Each worker manager should have an unique ID, so that the workers
	// registered
	// to the manager could have an UID which includes manager unique ID
	private String svManagerUID;
	static Integer svManagerID = 0;

	public SvarogPolledWorkerManager() throws UnknownHostException {
		super();
		InetAddress iP = InetAddress.getLocalHost();
		// Same UID format as the interrupt manager. The counter is per class, so both kinds of
		// manager can end in "-0".
		setSvManagerUID(iP.toString() + "-" + svManagerID.toString());
		svManagerID++;
	}

	@Override
	public void registerManager(ISvarogPoolManager poolMan) {
		this.svPoolManager = poolMan;
	}

	// Register worker when a principle thread in batch is instantiated
	public void registerWorker(ISvarogPolledWorker worker) {
		workers.add(worker);
		Integer idWorker = worker.getWorkerId();
		worker.setWorkerUID(getSvManagerUID() + "-" + idWorker);
		log4j.info("Worker registered " + worker.getWorkerUID());
	}

	// Return all workers registered to this manager
	@Override
	public List<ISvarogPolledWorker> getRegisteredWorkers() {
		return workers;
	}

	// Iterate the workers and return those which have pending tasks limit less
	// than the limit
	@Override
	public List<ISvarogPolledWorker> getFreeWorkers() {
		List<ISvarogPolledWorker> freeWorkers = new ArrayList<ISvarogPolledWorker>();
		for (ISvarogPolledWorker currWorker : workers) {
			// The count includes tasks that are queued, running, or done but not yet purged. With
			// the limit at 6, a worker holding 6 tasks is not free.
			if (currWorker.getAssignedTasks().size() < taskListLimitPerWorker) {
				freeWorkers.add(currWorker);
			}
		}
		return freeWorkers;
	}

	@Override
	public Integer assignTask(ISvarogTask task) {
		List<ISvarogPolledWorker> freeWorkers = getFreeWorkers();
		if (freeWorkers.isEmpty())
			return 0;
		// Always takes the first free worker in registration order. Early workers fill up to the
		// limit before later ones get tasks.
		ISvarogPolledWorker currWorker = freeWorkers.get(0);
		currWorker.assignTask(task);
		List<ISvarogTask> currTasks = svTaskList.get(currWorker);
		// Entries in svTaskList are created on first assignment, not at registration.
		if (currTasks == null) {
			currTasks = new ArrayList<ISvarogTask>();
			svTaskList.put(currWorker, currTasks);
		}
		currTasks.add(task);
		return 1;
	}

	@Override
	public void executePending() {

		for (ISvarogPolledWorker currWorker : workers) {
			if (!currWorker.getAssignedTasks().isEmpty()) {
				// The worker itself skips tasks it has already submitted.
				currWorker.executePendingTasks();
			}
		}
	}

	// 1. First, ask the manager whether there are new tasks for workers
	// registered
	@Override
	public void pollManagerTasks() {
		svPoolManager.pollTasks();
	}

	// 2. Get tasks from pool
	@Override
	public void getTasksFromPool() {
		// Each round gives each free worker at most one task. It repeats until no worker is under
		// the limit or the pool returns nothing.
		while (assignToFreeWorkers()) {
		}
	}

	private Boolean assignToFreeWorkers() {
		Boolean retval = false;
		List<ISvarogPolledWorker> freeWorkers = getFreeWorkers();
		Integer freeWorkersNumber = freeWorkers.size();
		if (freeWorkersNumber > 0) {
			retval = true;
			// If has free workers, get from pool the amount of free workers
			// number of tasks
			List<ISvarogTask> currTasksToGet = svPoolManager.getTasks(freeWorkersNumber);
			// If no tasks were found, return and request polling tasks from
			// parent manager
			if (currTasksToGet.isEmpty()) {
				// An empty pool triggers a poll of the parent and ends the loop. Tasks that the
				// poll brings in are picked up on the next call.
				pollManagerTasks();
				retval = false;
			} else {
				// If tasks found, for each task assign a retrieved task to a
				// worker
				for (int i = 0; i < freeWorkersNumber; i++) {
					ISvarogPolledWorker currWorker = freeWorkers.get(i);
					if (i < currTasksToGet.size()) {
						ISvarogTask currTask = currTasksToGet.get(i);
						currWorker.assignTask(currTask);
						if (svTaskList.containsKey(currWorker)) {
							svTaskList.get(currWorker).add(currTask);
						} else {
							List<ISvarogTask> workerTasks = new ArrayList<ISvarogTask>();
							workerTasks.add(currTask);
							svTaskList.put(currWorker, workerTasks);
						}
					}
				}
			}
		}
		return retval;
	}

	// 3. Collect the finished tasks per worker and report them to the pool
	// manager
	@Override
	public Boolean purgeFinishedTasks() {

		// Only workers with at least one finished task get an entry. The map goes to the pool
		// manager in one call, even when it is empty.
		LinkedHashMap<ISvarogWorker, List<ISvarogTask>> listFinishedTasksPerWorker = new LinkedHashMap<ISvarogWorker, List<ISvarogTask>>();
		Set<Map.Entry<ISvarogPolledWorker, List<ISvarogTask>>> svWorkerSet = this.svTaskList.entrySet();
		Iterator<Map.Entry<ISvarogPolledWorker, List<ISvarogTask>>> itSet = svWorkerSet.iterator();
		while (itSet.hasNext()) {
			Map.Entry<ISvarogPolledWorker, List<ISvarogTask>> entry = itSet.next();
			ISvarogWorker currwork = entry.getKey();
			List<ISvarogTask> tasksForWorker = entry.getValue();
			for (ISvarogTask currTask : tasksForWorker) {
				try {
					Future currFuture = currTask.getFuture();
					Boolean isFinished = false;
					// A task without a future is not counted as finished
					if (currFuture != null) {
						// isDone is also true for tasks that threw or were cancelled, so those are
						// counted as finished too.
						isFinished = currFuture.isDone();
					}
					if (isFinished) {

						if (listFinishedTasksPerWorker.containsKey(currwork)) {
							listFinishedTasksPerWorker.get(currwork).add(currTask);
						} else {
							List<ISvarogTask> finishedTasks = new ArrayList<ISvarogTask>();
							finishedTasks.add(currTask);
							listFinishedTasksPerWorker.put(currwork, finishedTasks);
						}

					}

				} catch (Exception e) {
					log4j.error("Error purging finished tasks", e);
				}

			}
			if (listFinishedTasksPerWorker.containsKey(currwork)) {
				// Removed after the for-each loop, not during it, because removing from the list
				// while iterating it would throw ConcurrentModificationException.
				tasksForWorker.removeAll(listFinishedTasksPerWorker.get(currwork));
				// The worker drops its own finished tasks as well. This keeps the list that
				// getFreeWorkers counts in step with svTaskList.
				entry.getKey().purgeCompletedTasks();
			}

		}
		svPoolManager.purgeFinishedTasks(listFinishedTasksPerWorker);
		return true;
	}

	@Override
	public void registerWorker(ISvarogWorker worker) {

	}

	@Override
	public String getSvManagerUID() {
		return svManagerUID;
	}

	private void setSvManagerUID(String svManagerUID) {
		this.svManagerUID = svManagerUID;
	}

}
