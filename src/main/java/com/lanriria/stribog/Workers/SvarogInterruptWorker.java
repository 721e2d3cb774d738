/*
 * Runs tasks for an interrupt manager on its own single-thread executor, using one database core
 * opened from the token as the service user, long-running and without autocommit. assignTask
 * switches that core to the user who owns the task's job, hands the core to the task and submits
 * it. notifyFinished releases the core, resets its user and reports to the manager, so setManager
 * must be called first. workerState moves to BUSY on submit, PROCESSING on notifyStarted,
 * AVAILABLE on notifyFinished and SHUTDOWN on shutDown.
 */
package com.lanriria.stribog.Workers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.Managers.ISvarogInterruptWorkerManager;
import com.lanriria.stribog.StribogException;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.svCONST;
import com.lanriria.svarog_common.DbDataObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SvarogInterruptWorker implements ISvarogInterruptWorker {
	static final Logger log4j = LogManager.getLogger(SvarogInterruptWorker.class.getName());

	private static Integer currentWorkerId = 1;
	/**
	 * The field initializer runs before the constructor body, so the first worker takes id 1 and
	 * the counter then becomes 2.
	 */
	private Integer workerId = currentWorkerId;
	private String workerUID;
	private String workerState;
	private ISvarogTask currTask;
	ExecutorService executor;
	ISvarogInterruptWorkerManager workerManager;
	SvCore svcore;
	String svToken;

	public SvarogInterruptWorker(String token) throws StribogException {
		super();
		currentWorkerId++;
		workerState = "AVAILABLE";
		svToken = token;

		try {
			svcore = new SvReader(svToken);
			svcore.switchUser(svCONST.serviceUser);
			svcore.setIsLongRunning(true);
			svcore.setAutoCommit(false);
			log4j.debug("Worker " + workerId + " instantiated");
		} catch (SvException e) {
			// The core is released before the failure is wrapped, and the exception carries its
			// instance user if the core was created.
			if (svcore != null)
				svcore.release();
			throw new StribogException("Exception caught during get of connection",
					svcore != null ? svcore.getInstanceUser() : null, e);
		}
		executor = Executors.newSingleThreadExecutor();

	}

	@Override
	public String getStatus() {
		return workerState;
	}

	@Override
	public Object getCurrentJob() {

		return null;
	}

	@Override
	public Integer getWorkerId() {
		return workerId;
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
	public String getType() {
		return null;
	}

	@Override
	public void assignTask(ISvarogTask task) {
		currTask = task;
		log4j.info("Worker ID " + workerId + " was assigned task");
		currTask.setWorker(this);
		currTask.setSvToken(svToken);
		DbDataObject job, userDbo;
		SvReader svr = null;
		try {
			// Run the task as the user who owns the job
			svr = new SvReader(svcore);
			// Walks up from the task's record: its parent gives jobTask, jobTask's parent gives
			// job, and job's user_id selects the owner's user record.
			DbDataObject jobTask = svr.getObjectById(currTask.getSvObject().getParent_id(), 76L, null);
			job = svr.getObjectById(jobTask.getParent_id(), 72L, null);
			Long userId = job.getUser_id();
			userDbo = svr.getObjectById(userId, 57L, null);

			// Switches only when the core's USER_NAME differs from the owner's user_name.
			if (!svcore.getInstanceUser().getVal("USER_NAME").toString().equals(userDbo.getVal("user_name").toString()))
				svcore.switchUser(userDbo.getVal("user_name").toString());
			svr.release();
		} catch (Exception e) {
			log4j.error("Exception during switch of user " + workerId, e);
			if (svr != null)
				svr.release();
			// a task runs only as the job's owner: it is finished with the error
			currTask.getSvObject().setVal("RESULT", "0");
			currTask.getSvObject().setVal("NOTE", "Exception during switch of user: " + e);
			// The task is never submitted. notifyFinished runs here on the caller's thread, so the
			// manager may hand over the next task before this call returns.
			notifyFinished(currTask);
			return;
		}

		currTask.setSvCore(svcore);

		// The single-thread executor runs submitted tasks one after another, and the stored future
		// lets callers check isDone.
		Future currFuture = executor.submit(currTask);
		currTask.setFuture(currFuture);
		workerState = "BUSY";
	}

	/**
	 * Marks the worker busy and binds the task, but sets no core and submits nothing.
	 */
	public void assignTaskCompletable(ISvarogTask task) {
		currTask = task;
		log4j.info("Worker ID " + workerId + " completable task");
		currTask.setWorker(this);
		workerState = "BUSY";
	}

	@Override
	public void setManager(ISvarogInterruptWorkerManager iwrm) {
		workerManager = iwrm;
	}

	@Override
	public ISvarogInterruptWorkerManager getManager() {
		return workerManager;
	}

	@Override
	public void notifyFinished(ISvarogTask task) {
		log4j.info("InterruptWorkerFinished " + workerId);
		// Try to immediately give back connection back to pool.
		if (svcore != null) {
			try {
				// A release failure is only logged, so the manager is still notified.
				svcore.hardRelease();
				svcore.resetUser();
			} catch (Exception e) {
				log4j.error("Exception during hard release of svCore for worker " + workerId, e);
			}
		}
		workerManager.notifyFinished(task, this);
		workerState = "AVAILABLE";

	}

	@Override
	public void notifyStarted(ISvarogTask task) {
		log4j.info("InterruptWorkerFinished");
		log4j.debug("InterruptWorker " + workerId + " Finished with task " + task.getId());
		workerManager.notifyStarted(task, this);
		workerState = "PROCESSING";

	}

	@Override
	public ISvarogTask getCurrentTask() {
		return currTask;
	}

	@Override
	public void shutDown() {
		workerState = "SHUTDOWN";
		// Tasks already submitted still run, and new submissions are rejected.
		executor.shutdown();
		if (svcore != null) {
			try {
				svcore.hardRelease();
			} catch (Exception e) {
				log4j.error("Exception during worker shutdown for worker " + workerId, e);
			}
		}
	}

}
