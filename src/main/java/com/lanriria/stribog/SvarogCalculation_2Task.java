/*
 * Runs a calculation rule against one application as a task and stores the outcome as calculation
 * records. Setters must supply the core, token, objects to process, rule and task record before
 * call runs. call loads the application named by the first object and runs the rule through
 * RuleEngine, with CalcEngineSave as its save hook. It then marks the task record's RESULT and
 * notifies the worker. CalcEngineSave.saveFinalState matches action results to calc items, sums
 * their amounts, classifies the declaration type, replaces the previous calculation of the same
 * type, and saves results, details and penalties. The static helpers decide whether the farmer is
 * still inside the 30-day amendment window.
 */
package com.lanriria.stribog;

import com.peruntech.agriPluginManager.AdapterLoader;
import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.RuleEngine;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.ISvRuleEngineSave;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SvarogCalculation_2Task implements ISvarogTask {

	static final Logger log4j = LogManager.getLogger(SvarogCalculation_2Task.class.getName());
	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	private DbDataObject dbo;
	private List<DbDataObject> objectsToProcess;
	private Connection conn;
	private SvCore svcore;
	private String token;
	private DbDataObject dboRule;
	/**
	 * Starts as an empty list so call can append its audit detail even if setTaskDetails was never
	 * called; setTaskDetails replaces the list wholesale.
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

		// Declared outside the try so the finally block can release whichever of these were
		// created before a failure.
		SvReader db = null;
		SvWriter svw = null;
		RuleEngine engine = null;

		try {
			db = new SvReader(svcore);
			// Auto-commit is off, so changes made through this reader or the writer built on it
			// persist only if dbCommit below is reached; an exception skips it.
			db.dbSetAutoCommit(false);
			svw = new SvWriter(db);
			Boolean isSuccess = false;
			DbDataArray results = new DbDataArray();
			Map<Object, Object> params = new TreeMap<Object, Object>();
			// The first object to process carries the application id in SVAROG_OBJ_ID; an empty
			// list throws here and ends in the catch branch with RESULT 0.
			Long applicationId = (Long) objectsToProcess.get(0).getVal("SVAROG_OBJ_ID");
			DbDataObject dboApp = db.getObjectById(applicationId, db.getTypeIdByName("APPLICATION"), null);
			AdapterLoader ld = new AdapterLoader();
			// Loads the adapter for the application's APP_TYPE_ID before the rule runs.
			ld.loadApplicationAdapterByType(new Long(dboApp.getVal("APP_TYPE_ID").toString()));

			//add params
			params.put("SV_TOKEN", token);

			//create the engine and call RE and execute first CALC rule
			engine = new RuleEngine(svcore);
			// The engine hands its final state to this hook, which writes the CALC records in
			// saveFinalState.
			CalcEngineSave ruleEngineSave = new CalcEngineSave();
			engine.setRuleEngineSave(ruleEngineSave);

			//execute the rule
			isSuccess = engine.execute(dboRule.getObject_id(), results, dboApp, params, false);

			//set the task result
			dbo.setVal("RESULT", isSuccess ? "1" : "2");

			//create result for audit 
			if (!results.getItems().isEmpty())
				taskDetails.add(insertDetail(dbo.getObject_id(), "RULE_ENGINE_EXEC",
						results.getItems().get(0).getParent_id().toString(), ""));

			svw.dbCommit();
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);

			// RESULT is 1 when the engine reports success, 2 when it reports failure, and 0 when
			// anything threw; the stack trace goes to NOTE.
			dbo.setVal("RESULT", "0");
			String exceptionAsString = sw.toString();
			// Keeps at most 1999 characters of the trace, so a 5000-character trace is cut to its
			// first 1999.
			dbo.setVal("NOTE", exceptionAsString.substring(0, Integer.min(exceptionAsString.length(), 1999)));
		} finally {
			if (db != null)
				db.release();
			if (svw != null)
				svw.release();
			if (engine != null)
				engine.release();
		}

		// Runs after try, catch and finally, so the worker hears the task finished whether the
		// rule succeeded, failed or threw.
		if (this.worker != null) {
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
		return this.taskDetails;
	}

	/**
	 * Builds an unsaved audit detail of object type 75 under the task record; call only adds it to
	 * taskDetails and does not save it.
	 */
	private static DbDataObject insertDetail(Long parentId, String resultType, String result, String resultNote) {
		DbDataObject currObjToSave = new DbDataObject();

		// preapre the settings
		currObjToSave.setObject_type(75L);
		currObjToSave.setParent_id(parentId);
		currObjToSave.setVal("RESULT_TYPE", resultType);
		currObjToSave.setVal("RESULT", result);
		currObjToSave.setVal("RESULT_NOTE", resultNote);

		return currObjToSave;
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
		return null;
	}

	@Override
	public void setAdditionalParams(LinkedHashMap<Object, Object> params) {

	}

	/**
	 * Save hook passed to RuleEngine; only saveFinalState does work, and saveCurrentState is
	 * empty.
	 */
	public class CalcEngineSave implements ISvRuleEngineSave {

		@Override
		public void saveFinalState(SvCore parentCore, DbDataObject targetObject, DbDataArray actionResults,
				Boolean success) throws SvException {

			SvReader svr = null;
			SvWriter svw = null;
			Boolean hasVegetableDecl = false;
			Boolean hasAnimalsDecl = false;
			int declaration_type = 0;
			try {

				// A failed execution writes nothing; the finally block still runs, but both
				// handles are still null.
				if (!success)
					return;

				// Opens its own reader and writer on the engine's core and commits them itself at
				// the end, separately from the transaction in call.
				svr = new SvReader(parentCore);
				svw = new SvWriter(svr);
				Long actionId = null;
				Long executionId = null;
				DbDataObject dboCalc = new DbDataObject(svr.getTypeIdByName("CALC"));
				DbDataObject calcResultToSave = null;
				DbDataObject dboLastValidCalc = null;
				DbDataArray dboCalcDetailsToSave = null;
				DbDataArray dboCalcPenaltiesToSave = null;

				DbDataArray arrCalcResultToSave = new DbDataArray();
				DbDataArray arrCalcDetailsToSave = new DbDataArray();
				DbDataArray arrCalcPenaltiesToSave = new DbDataArray();
				Boolean isAppBlocked = false;

				BigDecimal totalClcResult = new BigDecimal("0");
				BigDecimal totalClcResult1 = new BigDecimal("0");
				BigDecimal totalClcResult2 = new BigDecimal("0");
				BigDecimal totalPreClcResult = new BigDecimal("0");
				BigDecimal totalFinalClcResult = new BigDecimal("0");

				// Calculation types hang under the application type; only the first one returned
				// is used.
				DbDataArray arrCalcTypes = svr.getObjectsByParentId(
						new Long(targetObject.getVal("APP_TYPE_ID").toString()), svr.getTypeIdByName("CALC_TYPE"), null,
						0, 0);

				// The application's parent id is passed as the farmer id, so amendment status
				// depends on that farmer's earliest submission of this application type.
				Boolean canBeAmmended = checkIfApplicationCanBeAmmended(targetObject.getParent_id(), svr,
						new Long(targetObject.getVal("APP_TYPE_ID").toString()));

				if (!arrCalcTypes.getItems().isEmpty()) {
					DbDataObject dboCalcType = arrCalcTypes.getItems().get(0);
					dboLastValidCalc = getLastValidCalcForApp(targetObject.getObject_id(),
							dboCalcType.getObject_id(), svr);
					dboCalc.setParent_id(targetObject.getObject_id());
					dboCalc.setVal("CALC_TYPE_ID", dboCalcType.getObject_id());
					// Totals start at zero so the CALC record is complete even when nothing
					// matches; they are overwritten below only if at least one result matched.
					dboCalc.setVal("TOTAL_CLC_RESULT", totalFinalClcResult);
					dboCalc.setVal("TOTAL_CLC_RESULT_1", totalFinalClcResult);
					dboCalc.setVal("TOTAL_CLC_RESULT_2", totalFinalClcResult);
					dboCalc.setVal("TOTAL_CLC_FINAL_RESULT", totalFinalClcResult);

					DbDataArray arrCalcItems = svr.getObjectsByParentId(dboCalcType.getObject_id(),
							svr.getTypeIdByName("CALC_ITEM"), null, 0, 0);
					if (!arrCalcItems.getItems().isEmpty()) {
						// Pairs each calc item with the first action result whose ACTION_ID equals
						// the item's EXECUTION_ID. The break stops at that match, so an item adds
						// at most one result, and an item with no match adds none.
						for (DbDataObject dboCalcItem : arrCalcItems.getItems()) {
							executionId = (Long) dboCalcItem.getVal("EXECUTION_ID");
							for (DbDataObject dboactionResult : actionResults.getItems()) {
								actionId = (Long) dboactionResult.getVal("ACTION_ID");
								if (actionId.equals(executionId)) {
									calcResultToSave = (DbDataObject) dboactionResult.getVal("RESULT");
									calcResultToSave.setVal("CALC_ITEM_ID", dboCalcItem.getObject_id());

									// Once any result reports IS_APP_BLOCKED as true, the flag
									// stays true for the rest of the loop.
									if (!isAppBlocked)
										isAppBlocked = (Boolean) calcResultToSave.getVal("IS_APP_BLOCKED");

									if (!hasVegetableDecl) {
										// A measure counts as a vegetable declaration when its
										// code starts with "1." or ends with "215-2" and its
										// CLC_RESULT text is not exactly "0". Animal declarations
										// use the "2." prefix the same way.
										if (calcResultToSave.getVal("MEASURE").toString().startsWith("1.")
												&& !calcResultToSave.getVal("CLC_RESULT").toString().equals("0"))
											hasVegetableDecl = true;
										else if (calcResultToSave.getVal("MEASURE").toString().endsWith("215-2")
												&& !calcResultToSave.getVal("CLC_RESULT").toString().equals("0"))
											hasVegetableDecl = true;
									}

									if (!hasAnimalsDecl && calcResultToSave.getVal("MEASURE").toString().startsWith("2.")
											&& !calcResultToSave.getVal("CLC_RESULT").toString().equals("0")) {
										hasAnimalsDecl = true;
									}
									// All five amounts are parsed from their string form and
									// summed exactly with BigDecimal, e.g. CLC_RESULT values
									// 100.50 and 49.50 total 150.00.
									totalClcResult = totalClcResult.add(new BigDecimal(
											calcResultToSave.getVal("CLC_RESULT").toString()));
									totalClcResult1 = totalClcResult1.add(new BigDecimal(
											calcResultToSave.getVal("CLC_RESULT_1").toString()));
									totalClcResult2 = totalClcResult2.add(new BigDecimal(
											calcResultToSave.getVal("CLC_RESULT_2").toString()));
									totalPreClcResult = totalPreClcResult.add(new BigDecimal(
											calcResultToSave.getVal("PRE_CLC_RESULT").toString()));
									totalFinalClcResult = totalFinalClcResult.add(new BigDecimal(
											calcResultToSave.getVal("FINAL_CLC_RESULT").toString()));

									arrCalcResultToSave.addDataItem(calcResultToSave);

									// A missing SUPPORT_AMOUNT is filled from the payment measure
									// type named by the item's CALC_DETAIL_OBJ_ID.
									if (calcResultToSave.getVal("SUPPORT_AMOUNT") == null)
										calcResultToSave.setVal("SUPPORT_AMOUNT", getSupportAmount(
												(Long) dboCalcItem.getVal("CALC_DETAIL_OBJ_ID"), svr));

									break;
								}
							}
						}
					}
				}
				// Nothing is deleted or saved unless at least one result matched, so an existing
				// calculation survives a run that produced no results.
				if (!arrCalcResultToSave.getItems().isEmpty()) {
					dboCalc.setVal("TOTAL_CLC_RESULT", totalClcResult);
					dboCalc.setVal("TOTAL_CLC_RESULT_1", totalClcResult1);
					dboCalc.setVal("TOTAL_CLC_RESULT_2", totalClcResult2);
					// The penalty is the drop from pre-calculated to final amounts, e.g. 1000 pre
					// and 800 final give 200. It is computed before a block zeroes the final
					// total.
					dboCalc.setVal("TOTAL_MONETARY_PENALTY", totalPreClcResult.subtract(totalFinalClcResult));
					dboCalc.setVal("TOTAL_CLC_FINAL_RESULT", totalFinalClcResult);
					if (isAppBlocked)
						dboCalc.setVal("TOTAL_CLC_FINAL_RESULT", 0);
					// Inside the amendment window, correction codes 4 to 6 take the place of
					// regular codes 1 to 3; no declaration gives 0 either way.
					if (canBeAmmended) {
						if (hasAnimalsDecl && hasVegetableDecl) {
							declaration_type = 6; //MIXED correction
						} else if (hasVegetableDecl) {
							declaration_type = 4; // VEG corection
						} else if (hasAnimalsDecl) {
							declaration_type = 5; // ANIM correction
						} else {
							declaration_type = 0; //UNKNOWN correction
						}
					} else {
						if (hasAnimalsDecl && hasVegetableDecl) {
							declaration_type = 3; //mixed
						} else if (hasVegetableDecl) {
							declaration_type = 1; //veg
						} else if (hasAnimalsDecl) {
							declaration_type = 2; //animalls
						} else {
							declaration_type = 0; //unknown
						}
					}
					dboCalc.setVal("DECLARATION_TYPE", declaration_type);
					// the last valid calculation is replaced only by a new one
					if (dboLastValidCalc != null)
						svw.deleteObject(dboLastValidCalc, false);
					// Saving dboCalc first gives it the object id that the results below use as
					// their parent.
					svw.saveObject(dboCalc, false);

					for (DbDataObject dbo : arrCalcResultToSave.getItems()) {
						dbo.setParent_id(dboCalc.getObject_id());
						if (isAppBlocked)
							dbo.setVal("FINAL_CLC_RESULT", 0);
						// Each result is saved on its own because its new object id becomes the
						// parent of its details.
						svw.saveObject(dbo, false);

						dboCalcDetailsToSave = dbo.getVal("CLC_DETAILS") != null
								? (DbDataArray) dbo.getVal("CLC_DETAILS")
								: null;
						dboCalcPenaltiesToSave = dbo.getVal("CLC_PENALTIES") != null
								? (DbDataArray) dbo.getVal("CLC_PENALTIES")
								: null;

						if (dboCalcDetailsToSave != null) {
							for (DbDataObject dboClcDetails : dboCalcDetailsToSave.getItems()) {
								dboClcDetails.setParent_id(dbo.getObject_id());
								if (isAppBlocked)
									dboClcDetails.setVal("FINAL_CLC_RESULT", 0);
								arrCalcDetailsToSave.addDataItem(dboClcDetails);
							}
						}

						if (dboCalcPenaltiesToSave != null) {
							for (DbDataObject dboClcPenalties : dboCalcPenaltiesToSave.getItems()) {
								// Penalties attach to the CALC record itself, while details attach
								// to their individual result.
								dboClcPenalties.setParent_id(dboCalc.getObject_id());
								arrCalcPenaltiesToSave.addDataItem(dboClcPenalties);
							}
						}

					}
				}
				// Details and penalties are saved in batches only after every result is saved and
				// their parent ids are set.
				if (!arrCalcDetailsToSave.getItems().isEmpty())
					svw.saveObject(arrCalcDetailsToSave, true, false);
				if (arrCalcPenaltiesToSave.getItems().size() > 0)
					svw.saveObject(arrCalcPenaltiesToSave, true, false);
				svw.dbCommit();
			} finally {
				if (svr != null)
					svr.release();
				if (svw != null)
					svw.release();
			}

		}

		@Override
		public void saveCurrentState(SvCore parentCore, DbDataObject currentAction, DbDataObject execObj,
				DbDataArray actionResults, Boolean success) throws SvException {

		}

		/**
		 * Returns the first CALC under the application whose CALC_TYPE_ID matches, or null when
		 * none does; saveFinalState deletes this record before saving the new one.
		 */
		private DbDataObject getLastValidCalcForApp(Long parentId, Long calcTypeId, SvReader svr) throws SvException {
			DbDataObject dboCalc = null;
			DbDataArray arrCalcs = svr.getObjectsByParentId(parentId, svr.getTypeIdByName("CALC"), null, 0, 0);
			if (arrCalcs != null) {
				for (DbDataObject dboItem : arrCalcs.getItems()) {
					if (((Long) dboItem.getVal("CALC_TYPE_ID")).equals(calcTypeId)) {
						dboCalc = dboItem;
						break;
					}

				}
			}
			return dboCalc;
		}

		/**
		 * Reads SUPPORT_AMOUNT from the payment measure type and converts it to Long through its
		 * string form.
		 */
		private Long getSupportAmount(Long objectId, SvReader svr) throws SvException {
			DbDataObject dboMeasureType = svr.getObjectById(objectId, svr.getTypeIdByName("PAYMENT_MEASURE_TYPE"),
					null);
			return Long.valueOf(dboMeasureType.getVal("SUPPORT_AMOUNT").toString());
		}
	}

	/**
	 * True only when the farmer has a SUBMITTED or CHANGED application of this type and now is
	 * before its earliest submit date plus 30 days. For example, a first submission on day 1 gives
	 * true when checked on day 25 and false on day 32; no qualifying application gives false.
	 */
	public static Boolean checkIfApplicationCanBeAmmended(Long farmerId, SvReader dbu, Long appType)
			throws SvException {
		Boolean result = false;
		DateTime veryFirstSubmittedDate = findFirstDateOfSubmission(farmerId, dbu, appType);
		if (veryFirstSubmittedDate != null) {
			DateTime deadline = veryFirstSubmittedDate.plusDays(30); // 30 дена след първото подаване

			// Check if Now() is before the deadline
			if (new DateTime().isBefore(deadline)) {
				result = true;
			} else {
				log4j.info("Application can't be submmited. 30 days since its first submission has past.");
			}
		}
		return result;
	}

	/**
	 * Scans all the farmer's applications and keeps the earliest SUBMIT_DATE among those of the
	 * given type with status SUBMITTED or CHANGED; returns null when none qualify.
	 */
	public static DateTime findFirstDateOfSubmission(Long farmerId, SvReader dbu, Long appType) throws SvException {
		DbDataArray applicationsForFarmer = dbu.getObjectsByParentId(farmerId, dbu.getTypeIdByName("APPLICATION"), null,
				null, null);
		DateTime firstSubmittedDate = null;

		for (DbDataObject tempDbo : applicationsForFarmer.getItems()) {

			String status = tempDbo.getStatus();
			Long appTypeCurr = (Long) tempDbo.getVal("APP_TYPE_ID");

			if (status != null && (status.equals("SUBMITTED") || status.equals("CHANGED"))
					&& appType.equals(appTypeCurr)) {
				DateTime currDate = (DateTime) tempDbo.getVal("SUBMIT_DATE");
				if (firstSubmittedDate == null) {
					firstSubmittedDate = currDate;
				} else if (currDate.isBefore(firstSubmittedDate)) {
					firstSubmittedDate = currDate;
				}
			}
		}
		return firstSubmittedDate;
	}

}
