/*
 * Drives the engine end to end on a fresh database per test. setUp saves a farmer and an
 * application type. app and job build SUBMITTED applications and TASK_GEN jobs with their task
 * type, job task, job objects and VALID tasks. run then calls runOnce until a target count of
 * FINISHED tasks is reached or twenty seconds pass. Assertions read back statuses, task RESULT
 * values and task detail rows through get, taskOf, jobObjectOf and detail. finished counts tasks
 * across the whole database, so the targets given to run add up within a test: each later call
 * passes the running total.
 */
package com.lanriria.stribog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanriria.stribog.Managers.SvarogPolledWorkerManager;
import com.lanriria.svarog.SvConf;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.lanriria.svarog_common.DbSearchExpression;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;

/** Jobs run by the Stribog start's classes on the stand-in's database, with the rule code of rules.TestRules. */
public class StribogTest {
	/**
	 * Replaced in every setUp, so each test works on its own in-memory database and token.
	 */
	TestDb db;
	/**
	 * Owner of every application built by app; tests that reassign it make later applications
	 * belong to another farmer.
	 */
	DbDataObject farmer;
	DbDataObject appType;

	@Before
	public void setUp() throws Exception {
		db = new TestDb();
		// Every application built by app hangs under this farmer and refers to this type, so both
		// must exist before the first app call.
		farmer = db.save("FARMER", null, null, "FIC", "F1");
		appType = db.save("APPLICATION_TYPE", null, null, "LABEL_CODE", "EDBAR");
	}

	/**
	 * Saves a SUBMITTED application with the given APP_ID and the current time as SUBMIT_DATE.
	 * Across the tests, APP_ID 100 passes the check actions and 900 does not.
	 */
	DbDataObject app(long appId) throws Exception {
		return db.save("APPLICATION", farmer.getObject_id(), "SUBMITTED", "APP_ID", appId, "APP_TYPE_ID",
				appType.getObject_id(), "SUBMIT_DATE", new DateTime());
	}

	/**
	 * A job in TASK_GEN of a new task type, with params in the task type and the job task, a job object
	 * per application and a VALID task per job object (or one task for the whole job).
	 */
	DbDataObject job(String taskObjectType, String params, boolean taskPerObject, String taskParams,
			DbDataObject... apps) throws Exception {
		// Each job gets its own new task type, so two jobs never share one even with the same
		// TASK_OBJECT_TYPE; the same params go on both the task type and the job task.
		DbDataObject taskType = db.save("SVAROG_TASK_TYPE", null, null, "TASK_OBJECT_TYPE", taskObjectType, "PARAMS", params);
		// TITLE holds the task object type, which
		// ruleWithoutActionsFinishesEachTaskTypeAndAMissingApplicationFails uses as its assertion
		// message.
		DbDataObject job = db.save("SVAROG_JOB", null, "TASK_GEN", "TITLE", taskObjectType);
		DbDataObject jobTask = db.save("SVAROG_JOB_TASK", job.getObject_id(), null, "TASK_TYPE",
				taskType.getObject_id(), "PARAMS", params);
		// With no apps the job has no job objects, and in per-object mode no tasks at all.
		for (DbDataObject app : apps) {
			DbDataObject jobObject = db.save("SVAROG_JOB_OBJECT", job.getObject_id(), null, "SVAROG_OBJ_ID",
					app.getObject_id());
			// In per-object mode each task points at its job object through TASK_OBJ_ID, and
			// taskOf finds tasks only that way.
			if (taskPerObject)
				db.save("SVAROG_TASK", jobTask.getObject_id(), null, "TASK_OBJ_ID", jobObject.getObject_id(), "PARAMS",
						taskParams);
		}
		// The single whole-job task has no TASK_OBJ_ID; tests reach it through the job task's
		// SVAROG_TASK children instead.
		if (!taskPerObject)
			db.save("SVAROG_TASK", jobTask.getObject_id(), null, "PARAMS", taskParams);
		return job;
	}

