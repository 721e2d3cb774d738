/*
 * Runs ImportBEE's create methods on a fresh TestDb and checks what they stored: job types, task
 * types, stored files and the links between them. setUp adds the LINK_FILE and LINK_JOB_TASK link
 * types and sets the static ImportBEE.token before any call. Each create method returns 0 on
 * success. assertInstalled checks that, together with exactly one link from the job type to its
 * task type and to each listed file.
 */
package installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanriria.stribog.TestDb;
import com.lanriria.svarog.SvSecurity;
import com.lanriria.svarog.SvUtil;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.lanriria.svarog_common.DbSearchExpression;

import org.junit.Before;
import org.junit.Test;

/** The ACTIONs of BEEinstaller, through ImportBEE as BEEinstaller calls it. */
public class ImportBEETest {
	TestDb db;
	ImportBEE impBee;

	@Before
	public void setUp() throws Exception {
		db = new TestDb();
		// Both link types must exist before any create method runs; without LINK_JOB_TASK,
		// preInstallChecks returns false.
		db.linkType("LINK_FILE", 71L, 2L);
		db.linkType("LINK_JOB_TASK", 71L, 73L);
		impBee = new ImportBEE();
		ImportBEE.token = db.token;
	}

	/**
	 * All objects of the type id whose field equals the value.
	 */
	DbDataArray find(Long typeId, String field, Object value) throws Exception {
		return db.svr.getObjects(new DbSearchExpression().addDbSearchItem(
				new DbSearchCriterion(field, DbCompareOperand.EQUAL, value)), typeId, null, 0, 0);
	}

	/**
	 * Counts links only in one direction, from one to other; a count above 1 shows a duplicate
	 * link.
	 */
	long links(DbDataObject one, DbDataObject other) throws Exception {
		long count = 0;
		for (DbDataObject link : find(81L, "LINK_OBJ_ID_1", one.getObject_id()).getItems())
			if (link.getVal("LINK_OBJ_ID_2").equals(other.getObject_id()))
				count++;
		return count;
	}

	/** Every step returned 0; the job type has its stored files, and links to the task type. */
	void assertInstalled(String jobTypeLabel, String taskTypeLabel, String files, int... results) throws Exception {
		for (int result : results)
			assertEquals(0, result);
		DbDataObject jobType = find(71L, "LABEL_CODE", jobTypeLabel).getItems().get(0);
		DbDataObject taskType = find(73L, "LABEL_CODE", taskTypeLabel).getItems().get(0);
		assertEquals(1, links(jobType, taskType));
		// An empty files string checks no files, since splitting it would give one empty name.
		for (String file : files.isEmpty() ? new String[0] : files.split(",")) {
			DbDataObject stored = find(2L, "FILE_NAME", file).getItems().get(0);
			assertEquals(1, links(jobType, stored));
		}
	}

	@Test
	public void installsCalculation() throws Exception {
		// Arguments run left to right, so the job type is created before the task type.
		assertInstalled("CALC_EDBAR2017_1", "CALC_2017_1", "selection_calc2017.txt", impBee.createJobTypeCalculation2017_1(),
				impBee.createTaskTypeCalculation2017_1());
		assertEquals("params.task.transition_rule_code=calcApplication_edbar2017_1;",
				find(73L, "TASK_OBJECT_TYPE", "CALCULATION").getItems().get(0).getVal("PARAMS"));
		assertInstalled("CALC_EDBAR2016", "CALC_LABEL", "batch1.txt", impBee.createJobTypeCalculation(),
				impBee.createTaskTypeCalculation());
	}

	@Test
	public void installsRanking() throws Exception {
		assertInstalled("RANK_EDBAR2016", "RANKING", "batch1.txt", impBee.createJobTypeRanking(),
				impBee.createTaskTypeRanking());
	}

