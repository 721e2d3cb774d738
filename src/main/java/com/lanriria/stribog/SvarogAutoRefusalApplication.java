package com.lanriria.stribog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.RuleEngine;
import com.lanriria.svarog.SvActionResult;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvLink;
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
 * Refuses an application when every parsed rule result is PASS and one of them carries ARCHNO_ID.
 * The processed object is then linked to that printout.
 */
public class SvarogAutoRefusalApplication implements ISvarogTask {
	static final Logger log4j = LogManager.getLogger(SvarogAutoRefusalApplication.class.getName());

	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	private DbDataObject taskObj;
	private List<DbDataObject> objectsToProcess;
	private Connection conn;
	SvCore svcore;
	private String token;
	private DbDataObject dboRule;
	private LinkedHashMap<Object, Object> params;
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
		SvReader svr = null;
		SvWriter svw = null;
		SvLink svlink = null;
		RuleEngine engine = null;
		try {

			svr = new SvReader(svcore);
			// Auto-commit is off, and the only commit is inside the refusal branch. Runs that do
			// not refuse persist nothing.
			svr.dbSetAutoCommit(false);
			svw = new SvWriter(svr);
			engine = new RuleEngine(svr);
			DbDataObject objectProcessed = objectsToProcess.get(0);
			// Boolean exec rule result
			Boolean isSuccess = false;
			DbDataArray results = new DbDataArray();
			// Missing params are replaced by an empty map so the token can be added.
			if (params == null)
				params = new LinkedHashMap<Object, Object>();

			Long applicationId = (Long) objectProcessed.getVal("SVAROG_OBJ_ID");
			DbDataObject dboApp = svr.getObjectById(applicationId, SvReader.getTypeIdByName("APPLICATION"), null);

			params.put("SV_TOKEN", this.token);
			// With no rule, nothing changes and RESULT is left unset.
			if (this.dboRule != null) {
				isSuccess = engine.execute(this.dboRule.getObject_id(), results, dboApp, params, false);
				this.taskObj.setVal("RESULT", (isSuccess) ? "1" : "2");
				if (!results.getItems().isEmpty())
					taskDetails.add(insertDetail(this.taskObj.getObject_id(), "RULE_ENGINE_EXEC", // Svarog's constant
							results.getItems().get(0).getParent_id().toString(), ""));

				Boolean shouldSelect = true;
				String archNo = null;
				// check if any of the result is not a PASS. Also
				// check if we have results at all
				if (results != null && !results.getItems().isEmpty()) {
					for (DbDataObject tempResult : results.getItems()) {
						// Each result's RESULT is read as JSON into an SvActionResult. Results
						// with no RESULT, or with no parsed result, are skipped.
						if (tempResult.getVal("RESULT") != null) {
							String result = tempResult.getVal("RESULT").toString();
							if (result != null) {
								Gson gson = new Gson();
								SvActionResult svResult = new SvActionResult();
								JsonObject jobj = gson.fromJson(result, JsonObject.class);
								svResult.fromJson(jobj);
								if (svResult != null && svResult.getResult() != null) {
									result = svResult.getResult();
									// The first non-PASS result stops the loop and blocks refusal.
									// archNo keeps the value from the last PASS seen before that.
									if (!result.equals("PASS")) {
										shouldSelect = false;
										break;
									} else {
										// A PASS without ARCHNO_ID throws here, and the task is
										// recorded with RESULT "0".
										archNo = svResult.getVal("ARCHNO_ID").toString();
									}
								}
							}

						}
					}
				}
				// Both conditions are needed. Empty or all-skipped results leave archNo null, so
				// nothing is refused.
				if (shouldSelect.equals(true) && archNo != null) {
					objectProcessed.setStatus("REFUSED");
					svw.saveObject(objectProcessed, false);
					// ARCHNO_ID must be numeric, because it is parsed as a Long.
					DbDataObject dboArchNo = svr.getObjectById(Long.valueOf(archNo),
							SvReader.getTypeIdByName("ARCH_NO_PRINTOUT"), null);
					DbDataObject link = SvLink.getLinkType("JOB_OBJECT_WITH_ARCH_NO_PRINTOUT", 77L,
							SvReader.getTypeIdByName("ARCH_NO_PRINTOUT"));
					// The link helper is created only on this path, so it is released only when it
					// exists.
					svlink = new SvLink(svr);
					svlink.linkObjects(objectProcessed.getObject_id(), dboArchNo.getObject_id(), link.getObject_id(), "");
					// One commit covers both the status save and the new link.
					svw.dbCommit();
				}

			}

		} catch (Exception e) {

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			taskObj.setVal("RESULT", "0");
			String exceptionAsString = sw.toString();
			// The stack trace is cut to at most 1999 characters.
			taskObj.setVal("NOTE", exceptionAsString.substring(0, Integer.min(exceptionAsString.length(), 1999)));

		} finally {
			if (svr != null)
				svr.release();
			if (svw != null)
				svw.release();
			if (engine != null)
				engine.release();
			if (svlink != null)
				svlink.release();
		}
		// The worker is notified after release, whether the run succeeded or failed.
		if (worker != null) {
			worker.notifyFinished(this);
		}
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
	 * Only builds the detail object; the caller decides whether it is saved.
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
