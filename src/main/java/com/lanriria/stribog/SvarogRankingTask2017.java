/*
 * Scores one application by running the configured rule on it and summing the positive POINTS
 * values found in the rule's JSON step results. call() loads the application named by the first
 * object to process and passes the token and SUBMIT_DATE as rule parameters. It then marks the
 * task record with the outcome and appends up to two unsaved detail objects to taskDetails: the
 * first result's parent id and the exact decimal sum. A caught SvException is written onto the
 * task record instead, and the worker is notified once the reader and writer are released.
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

import org.joda.time.DateTime;

public class SvarogRankingTask2017 implements ISvarogTask {

	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	/**
	 * Task record: RESULT is "1" on rule success, "2" on failure and "0" on a caught SvException,
	 * in which case NOTE holds the trace.
	 */
	private DbDataObject dbo;
	private List<DbDataObject> objectsToProcess;
	private Connection conn;
	private SvCore svcore;
	private String token;
	private DbDataObject dboRule;
	private LinkedHashMap<Object, Object> params;
	/**
	 * Each call() appends to this same list without clearing it, so details accumulate over
	 * repeated runs.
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

	/**
	 * Returns 1 on success and on a caught SvException. Other exceptions skip the commit and the
	 * worker notification, but the reader and writer are still released.
	 */
	@Override
	public Object call() throws Exception {
		SvReader db = null;
		SvWriter svw = null;
		try {
			db = new SvReader(this.svcore);
			db.dbSetAutoCommit(false);
			svw = new SvWriter(db);

			Boolean isSuccess = false;
			DbDataArray results = new DbDataArray();
			Map<Object, Object> params = new TreeMap<Object, Object>();
			Long applicationId = (Long) objectsToProcess.get(0).getVal("SVAROG_OBJ_ID");
			DbDataObject dboApp = db.getObjectById(applicationId, SvReader.getTypeIdByName("APPLICATION"), null);
			params.put("SV_TOKEN", token);
			DateTime submitDate = (DateTime) dboApp.getVal("SUBMIT_DATE");
			params.put("ref_date", submitDate);
			RuleEngine engine = new RuleEngine(svcore);
			// dboRule must be set before call(); a null rule throws NullPointerException, which
			// the SvException catch does not handle.
			isSuccess = engine.execute(dboRule.getObject_id(), results, dboApp, params, false);
			this.dbo.setVal("RESULT", isSuccess ? "1" : "2");
			if (!results.getItems().isEmpty())
				taskDetails.add(insertDetail(dbo.getObject_id(), "RULE_ENGINE_EXEC", results.getItems().get(0).getParent_id().toString(), ""));
			// The sum is stored in its BigDecimal string form, so scores 3 and 4.5 are recorded as
			// "7.5".
			taskDetails.add(insertDetail(dbo.getObject_id(), "SUM_VAL", SvarogRankingTask2017.getSumValue(results).toString(), ""));
			this.svcore.dbCommit();
		} catch (SvException e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String exceptionAsString = sw.toString();

			this.dbo.setVal("RESULT", "0");
			// The trace is cut to at most 1999 characters before it is stored as NOTE.
			this.dbo.setVal("NOTE", exceptionAsString.substring(0, Integer.min(exceptionAsString.length(), 1999)));
			this.svcore.dbCommit();
		} finally {
			if (db != null)
				db.release();
			if (svw != null)
				svw.release();
		}
		// The notification is outside the finally block, so it runs only when call() returns
		// normally.
		if (this.worker != null)
			this.worker.notifyFinished(this);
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
		return this.taskDetails;
	}

	/**
	 * Builds, without saving, a detail of object type 75 under the task record, holding a result
	 * type, a value and a note.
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

	/**
	 * Parses each RESULT from JSON into an SvActionResult and reads its POINTS value. Only values
	 * above zero are added, so points 3, 0, -2 and 4.5 give 7.5. BigDecimal keeps the sum exact,
	 * with no rounding or truncation.
	 */
	private static BigDecimal getSumValue(DbDataArray results) {
		BigDecimal retval = new BigDecimal("0");

		for (DbDataObject dbo : results.getItems()) {
			// Reset for each result, so a result without POINTS adds nothing.
			BigDecimal value = new BigDecimal("0");

			String result = dbo.getVal("RESULT") != null ? (String) dbo.getVal("RESULT") : null;

			Gson gson = new Gson();
			SvActionResult rez = new SvActionResult();
			JsonObject jobj = gson.fromJson(result, JsonObject.class);
			rez.fromJson(jobj);

			if (rez != null) {
				// POINTS is first looked up among the getValues entries by a case-insensitive key,
				// and each entry is removed through the iterator as it is visited.
				Set<Map.Entry<String, Object>> listMap = rez.getValues();
				Iterator it = listMap.iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					if ("POINTS".equalsIgnoreCase(pair.getKey().toString())) {
						// A POINTS value that is not a number throws NumberFormatException from
						// the BigDecimal constructor.
						value = new BigDecimal(pair.getValue().toString());
					}
					it.remove();
				}
			}

			// A non-null getVal("POINTS") overrides whatever the loop found.
			if (rez != null && rez.getVal("POINTS") != null) {
				value = new BigDecimal(rez.getVal("POINTS").toString());
			}

			// Zero and negative scores are skipped rather than subtracted.
			if (value != null && value.signum() > 0) {
				retval = retval.add(value);
			}
		}

		return retval;
	}

	@Override
	public DbDataObject getRuleDbo() {
		return dboRule;
	}

	@Override
	public void setRuleDbo(DbDataObject dboRule) {
		this.dboRule = dboRule;
	}

	@Override
	public LinkedHashMap<Object, Object> getAdditionalParams() {
		return params;
	}

	@Override
	public void setAdditionalParams(LinkedHashMap<Object, Object> params) {
		this.params = params;
	}

}
