/*
 * Runs one configured rule through RuleEngine on a single APPLICATION object and records the
 * outcome on the task's own object and in a list of detail objects. call() needs svcore, dbo,
 * objectsToProcess, dboRule and the token to be set first. It writes RESULT on dbo ("1" rule
 * succeeded, "2" rule failed, "0" exception), builds three detail rows (rule execution parent id,
 * summed TOTAL_VALUE and an application type code), commits, releases the reader, writer and
 * engine, and then notifies the parent worker. The helper methods parse each rule result's JSON
 * into an SvActionResult to pull values by name.
 */
package com.lanriria.stribog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.RuleEngine;
import com.lanriria.svarog.SvActionResult;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SvarogCalculationTask implements ISvarogTask {
	/**
	 * Log4j instance
	 */
	static final Logger log4j = LogManager.getLogger(SvarogCalculationTask.class.getName());

	/**
	 * Future handed over by the worker through setFuture; this class only stores it and returns
	 * it.
	 */
	private Future taskFuture;
	// parent svarog worker
	private ISvarogWorker worker;
	// worker's task id - assigned by worker
	private String taskId;
	// svarog object (DBO)
	private DbDataObject dbo;
	// the data objects for this Task
	private List<DbDataObject> objectsToProcess;

	private Connection conn;

	private SvCore svcore;

	private String token;

	private DbDataObject dboRule;
	
	/**
	 * Detail objects built during call(); they are only collected here, and setTaskDetails can
	 * replace the list.
	 */
	private ArrayList<DbDataObject> taskDetails = new ArrayList<DbDataObject>();

	@Override
	public void setFuture(Future fut) {
		taskFuture = fut;
	}

	@Override
	public Future getFuture() {
		return taskFuture;
	}

	/**
	 * Returns 1 whether the rule ran or threw, so callers must read RESULT on the task object to
	 * learn the outcome.
	 */
	@Override
	public Object call() throws Exception {

		SvReader db = null;
		SvWriter svw = null;
		RuleEngine engine = null;

		try {

			db = new SvReader(svcore);
			// With auto-commit off, nothing written through this connection persists unless
			// dbCommit below is reached; an exception skips the commit.
			db.dbSetAutoCommit(false);
			// The writer is built on the reader, so it shares that connection and its transaction.
			svw = new SvWriter(db);

			Boolean isSuccess = false;
			
			DbDataArray results = new DbDataArray();

			Map<Object, Object> params = new TreeMap<Object, Object>();

			// pick the first application to run the rule on
			Long applicationId = (Long) objectsToProcess.get(0).getVal("SVAROG_OBJ_ID");
			DbDataObject dboApp = db.getObjectById(applicationId, SvReader.getTypeIdByName("APPLICATION"), null);

			params.put("SV_TOKEN", token);

			engine = new RuleEngine(svcore);

			isSuccess = engine.execute(dboRule.getObject_id(), results, dboApp, params, false);
			dbo.setVal("RESULT", (isSuccess) ? "1" : "2");
			// The parent id of the first result item is stored as the rule execution reference;
			// with no results this detail is skipped.
			if (!results.getItems().isEmpty())
				taskDetails.add(insertDetail(dbo.getObject_id(), "RULE_ENGINE_EXEC",
						results.getItems().get(0).getParent_id().toString(), ""));

			// The sum and app type details are added even when the rule reported failure.
			taskDetails.add(insertDetail(dbo.getObject_id(), "SUM_VAL", getSumValue(results).toString(), ""));
			taskDetails.add(insertDetail(dbo.getObject_id(), "APP_TYPE", getAppType(results, db), ""));

			svw.dbCommit();

		} catch (Exception e) {

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);

			dbo.setVal("RESULT", "0");
			String exceptionAsString = sw.toString();
			// NOTE holds at most 1999 characters, so a 5000-character stack trace keeps only its
			// first 1999.
			dbo.setVal("NOTE", exceptionAsString.substring(0, Integer.min(exceptionAsString.length(), 1999)));

		} finally {
			if (db != null) {
				db.release();
			}
			if (svw != null) {
				svw.release();
			}

			if (engine != null) {
				engine.release();
			}

		}

		// Runs after resources are released, on both the success and the exception path.
		if (worker != null)
			worker.notifyFinished(this);

		return 1;
	}

	@Override
	// Get a task type as string value eg. DataCopyTask
	public String getTaskType() {
		// Returns null, and setTaskType below also returns null without storing anything.
		return null;
	}

	@Override
	// Set a task type as string value eg. DataCopyTask
	public String setTaskType() {
		return null;
	}

	@Override
	public DbDataObject getSvObject() {
		return dbo;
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
		return taskDetails;
	}

	/**
	 * Builds an unsaved detail object of type 75 whose parent is the task object, with the result
	 * type, value and note as fields.
	 */
	private static DbDataObject insertDetail(Long parentId, String resultType, String result, String resultNote) {
		DbDataObject currObjToSave = new DbDataObject();
		currObjToSave.setObject_type(75L);
		currObjToSave.setParent_id(parentId);
		currObjToSave.setVal("RESULT_TYPE", resultType);
		currObjToSave.setVal("RESULT", result);
		currObjToSave.setVal("RESULT_NOTE", resultNote);
		return currObjToSave;
	}

	// case-insensitive value lookup; every visited entry is removed from the values set
	private static Object getValWorkaround(SvActionResult rez, String valName) {
		Object value = 0;
		if (rez != null && valName != null) {
			Set<Map.Entry<String, Object>> listMap = rez.getValues();

			Iterator it = listMap.iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				if (valName.equalsIgnoreCase(pair.getKey().toString()))
					value = pair.getValue();
				it.remove();
			}
		}

		return value;
	}

	/**
	 * Same lookup and removal as the SvActionResult overload, applied to a DbDataObject's values.
	 */
	private static Object getValWorkaround(DbDataObject obj, String valName) {
		Object value = 0;
		if (obj != null && valName != null) {
			Set<Map.Entry<String, Object>> listMap = obj.getValues();

			Iterator it = listMap.iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				if (valName.equalsIgnoreCase(pair.getKey().toString()))
					value = pair.getValue();
				it.remove();
			}
		}

		return value;
	}

	/**
	 * Adds up the TOTAL_VALUE of every rule result, counting only positive values: results of 10,
	 * -3 and 5 give 15.
	 */
	private BigDecimal getSumValue(DbDataArray results) {
		BigDecimal retval = new BigDecimal("0");
		for (DbDataObject dbo : results.getItems()) {
			BigDecimal value = new BigDecimal("0");

			String result = dbo.getVal("RESULT") != null ? (String) dbo.getVal("RESULT") : null;

			Gson gson = new Gson();
			SvActionResult rez = new SvActionResult();
			// Each item's RESULT field is expected to hold a JSON object that SvActionResult can
			// load.
			JsonObject jobj = gson.fromJson(result, JsonObject.class);
			rez.fromJson(jobj);
			if (rez != null) {
				value = new BigDecimal(getValWorkaround(rez, "TOTAL_VALUE").toString());
			}

			if (rez != null && rez.getVal("TOTAL_VALUE") != null) {

				value = new BigDecimal(rez.getVal("TOTAL_VALUE").toString());
			}

			if (value != null && value.signum() > 0)
				retval = retval.add(value);
		}
		return retval;
	}

	/**
	 * Deprecated variant of getAppType: it ignores TOTAL_VALUE, returns "" instead of "0" when no
	 * flag is set, and logs an SvException without rethrowing it.
	 */
	@Deprecated
	private static String getAppType_old(DbDataArray results, SvReader dbu) {
		String retval = "";
		Boolean hasLandApplied = false;
		Boolean hasAnimalApplied = false;
		try {
			for (DbDataObject dbo : results.getItems()) {

				Long actionId = (Long) getValWorkaround(dbo, "ACTION_ID");
				if (actionId != null && !actionId.toString().equals("")) {
					DbDataObject actionObj = dbu.getObjectById(actionId, 68L, null);
					if (actionObj != null && getValWorkaround(actionObj, "ACTION_TYPE").toString().equals("CALCULATION")
							&& getValWorkaround(actionObj, "METHOD_NAME") != null) {
						String methodName = getValWorkaround(actionObj, "METHOD_NAME").toString();
						if (!hasLandApplied
								&& (methodName.startsWith("execCalc_1") || methodName.equals("execCalc_215_2")))
							hasLandApplied = true;

						if (!hasAnimalApplied && methodName.startsWith("execCalc_2") && !methodName.equals("execCalc_215_2"))
							hasAnimalApplied = true;
					}
				}

			}
		} catch (SvException e) {
			log4j.info("Process of random selection had a major error!", e);
		}

		if (hasLandApplied && !hasAnimalApplied)
			retval = "1";
		if (!hasLandApplied && hasAnimalApplied)
			retval = "2";
		if (hasLandApplied && hasAnimalApplied)
			retval = "3";

		return retval;
	}

	/**
	 * Classifies the calculation actions behind the results: "1" only hasLandApplied, "2" only
	 * hasAnimalApplied, "3" both, "0" neither.
	 */
	private static String getAppType(DbDataArray results, SvReader dbu) throws SvException {
		String retval = "0";
		Boolean hasLandApplied = false;
		Boolean hasAnimalApplied = false;
		
		try {
			for (DbDataObject dbo : results.getItems()) {
				String result = dbo.getVal("RESULT") != null ? (String) dbo.getVal("RESULT") : null;

				Gson gson = new Gson();
				SvActionResult rez = new SvActionResult();
				JsonObject jobj = gson.fromJson(result, JsonObject.class);
				rez.fromJson(jobj);
				BigDecimal value = new BigDecimal(getValWorkaround(rez, "TOTAL_VALUE").toString());
				// Reloads rez from the same JSON because the lookup above removed every entry it
				// visited.
				rez.fromJson(jobj);
				
				
				// A missing ACTION_ID yields the lookup's default 0, which becomes Long 0 here.
				Long actionId = Long.valueOf(getValWorkaround(dbo, "ACTION_ID").toString());
				if (actionId != null && !actionId.toString().equals("")) {
					// Loads the action record as object type 68 by id; a failed read throws
					// SvException, which is logged and rethrown.
					DbDataObject actionObj = dbu.getObjectById(actionId, 68L, null);
					if (actionObj != null && getValWorkaround(actionObj, "ACTION_TYPE").toString().equals("CALCULATION")
							&& getValWorkaround(actionObj, "METHOD_NAME") != null) {
						String methodName = getValWorkaround(actionObj, "METHOD_NAME").toString();
						// A method name counts for hasLandApplied when it starts with execCalc_1
						// or is exactly execCalc_215_2, and only when the result's TOTAL_VALUE is
						// positive.
						if (!hasLandApplied
								&& value != null && value.signum() > 0
								&& (methodName.startsWith("execCalc_1") || methodName.equals("execCalc_215_2")))
							hasLandApplied = true;

						// execCalc_215_2 also starts with execCalc_2 but is excluded here, so it
						// sets only hasLandApplied.
						if (!hasAnimalApplied && value != null && value.signum() > 0
								&& methodName.startsWith("execCalc_2") && !methodName.equals("execCalc_215_2"))
							hasAnimalApplied = true;
					}
				}

			}
		} catch (SvException e) {
			log4j.info("Process of random selection had a major error!", e);
			throw e;
		}

		// The three checks are mutually exclusive, so at most one of them overwrites the default
		// "0".
		if (hasLandApplied && !hasAnimalApplied)
			retval = "1";
		if (!hasLandApplied && hasAnimalApplied)
			retval = "2";
		if (hasLandApplied && hasAnimalApplied)
			retval = "3";

		return retval;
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
	// Additional params are not kept: the getter always returns null and the setter discards its
	// argument.
	return null;
	}
	@Override
	public void setAdditionalParams(LinkedHashMap<Object, Object> params) {
	
	}

}