	@Test
	public void installsExtractionAdHocAnimalAndParcel() throws Exception {
		assertInstalled("EXTRACTION_EDBAR2017_ADHOC", "EXTRACTION_RANK_2017_ADHOC", "batch_adhoc_selection2017.txt",
				impBee.createJobTypeExtractionAdHoc2017(), impBee.createTaskTypeExtractionAdHoc2017());
		assertInstalled("EXTRACTION_EDBAR2017_ANIMAL", "EXTRACTION_RANDOM_2017_ANIMAL",
				"batch_extractRandomAnimal2017_FINAL.txt", impBee.createJobTypeExtractionAnimal2017(),
				impBee.createTaskTypeExtractionAnimalRandom2017());
		assertInstalled("EXTRACTION_EDBAR2016", "EXTRACTION_RANK_2016", "batch2.txt", impBee.createJobTypeExtraction2016(),
				impBee.createTaskTypeExtraction());
		// The animal job type is created here too, and its result must also be 0, though only the
		// parcel labels are checked.
		assertInstalled("EXTRACTION_EDBAR2016_PARCEL", "EXTRACTION_RANDOM_2016_PARCEL", "",
				impBee.createJobTypeExtractionAnimal(), impBee.createJobTypeExtractionParcel(),
				impBee.createTaskTypeExtractionParcelRandom());
	}

	@Test
	public void installsTransition() throws Exception {
		assertInstalled("TRANSFER_APPS_TO_ADM_CONTROL", "TRANSFER_APPS_ADM", "",
				impBee.createJobTypeBatchAdmTransition(), impBee.createTaskTypeTransferAppsAdm());
		assertEquals("TRANSFER_APPS_TO_ADM_CONTROL",
				find(73L, "LABEL_CODE", "TRANSFER_APPS_ADM").getItems().get(0).getVal("TASK_OBJECT_TYPE"));
	}

	@Test
	public void installsSelectionToPay() throws Exception {
		assertInstalled("SELECTION_PAYMENT_2016", "SELECTION_PAY", "batch_selection_pay.txt", impBee.createJobTypeSelectionPayment(),
				impBee.createTaskTypeSelectionPayment());
	}

	@Test
	public void installsProcessPaymentWithItsParameterTypesOnce() throws Exception {
		assertInstalled("PROCESS_PAYMENT_2016", "PROCESS_PAY", "batch_process_pay.txt", impBee.createJobTypeProcessPayment(),
				impBee.createTaskTypeProcessPayment());
		// Counts taken before a second createJobTypeProcessPayment, which must return 0 and add no
		// VALID parameter types or labels.
		long paramTypes = find(78L, "STATUS", "VALID").getItems().size();
		long labels = find(54L, "STATUS", "VALID").getItems().size();
		assertEquals(0, impBee.createJobTypeProcessPayment());
		assertEquals(paramTypes, find(78L, "STATUS", "VALID").getItems().size());
		assertEquals(labels, find(54L, "STATUS", "VALID").getItems().size());
	}

	@Test
	public void installsAutoApproval() throws Exception {
		assertInstalled("ADM_APPROVED_MEASURE2018", "ADMAPPROVED_LABEL2018", "batch_AutoAdmApprove2018.txt",
				impBee.createJobTypeAutoAdmApproved2018(), impBee.createTaskTypeAutoAdmApproved2018());
	}

	@Test
	public void installsSelectionRefusal() throws Exception {
		assertInstalled("selection.refusal.application", "task.selection.refusal.app", "selection_RefusalApp.txt",
				impBee.createJobTypeSelectionRefusalApp(), impBee.createTaskTypeSelectionRefusalApp());
	}

	@Test
	public void installsAutoRefusalWithOneArchiveNumberType() throws Exception {
		assertInstalled("auto.refusal.application", "task.auto.refusal.app", "selectionProcessAutoRefusalApp.txt",
				impBee.createJobTypeAutoRefusalApp(), impBee.createTaskTypeAutoRefusalApp(),
				impBee.createArchNoPrintTypeForRefusal(), impBee.createArchNoPrintTypeForRefusal());
		// createArchNoPrintTypeForRefusal ran twice above, yet only one system_refuse_reports
		// object exists.
		assertEquals(1, find(112L, "LABEL_CODE", "system_refuse_reports").getItems().size());
	}

	@Test
	public void refusesAWrongPasswordAndStopsWithoutTheLinkTypes() throws Exception {
		// A wrong password hash gives a null token, the right one a token.
		assertNull(new SvSecurity().logon("admin", SvUtil.getMD5("wrong")));
		assertNotNull(new SvSecurity().logon("admin", SvUtil.getMD5("secret")));
		db.sql("DELETE FROM SVAROG_LINK_TYPE WHERE LINK_TYPE='LINK_JOB_TASK'");
		// With LINK_JOB_TASK deleted, preInstallChecks returns false.
		assertFalse(ImportBEE.preInstallChecks());
	}
}
