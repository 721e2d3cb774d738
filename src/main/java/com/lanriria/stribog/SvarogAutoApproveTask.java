/*
 * Runs one task that checks an application with an optional rule and then approves the task's
 * first object, writing both inside one database transaction. The scheduler fills the task through
 * the setters: the SvCore, objects, token, rule and additional params must all be set before call
 * runs. call loads the application and its adapter, runs the rule, and decides approval from each
 * result's EXEC_STATE. It then commits, or on any exception rolls back and records the failure on
 * the task object. Details built along the way go into taskDetails for the caller to read.
 */
package com.lanriria.stribog;

import com.peruntech.agriPluginManager.AdapterLoader;
import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.RuleEngine;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to process a single task of automatically approving an application
 */
public class SvarogAutoApproveTask implements ISvarogTask {
	final Logger log4j = LogManager.getLogger(SvarogAutoApproveTask.class.getName());

	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	private DbDataObject taskObj;
	private List<DbDataObject> objectsToProcess;
	private Connection conn;
	private SvCore svcore;
	private String token;
	private DbDataObject dboRule;
	private LinkedHashMap<Object, Object> params;
	/**
	 * Starts as an empty list so call can append a detail even when setTaskDetails is never used.
	 */
	private ArrayList<DbDataObject> taskDetails = new ArrayList<DbDataObject>();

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
		SvReader db = null;
		SvWriter svw = null;

		RuleEngine engine = null;
		try {

			db = new SvReader(svcore);
			// Auto-commit is off so the approval save is committed at dbCommit or undone by
			// dbRollback in the catch.
			db.setAutoCommit(false);
			svw = new SvWriter(db);

			// Boolean exec rule result
			Boolean isSuccess = false;
			// define array for results

			DbDataArray results = new DbDataArray();

			// Only the first object is used, and its SVAROG_OBJ_ID is taken as the application id;
			// an empty list throws here and lands in the catch.
			Long applicationId = (Long) objectsToProcess.get(0).getVal("SVAROG_OBJ_ID");
			DbDataObject dboApp = db.getObjectById(applicationId, SvReader.getTypeIdByName("APPLICATION"), null);

			AdapterLoader ld = new AdapterLoader();
			ld.loadApplicationAdapterByType(new Long(dboApp.getVal("APP_TYPE_ID").toString()));

			// pass the task token to the rule engine
			params.put("SV_TOKEN", this.token);
			if (this.dboRule != null) {
				engine = new RuleEngine(db);
				isSuccess = engine.execute(this.dboRule.getObject_id(), results, dboApp, params, false);
				// RESULT is "1" when the rule passes and "2" when it fails; it stays unset when no
				// rule is given.
				this.taskObj.setVal("RESULT", (isSuccess) ? "1" : "2");
				// The detail stores the parent id of the first result only.
				if (!results.getItems().isEmpty())
					taskDetails.add(insertDetail(this.taskObj.getObject_id(), "RULE_ENGINE_EXEC", // Svarog's
																									// constant
							results.getItems().get(0).getParent_id().toString(), ""));
			}

			// Approval is the default, so with no rule or no results the object is approved.
			Boolean shouldApproveTransitionToAdm = true;
			if (results != null && !results.getItems().isEmpty()) {
				for (DbDataObject tempResult : results.getItems()) {
					// A null, PASS or WARNING state lets checking go on; any other value, such as
					// FAIL, blocks approval and stops the loop.
					if (tempResult.getVal("EXEC_STATE") == null || (tempResult.getVal("EXEC_STATE").toString().trim()
							.equals("PASS") || tempResult.getVal("EXEC_STATE").toString().trim().equals("WARNING"))) {
						// do nothing, keep auto validating
					} else {
						shouldApproveTransitionToAdm = false;
						break;
					}
				}
			}

			if (shouldApproveTransitionToAdm) {
				objectsToProcess.get(0).setStatus("APPROVED");
				svw.saveObject(objectsToProcess.get(0), false);
			}

			svw.dbCommit();

		} catch (Exception e) {
			// Any failure lands here: roll back, set RESULT "0" and put the stack trace in NOTE,
			// cut to at most 1999 characters, so a 5000-character trace keeps only its first 1999.
			try {
				if (svw != null)
					svw.dbRollback();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				taskObj.setVal("RESULT", "0");
				String exceptionAsString = sw.toString();
				taskObj.setVal("NOTE",
						exceptionAsString.substring(0, Integer.min(exceptionAsString.length(), 1999)));
			} catch (Exception e1) {
				// If recording the failure itself throws, it is only logged.
				log4j.info("Task of auto approved had a major error!", e1);
			}
		} finally {
			if (db != null)
				db.release();
			if (svw != null)
				svw.release();
			if (engine != null)
				engine.release();
		}
		// The worker is told after the finally block, on success and failure alike; call always
		// returns 1.
		if (worker != null) {
			worker.notifyFinished(this);
		}

		return 1;
	}

	/**
	 * Both task-type methods return null.
	 */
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

		return this.taskObj;
	}

	@Override
	public void setSvObject(DbDataObject dbo) {
		this.taskObj = dbo;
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
	public void setObjects(List<DbDataObject> dbos) {
		this.objectsToProcess = dbos;
	}

	@Override
	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	@Override
	public Connection getConnection() {
		return this.conn;
	}

	@Override
	public void setSvCore(SvCore svcore) {
		this.svcore = svcore;

	}

	@Override
	public SvCore getSvCore() {
		return this.svcore;
	}

	@Override
	public void setSvToken(String token) {
		this.token = token;

	}

	@Override
	public String getSvToken() {
		return this.token;
	}

	/**
	 * Replaces the list that call appends to, so details added before this call are dropped.
	 */
	@Override
	public void setTaskDetails(ArrayList<DbDataObject> details) {
		this.taskDetails = details;

	}

	@Override
	public ArrayList<DbDataObject> getTaskDetails() {
		return this.taskDetails;
	}

	@Override
	public DbDataObject getRuleDbo() {
		return this.dboRule;
	}

	@Override
	public void setRuleDbo(DbDataObject dboRule) {
		this.dboRule = dboRule;

	}

	@Override
	public LinkedHashMap<Object, Object> getAdditionalParams() {
		return this.params;
	}

	@Override
	public void setAdditionalParams(LinkedHashMap<Object, Object> params) {
		this.params = params;
	}

	/**
	 * Builds a detail object of type 75, parented to the given task id, without saving it; call
	 * adds it to taskDetails.
	 */
	private static DbDataObject insertDetail(Long parentId, String resultType, String result, String resultNote) {
		DbDataObject currObjToSave;

		currObjToSave = new DbDataObject();
		currObjToSave.setObject_type(75L);
		currObjToSave.setParent_id(parentId);
		currObjToSave.setVal("RESULT_TYPE", resultType); // Svarog's
															// constant
		currObjToSave.setVal("RESULT", result);
		currObjToSave.setVal("RESULT_NOTE", resultNote);
		return currObjToSave;
	}

}
