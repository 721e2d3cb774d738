/*
 * Implements the task contract with a call() that only logs, sleeps 200 milliseconds, logs the
 * wake time, notifies the worker if one is set and returns 1. Future, worker, id, task object,
 * objects to process and additional params are stored and returned. The connection, core, token,
 * task-detail and rule setters discard their argument, and their getters return null.
 */
package com.lanriria.stribog;

import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog_common.DbDataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SvarogTask implements ISvarogTask {

	final static Logger log4j = LogManager.getLogger(SvarogTask.class.getName());

	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	private DbDataObject dbo;
	/**
	 * Set and read only through the additional-params accessors; call() does not use it.
	 */
	private LinkedHashMap<Object, Object> params;
	private List<DbDataObject> objectsToProcess;

	@Override
	public void setFuture(Future fut) {
		this.taskFuture = fut;
	}

	@Override
	public Future getFuture() {
		return this.taskFuture;
	}

	@Override
	public Object call() throws Exception {
		log4j.info("SLEEPING");
		// Fixed 200 ms pause; an interrupt during it throws InterruptedException out of call() and
		// skips the worker notification.
		Thread.sleep(200);
		log4j.info("WOKEN UP" + (new DateTime()).toString());
		// Notification follows the sleep, so the worker sees the task finish only after the pause.
		if (worker != null)
			worker.notifyFinished(this);
		return 1;
	}

	@Override
	public String getTaskType() {
		return null;
	}

	@Override
	public String setTaskType() {
		return null;
	}

	@Override
	public DbDataObject getSvObject() {
		return this.dbo;
	}

	@Override
	public void setSvObject(DbDataObject dbo) {
		this.dbo = dbo;
	}

	@Override
	public void setWorker(ISvarogWorker worker) {
		this.worker = worker;

	}

	@Override
	public ISvarogWorker getWorker() {
		return this.worker;
	}

	@Override
	public void setId(String id) {
		this.taskId = id;
	}

	@Override
	public String getId() {
		return this.taskId;
	}

	@Override
	public void setObjects(List<DbDataObject> objectsToProcess) {
		this.objectsToProcess = objectsToProcess;
	}

	@Override
	public void setConnection(Connection con) {

	}

	@Override
	public Connection getConnection() {
		return null;
	}

	@Override
	public void setSvCore(SvCore svcore) {

	}

	@Override
	public SvCore getSvCore() {
		return null;
	}

	@Override
	public void setSvToken(String svarogToken) {

	}

	@Override
	public String getSvToken() {
		return null;
	}

	@Override
	public void setTaskDetails(ArrayList<DbDataObject> details) {

	}

	@Override
	public ArrayList<DbDataObject> getTaskDetails() {
		return null;
	}

	@Override
	public DbDataObject getRuleDbo() {
		return null;
	}

	@Override
	public void setRuleDbo(DbDataObject dboRule) {

	}

	@Override
	public LinkedHashMap<Object, Object> getAdditionalParams() {
		// Returns the map as stored, which is null until setAdditionalParams is called.
		return params;
	}

	@Override
	public void setAdditionalParams(LinkedHashMap<Object, Object> params) {
		this.params=params;
	}
}
