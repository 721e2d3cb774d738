/*
 * Runs a status transition for an application. call() loads the application named by the first
 * object to process, optionally runs the configured rule against it, and moves the application to
 * status ADM_CTRL unless a rule result vetoes it. Without a rule there are no results, so the
 * transition is attempted. The task object gets RESULT "1" or "2" from the engine outcome when a
 * rule ran, or "0" plus a truncated stack trace on an exception. The worker is notified
 * afterwards.
 */
package com.lanriria.stribog;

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
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SvarogTransitionTask implements ISvarogTask {

	final static Logger log4j = LogManager.getLogger(SvarogTransitionTask.class.getName());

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
	 * Per-task list; a rule run that yields results appends one detail parented to the task
	 * object.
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
			// Autocommit is off so the status save is committed only by the explicit dbCommit
			// calls.
			db.dbSetAutoCommit(false);
			svw = new SvWriter(db);
			Boolean isSuccess = false;
			DbDataArray results = new DbDataArray();

			Map<Object, Object> params = new TreeMap<Object, Object>();
			Long applicationId = (Long) (this.objectsToProcess.get(0).getVal("SVAROG_OBJ_ID"));
			DbDataObject dboApp = db.getObjectById(applicationId, SvCore.getTypeIdByName("APPLICATION"), null);
			params.put("SV_TOKEN", token);
			// With no rule, RESULT is left unset on success and results stays empty.
			if (this.dboRule != null) {
				engine = new RuleEngine(svcore);
				isSuccess = engine.execute(dboRule.getObject_id(), results, dboApp, params, false);
				this.taskObj.setVal("RESULT", isSuccess ? "1" : "2");
				if (!results.getItems().isEmpty())
					this.taskDetails.add(insertDetail(this.taskObj.getObject_id(), "RULE_ENGINE_EXEC",
							results.getItems().get(0).getParent_id().toString(), ""));
			}
			// approve the transition only if no rule result is set to something other than "Y"
			Boolean result = true;
			// The veto looks only at result items, not at isSuccess. An engine returning false
			// with every RESULT "Y" still transitions, while one item with RESULT "N" blocks it; "
			// Y " passes after the trim, and a null RESULT is ignored.
			if (results != null && !results.getItems().isEmpty()) {
				for (DbDataObject tempResult : results.getItems()) {
					if (tempResult.getVal("RESULT") != null
							&& !tempResult.getVal("RESULT").toString().trim()
									.equals("Y")) {
						result = false;
						break;
					}
				}

			}

			if (result.booleanValue()) {
				dboApp.setStatus("ADM_CTRL");
				svw.saveObject(dboApp, false);
				// Commits only on the approved path; when vetoed, nothing is saved or committed
				// here.
				svw.dbCommit();
			}

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			this.taskObj.setVal("RESULT", "0");
			String exceptionAsString = sw.toString();
			// Truncated to at most 1999 characters, as in the calculation task.
			this.taskObj.setVal("NOTE",
					exceptionAsString.substring(0, Integer.min(exceptionAsString.length(), 1999)));
			// The failure path also commits when the writer was created. If this commit itself
			// throws, the exception leaves call() after the finally block releases resources, and
			// the worker is not notified.
			if (svw != null)
				svw.dbCommit();
		} finally {
			// Released in the order acquired; engine stays null when no rule was set.
			if (db != null)
				db.release();
			if (svw != null)
				svw.release();
			if (engine != null)
				engine.release();
		}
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
	public void setObjects(List<DbDataObject> objectsToProcess) {
		this.objectsToProcess = objectsToProcess;
	}

	@Override
	public void setConnection(Connection con) {
		this.conn = con;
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
	public void setSvToken(String svarogToken) {
		this.token = svarogToken;
	}

	@Override
	public String getSvToken() {
		return this.token;
	}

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
	 * Same detail builder as in the calculation task: an unsaved object of type 75 parented to the
	 * task object.
	 */
	private static DbDataObject insertDetail(Long parentId, String resultType, String result, String resultNote) {
		DbDataObject currObjToSave = new DbDataObject();
		currObjToSave.setObject_type(75l);
		currObjToSave.setParent_id(parentId);
		currObjToSave.setVal("RESULT_TYPE", resultType);
		currObjToSave.setVal("RESULT", result);
		currObjToSave.setVal("RESULT_NOTE", resultNote);
		return currObjToSave;
	}

}