	/**
	 * Per-object job whose params name the rule to run. A null ruleName yields the text
	 * params.task.transition_rule_code=null; as the RANK and CALC jobs pass.
	 */
	DbDataObject job(String taskObjectType, String ruleName, DbDataObject... apps) throws Exception {
		return job(taskObjectType, "params.task.transition_rule_code=" + ruleName + ";", true, null, apps);
	}

	/**
	 * Reads the first column of the first row. Callers pass COUNT or MAX queries, which return
	 * exactly one row; a MAX over no rows is SQL NULL and getLong reads it as 0.
	 */
	long countOf(String sql) throws Exception {
		try (Statement st = db.svr.dbGetConn().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Counts FINISHED tasks of all jobs, including those finished by SQL in a test.
	 */
	long finished() throws Exception {
		return countOf("SELECT COUNT(*) FROM SVAROG_TASK WHERE STATUS='FINISHED'");
	}

	/** Runs the engine until that many tasks are FINISHED, or 20 seconds. */
	Stribog run(Stribog stribog, long finishedTasks) throws Exception {
		// The deadline keeps a stuck engine from hanging the build; on timeout the assertEquals
		// below reports the actual count.
		long end = System.currentTimeMillis() + 20000;
		while (finished() < finishedTasks && System.currentTimeMillis() < end) {
			stribog.runOnce();
			// Pauses 100 ms between passes, far shorter than the pause in main, so tests finish
			// quickly.
			Thread.sleep(100);
		}
		// Exact equality, so the test also fails when more tasks finished than expected.
		assertEquals(finishedTasks, finished());
		return stribog;
	}

	/**
	 * Builds a new engine with interrupt workers on each call; tests that must keep one engine
	 * across runs use the two-argument form.
	 */
	Stribog run(long finishedTasks) throws Exception {
		return run(new Stribog(db.token, false), finishedTasks);
	}

	/**
	 * Matches on SVAROG_OBJ_ID and returns null when the application is not in the job, so callers
	 * chaining getObject_id would throw.
	 */
	DbDataObject jobObjectOf(DbDataObject job, DbDataObject app) throws Exception {
		for (DbDataObject jobObject : db.children(job, "SVAROG_JOB_OBJECT").getItems())
			if (jobObject.getVal("SVAROG_OBJ_ID").equals(app.getObject_id()))
				return jobObject;
		return null;
	}

	/** The task of the job object of the application, as saved. */
	DbDataObject taskOf(DbDataObject job, DbDataObject app) throws Exception {
		// Searches tasks whose TASK_OBJ_ID equals the job object's id and takes the first hit; it
		// throws when the job object or the task is missing.
		return db.svr.getObjects(new DbSearchExpression().addDbSearchItem(new DbSearchCriterion("TASK_OBJ_ID",
				DbCompareOperand.EQUAL, jobObjectOf(job, app).getObject_id())), 74L, null, 0, 0).getItems().get(0);
	}

	/** The RESULT of the task's detail of that RESULT_TYPE, or null. */
	String detail(DbDataObject task, String resultType) throws Exception {
		// Returns the first detail with that RESULT_TYPE; the constant-first equals tolerates a
		// detail whose RESULT_TYPE is null.
		for (DbDataObject detail : db.children(task, "SVAROG_TASK_DETAIL").getItems())
			if (resultType.equals(detail.getVal("RESULT_TYPE")))
				return (String) detail.getVal("RESULT");
		return null;
	}

	/** Each task runs once (one rule execution each), also one added later; a dependent task waits. */
	void tasksRunOnce(boolean polled) throws Exception {
		// Rule approve with one check action, found by the name in the job params.
		db.rule("approve", "check");
		DbDataObject app3 = app(3);
		// otherJob's task is the one the later task waits for; moving otherJob to VALID takes it
		// out of TASK_GEN, so the engine leaves its task alone and the dependency stays open.
		DbDataObject otherJob = job("AUTOAPPROVE_TASK", "approve", app3);
		DbDataObject waitedFor = taskOf(otherJob, app3);
		db.sql("UPDATE SVAROG_JOB SET STATUS='VALID' WHERE OBJECT_ID=" + otherJob.getObject_id());
		DbDataObject job = job("AUTOAPPROVE_TASK", "approve", app(1), app(2));
		DbDataObject jobTask = db.children(job, "SVAROG_JOB_TASK").getItems().get(0);
		// Task without TASK_OBJ_ID that names waitedFor as its DEPENDENT_TASK_ID.
		DbDataObject waiting = db.save("SVAROG_TASK", jobTask.getObject_id(), null, "DEPENDENT_TASK_ID",
				waitedFor.getObject_id());
		// Target 2: only the two job-object tasks can finish while waitedFor is open.
		Stribog stribog = run(new Stribog(db.token, polled), 2);
		// One more pass to show the waiting task is still untouched.
		stribog.runOnce();
		assertEquals("VALID", db.get(waiting).getStatus());

		// A task added after the engine started, to show later tasks are picked up too.
		db.save("SVAROG_TASK", jobTask.getObject_id(), null);
		// Finishing waitedFor by SQL releases the waiting task without the engine ever running
		// waitedFor.
		db.sql("UPDATE SVAROG_TASK SET STATUS='FINISHED' WHERE OBJECT_ID=" + waitedFor.getObject_id());
		// 5 = the two earlier tasks, waitedFor, the added task and the released waiting task.
		run(stribog, 5);
		// Extra passes that would add rule executions if a finished task were taken again; 4
		// executions means each of the four tasks the engine ran ran once.
		for (int i = 0; i < 5; i++)
			stribog.runOnce();
		assertEquals(4, countOf("SELECT COUNT(*) FROM SVAROG_RULE_EXEC"));
	}

	@Test
	public void tasksRunOnceWithInterruptWorkersAndDependentTaskWaits() throws Exception {
		tasksRunOnce(false);
	}

	@Test
	public void tasksRunOnceWithPolledWorkersAndDependentTaskWaits() throws Exception {
		tasksRunOnce(true);
	}

	@Test
	public void transitionMovesPassingApplicationsToAdmControl() throws Exception {
		// With checkY the passing application moves to ADM_CTRL and the failing one stays
		// SUBMITTED.
		db.rule("transition", "checkY");
		DbDataObject passing = app(100), failing = app(900);
		DbDataObject job = job("TRANSFER_APPS_TO_ADM_CONTROL", "transition", passing, failing);
		run(2);
		assertEquals("ADM_CTRL", db.get(passing).getStatus());
		assertEquals("SUBMITTED", db.get(failing).getStatus());
		DbDataObject task = taskOf(job, passing);
		assertEquals("1", task.getVal("RESULT"));
		// The RULE_ENGINE_EXEC detail must hold the id of the latest rule execution row for the
		// passing application.
		assertEquals(countOf("SELECT MAX(OBJECT_ID) FROM SVAROG_RULE_EXEC WHERE OBJ_ID=" + passing.getObject_id()),
				Long.parseLong(detail(task, "RULE_ENGINE_EXEC")));
	}

	@Test
	public void selectionToPaySelectsAndNotesThePaymentClaim() throws Exception {
		db.rule("paymentCheck", "check");
		DbDataObject passing = app(100), failing = app(900);
		DbDataObject job = job("SELECTION_PAY", "paymentCheck", passing, failing);
		// Each claim carries the job's id as SELECTION_ID; its NOTE must end up equal to its job
		// object's status.
		DbDataObject claim = db.save("PAYMENT_CLAIM", passing.getObject_id(), null, "SELECTION_ID", job.getObject_id());
		DbDataObject otherClaim = db.save("PAYMENT_CLAIM", failing.getObject_id(), null, "SELECTION_ID", job.getObject_id());
		run(2);
		assertEquals("SELECTED", db.get(jobObjectOf(job, passing)).getStatus());
		assertEquals("NOT_SEL", db.get(jobObjectOf(job, failing)).getStatus());
		assertEquals("SELECTED", db.get(claim).getVal("NOTE"));
		assertEquals("NOT_SEL", db.get(otherClaim).getVal("NOTE"));
	}

	@Test
	public void processPaymentPaysWhenEveryResultPasses() throws Exception {
		db.rule("processPayments", "check");
		DbDataObject passing = app(100), failing = app(900);
		DbDataObject job = job("PROCESS_PAYMENT", "processPayments", passing, failing);
		run(2);
		assertEquals("PAID", db.get(jobObjectOf(job, passing)).getStatus());
		assertEquals("NOT_PAID", db.get(jobObjectOf(job, failing)).getStatus());
		// RESULT 1 marks a passing rule and 2 a rule that ran but did not pass; in other tests 0
		// marks a task that could not run or threw.
		assertEquals("1", taskOf(job, passing).getVal("RESULT"));
		assertEquals("2", taskOf(job, failing).getVal("RESULT"));
	}

	@Test
	public void ruleWithoutActionsFinishesEachTaskTypeAndAMissingApplicationFails() throws Exception {
		// empty has no actions. RANK and RANK_ANIMAL_2017 jobs name no rule in their params, so
		// the two rank rules must exist under these names.
		db.rule("empty");
		db.rule("rankApplication_edbar2016");
		db.rule("rankApplication_edbar2017");
		DbDataObject app = app(100), gone = app(200);
		List<DbDataObject> jobs = new ArrayList<DbDataObject>();
		for (String type : new String[] { "PROCESS_PAYMENT", "SELECTION_PAY", "SELECTION_REFUSAL",
				"TRANSFER_APPS_TO_ADM_CONTROL", "RANKING" })
			jobs.add(job(type, "empty", app));
		jobs.add(job("RANK", null, app));
		jobs.add(job("RANK_ANIMAL_2017", null, app));
		DbDataObject transition = job("TRANSFER_APPS_TO_ADM_CONTROL", "empty", gone);
		// Deleting the application after its job is built gives the transition task RESULT 0.
		db.sql("DELETE FROM APPLICATION WHERE OBJECT_ID=" + gone.getObject_id());
		// 8 = five named-rule jobs, the two rank jobs and the transition job for gone.
		run(8);
		for (DbDataObject job : jobs)
			assertEquals((String) job.getVal("TITLE"), "1", taskOf(job, app).getVal("RESULT"));
		assertEquals("0", taskOf(transition, gone).getVal("RESULT"));
	}

	@Test
	public void aTaskWhoseRuleIsAddedLaterRunsOnTheSameEngine() throws Exception {
		DbDataObject app = app(100);
		// The job names a rule, late, that does not exist yet.
		job("TRANSFER_APPS_TO_ADM_CONTROL", "late", app);
		Stribog stribog = new Stribog(db.token, false);
		// One pass with the rule still absent; the same engine must then finish the task once the
		// rule exists.
		stribog.runOnce();
		db.rule("late", "checkY");
		run(stribog, 1);
		assertEquals("ADM_CTRL", db.get(app).getStatus());
	}

	@Test
	public void taskOfAJobWhoseOwnerIsGoneFailsUnrun() throws Exception {
		db.rule("approve", "check");
		DbDataObject app = app(100);
		DbDataObject job = job("AUTOAPPROVE_TASK", "approve", app);
		// USER_ID -1 points at no user; the task ends with RESULT 0 and the job object stays
		// VALID.
		db.sql("UPDATE SVAROG_JOB SET USER_ID=-1 WHERE OBJECT_ID=" + job.getObject_id());
		run(1);
		assertEquals("0", taskOf(job, app).getVal("RESULT"));
		assertEquals("VALID", db.get(jobObjectOf(job, app)).getStatus());
	}

	@Test
	public void finishedTaskThatCouldNotBeSavedIsSavedAtTheNextClean() throws Exception {
		db.rule("approve", "check");
		DbDataObject app = app(100);
		DbDataObject job = job("AUTOAPPROVE_TASK", "approve", app);
		Stribog stribog = new Stribog(db.token, false);
		// Hands tasks to workers directly, not through runOnce, then waits until a worker has
		// queued a finished task for cleaning.
		stribog.poolManager.pollTasks();
		while (stribog.poolManager.getTaskToCleanCount() == 0)
			Thread.sleep(50);
		// A second connection holds an uncommitted change on the task row while cleanPurgedTasks
		// runs, and rolls it back afterwards. The later run must still find the task saved as
		// FINISHED with RESULT 1.
		try (Connection other = SvConf.getConnection(); Statement st = other.createStatement()) {
			st.execute("UPDATE SVAROG_TASK SET NOTE='busy' WHERE OBJECT_ID=" + taskOf(job, app).getObject_id());
			stribog.poolManager.cleanPurgedTasks();
			other.rollback();
		}
		run(stribog, 1);
		assertEquals("1", taskOf(job, app).getVal("RESULT"));
	}

	@Test
	public void polledManagerWithoutFreeWorkersTakesNoTask() throws Exception {
		// A manager with no registered workers returns 0 from assignTask for a fresh task.
		assertEquals(0, (int) new SvarogPolledWorkerManager().assignTask(new SvarogTask()));
	}

	@Test
	public void autoApprovalLeavesAFailedRuleUnapproved() throws Exception {
		db.rule("approve", "check");
		DbDataObject passing = app(100), failing = app(900);
		DbDataObject job = job("AUTOAPPROVE_TASK", "approve", passing, failing);
		run(2);
		assertEquals("APPROVED", db.get(jobObjectOf(job, passing)).getStatus());
		// A rule that does not pass leaves the job object VALID.
		assertEquals("VALID", db.get(jobObjectOf(job, failing)).getStatus());
		assertEquals("1", taskOf(job, passing).getVal("RESULT"));
		assertEquals("2", taskOf(job, failing).getVal("RESULT"));
	}

	@Test
	public void refusalRefusesAndLinksTheArchiveNumber() throws Exception {
		db.rule("refuse", "refuse");
		DbDataObject passing = app(100), failing = app(900);
		DbDataObject archNo = db.save("ARCH_NO_PRINTOUT", passing.getObject_id(), null, "ARCH_NO", "1/1");
		db.save("ARCH_NO_PRINTOUT", failing.getObject_id(), null, "ARCH_NO", "1/2");
		// Link type JOB_OBJECT_WITH_ARCH_NO_PRINTOUT, needed before the job runs so the refused
		// job object can be linked to its archive number.
		db.linkType("JOB_OBJECT_WITH_ARCH_NO_PRINTOUT", 77L, SvReader.getTypeIdByName("ARCH_NO_PRINTOUT"));
		DbDataObject job = job("REFUSAL", "refuse", passing, failing);
		run(2);
		DbDataObject refused = db.get(jobObjectOf(job, passing));
		assertEquals("REFUSED", refused.getStatus());
		assertEquals("VALID", db.get(jobObjectOf(job, failing)).getStatus());
		// Exactly one link from the refused job object to the passing application's archive number
		// row.
		assertEquals(1, countOf("SELECT COUNT(*) FROM SVAROG_LINK WHERE LINK_OBJ_ID_1=" + refused.getObject_id()
				+ " AND LINK_OBJ_ID_2=" + archNo.getObject_id()));
	}

	@Test
	public void polledWorkerRollsBackAFailedRefusalBeforeItsNextTask() throws Exception {
		db.rule("refuse", "refuse");
		DbDataObject failed = app(100), refused = app(200);
		db.save("ARCH_NO_PRINTOUT", failed.getObject_id(), null, "ARCH_NO", "1/1");
		db.save("ARCH_NO_PRINTOUT", refused.getObject_id(), null, "ARCH_NO", "1/2");
		DbDataObject job = job("REFUSAL", "refuse", failed);
		// The first refusal runs before the link type exists and ends with RESULT 0. The same
		// polled engine must then refuse the next job once the link type is added, while the first
		// job object stays VALID.
		Stribog stribog = run(new Stribog(db.token, true), 1);
		db.linkType("JOB_OBJECT_WITH_ARCH_NO_PRINTOUT", 77L, SvReader.getTypeIdByName("ARCH_NO_PRINTOUT"));
		DbDataObject nextJob = job("REFUSAL", "refuse", refused);
		// Cumulative target 2: the unsuccessful task counts as FINISHED too.
		run(stribog, 2);
		assertEquals("0", taskOf(job, failed).getVal("RESULT"));
		assertEquals("VALID", db.get(jobObjectOf(job, failed)).getStatus());
		assertEquals("REFUSED", db.get(jobObjectOf(nextJob, refused)).getStatus());
	}

	@Test
	public void selectionRefusalSelectsPassingApplications() throws Exception {
		db.rule("selectionRefusal", "check");
		DbDataObject passing = app(100), failing = app(900);
		DbDataObject job = job("SELECTION_REFUSAL", "selectionRefusal", passing, failing);
		run(2);
		assertEquals("SELECTED", db.get(jobObjectOf(job, passing)).getStatus());
		assertEquals("VALID", db.get(jobObjectOf(job, failing)).getStatus());
	}

	@Test
	public void calcSumsPositiveValuesAndTellsTheApplicationType() throws Exception {
		// The CALC task type finds this rule by name with no params; its results land in SUM_VAL
		// and APP_TYPE details, not in task fields.
		db.rule("calcApplication_edbar2016", "execCalc_11", "execCalc_21");
		DbDataObject both = app(100), landOnly = app(900);
		DbDataObject job = job("CALC", null, both, landOnly);
		run(2);
		DbDataObject task = taskOf(job, both);
		assertEquals("1", task.getVal("RESULT"));
		assertEquals("100.5", detail(task, "SUM_VAL"));
		assertEquals("3", detail(task, "APP_TYPE"));
		assertEquals("900", detail(taskOf(job, landOnly), "SUM_VAL"));
		assertEquals("1", detail(taskOf(job, landOnly), "APP_TYPE"));
	}

	@Test
	public void ruleActionThatThrowsGivesResultZeroWithTheError() throws Exception {
		// The fail action throws. The task still finishes, with RESULT 0 and the exception message
		// in NOTE.
		db.rule("calcApplication_edbar2017", "fail");
		DbDataObject app = app(100);
		DbDataObject job = job("CALC_2017", null, app);
		run(1);
		DbDataObject task = taskOf(job, app);
		assertEquals("0", task.getVal("RESULT"));
		assertTrue(((String) task.getVal("NOTE")).contains("failed on purpose"));
	}

	@Test
	public void calculationSavesTheCalcAndReplacesTheLastOne() throws Exception {
		DbDataObject rule = db.rule("calcApplication_edbar2017_1", "calcLand", "calcAnimal");
		DbDataObject calcType = db.save("CALC_TYPE", appType.getObject_id(), null, "LABEL_CODE", "EDBAR_CALC");
		DbDataObject measure = db.save("PAYMENT_MEASURE_TYPE", null, null, "SUPPORT_AMOUNT", 7);
		// Each action of the rule gets a CALC_ITEM under the calc type pointing at the measure,
		// whose SUPPORT_AMOUNT 7 must reach the CALC_RESULT.
		for (DbDataObject action : db.children(rule, "SVAROG_ACTIONS").getItems())
			db.save("CALC_ITEM", calcType.getObject_id(), null, "EXECUTION_ID", action.getObject_id(), "CALC_DETAIL_OBJ_ID",
					measure.getObject_id());
		DbDataObject recent = app(100);
		// A second farmer, so recent and old belong to different farmers.
		farmer = db.save("FARMER", null, null, "FIC", "F2");
		DbDataObject old = app(900);
		// Backdated by 60 days, old ends with final result 0 and DECLARATION_TYPE 3, unlike
		// recent.
		db.sql("UPDATE APPLICATION SET SUBMIT_DATE=SYSDATE-60 WHERE OBJECT_ID=" + old.getObject_id());
		job("CALCULATION", "calcApplication_edbar2017_1", recent, old);
		run(2);
		DbDataObject calc = db.children(recent, "CALC").getItems().get(0);
		assertEquals(calcType.getObject_id(), calc.getVal("CALC_TYPE_ID"));
		assertEquals(200L, calc.getVal("TOTAL_CLC_RESULT"));
		assertEquals(198L, calc.getVal("TOTAL_CLC_FINAL_RESULT"));
		assertEquals(6L, calc.getVal("DECLARATION_TYPE"));
		DbDataObject blocked = db.children(old, "CALC").getItems().get(0);
		assertEquals(0L, blocked.getVal("TOTAL_CLC_FINAL_RESULT"));
		assertEquals(3L, blocked.getVal("DECLARATION_TYPE"));
		assertEquals(7L, db.children(calc, "CALC_RESULT").getItems().get(0).getVal("SUPPORT_AMOUNT"));

		// Recalculating recent must replace its CALC: still one child, under a new object id.
		// Target 3 counts the two earlier tasks.
		job("CALCULATION", "calcApplication_edbar2017_1", recent);
		run(3);
		assertEquals(1, db.children(recent, "CALC").getItems().size());
		assertFalse(calc.getObject_id().equals(db.children(recent, "CALC").getItems().get(0).getObject_id()));
	}

	@Test
	public void svCalculationRunsItsRule() throws Exception {
		db.rule("svCalcApp", "check");
		DbDataObject app = app(100);
		DbDataObject job = job("SVCALC", "svCalcApp", app);
		run(1);
		assertEquals("1", taskOf(job, app).getVal("RESULT"));
		assertTrue(detail(taskOf(job, app), "RULE_ENGINE_EXEC") != null);
	}

	@Test
	public void rankingTypesEachRunTheirOwnRule() throws Exception {
		// Each rank task type runs its own rule name; doublePoints on RANK_LAND_2017 gives 200
		// where the others give 100.
		db.rule("rankApplication_edbar2016", "pointsText");
		db.rule("rankApplication_edbar2017", "points");
		db.rule("rankApplicationLand_edbar2017", "doublePoints");
		db.rule("rankLand", "points");
		DbDataObject app = app(100);
		DbDataObject rank = job("RANK", null, app);
		DbDataObject animal = job("RANK_ANIMAL_2017", null, app);
		DbDataObject land = job("RANK_LAND_2017", null, app);
		DbDataObject ranking = job("RANKING", "rankLand", app);
		run(4);
		assertEquals("100", detail(taskOf(rank, app), "SUM_VAL"));
		assertEquals("100", detail(taskOf(animal, app), "SUM_VAL"));
		assertEquals("200", detail(taskOf(land, app), "SUM_VAL"));
		assertEquals("100", detail(taskOf(ranking, app), "SUM_VAL"));
	}

	/**
	 * Job objects of the job whose status is EXTRACTED, in the order the reader returns them.
	 */
	List<DbDataObject> extracted(DbDataObject job) throws Exception {
		List<DbDataObject> apps = new ArrayList<DbDataObject>();
		for (DbDataObject jobObject : db.children(job, "SVAROG_JOB_OBJECT").getItems())
			if ("EXTRACTED".equals(jobObject.getStatus()))
				apps.add(jobObject);
		return apps;
	}

	/**
	 * APP_IDs step by ten from 10, so apps(3) gives 10, 20 and 30.
	 */
	DbDataObject[] apps(int number) throws Exception {
		DbDataObject[] apps = new DbDataObject[number];
		for (int i = 0; i < number; i++)
			apps[i] = app(10 * (i + 1));
		return apps;
	}

	@Test
	public void randomExtractionTakesItsPercentageNeverAnExtractedOne() throws Exception {
		DbDataObject[] apps = apps(10);
		// Marks apps[0] as already extracted, so the draw must skip it.
		db.sql("INSERT INTO CONTROLS.MV_APPS_EXTRACTED VALUES (" + apps[0].getObject_id() + ")");
		// One whole-job task: 20 percent of 10 applications is 2.
		DbDataObject job = job("EXTRACTION_RANDOM", null, false, "params.task.percentage=20;", apps);
		run(1);
		List<DbDataObject> first = extracted(job);
		assertEquals(2, first.size());
		DbDataObject jobTask = db.children(job, "SVAROG_JOB_TASK").getItems().get(0);
		for (DbDataObject jobObject : first) {
			assertFalse(jobObject.getVal("SVAROG_OBJ_ID").equals(apps[0].getObject_id()));
			// Each extracted job object records the job task's id as RESULT.
			assertEquals(jobTask.getObject_id().toString(), jobObject.getVal("RESULT"));
		}
		// A second task on the same job extracts 2 more, and the NOTE of the first two must stay
		// unchanged.
		db.save("SVAROG_TASK", jobTask.getObject_id(), null, "PARAMS", "params.task.percentage=20;");
		run(2);
		assertEquals(4, extracted(job).size());
		for (DbDataObject jobObject : first)
			assertEquals(jobObject.getVal("NOTE"), db.get(jobObject).getVal("NOTE"));

		// With the table dropped, the next extraction takes nothing and its task ends with RESULT
		// 0.
		db.sql("DROP TABLE CONTROLS.MV_APPS_EXTRACTED");
		DbDataObject unread = job("EXTRACTION_RANDOM", null, false, "params.task.percentage=50;", apps(2));
		run(3);
		assertEquals(0, extracted(unread).size());
		assertEquals("0", db.children(db.children(unread, "SVAROG_JOB_TASK").getItems().get(0), "SVAROG_TASK")
				.getItems().get(0).getVal("RESULT"));
	}

	@Test
	public void rankExtractionTakesTheBestRankedNotExtractedOnes() throws Exception {
		db.rule("rank", "points");
		DbDataObject[] apps = apps(10);
		// Ten ranking tasks build the rank that the extraction reads through params.job.rank_id.
		DbDataObject rankJob = job("RANKING", "rank", apps);
		run(10);
		// apps[9] marked as extracted, so the top 20 percent comes from the rest: apps[7] then
		// apps[8].
		db.sql("INSERT INTO SITI_IACS_DWH.APPS_EXTRACTED_SV VALUES (" + apps[9].getObject_id() + ")");
		DbDataObject job = job("EXTRACTION_RANK", null, false,
				"params.task.percentage=20;params.job.rank_id=" + rankJob.getObject_id() + ";", apps);
		run(11);
		List<DbDataObject> extracted = extracted(job);
		assertEquals(2, extracted.size());
		assertEquals(apps[7].getObject_id(), extracted.get(0).getVal("SVAROG_OBJ_ID"));
		assertEquals(apps[8].getObject_id(), extracted.get(1).getVal("SVAROG_OBJ_ID"));
		// A job with no applications still finishes its single task, bringing the total to 12.
		job("EXTRACTION_RANK", null, false, "params.task.percentage=30;params.job.rank_id=" + rankJob.getObject_id() + ";");
		run(12);
	}

	@Test
	public void adHocExtractionTakesTheListedFarmersApplications() throws Exception {
		// unlisted belongs to F1; submitted and inControl belong to F2, the FIC listed under
		// LIST1.
		DbDataObject unlisted = app(1);
		farmer = db.save("FARMER", null, null, "FIC", "F2");
		DbDataObject submitted = app(2), inControl = app(3);
		db.sql("UPDATE APPLICATION SET STATUS='ADM_CTRL' WHERE OBJECT_ID=" + inControl.getObject_id());
		// Row valid from the day before, tying FIC F2 to import code LIST1; its note is copied
		// onto each extracted job object.
		db.sql("INSERT INTO EXTR_MANUAL_ADD VALUES ('F2', 'listed by hand', 'LIST1', SYSDATE-1, DATE '9999-12-31')");
		DbDataObject job = job("EXTRACTION_ADHOC", "params.task.extraction_import_code=LIST1;", false, null, unlisted,
				submitted, inControl);
		run(1);
		List<DbDataObject> extracted = extracted(job);
		// Both F2 applications are taken, inControl included although it is already ADM_CTRL.
		assertEquals(2, extracted.size());
		assertEquals("listed by hand", extracted.get(0).getVal("NOTE"));
		assertNull(jobObjectOf(job, unlisted).getVal("NOTE"));

		// Without the table the next ad hoc extraction ends with RESULT 0.
		db.sql("DROP TABLE EXTR_MANUAL_ADD");
		DbDataObject unread = job("EXTRACTION_ADHOC", "params.task.extraction_import_code=LIST1;", false, null, submitted);
		run(2);
		assertEquals("0", db.children(db.children(unread, "SVAROG_JOB_TASK").getItems().get(0), "SVAROG_TASK")
				.getItems().get(0).getVal("RESULT"));
	}
}
