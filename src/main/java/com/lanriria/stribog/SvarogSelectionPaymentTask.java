/*
 * Runs a selection rule on the application behind the first object to process and records whether
 * that object was selected. call() loads the application and the parent job of the processed
 * object. It passes SV_TOKEN, the submit date and the job to the rule engine, writes RESULT on the
 * task object, and sets the object's status to SELECTED or NOT_SEL. It then looks up the payment
 * claim tied to the same application and selection and copies that status into the claim's NOTE.
 * The writer and the core are committed together. On failure, the stack trace goes into NOTE and
 * the core is still committed.
 */
package com.lanriria.stribog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.RuleEngine;
import com.lanriria.svarog.SvActionResult;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchExpression;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SvarogSelectionPaymentTask implements ISvarogTask {
	static final Logger log4j = LogManager.getLogger(SvarogSelectionPaymentTask.class.getName());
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

	/**
	 * Gets a RULE_ENGINE_EXEC record when the engine returns results; the caller reads the list
	 * through getTaskDetails.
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

	@Override
	public Object call() throws Exception {
		SvReader db = null;
		SvWriter svw = null;

		RuleEngine engine = null;
		try {
			db = new SvReader(this.svcore);
			// Auto-commit is off, so the status and claim saves stay pending until the two commits
			// at the end of the try block.
			db.dbSetAutoCommit(false);
			svw = new SvWriter(db);
			// Built from the core, while the reader and writer share their own connection; all
			// three are released in finally.
			engine = new RuleEngine(this.svcore);
			// Needs a non-empty list; its first object is the one whose status is set, and its
			// parent id names both the job and the claim's selection.
			DbDataObject objectProcessed = this.objectsToProcess.get(0);
			Boolean isSuccess = false;
			DbDataArray results = new DbDataArray();
			// A map given through setAdditionalParams is used as is, so the three entries below
			// are added to the caller's own map.
			if (this.params == null) {
				this.params = new LinkedHashMap<>();
			}
			Long applicationId = (Long) this.objectsToProcess.get(0).getVal("SVAROG_OBJ_ID");
			DbDataObject dboApp = db.getObjectById(applicationId,SvReader.getTypeIdByName("APPLICATION"), null);

			this.params.put("SV_TOKEN", this.token);
			// SUBMIT_DATE must be a joda DateTime; any other type throws ClassCastException, which
			// the catch block records.
			DateTime submitDate = (DateTime) dboApp.getVal("SUBMIT_DATE");
			params.put("ref_date", submitDate);
			// The job is read as of the current time and handed to the rule under SELECTION.
			DbDataObject job = db.getObjectById(objectProcessed.getParent_id(), 72L, new DateTime());
			this.params.put("SELECTION", job);

			// With no rule, nothing is evaluated or saved, but both commits still run.
			if (this.dboRule != null) {
				isSuccess = engine.execute(this.dboRule.getObject_id(), results, dboApp, this.params, false);
				taskObj.setVal("RESULT", ((isSuccess) ? "1" : "2"));

				if (!results.getItems().isEmpty())
					taskDetails.add(
							insertDetail(taskObj.getObject_id(), "RULE_ENGINE_EXEC", results.getItems().get(0).getParent_id().toString(), ""));

				// NOTE is set only on success; a failed rule leaves NOTE unchanged.
				if (isSuccess)
					this.taskObj.setVal("NOTE", "Selection task successfully executed");
				// Starts as true, so an empty result list leads to SELECTED.
				Boolean shouldSelect = true;
				if (results != null && !results.getItems().isEmpty()) {
					for (DbDataObject tempResult : results.getItems()) {
						if (tempResult.getVal("RESULT") != null) {
							String result = tempResult.getVal("RESULT").toString();
							if (result != null) {
								Gson gson = new Gson();
								SvActionResult svResult = new SvActionResult();
								JsonObject jobj = gson.fromJson(result, JsonObject.class);
								svResult.fromJson(jobj);
								if (svResult != null && svResult.getResult() != null) {
									result = svResult.getResult();
								}
							}
							// When the parsed JSON gives no result text, the raw RESULT string is
							// compared instead; the first non-PASS entry ends the loop.
							if (!result.equals("PASS")) {
								shouldSelect = false;
								break;
							}

						}
					}
				}

				// Exactly one of SELECTED or NOT_SEL is set whenever a rule ran, and the object is
				// saved either way.
				if (shouldSelect.equals(true)) {
					objectProcessed.setStatus("SELECTED");
				} else {
					objectProcessed.setStatus("NOT_SEL");
				}
				svw.saveObject(objectProcessed); // save object to update status

				// Matches a claim whose PARENT_ID is the processed object's SVAROG_OBJ_ID and
				// whose SELECTION_ID is the processed object's parent id.
				DbSearchExpression findPaymClaim = new DbSearchExpression();
				DbSearchCriterion byParentId = new DbSearchCriterion("PARENT_ID", DbSearchCriterion.DbCompareOperand.EQUAL,
						objectProcessed.getVal("SVAROG_OBJ_ID"));
				DbSearchCriterion bySelectionId = new DbSearchCriterion("SELECTION_ID", DbSearchCriterion.DbCompareOperand.EQUAL,
						objectProcessed.getParent_id());
				findPaymClaim.addDbSearchItem(byParentId);
				findPaymClaim.addDbSearchItem(bySelectionId);

				DbDataArray ret = db.getObjects(findPaymClaim, SvReader.getTypeIdByName("PAYMENT_CLAIM"),
						new DateTime(), 0, 0);
				// When more than one claim matches, only the first is updated; with no match, no
				// claim is changed.
				if (ret != null && !ret.getItems().isEmpty()) {
					DbDataObject paymentClaim = ret.getItems().get(0);
					// The claim's NOTE gets the status just set, either SELECTED or NOT_SEL.
					paymentClaim.setVal("NOTE", objectProcessed.getStatus());
					svw.saveObject(paymentClaim);
				}
			}

			// Commits through the writer and then through the core, whether or not a rule was set.
			svw.dbCommit();
			svcore.dbCommit();
		} catch (Exception e) {
			// Every exception is caught; RESULT becomes "0" and NOTE holds the stack trace cut to
			// at most 1999 characters.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			this.taskObj.setVal("RESULT", "0");
			String exceptionAsString = sw.toString();
			this.taskObj.setVal("NOTE", exceptionAsString.substring(0, Integer.min(exceptionAsString.length(), 1999)));
			// The core is committed on this path as well, so whatever the core holds is committed
			// even though the task failed.
			svcore.dbCommit();
		} finally {
			if (db != null)
				db.release();
			if (svw != null)
				svw.release();
			if (engine != null)
				engine.release();
		}
		// Called after the reader, writer and engine are released, on both the success and failure
		// paths.
		if (worker != null) {
			worker.notifyFinished(this);

		}
		// Always 1; the outcome is carried by RESULT and NOTE on the task object.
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
	 * Builds an unsaved detail record under the given parent; the caller in this class passes an
	 * empty note.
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

}
