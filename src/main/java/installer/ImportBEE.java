/*
 * Seeds configuration records through the SvReader, SvWriter, SvLink and SvFileStore classes. It
 * writes type-71 objects keyed by LABEL_CODE, type-73 objects linked to them with LINK_JOB_TASK,
 * type-72 objects parented to them, rule files attached to them, and type-78 parameter objects
 * with their labels. The int methods open handles from the static token, save, and return 0, or -2
 * on a caught SvException or a failed helper. Linking and parenting methods find their type-71
 * record by LABEL_CODE and take the first hit, so that record's create method must run first. File
 * and parameter helpers open their own handles from the same token.
 */
package installer;

import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvFileStore;
import com.lanriria.svarog.SvLink;
import com.lanriria.svarog.SvParameter;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog.svCONST;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.lanriria.svarog_common.DbSearchExpression;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Each instance method is independent of instance state: everything it needs comes from the static
 * token and the records other methods have already saved. Callers drive the install order by
 * calling a job-type method before the task-type or job method that looks it up by label code.
 */
public class ImportBEE {

    /**
     * One logger shared by every method. Most catch blocks log at info level. Some log only inside
     * an isDebugEnabled guard, and there a failure otherwise leaves no trace beyond the -2 or
     * false result.
     */
    final static Logger log4j = LogManager.getLogger(ImportBEE.class.getName());

    /**
     * Session token from which every SvReader and SvWriter in this class is constructed. It starts
     * as null and no method here assigns it, so callers must set it before calling anything. Being
     * static, it is shared by all instances and by the static preInstallChecks.
     */
    public static String token = null;

    /**
     * Null-tolerant release for the finally blocks. A handle stays null when its constructor was
     * never reached or threw, and the guard skips the release call in that case instead of
     * throwing a NullPointerException inside finally.
     */
    private static void releaseAll(SvReader svr) {
        if (svr != null) {
            svr.release();
        }
    }

    /**
     * Same null guard for writers. The finally blocks release the reader first and then the writer
     * that was built from it.
     */
    private static void releaseAll(SvWriter svw) {
        if (svw != null) {
            svw.release();
        }
    }

    /**
     * Same null guard for links. Only the methods that declare their SvLink before the try block
     * reach this overload. The others create the link handle inside the try, where finally cannot
     * see it.
     */
    private static void releaseAll(SvLink svl) {
        if (svl != null) {
            svl.release();
        }
    }

    /**
     * Creates type-71 record ADM_APPROVED_MEASURE with JOB_TYPE AUTOADMAPPROVED, attaches
     * batch_admapprove.txt to it, and then ensures its two parameter types exist. Returns 0 after
     * the final dbCommit, or -2. createTaskTypeAutoAdmApproved later finds this record by its
     * label code.
     */
    public int createJobTypeAutoAdmApproved() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            // Autocommit is off from here on. The only dbCommit in this method comes after both
            // helpers succeed, and each early -2 return leaves before it.
            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "ADM_APPROVED_MEASURE");
            dbt.setVal("JOB_TYPE", "AUTOADMAPPROVED");
            // Job-type PARAMS packs key=value pairs separated by a pipe. The module key carries a
            // fixed number and the org unit key carries the text NULL; the two keys match the
            // parameter-type label codes created below.
            dbt.setVal("PARAMS",
                    "param.adm_approved_measure.module=14121|param.adm_approved_measure.org_units_id=NULL");

            svw.saveObject(dbt);

            // The id read back from dbt after saveObject becomes the parent of the stored file.
            // insertRuleEngineFiles opens its own reader from the token rather than using db or
            // svw.
            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_admapprove.txt", dbt.getObject_id());
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
                return -2;
            }

            // Passing the saved record lets new parameter types take its id as their parent. The
            // helper commits on its own handles. It returns false if either parameter type still
            // cannot be found after the creation attempt.
            Boolean resultFromCreatedParamType = createParamTypeAutoAdmApproved(dbt);
            if (!resultFromCreatedParamType) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
                return -2;
            }

            // The commit is reached only when the file attach and both parameter-type lookups
            // succeeded.
            svw.dbCommit();

            return 0;
        } catch (SvException e) {
            log4j.error("JOB_TYPE_AUTOADMAPPROVED was not created!", e.getFormattedMessage());
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Same sequence as createJobTypeAutoAdmApproved for ADM_APPROVED_MEASURE2017. It uses its own
     * module number in PARAMS, the file batch_admapprove2017_prod.txt, and the parameter codes
     * suffixed 2017. createTaskTypeAutoAdmApproved2017 depends on this record.
     */
    public int createJobTypeAutoAdmApproved2017() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "ADM_APPROVED_MEASURE2017");
            dbt.setVal("JOB_TYPE", "AUTOADMAPPROVED");
            // Uses the same PARAMS keys as the 2016 record, so only the module value distinguishes
            // the two records' parameters.
            dbt.setVal("PARAMS",
                    "param.adm_approved_measure.module=55195054|param.adm_approved_measure.org_units_id=NULL");

            svw.saveObject(dbt);

            // The file name here carries a _prod suffix, unlike the other AutoAdmApproved files.
            // The file must exist under src/files of the working directory, or the helper returns
            // false and this method returns -2.
            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_admapprove2017_prod.txt", dbt.getObject_id());
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION2017 failed!");
                return -2;
            }

            // The 2017 helper creates the parameter codes with the 2017 suffix. Those codes are
            // distinct from the 2016 ones, so running both methods yields four separate parameter
            // types.
            Boolean resultFromCreatedParamType = createParamTypeAutoAdmApproved2017(dbt);
            if (!resultFromCreatedParamType) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
                return -2;
            }

            svw.dbCommit();

            return 0;
        } catch (SvException e) {
            log4j.error("JOB_TYPE_AUTOADMAPPROVED2017 was not created!", e.getFormattedMessage());
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Same sequence for ADM_APPROVED_MEASURE2018 with file batch_AutoAdmApprove2018.txt and the
     * 2018 parameter codes. createTaskTypeAutoAdmApproved2018 looks this record up by label code.
     */
    public int createJobTypeAutoAdmApproved2018() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "ADM_APPROVED_MEASURE2018");
            dbt.setVal("JOB_TYPE", "AUTOADMAPPROVED");
            dbt.setVal("PARAMS",
                    "param.adm_approved_measure.module=20197459|param.adm_approved_measure.org_units_id=NULL");

            // Unlike the 2016 and 2017 variants, this passes true as the second saveObject
            // argument. createTaskTypeAutoAdmApproved2018 does the same for its task record.
            svw.saveObject(dbt, true);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_AutoAdmApprove2018.txt", dbt.getObject_id());
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for ADM_APPROVED_MEASURE2018 failed!");
                return -2;
            }

            // Any false result from the 2018 helper ends the method with -2 before the dbCommit
            // call.
            Boolean resultFromCreatedParamType = createParamTypeAutoAdmApproved2018(dbt);
            if (!resultFromCreatedParamType) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_ADM_APPROVED_MEASURE2018 failed!");
                return -2;
            }

            svw.dbCommit();

            return 0;
        } catch (SvException e) {
            log4j.error("JOB_TYPE_ADM_APPROVED_MEASURE2018 was not created!", e.getFormattedMessage());
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Makes sure parameter types param.adm_approved_measure.module and
     * param.adm_approved_measure.org_units_id exist, creating each one under jobType when it is
     * missing. Returns true after svw.dbCommit, or false when a lookup still fails or an
     * SvException is caught. A null jobType skips creation, so the method then succeeds only if
     * both parameter types already exist.
     */
    public Boolean createParamTypeAutoAdmApproved(DbDataObject jobType) {
        SvReader db = null;
        SvWriter svw = null;
        SvParameter svp = null;
        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);
            svp = new SvParameter(svw);

            // The first lookup searches the type resolved from the name APPLICATION_TYPE, while
            // createParamType and the re-query search type 78. When a type-78 record with this
            // code already exists, createParamType skips the insert and the re-query returns that
            // record.
            DbDataObject paramType = searchForObject(SvReader.getTypeIdByName("APPLICATION_TYPE"), "LABEL_CODE",
                    "param.adm_approved_measure.module", db);
            if (paramType == null) {
                if (jobType != null) {
                    // The arguments map, in order, to: parent id, label code, data type, input
                    // type, four nulls (default value, code list id, multiple-entry flag, GUI
                    // metadata, left unset), criterion field, mandatory true, order 1, label text,
                    // locale, and then the handles to use.
                    createParamType(jobType.getObject_id(), "param.adm_approved_measure.module", "NUMERIC", "DROP_DOWN",
                            null, null, null, null, "application_type.object_id", true, 1L, "Модул", "mk_MK", db, svw);
                }

                // The re-query decides success. A type-78 record with this code must be visible
                // through db, whether it was just created or existed before.
                paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.module", db);
            }

            // This branch is hit when jobType was null and nothing existed, or when the saved
            // record cannot be read back through db.
            if (paramType == null) {
                log4j.info("ParamType of aplication_type doesn't create");
                return false;
            }

            // The org-unit parameter goes through the same find, create and re-find steps. Unlike
            // the module parameter, it is queried only under type 78.
            paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.org_units_id", db);
            if (paramType == null) {
                if (jobType != null) {

                    // This parameter is marked not mandatory, with order 2. Its criterion field
                    // points at org_units.external_id instead of application_type.object_id.
                    createParamType(jobType.getObject_id(), "param.adm_approved_measure.org_units_id", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "org_units.external_id", false, 2L,
                            "ИД број на подрачна", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.org_units_id", db);
            }

            if (paramType == null) {
                log4j.info("ParamType for org_units doesn't create");
                return false;
            }

            // This is the only commit in the method, reached when both lookups returned an object.
            // Each false return leaves before it.
            svw.dbCommit();
        } catch (SvException e) {
            log4j.error("PARAM_TYPE_AUTOADMAPPROVED was not created!", e);
            return false;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            if (svp != null) {
                svp.release();
            }
        }

        return true;
    }

    /**
     * Same steps as createParamTypeAutoAdmApproved, using the label codes suffixed 2017. The label
     * text and locale are the same as for the unsuffixed parameter types.
     */
    public Boolean createParamTypeAutoAdmApproved2017(DbDataObject jobType) {
        SvReader db = null;
        SvWriter svw = null;
        SvParameter svp = null;
        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);
            svp = new SvParameter(svw);

            // As in the 2016 helper, the first module lookup uses the APPLICATION_TYPE type id,
            // while the re-query and createParamType use type 78.
            DbDataObject paramType = searchForObject(SvReader.getTypeIdByName("APPLICATION_TYPE"), "LABEL_CODE",
                    "param.adm_approved_measure.module2017", db);
            if (paramType == null) {
                if (jobType != null) {
                    createParamType(jobType.getObject_id(), "param.adm_approved_measure.module2017", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "application_type.object_id", true, 1L, "Модул",
                            "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.module2017", db);
            }

            if (paramType == null) {
                log4j.info("ParamType of aplication_type doesn't create");
                return false;
            }

            // The org-unit lookup for 2017 is made only under type 78, in the same way as the
            // unsuffixed helper.
            paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.org_units_id2017", db);
            if (paramType == null) {
                if (jobType != null) {

                    createParamType(jobType.getObject_id(), "param.adm_approved_measure.org_units_id2017", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "org_units.external_id", false, 2L,
                            "ИД број на подрачна", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.org_units_id2017", db);
            }

            if (paramType == null) {
                log4j.info("ParamType for org_units doesn't create");
                return false;
            }

            svw.dbCommit();
        } catch (SvException e) {
            log4j.error("PARAM_TYPE_AUTOADMAPPROVED was not created!", e);
            return false;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            if (svp != null) {
                svp.release();
            }
        }

        return true;
    }

    /**
     * Same steps as createParamTypeAutoAdmApproved, using the label codes suffixed 2018. It
     * returns true only after both 2018 parameter types can be found and svw.dbCommit has run.
     */
    public Boolean createParamTypeAutoAdmApproved2018(DbDataObject jobType) {
        SvReader db = null;
        SvWriter svw = null;
        SvParameter svp = null;
        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);
            svp = new SvParameter(svw);

            // The first module lookup again goes through the APPLICATION_TYPE type id. A miss
            // there still leads to createParamType's own check under type 78 before anything is
            // inserted.
            DbDataObject paramType = searchForObject(SvReader.getTypeIdByName("APPLICATION_TYPE"), "LABEL_CODE",
                    "param.adm_approved_measure.module2018", db);
            if (paramType == null) {
                if (jobType != null) {
                    createParamType(jobType.getObject_id(), "param.adm_approved_measure.module2018", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "application_type.object_id", true, 1L, "Модул",
                            "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.module2018", db);
            }

            if (paramType == null) {
                log4j.info("ParamType of aplication_type doesn't create");
                return false;
            }

            // The second lookup for 2018 is made only under type 78. A null jobType leaves it
            // uncreated and the method returns false.
            paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.org_units_id2018", db);
            if (paramType == null) {
                if (jobType != null) {

                    createParamType(jobType.getObject_id(), "param.adm_approved_measure.org_units_id2018", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "org_units.external_id", false, 2L,
                            "ИД број на подрачна", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.adm_approved_measure.org_units_id2018", db);
            }

            if (paramType == null) {
                log4j.info("ParamType for org_units doesn't create");
                return false;
            }

            svw.dbCommit();
        } catch (SvException e) {
            log4j.error("PARAM_TYPE_AUTOADMAPPROVED was not created!", e);
            return false;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            if (svp != null) {
                svp.release();
            }
        }

        return true;
    }

    /**
     * Creates type-73 record ADMAPPROVED_LABEL with TASK_OBJECT_TYPE AUTOAPPROVE_TASK and links it
     * under type-71 record ADM_APPROVED_MEASURE through LINK_JOB_TASK.
     * createJobTypeAutoAdmApproved must have run and committed first. Returns 0 after the second
     * commit, or -2 on an SvException.
     */
    public int createTaskTypeAutoAdmApproved() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);

            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "ADMAPPROVED_LABEL");
            dbt.setVal("TASK_OBJECT_TYPE", "AUTOAPPROVE_TASK");
            // Task PARAMS uses key=value pairs each ending in a semicolon, unlike the
            // pipe-separated job-type PARAMS. Only the transition rule code has a real value; the
            // other three keys hold the text NULL.
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=autoAdmApproved_edbar2016;params.task.measure_code=NULL;params.task.app_type=NULL;params.task.org_unit=NULL;");

            svw.saveObject(dbt);
            // This first of two commits comes right after the save and before the lookup. The
            // second commit follows the link.
            svw.dbCommit();

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            // Exact match on the label code. The get(0) below takes the first hit. On an empty
            // result it throws IndexOutOfBoundsException, which the SvException catch does not
            // handle, so the exception reaches the caller.
            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "ADM_APPROVED_MEASURE");
            dbSearch.addDbSearchItem(dbcrit);

            // The current time is passed as the date argument of getObjects; some of the 2018
            // lookups pass null there instead.
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            // The link type is resolved from its name and the pair of type ids 71 and 73. The same
            // pair appears in every link made in this class.
            DbDataObject link = SvLink.getLinkType("LINK_JOB_TASK", 71L, 73L);
            SvLink svlink = new SvLink(db);
            // The job-type id goes first and the new task id second, matching the 71-then-73 order
            // of the resolved link type.
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            // This second commit follows the link; it is the last step before the 0 return.
            svw.dbCommit();

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Links ADMAPPROVED_LABEL2017 under ADM_APPROVED_MEASURE2017, so
     * createJobTypeAutoAdmApproved2017 must run first. Unlike the 2016 task, there is a single
     * commit, after the link.
     */
    public int createTaskTypeAutoAdmApproved2017() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);

            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "ADMAPPROVED_LABEL2017");
            dbt.setVal("TASK_OBJECT_TYPE", "AUTOAPPROVE_TASK");
            // Besides the transition rule code, this PARAMS fixes the application type to the same
            // number as the 2017 job type's module parameter.
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=autoAdmApproved_edbar2017;params.task.app_type=55195054;params.task.measure_code=NULL;params.task.org_unit=NULL;");

            // No commit follows the save here; the only dbCommit comes after linkObjects.
            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "ADM_APPROVED_MEASURE2017");
            dbSearch.addDbSearchItem(dbcrit);

            // On an empty result, get(0) throws IndexOutOfBoundsException out of the method. The
            // -2 path is used only for SvException.
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            DbDataObject link = SvLink.getLinkType("LINK_JOB_TASK", 71L, 73L);
            SvLink svlink = new SvLink(db);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            svw.dbCommit();

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Links ADMAPPROVED_LABEL2018 under ADM_APPROVED_MEASURE2018 and commits once after the link.
     * PARAMS carries the same number as the 2018 job type's module parameter.
     */
    public int createTaskTypeAutoAdmApproved2018() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);

            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "ADMAPPROVED_LABEL2018");
            dbt.setVal("TASK_OBJECT_TYPE", "AUTOAPPROVE_TASK");
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=autoAdmApproved_edbar2018;params.task.app_type=20197459;params.task.measure_code=NULL;params.task.org_unit=NULL;");

            // Saved with true as the second argument, like its job type in
            // createJobTypeAutoAdmApproved2018.
            svw.saveObject(dbt, true);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "ADM_APPROVED_MEASURE2018");
            dbSearch.addDbSearchItem(dbcrit);

            // This 2018 lookup still passes a current DateTime, while the later 2018 task methods
            // pass null.
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            DbDataObject link = SvLink.getLinkType("LINK_JOB_TASK", 71L, 73L);
            SvLink svlink = new SvLink(db);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            svw.dbCommit();

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates type-71 record CALC_EDBAR2016 with JOB_TYPE CALCULATION and attaches batch1.txt.
     * Returns 0 when the attach succeeds, otherwise -2. createTaskTypeCalculation and
     * createJobCalculation both look this record up by label code.
     */
    public int createJobTypeCalculation() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "CALC_EDBAR2016");
            dbt.setVal("JOB_TYPE", "CALCULATION");

            svw.saveObject(dbt);

            // Success depends only on the file attach, mapped as true to 0 and false to -2.
            // batch1.txt is also the file createJobTypeRanking attaches to its record.
            Boolean resultFromInsert = this.insertRuleEngineFiles("batch1.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates CALC_EDBAR2016_1 with JOB_TYPE CALC and attaches batch_calc2016.txt.
     * createTaskTypeCalculation2016 hangs its task under this record.
     */
    public int createJobTypeCalculation2016() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "CALC_EDBAR2016_1");
            // JOB_TYPE here is CALC, while CALC_EDBAR2016 above uses CALCULATION. The two records
            // share nothing but the type.
            dbt.setVal("JOB_TYPE", "CALC");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_calc2016.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates CALC_EDBAR2017_1 with JOB_TYPE CALC and attaches selection_calc2017.txt.
     * createTaskTypeCalculation2017_1 depends on this record.
     */
    public int createJobTypeCalculation2017_1() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "CALC_EDBAR2017_1");
            dbt.setVal("JOB_TYPE", "CALC");

            svw.saveObject(dbt);

            // The attach result alone decides the return value. Nothing else is checked after the
            // save.
            Boolean resultFromInsert = this.insertRuleEngineFiles("selection_calc2017.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates SV_CALC_EDBAR2018 with JOB_TYPE CALC and attaches selection_calc2018.txt.
     * createTaskTypeCalculationFull2018 links its task under this record.
     */
    public int createJobTypeCalculationFull2018() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "SV_CALC_EDBAR2018");
            dbt.setVal("JOB_TYPE", "CALC");

            svw.saveObject(dbt);

            // createJobTypeCalculation2018 attaches this same file name. Each call reads the file
            // again and stores it under its own record's id.
            Boolean resultFromInsert = this.insertRuleEngineFiles("selection_calc2018.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates CALC_EDBAR2018 with JOB_TYPE CALC and attaches selection_calc2018.txt.
     * createTaskTypeCalculation2018 depends on this record.
     */
    public int createJobTypeCalculation2018() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "CALC_EDBAR2018");
            dbt.setVal("JOB_TYPE", "CALC");

            svw.saveObject(dbt);

            // This is the same file as in createJobTypeCalculationFull2018, stored here with this
            // record's id as parent.
            Boolean resultFromInsert = this.insertRuleEngineFiles("selection_calc2018.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates CALC_EDBAR2017 with JOB_TYPE CALC and attaches batch_calc2017.txt.
     * createTaskTypeCalculation2017 links its task under this record.
     */
    public int createJobTypeCalculation2017() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "CALC_EDBAR2017");
            dbt.setVal("JOB_TYPE", "CALC");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_calc2017.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE_CALCULATION failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates type-73 record CALC_LABEL with TASK_OBJECT_TYPE CALC and links it under
     * CALC_EDBAR2016. Returns 0 right after linkObjects. An empty lookup throws
     * IndexOutOfBoundsException to the caller.
     */
    public int createTaskTypeCalculation() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "CALC_LABEL");
            // The label code CALC_LABEL is also used by createTaskTypeCalculation2016 and
            // createTaskTypeCalculation2017. Their records differ in TASK_OBJECT_TYPE and in the
            // job type they are linked under.
            dbt.setVal("TASK_OBJECT_TYPE", "CALC");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            // The criterion must match the label code written by createJobTypeCalculation exactly,
            // or get(0) below has nothing to return.
            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, "CALC_EDBAR2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svl = new SvLink(db);

            // This method reaches the link type through SvCore, while the AutoAdmApproved and
            // refusal methods call getLinkType through SvLink with the same name and type ids.
            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svl.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");
            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates a second CALC_LABEL task with TASK_OBJECT_TYPE CALC_2016 and links it under
     * CALC_EDBAR2016_1. Requires createJobTypeCalculation2016 first.
     */
    public int createTaskTypeCalculation2016() {

        SvReader db = null;
        SvWriter svw = null;

        try {

            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "CALC_LABEL");
            // TASK_OBJECT_TYPE is the only value on this record that differs from the task saved
            // by createTaskTypeCalculation.
            dbt.setVal("TASK_OBJECT_TYPE", "CALC_2016");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "CALC_EDBAR2016_1");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svl = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svl.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");
            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates CALC_2017_1 with TASK_OBJECT_TYPE CALCULATION and links it under CALC_EDBAR2017_1.
     * Requires createJobTypeCalculation2017_1 first.
     */
    public int createTaskTypeCalculation2017_1() {

        SvReader db = null;
        SvWriter svw = null;

        try {

            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "CALC_2017_1");
            dbt.setVal("TASK_OBJECT_TYPE", "CALCULATION");
            // PARAMS carries a single key, the transition rule code, in the semicolon-terminated
            // task format.
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=calcApplication_edbar2017_1;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "CALC_EDBAR2017_1");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svl = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svl.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");
            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates SV_CALC_2018 with TASK_OBJECT_TYPE SVCALC and links it under SV_CALC_EDBAR2018.
     * Requires createJobTypeCalculationFull2018 first.
     */
    public int createTaskTypeCalculationFull2018() {

        SvReader db = null;
        SvWriter svw = null;

        try {

            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);

            dbt.setVal("LABEL_CODE", "SV_CALC_2018");
            dbt.setVal("TASK_OBJECT_TYPE", "SVCALC");
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=svCalcApp_edbar2018;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "SV_CALC_EDBAR2018");
            dbSearch.addDbSearchItem(dbcrit);

            // Passes null instead of a current DateTime as the date argument of getObjects, as do
            // the later 2018 lookups and searchForObject.
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svl = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svl.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");
            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates CALC_2018 with TASK_OBJECT_TYPE CALCULATION and links it under CALC_EDBAR2018.
     * Requires createJobTypeCalculation2018 first; PARAMS names its own transition rule code.
     */
    public int createTaskTypeCalculation2018() {

        SvReader db = null;
        SvWriter svw = null;

        try {

            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "CALC_2018");
            dbt.setVal("TASK_OBJECT_TYPE", "CALCULATION");
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=calcApplication_edbar2018;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "CALC_EDBAR2018");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svl = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svl.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");
            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates a third CALC_LABEL task, with TASK_OBJECT_TYPE CALC_2017, and links it under
     * CALC_EDBAR2017. This calculation task keeps its SvLink outside the try so that finally can
     * release it.
     */
    public int createTaskTypeCalculation2017() {

        SvReader db = null;
        SvWriter svw = null;
        // Declared before the try so that releaseAll(svl) in finally can reach it. It stays null
        // if the method fails before the link step.
        SvLink svl = null;

        try {

            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "CALC_LABEL");
            dbt.setVal("TASK_OBJECT_TYPE", "CALC_2017");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, "CALC_EDBAR2017");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            svl = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svl.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");
            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svl);
        }
    }

    /**
     * Creates a type-72 record titled CALCULATE APPLICATIONS whose parent id is the CALC_EDBAR2016
     * record. Requires createJobTypeCalculation first. Returns 0 after the save, or -2 on an
     * SvException.
     */
    public int createJobCalculation() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, "CALC_EDBAR2016");
            dbSearch.addDbSearchItem(dbcrit);

            // The job type is found before the new record is built, because its id becomes the
            // parent id below.
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(72L);
            dbt.setVal("TITLE", "CALCULATE APPLICATIONS");
            dbt.setVal("PARAMS", "EMPTY");
            // JOB_OBJECT_TYPE holds the type id resolved from the name APPLICATION, not a fixed
            // number.
            dbt.setVal("JOB_OBJECT_TYPE", SvCore.getTypeIdByName("APPLICATION"));
            // The parent link to the job type is made through the parent id alone, without an
            // SvLink.
            dbt.setParent_id(jobType.getObject_id());

            svw.saveObject(dbt);

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates type-71 record RANK_EDBAR2016 with JOB_TYPE RANKING and attaches batch1.txt.
     * createTaskTypeRanking and createJobRanking look it up by label code.
     */
    public int createJobTypeRanking() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "RANK_EDBAR2016");
            dbt.setVal("JOB_TYPE", "RANKING");

            svw.saveObject(dbt);

            // batch1.txt is the same file createJobTypeCalculation attaches. It is read and stored
            // again here, under this record.
            Boolean resultFromInsert = this.insertRuleEngineFiles("batch1.txt", dbt.getObject_id());

            if (resultFromInsert) {
                return 0;
            }

            log4j.error("insertRuleEngineFiles for JOB_TYPE: RANK_EDBAR2016 failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates two ranking records, RANK_EDBAR_ANIMAL_2017 and RANK_EDBAR_LAND_2017, each with its
     * own file, using one writer. A failed first attach returns -2 before the second record is
     * built. A 0 result means both attaches succeeded.
     */
    public int createJobTypeRanking2017() {

        SvWriter svw = null;

        try {
            // The writer is built straight from the token with no separate reader, so autocommit
            // is switched off on the writer itself.
            svw = new SvWriter(token);
            svw.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "RANK_EDBAR_ANIMAL_2017");
            dbt.setVal("JOB_TYPE", "RANKING");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batchRankAnimalEdbar2017.txt", dbt.getObject_id());

            // This early exit means the land record is only attempted once the animal file has
            // been stored.
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE: RANK_EDBAR_ANIMAL_2017 failed!");
                return -2;
            }

            // The second record reuses svw. Its id, read back after saveObject, becomes the parent
            // of the land file.
            DbDataObject dbt1 = new DbDataObject();

            dbt1.setObject_type(71L);
            dbt1.setVal("LABEL_CODE", "RANK_EDBAR_LAND_2017");
            dbt1.setVal("JOB_TYPE", "RANKING");

            svw.saveObject(dbt1);

            // resultFromInsert is reused, so the return value below reflects only the land file;
            // the animal file was already checked above.
            resultFromInsert = this.insertRuleEngineFiles("batchRankLandEdbar2017.txt", dbt1.getObject_id());

            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE: RANK_EDBAR_LAND_2017 failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(svw);
        }
    }

    /**
     * Creates RANK_EDBAR_LAND_2018 with JOB_TYPE RANKING and attaches batchRankLandEdbar2018.txt
     * through a writer built straight from the token. createTaskTypeRankingLand2018 depends on it.
     */
    public int createJobTypeRankingLand2018() {

        SvWriter svw = null;

        try {
            svw = new SvWriter(token);
            svw.dbSetAutoCommit(false);

            DbDataObject dbt1 = new DbDataObject();

            dbt1.setObject_type(71L);
            dbt1.setVal("LABEL_CODE", "RANK_EDBAR_LAND_2018");
            dbt1.setVal("JOB_TYPE", "RANKING");

            svw.saveObject(dbt1);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batchRankLandEdbar2018.txt", dbt1.getObject_id());

            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE: RANK_EDBAR_LAND_2018 failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_EDBAR2018_ANIMAL with JOB_TYPE EXTRACTION and EXECUTION_TYPE GLOBAL, and
     * attaches batchExtractionAnimal2018.txt. Both 2018 animal extraction tasks link under this
     * record.
     */
    public int createJobTypeExtractionAnimal2018() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2018_ANIMAL");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            // EXECUTION_TYPE is set only on extraction and transition job types in this class.
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batchExtractionAnimal2018.txt", dbt.getObject_id());

            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE:EXTRACTION_EDBAR2018_ANIMAL failed!");
            return -2;
        } catch (SvException e) {
            // The exception is logged only when debug is enabled. Otherwise the -2 return is the
            // only sign of the failure.
            if (log4j.isDebugEnabled()) {
                log4j.debug("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates type-73 record RANKING with TASK_OBJECT_TYPE RANK and links it under RANK_EDBAR2016.
     * Requires createJobTypeRanking first. An empty lookup throws IndexOutOfBoundsException to the
     * caller.
     */
    public int createTaskTypeRanking() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "RANKING");
            dbt.setVal("TASK_OBJECT_TYPE", "RANK");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, "RANK_EDBAR2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates two tasks, TASK_RANKING_ANIMAL_2017 and TASK_RANKING_LAND_2017. Each is linked under
     * the matching record from createJobTypeRanking2017, so that method must run first. A failure
     * in the second half still returns -2 for the whole call.
     */
    public int createTaskTypeRanking2017() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "TASK_RANKING_ANIMAL_2017");
            dbt.setVal("TASK_OBJECT_TYPE", "RANK_ANIMAL_2017");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "RANK_EDBAR_ANIMAL_2017");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            // The variables are reassigned for the second pair. The first task has already been
            // saved and linked through the same handles by this point.
            dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "TASK_RANKING_LAND_2017");
            dbt.setVal("TASK_OBJECT_TYPE", "RANK_LAND_2017");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            dbSearch = new DbSearchExpression();

            // The second search looks for the land ranking record. If it is absent, get(0) throws
            // after the animal link has already been made.
            dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "RANK_EDBAR_LAND_2017");
            dbSearch.addDbSearchItem(dbcrit);

            dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates TASK_RANKING_LAND_2018 with TASK_OBJECT_TYPE RANKING and links it under
     * RANK_EDBAR_LAND_2018. Requires createJobTypeRankingLand2018 first.
     */
    public int createTaskTypeRankingLand2018() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "TASK_RANKING_LAND_2018");
            dbt.setVal("TASK_OBJECT_TYPE", "RANKING");
            // The transition rule code is the only PARAMS key. TASK_OBJECT_TYPE RANKING is shared
            // with the animal 2018 task; the two tasks differ in this rule code.
            dbt.setVal("PARAMS", "params.task.transition_rule_code=rankLandApplication_edbar2018;");

            svw.saveObject(dbt);

            DbSearchExpression dbSearch = new DbSearchExpression();
            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "RANK_EDBAR_LAND_2018");
            dbSearch.addDbSearchItem(dbcrit);
            // A null date argument, as in the other 2018 lookups. An empty result throws from
            // get(0) below.
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);
            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates RANK_EDBAR_ANIMAL_2018 with JOB_TYPE RANKING and attaches
     * batchRankAnimalEdbar2018.txt through a writer built from the token.
     * createTaskTypeRankingAni2018 depends on it.
     */
    public int createJobTypeRankingAnimal2018() {

        SvWriter svw = null;

        try {
            svw = new SvWriter(token);
            svw.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "RANK_EDBAR_ANIMAL_2018");
            dbt.setVal("JOB_TYPE", "RANKING");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batchRankAnimalEdbar2018.txt", dbt.getObject_id());

            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE: RANK_EDBAR_ANIMAL_2018 failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(svw);
        }
    }

    /**
     * Creates TASK_RANKING_ANIMAL_2018 with TASK_OBJECT_TYPE RANKING and its own transition rule
     * code, and links it under RANK_EDBAR_ANIMAL_2018. Requires createJobTypeRankingAnimal2018
     * first.
     */
    public int createTaskTypeRankingAni2018() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "TASK_RANKING_ANIMAL_2018");
            dbt.setVal("TASK_OBJECT_TYPE", "RANKING");
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=rankAnimalApplication_edbar2018;");

            svw.saveObject(dbt);

            DbSearchExpression dbSearch = new DbSearchExpression();
            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "RANK_EDBAR_ANIMAL_2018");
            dbSearch.addDbSearchItem(dbcrit);
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);
            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates a type-72 record titled RANKING_2016_1, parented to RANK_EDBAR2016 and aimed at the
     * APPLICATION type. Requires createJobTypeRanking first.
     */
    public int createJobRanking() {

        SvReader db = null;
        SvWriter svw = null;

        try {

            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, "RANK_EDBAR2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(72L);
            dbt.setVal("TITLE", "RANKING_2016_1");
            dbt.setVal("PARAMS", "EMPTY");
            // As in createJobCalculation, the object type is resolved by name at run time.
            dbt.setVal("JOB_OBJECT_TYPE", SvCore.getTypeIdByName("APPLICATION"));
            dbt.setParent_id(jobType.getObject_id());

            svw.saveObject(dbt);

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }

    }

    /**
     * Creates EXTRACTION_EDBAR2016 with JOB_TYPE EXTRACTION, a rank id placeholder in PARAMS,
     * OBJECT_TYPE 77 and EXECUTION_TYPE GLOBAL, and attaches batch2.txt. Three later methods look
     * this record up by label code.
     */
    public int createJobTypeExtraction2016() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2016");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            // createJobExtraction copies this PARAMS text onto the job it creates.
            dbt.setVal("PARAMS", "params.job.rank_id=NULL;");
            // The same 77 is written as JOB_OBJECT_TYPE by createJobExtraction.
            dbt.setVal("OBJECT_TYPE", 77L);
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch2.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE: EXTRACTION_EDBAR2016 failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_RANK_2016 with TASK_OBJECT_TYPE EXTRACTION_RANK and a percentage
     * placeholder, and links it under EXTRACTION_EDBAR2016. Requires createJobTypeExtraction2016
     * first.
     */
    public int createTaskTypeExtraction() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANK_2016");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_RANK");
            // The percentage key holds the text NULL here. Other extraction tasks add the rank id
            // key as well.
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, "EXTRACTION_EDBAR2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }

    }

    /**
     * Creates a type-72 record titled TEST EXTRACTION 2016, parented to EXTRACTION_EDBAR2016,
     * whose PARAMS is copied from that record. Requires createJobTypeExtraction2016 first.
     */
    public int createJobExtraction() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(72L);
            dbt.setVal("TITLE", "TEST EXTRACTION 2016");
            // PARAMS is copied from the job type. With the value set in
            // createJobTypeExtraction2016, the new job gets params.job.rank_id=NULL; as well.
            dbt.setVal("PARAMS", jobType.getVal("PARAMS"));
            dbt.setVal("NOTE", "CALC_20062016");
            // This repeats the 77 stored as OBJECT_TYPE on the parent record, set here as a
            // literal rather than read from it.
            dbt.setVal("JOB_OBJECT_TYPE", 77L);
            dbt.setParent_id(jobType.getObject_id());

            svw.saveObject(dbt);

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /*  Random Extraction  */
    public int createTaskTypeRandomExtraction() {

        // Creates type-73 record EXTRACTION_RANDOM_2016 and links it under EXTRACTION_EDBAR2016.
        // After this and createTaskTypeExtraction, that job type has two LINK_JOB_TASK links, one
        // to a rank task and one to a random task.
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            // TASK_OBJECT_TYPE EXTRACTION_RANDOM is also used by the 2017 animal and 2018 random
            // tasks; each of those hangs under a different job type.
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANDOM_2016");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_RANDOM");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Reads fileName from src/files under the process working directory and stores it through
     * SvFileStore as a type-2 ATTACHMENT object under parentId, passing 71 as the parent's type.
     * Returns true only when every step finishes. Any exception is logged and yields false. Uses
     * its own reader from the token and releases it before returning.
     */
    public Boolean insertRuleEngineFiles(String fileName, Long parentId) {
        Boolean isSuccess = false;
        SvCore svcore = null;
        try {
            svcore = new SvReader(token);
            // setAutoCommit is called on the SvCore-typed reader here, where other methods call
            // dbSetAutoCommit.
            svcore.setAutoCommit(false);

            // Paths.get("") resolves against the working directory. With working directory W, a
            // fileName of batch1.txt gives W/src/files/batch1.txt, so running from another folder
            // makes the file unfindable.
            Path currentRelativePath = Paths.get("");
            String absolutePath = currentRelativePath.toAbsolutePath().toString();
            File file = Paths.get(absolutePath, "src", "files", fileName).toFile();

            DbDataObject object = new DbDataObject();
            object.setObject_type(2L);
            object.setVal("FILE_TYPE", "ATTACHMENT");
            object.setVal("FILE_NAME", file.getName());
            // File.length() returns 0 for a missing file instead of throwing, so a missing file
            // only surfaces when the stream below is opened.
            object.setVal("FILE_SIZE", file.length());
            object.setVal("FILE_DATE", new DateTime());
            // FILE_NOTES keeps the name as passed, while FILE_NAME keeps only the last path part.
            // For batch1.txt the two are equal; for a/b.txt, FILE_NAME would be b.txt.
            object.setVal("FILE_NOTES", fileName);
            object.setVal("FILE_STORE_ID", -1L);

            byte[] data;
            // try-with-resources closes the stream even if toByteArray throws. The whole file is
            // held in memory as one array before saving.
            try (FileInputStream fis = new FileInputStream(file)) {
                data = IOUtils.toByteArray(fis);
            }

            SvFileStore svft = new SvFileStore(svcore);
            // parentId must be the id of a saved record of the type given as 71. Every caller
            // passes the id just read back from a type-71 object after saveObject.
            svft.saveFile(object, parentId, 71L, data);

            // Set only after saveFile returns without throwing, so true means the read and the
            // save both completed.
            isSuccess = true;
        } catch (Exception e) {
            // The catch covers IOException from the read as well as SvException and runtime
            // errors. The exception is logged with no message text of its own.
            isSuccess = false;
            log4j.error(e);
        } finally {
            if (svcore != null) {
                svcore.release();
            }
        }
        return isSuccess;
    }

    /**
     * Static check that link type LINK_FILE resolves between types 71 and 2 and that LINK_JOB_TASK
     * resolves between types 71 and 73. Returns true only when both lookups return an object. A
     * null lookup or an SvException gives false. It needs only the static token, so it can run
     * before any instance exists.
     */
    public static Boolean preInstallChecks() {
        SvReader db = null;
        try {
            db = new SvReader(token);
            db.dbSetAutoCommit(false);
            Boolean result = true;

            // Check if link between Job_Type and File exists
            DbDataObject linkJobTypeFile = SvCore.getLinkType("LINK_FILE", 71L, 2L);
            // A missing LINK_FILE link type ends the check at once, without looking up the
            // job-task link.
            if (linkJobTypeFile == null) {
                return false;
            }

            // Check if link between Job_Type and Task_Type exists
            DbDataObject linkJobTypeTaskType = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            // LINK_JOB_TASK is the link type every task method in this class resolves before
            // calling linkObjects.
            if (linkJobTypeTaskType == null) {
                return false;
            }

            return result;
        } catch (SvException e) {
            log4j.error(e);
        } finally {
            releaseAll(db);
        }
        // Reached only after an SvException has been logged. Both null checks return from inside
        // the try.
        return false;
    }

    /* CREATE JOB TYPE AD HOC */
    public int createJobTypeExtractionAdHoc() {
        // Creates EXTRACTION_EDBAR2016_ADHOC with JOB_TYPE EXTRACTION and EXECUTION_TYPE GLOBAL,
        // with no file and no PARAMS. createTaskTypeExtractionAdHoc looks it up by label code.
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2016_ADHOC");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            return 0;
        } catch (SvException e) {
            // An info-level entry written only inside an isDebugEnabled guard, so it appears only
            // when debug logging is on.
            if (log4j.isDebugEnabled()) {
                log4j.info("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_EDBAR2017_ADHOC, attaches batch_adhoc_selection2017.txt, and calls
     * dbCommit only when the attach succeeds. createTaskTypeExtractionAdHoc2017 depends on this
     * record.
     */
    public int createJobTypeExtractionAdHoc2017() {
        SvReader svr = null;
        SvWriter svw = null;

        try {

            svr = new SvReader(token);
            svw = new SvWriter(svr);

            svr.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2017_ADHOC");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            // Passes false as the second saveObject argument, where the 2018 variant passes true.
            svw.saveObject(dbt, false);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_adhoc_selection2017.txt", dbt.getObject_id());

            if (!resultFromInsert) {
                log4j.error("insert selection file for AH_HOC_2017 failed!");
                return -2;
            }

            // Skipped when the attach fails, since that path returns -2 first.
            svw.dbCommit();

            return 0;

        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.error("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(svr);
            releaseAll(svw);
        }
    }

    /**
     * Same as createJobTypeExtractionAdHoc2017 for EXTRACTION_EDBAR2018_ADHOC with
     * batch_adhoc_selection2018.txt. createTaskTypeExtractionAdHoc2018 depends on it.
     */
    public int createJobTypeExtractionAdHoc2018() {
        SvReader svr = null;
        SvWriter svw = null;

        try {

            svr = new SvReader(token);
            svw = new SvWriter(svr);

            svr.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2018_ADHOC");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            // Passes true as the second argument, where the 2017 variant passes false; the later
            // dbCommit is reached only on success.
            svw.saveObject(dbt, true);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_adhoc_selection2018.txt", dbt.getObject_id());

            if (!resultFromInsert) {
                log4j.error("insert selection file for AH_HOC_2018 failed!");
                return -2;
            }

            svw.dbCommit();

            return 0;

        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.error("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(svr);
            releaseAll(svw);
        }
    }

    /* CREATE TASK FOR JOB TYPE AD HOC */
    public int createTaskTypeExtractionAdHoc() {

        // Creates EXTRACTION_RANK_2016_ADHOC with TASK_OBJECT_TYPE EXTRACTION_ADHOC and links it
        // under EXTRACTION_EDBAR2016_ADHOC. Requires createJobTypeExtractionAdHoc first.
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANK_2016_ADHOC");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_ADHOC");
            // This PARAMS has a single key, an import code placeholder, and no trailing semicolon,
            // unlike most task PARAMS in this class.
            dbt.setVal("PARAMS", "params.task.extraction_import_code=NULL");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2016_ADHOC");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_RANK_2017_ADHOC and links it under EXTRACTION_EDBAR2017_ADHOC, calling
     * dbCommit after the link. Requires createJobTypeExtractionAdHoc2017 first.
     */
    public int createTaskTypeExtractionAdHoc2017() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANK_2017_ADHOC");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_ADHOC");
            dbt.setVal("PARAMS", "params.task.extraction_import_code=NULL");

            svw.saveObject(dbt, false);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2017_ADHOC");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            // The single commit follows the link. An exception before it returns -2 and never
            // reaches this call.
            svw.dbCommit();

            return 0;
        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.error("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_RANK_2018_ADHOC and links it under EXTRACTION_EDBAR2018_ADHOC, calling
     * dbCommit after the link. Requires createJobTypeExtractionAdHoc2018 first.
     */
    public int createTaskTypeExtractionAdHoc2018() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANK_2018_ADHOC");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_ADHOC");
            dbt.setVal("PARAMS", "params.task.extraction_import_code=NULL");

            svw.saveObject(dbt, false);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2018_ADHOC");
            dbSearch.addDbSearchItem(dbcrit);

            // A null date argument, as in the other 2018 lookups. An empty result makes get(0)
            // throw past the SvException catch.
            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            svw.dbCommit();

            return 0;
        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.error("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /* Animal Extraction */
    public int createJobTypeExtractionAnimal() {
        // Creates EXTRACTION_EDBAR2016_ANIMAL with JOB_TYPE EXTRACTION and EXECUTION_TYPE GLOBAL,
        // without a file. createTaskTypeExtractionAnimalRandom and
        // createTaskTypeExtractionAnimalRank both hang tasks under it.
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2016_ANIMAL");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            return 0;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_EDBAR2017_ANIMAL with JOB_TYPE EXTRACTION and EXECUTION_TYPE GLOBAL, and
     * attaches batch_extractRandomAnimal2017_FINAL.txt. The 2017 animal random and rank tasks link
     * under it.
     */
    public int createJobTypeExtractionAnimal2017() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2017_ANIMAL");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            // The exact file name, including the _FINAL suffix, must exist under src/files, or the
            // method returns -2.
            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_extractRandomAnimal2017_FINAL.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for JOB_TYPE:Extraction_ANIMAL_RANDOM2017 failed!");
            return -2;
        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.debug("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_RANDOM_2016_ANIMAL and links it under EXTRACTION_EDBAR2016_ANIMAL. Unlike
     * the earlier task methods, it checks the lookup result and returns -2 when no matching job
     * type exists. That check runs only after the task record has been saved.
     */
    public int createTaskTypeExtractionAnimalRandom() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANDOM_2016_ANIMAL");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_ANIMAL_RANDOM_2016");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2016_ANIMAL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            // The empty-result guard: the task object was already saved above, and this path
            // returns -2 without linking it instead of letting get(0) throw.
            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2016_ANIMAL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_RANDOM_2017_ANIMAL with TASK_OBJECT_TYPE EXTRACTION_RANDOM and links it
     * under EXTRACTION_EDBAR2017_ANIMAL. Returns -2 without linking if that record is missing, and
     * logs exceptions only at debug level.
     */
    public int createTaskTypeExtractionAnimalRandom2017() {

        SvReader db = null;
        SvWriter svw = null;
        // Declared outside the try so that finally can release it. It remains null on the
        // not-found path.
        SvLink svlink = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANDOM_2017_ANIMAL");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_RANDOM");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2017_ANIMAL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2017_ANIMAL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.debug("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svlink);
        }
    }

    /**
     * Creates EXTRACTION_RANDOM_2018_ANIMAL and links it under EXTRACTION_EDBAR2018_ANIMAL, using
     * a null date in the lookup. Returns -2 when that record is missing. Requires
     * createJobTypeExtractionAnimal2018 first.
     */
    public int createTaskTypeExtractionAnimalRandom2018() {

        SvReader db = null;
        SvWriter svw = null;
        SvLink svlink = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANDOM_2018_ANIMAL");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_RANDOM");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2018_ANIMAL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2018_ANIMAL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svlink);
        }
    }

    /**
     * Creates EXTRACTION_ANIMAL_RANK_2018 with TASK_OBJECT_TYPE EXTRACTION_RANK and links it under
     * EXTRACTION_EDBAR2018_ANIMAL. That record then carries both a random task and a rank task.
     */
    public int createTaskTypeExtractionAnimalRank2018() {

        SvReader db = null;
        SvWriter svw = null;
        SvLink svlink = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_ANIMAL_RANK_2018");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_RANK");
            // Rank tasks add a rank id placeholder after the percentage placeholder, matching the
            // key set on the 2016 extraction job type.
            dbt.setVal("PARAMS", "params.task.percentage=NULL;params.job.rank_id=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2018_ANIMAL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2018_ANIMAL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svlink);
        }
    }

    /**
     * Creates EXTRACTION_ANIMAL_RANK_2016 and links it under EXTRACTION_EDBAR2016_ANIMAL,
     * returning -2 without a link when that record is missing.
     */
    public int createTaskTypeExtractionAnimalRank() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_ANIMAL_RANK_2016");
            // TASK_OBJECT_TYPE repeats the label code here, while the 2018 rank tasks use the
            // generic EXTRACTION_RANK.
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_ANIMAL_RANK_2016");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;params.job.rank_id=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2016_ANIMAL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2016_ANIMAL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_ANIMAL_RANK_2017 and links it under EXTRACTION_EDBAR2017_ANIMAL, with the
     * same not-found guard as the other animal tasks.
     */
    public int createTaskTypeExtractionAnimalRank2017() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_ANIMAL_RANK_2017");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_ANIMAL_RANK_2017");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;params.job.rank_id=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2017_ANIMAL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2017_ANIMAL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /* Parcel */
    public int createJobTypeExtractionParcel() {
        // Creates EXTRACTION_EDBAR2016_PARCEL with JOB_TYPE EXTRACTION and EXECUTION_TYPE GLOBAL,
        // without a file. The 2016 parcel random and rank tasks link under it.
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2016_PARCEL");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);
            return 0;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_EDBAR2017_PARCEL and attaches batch_extractRandomLand2017.txt. The 2017
     * parcel random and rank tasks look it up by label code.
     */
    public int createJobTypeExtractionParcel2017() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2017_PARCEL");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_extractRandomLand2017.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }

            log4j.error("insertRuleEngineFiles for JOB_TYPE:EXTRACTION_EDBAR2017_PARCEL failed!");
            return -2;
        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.debug("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_EDBAR2018_PARCEL, attaches batch_extraction2018.txt, and then ensures
     * parameter type param.extraction.selection_id exists under it. Returns 0 only when both steps
     * succeed.
     */
    public int createJobTypeExtractionParcel2018() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_EDBAR2018_PARCEL");
            dbt.setVal("JOB_TYPE", "EXTRACTION");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_extraction2018.txt", dbt.getObject_id());
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE:EXTRACTION_EDBAR2018_PARCEL failed!");
                return -2;
            }

            // The parameter helper opens its own handles and calls dbCommit itself. Its true or
            // false result maps to 0 or -2.
            Boolean resultFromCreatedParamType = createParamTypeExtraction(dbt);
            if (resultFromCreatedParamType) {
                return 0;
            }

            log4j.error("Creating param_type for JOB_TYPE:EXTRACTION_PARCEL failed!");
            return -2;
        } catch (SvException e) {
            if (log4j.isDebugEnabled()) {
                log4j.debug("Exception caught: ", e);
            }
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_RANDOM_2016_PARCEL and links it under EXTRACTION_EDBAR2016_PARCEL.
     * Returns -2 without a link when that record is missing.
     */
    public int createTaskTypeExtractionParcelRandom() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANDOM_2016_PARCEL");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_PARCEL_RANDOM_2016");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2016_PARCEL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2016_PARCEL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_RANDOM_2017_PARCEL and links it under EXTRACTION_EDBAR2017_PARCEL,
     * releasing its SvLink in finally. Returns -2 without a link when that record is missing.
     */
    public int createTaskTypeExtractionParcelRandom2017() {

        SvReader db = null;
        SvWriter svw = null;
        SvLink svlink = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANDOM_2017_PARCEL");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_PARCEL_RANDOM_2017");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2017_PARCEL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2017_PARCEL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svlink);
        }
    }

    /**
     * Creates EXTRACTION_RANDOM_2018_PARCEL and links it under EXTRACTION_EDBAR2018_PARCEL, using
     * a null date in the lookup. Requires createJobTypeExtractionParcel2018 first.
     */
    public int createTaskTypeExtractionParcelRandom2018() {

        SvReader db = null;
        SvWriter svw = null;
        SvLink svlink = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_RANDOM_2018_PARCEL");
            // The 2018 parcel random task uses the generic EXTRACTION_RANDOM, while the 2016 and
            // 2017 parcel tasks use parcel-specific values.
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_RANDOM");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2018_PARCEL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2018_PARCEL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svlink);
        }
    }

    /**
     * Creates EXTRACTION_PARCEL_RANK_2016 and links it under EXTRACTION_EDBAR2016_PARCEL, with the
     * same not-found guard as the random parcel task.
     */
    public int createTaskTypeExtractionParcelRank() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_PARCEL_RANK_2016");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_PARCEL_RANK_2016");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;params.job.rank_id=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2016_PARCEL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0,
                    0);
            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2016_PARCEL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates EXTRACTION_PARCEL_RANK_2017 and links it under EXTRACTION_EDBAR2017_PARCEL,
     * releasing its SvLink in finally.
     */
    public int createTaskTypeExtractionParcelRank2017() {

        SvReader db = null;
        SvWriter svw = null;
        SvLink svlink = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_PARCEL_RANK_2017");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_PARCEL_RANK_2017");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;params.job.rank_id=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2017_PARCEL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2017_PARCEL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svlink);
        }
    }

    /**
     * Creates EXTRACTION_PARCEL_RANK_2018 with TASK_OBJECT_TYPE EXTRACTION_RANK and links it under
     * EXTRACTION_EDBAR2018_PARCEL. That record thereby gets a random task and a rank task.
     */
    public int createTaskTypeExtractionParcelRank2018() {

        SvReader db = null;
        SvWriter svw = null;
        SvLink svlink = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "EXTRACTION_PARCEL_RANK_2018");
            dbt.setVal("TASK_OBJECT_TYPE", "EXTRACTION_RANK");
            dbt.setVal("PARAMS", "params.task.percentage=NULL;params.job.rank_id=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "EXTRACTION_EDBAR2018_PARCEL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, null, 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type EXTRACTION_EDBAR2018_PARCEL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            releaseAll(svlink);
        }
    }

    /**
     * Creates TRANSFER_APPS_TO_ADM_CONTROL with JOB_TYPE TRANSITION_ADM and EXECUTION_TYPE GLOBAL,
     * without a file. createTaskTypeTransferAppsAdm links under it.
     */
    public int createJobTypeBatchAdmTransition() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "TRANSFER_APPS_TO_ADM_CONTROL");
            dbt.setVal("JOB_TYPE", "TRANSITION_ADM");
            dbt.setVal("EXECUTION_TYPE", "GLOBAL");

            svw.saveObject(dbt);

            return 0;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates TRANSFER_APPS_ADM and links it under TRANSFER_APPS_TO_ADM_CONTROL. Returns -2
     * without a link when that record is missing.
     */
    public int createTaskTypeTransferAppsAdm() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "TRANSFER_APPS_ADM");
            // TASK_OBJECT_TYPE here is the job type's label code itself, unlike the other tasks.
            dbt.setVal("TASK_OBJECT_TYPE", "TRANSFER_APPS_TO_ADM_CONTROL");
            dbt.setVal("PARAMS", "");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "TRANSFER_APPS_TO_ADM_CONTROL");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            if (dbarr == null || dbarr.getItems().isEmpty()) {
                log4j.error("Configuration for job type TRANSFER_APPS_TO_ADM_CONTROL was not found.. Link between job_type and task_type will not be created");
                return -2;
            }

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates SELECTION_PAYMENT_2016 with JOB_TYPE SELECTION_PAYMENT and attaches
     * batch_selection_pay.txt. createTaskTypeSelectionPayment depends on it.
     */
    public int createJobTypeSelectionPayment() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "SELECTION_PAYMENT_2016");
            dbt.setVal("JOB_TYPE", "SELECTION_PAYMENT");

            svw.saveObject(dbt);
            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_selection_pay.txt", dbt.getObject_id());
            if (resultFromInsert) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for SELECTION_PAYMENT failed!");
            return -2;
        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates SELECTION_PAY and links it under SELECTION_PAYMENT_2016. An empty lookup throws
     * IndexOutOfBoundsException from get(0) instead of returning -2.
     */
    public int createTaskTypeSelectionPayment() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "SELECTION_PAY");
            dbt.setVal("TASK_OBJECT_TYPE", "SELECTION_PAY");
            // Three semicolon-terminated keys: a fixed transition rule code, plus measure and
            // office placeholders holding the text NULL.
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=paymentCheck_2016;params.task.measure_code=NULL;params.task.office_id=NULL;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "SELECTION_PAYMENT_2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates PROCESS_PAYMENT_2016, attaches batch_process_pay.txt, and then ensures parameter
     * type param.process_payment.selection_id exists under it. Returns 0 only if both steps
     * succeed.
     */
    public int createJobTypeProcessPayment() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();

            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "PROCESS_PAYMENT_2016");
            // JOB_TYPE holds GLOBAL here, the value other methods put in EXECUTION_TYPE.
            dbt.setVal("JOB_TYPE", "GLOBAL");

            svw.saveObject(dbt);
            Boolean resultFromInsert = this.insertRuleEngineFiles("batch_process_pay.txt", dbt.getObject_id());
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for PROCESS_PAYMENT failed!");
                return -2;
            }

            // Runs only after the file attach succeeded; its result alone decides the final 0 or
            // -2.
            Boolean resultFromCreatedParamType = createParamTypeProcessPay(dbt);
            if (resultFromCreatedParamType) {
                return 0;
            }
            log4j.error("insertRuleEngineFiles for PROCESS_PAYMENT failed!");
            return -2;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates PROCESS_PAY with TASK_OBJECT_TYPE PROCESS_PAYMENT and links it under
     * PROCESS_PAYMENT_2016. Requires createJobTypeProcessPayment first.
     */
    public int createTaskTypeProcessPayment() {
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "PROCESS_PAY");
            dbt.setVal("TASK_OBJECT_TYPE", "PROCESS_PAYMENT");
            // Two of the three keys hold a question mark rather than the text NULL used elsewhere.
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=processPayments;params.task.payment_list_code=?;params.task.selection_id=?;");

            svw.saveObject(dbt);

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "PROCESS_PAYMENT_2016");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);

            DbDataObject jobType = dbarr.getItems().get(0);

            SvLink svlink = new SvLink(db);

            DbDataObject link = SvCore.getLinkType("LINK_JOB_TASK", 71L, 73L);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Makes sure the single parameter type param.process_payment.selection_id exists, created
     * under jobType and marked mandatory with order 1. Returns true after svw.dbCommit, or false
     * on a failed lookup or an SvException.
     */
    public Boolean createParamTypeProcessPay(DbDataObject jobType) {
        SvReader db = null;
        SvWriter svw = null;
        SvParameter svp = null;
        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);
            svp = new SvParameter(svw);

            // The first lookup uses the type id resolved from the name SVAROG_PARAM_TYPE, while
            // createParamType and the re-query use type 78.
            DbDataObject paramType = searchForObject(SvReader.getTypeIdByName("SVAROG_PARAM_TYPE"), "LABEL_CODE",
                    "param.process_payment.selection_id", db);
            if (paramType == null) {
                if (jobType != null) {
                    createParamType(jobType.getObject_id(), "param.process_payment.selection_id", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "payment_claim.selection_id",
                            true, 1L, "ИД селекција", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.process_payment.selection_id", db);
            }

            if (paramType == null) {
                log4j.info("ParamType of aplication_type doesn't create");
                return false;
            }
            svw.dbCommit();
        } catch (SvException e) {
            log4j.error("PARAM_TYPE_AUTOADMAPPROVED was not created!", e);
            return false;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            if (svp != null) {
                svp.release();
            }
        }

        return true;
    }

    /**
     * Same pattern for parameter type refusedApp.selection_id, whose criterion field is
     * svarog_job_object.parent_id. Called by createJobTypeAutoRefusalApp with the record it has
     * just saved.
     */
    public Boolean createParamTypeAutoRefusalApp(DbDataObject jobType) {
        SvReader db = null;
        SvWriter svw = null;
        SvParameter svp = null;
        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);
            svp = new SvParameter(svw);

            DbDataObject paramType = searchForObject(SvReader.getTypeIdByName("SVAROG_PARAM_TYPE"), "LABEL_CODE",
                    "refusedApp.selection_id", db);
            if (paramType == null) {
                if (jobType != null) {
                    // Unlike the other helpers, this label code has no param. prefix. Any lookup
                    // must use refusedApp.selection_id exactly.
                    createParamType(jobType.getObject_id(), "refusedApp.selection_id", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "svarog_job_object.parent_id",
                            true, 1L, "ИД селекција", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "refusedApp.selection_id", db);
            }

            if (paramType == null) {
                log4j.info("ParamType of aplication_type doesn't create");
                return false;
            }

            svw.dbCommit();
        } catch (SvException e) {
            log4j.error("PARAM_TYPE_SELECTIONAUTOREFUSEDAPP was not created!", e);
            return false;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            if (svp != null) {
                svp.release();
            }
        }

        return true;
    }

    /**
     * Returns the first object of type objToSearch whose column equals the value, or null when
     * nothing matches. Any exception is also turned into null after a fixed info line, so callers
     * cannot tell a failed query from an empty result.
     */
    private DbDataObject searchForObject(long objToSearch, String columnToSearch,
            String valueToSearch, SvReader svReader) {
        DbDataArray searchResult = new DbDataArray();
        DbDataObject result = null;
        try {

            DbSearchExpression expr = new DbSearchExpression();
            expr.addDbSearchItem(new DbSearchCriterion(columnToSearch, DbCompareOperand.EQUAL,
                    valueToSearch));
            // The date argument is null here. The whole result is fetched, and only its first item
            // is used.
            searchResult = svReader.getObjects(expr, objToSearch, null, 0, 0);
            ArrayList<DbDataObject> list = searchResult.getItems();
            // When several objects share the value, the first in the returned order wins.
            if (!list.isEmpty()) {
                result = list.get(0);
            }
        } catch (Exception e) {
            // The caught exception itself is not logged, only this fixed text.
            log4j.info("Error in it.getSQLExpression()");
        }
        return result;
    }

    /**
     * Inserts a type-78 parameter object and its label only when no type-78 object with labelCode
     * exists yet. A repeat call therefore logs and writes nothing. Save errors propagate as
     * SvException to the calling helper, which turns them into false.
     */
    private void createParamType(Long parentId, String labelCode, String dataType, String inputType,
            String defaultValue, Long codeListId, String isMultipleValueOfEntry, String guiMetadata,
            String critField, Boolean isMandatory, Long paramOrder,
            String paramTypeLabelText, String labelLocaleId, SvReader svr, SvWriter svw)
            throws SvException {
        // This check is repeated inside every helper's not-found branch, so a record found only
        // under type 78 is never inserted twice.
        DbDataObject paramTypeObj = searchForObject(78L, "LABEL_CODE", labelCode, svr);
        if (paramTypeObj == null) {
            // The log line below describes this save as made with autoCommit false. In the helpers
            // shown, svw.dbCommit follows only on their success path.
            svw.saveObject(createParamTypeObj(parentId, labelCode, dataType, inputType, defaultValue,
                    codeListId, isMultipleValueOfEntry, guiMetadata, critField, isMandatory,
                    paramOrder), false);
            // The label is written only when the parameter type is new. An existing parameter type
            // leaves its label as it is.
            createLabel(labelCode, paramTypeLabelText, labelLocaleId, svw);
            log4j.info("ParamTypeObject with labelCode:" + labelCode + " saved with autoCommit:false.");
        } else {
            log4j.info("ParamTypeObject with labelCode:" + labelCode + " already exists.");
        }
    }

    /**
     * Builds, but does not save, a type-78 object with status VALID, the given parent, dt_insert
     * set to now and dt_delete set to svCONST.MAX_DATE. Each optional argument becomes a column
     * only when non-null.
     */
    private DbDataObject createParamTypeObj(Long parentId, String labelCode, String dataType, String inputType,
            String defaultValue, Long codeListId, String isMultipleValueOfEntry,
            String guiMetadata, String critField, Boolean isMandatory, Long paramOrder) {
        DbDataObject paramTypeObj = new DbDataObject();
        paramTypeObj.setObject_type(78L);
        paramTypeObj.setStatus("VALID");
        paramTypeObj.setParent_id(parentId);
        paramTypeObj.setDt_insert(new DateTime());
        // Status and both dates are set by hand here. The other objects this class saves set only
        // type and values.
        paramTypeObj.setDt_delete(svCONST.MAX_DATE);
        // Null arguments leave their column unset. The AutoAdmApproved helpers pass null for the
        // default value, code list id, multiple-entry flag and GUI metadata, so only six values
        // are set.
        if (labelCode != null) {
            paramTypeObj.setVal("LABEL_CODE", labelCode);
        }
        if (dataType != null) {
            paramTypeObj.setVal("DATA_TYPE", dataType);
        }
        if (inputType != null) {
            paramTypeObj.setVal("INPUT_TYPE", inputType);
        }
        if (defaultValue != null) {
            paramTypeObj.setVal("DEFAULT_VALUE", defaultValue);
        }
        if (codeListId != null) {
            paramTypeObj.setVal("CODE_LIST_ID", codeListId);
        }
        if (isMultipleValueOfEntry != null) {
            paramTypeObj.setVal("IS_MULTIPLE_VALUE_OF_ENTRY", isMultipleValueOfEntry);
        }
        if (guiMetadata != null) {
            paramTypeObj.setVal("GUI_METADATA", guiMetadata);
        }
        if (critField != null) {
            paramTypeObj.setVal("CRIT_FIELD", critField);
        }
        if (isMandatory != null) {
            paramTypeObj.setVal("IS_MANDATORY", isMandatory);
        }
        if (paramOrder != null) {
            paramTypeObj.setVal("PARAM_ORDER", paramOrder);
        }

        return paramTypeObj;
    }

    /**
     * Creates a type-54 label for labelCode in localeId, or rewrites the text of the existing one
     * when it differs. Saves go through svWriter with false as the second argument. The temporary
     * reader is released in finally, and any exception is passed on.
     */
    private void createLabel(String labelCode, String labelDescr, String localeId, SvWriter svWriter)
            throws SvException {
        SvReader svReader = null;
        try {
            // A reader built from the writer, used only for the lookup, and released in finally.
            svReader = new SvReader(svWriter);
            DbDataObject labelObj = getLabel(labelCode, localeId, svReader);
            if (labelObj == null) {
                labelObj = new DbDataObject();
                labelObj.setStatus("VALID");
                labelObj.setDt_insert(new DateTime());
                labelObj.setDt_delete(svCONST.MAX_DATE);
                labelObj.setVal("label_code", labelCode);
                labelObj.setVal("label_text", labelDescr);
                labelObj.setObject_type(54L);
                labelObj.setVal("locale_id", localeId);
                svWriter.saveObject(labelObj, false);
            } else {
                // An existing label is saved again only on a text change. An existing value
                // different from labelDescr is replaced and saved; equal text just logs.
                String currLabelDescr = labelObj.getVal("LABEL_TEXT").toString();
                if (!currLabelDescr.equals(labelDescr)) {
                    labelObj.setVal("LABEL_TEXT", labelDescr);
                    svWriter.saveObject(labelObj, false);
                    log4j.info("Object of type LABEL updated with label_code" + labelCode);
                } else {
                    log4j.info("Object of type LABEL with label_code:" + labelCode + " already exists.");
                }
            }
        } finally {
            releaseAll(svReader);
        }
    }

    /**
     * Finds the first type-54 object whose LABEL_CODE and LOCALE_ID equal the arguments, or
     * returns null. Unlike searchForObject, it lets SvException reach the caller.
     */
    private DbDataObject getLabel(String labelCode, String localeId, SvReader svReader) throws SvException {
        DbDataObject result = null;
        DbSearchExpression labelSearch = new DbSearchExpression();
        DbSearchCriterion filterByLabel = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                labelCode);
        DbSearchCriterion filterByLocaleId = new DbSearchCriterion("LOCALE_ID", DbCompareOperand.EQUAL,
                localeId);

        labelSearch.addDbSearchItem(filterByLabel);
        labelSearch.addDbSearchItem(filterByLocaleId);

        // Both criteria go into one expression, and the date argument is null, as in
        // searchForObject.
        DbDataArray searchResult = svReader.getObjects(labelSearch, 54L, null, 0, 0);

        // Returns null on an empty result, which tells createLabel to build a new label.
        if (!searchResult.getItems().isEmpty()) {
            result = searchResult.getItems().get(0);
        }
        return result;
    }

    /**
     * Creates auto.refusal.application with JOB_TYPE REFUSAL, attaches
     * selectionProcessAutoRefusalApp.txt, ensures parameter type refusedApp.selection_id exists,
     * and then commits. Returns 0, or -2 at the first failed step.
     */
    public int createJobTypeAutoRefusalApp() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);

            // Autocommit is switched off before the writer is built from this reader, the reverse
            // of the order most methods use.
            db.dbSetAutoCommit(false);
            svw = new SvWriter(db);
            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "auto.refusal.application");
            dbt.setVal("JOB_TYPE", "REFUSAL");

            svw.saveObject(dbt);

            Boolean resultFromInsert = this.insertRuleEngineFiles("selectionProcessAutoRefusalApp.txt", dbt.getObject_id());
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_REFUSAL failed!");
                return -2;
            }

            Boolean resultFromCreatedParamType = createParamTypeAutoRefusalApp(dbt);
            if (!resultFromCreatedParamType) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_JOB_TYPE_REFUSAL failed!");
                return -2;
            }

            svw.dbCommit();

            return 0;
        } catch (SvException e) {
            log4j.error(
                    "JOB_TYPE_AUTOADMAPPROVED was not created!", e.getFormattedMessage());
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates task.auto.refusal.app with TASK_OBJECT_TYPE REFUSAL and links it under
     * auto.refusal.application, committing before the lookup and again after the link.
     */
    public int createTaskTypeAutoRefusalApp() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "task.auto.refusal.app");
            dbt.setVal("TASK_OBJECT_TYPE", "REFUSAL");
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=AutoRefusedApplication;");

            svw.saveObject(dbt);

            // The first commit comes before the lookup. An empty lookup then throws from get(0)
            // after this commit has run.
            svw.dbCommit();

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "auto.refusal.application");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            DbDataObject link = SvLink.getLinkType("LINK_JOB_TASK", 71L, 73L);
            SvLink svlink = new SvLink(db);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            svw.dbCommit();
            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Creates the ARCH_NO_PRINTOUT_TYPE object with unique config id system_refuse_reports when it
     * is absent. Returns 0 either way, or -2 on an SvException. The reader and writer are built
     * separately from the token and released reader first.
     */
    public int createArchNoPrintTypeForRefusal() {

        SvWriter svWriter = null;
        SvReader svReader = null;
        try {
            // Both handles are built from the token itself, not one from the other, and autocommit
            // is left as it is here.
            svWriter = new SvWriter(token);
            svReader = new SvReader(token);
            DbDataObject dboArchNoPrintType = svReader.getObjectByUnqConfId("system_refuse_reports",
                    "ARCH_NO_PRINTOUT_TYPE");
            // A second run finds the object and returns 0 without writing, so the method can be
            // called repeatedly.
            if (dboArchNoPrintType == null) {
                dboArchNoPrintType = new DbDataObject(SvReader.getTypeIdByName("ARCH_NO_PRINTOUT_TYPE"));
                dboArchNoPrintType.setVal("LABEL_CODE", "system_refuse_reports");
                dboArchNoPrintType.setVal("STRING_FORMAT", "{application_type.arch_no}/{seq_id}");
                svWriter.saveObject(dboArchNoPrintType, true);
                log4j.info("Everything committed!");
            }
            return 0;
        } catch (SvException e) {
            log4j.error("Error installing arch no print type for EDBAR app types: ", e);
            return -2;
        } finally {
            if (svReader != null) {
                svReader.release();
            }
            if (svWriter != null) {
                svWriter.release();
            }
        }
    }

    // start -- selection_refusal_app
    public int createJobTypeSelectionRefusalApp() {

        // Creates selection.refusal.application with JOB_TYPE REFUSAL, attaches
        // selection_RefusalApp.txt, ensures param.module and param.org_units_id exist, and then
        // commits. createTaskTypeSelectionRefusalApp depends on this record.
        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);

            db.dbSetAutoCommit(false);
            svw = new SvWriter(db);
            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(71L);
            dbt.setVal("LABEL_CODE", "selection.refusal.application");
            dbt.setVal("JOB_TYPE", "REFUSAL");
            // The module number is the same as in ADM_APPROVED_MEASURE's PARAMS. The keys are the
            // shorter param.module and param.org_units_id created by the helper.
            dbt.setVal("PARAMS", "param.module=14121|param.org_units_id=NULL");

            svw.saveObject(dbt, false);

            Boolean resultFromInsert = this.insertRuleEngineFiles("selection_RefusalApp.txt", dbt.getObject_id());
            if (!resultFromInsert) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_SELECTION_REFUSAL failed!");
                return -2;
            }

            Boolean resultFromCreatedParamType = createParamTypeSelectionRefusalApp(dbt);
            if (!resultFromCreatedParamType) {
                log4j.error("insertRuleEngineFiles for JOB_TYPE_JOB_TYPE_SELECTION_REFUSAL failed!");
                return -2;
            }

            svw.dbCommit();

            return 0;
        } catch (SvException e) {
            log4j.error("JOB_TYPE_SELECTIONREFUSALAPP was not created!", e.getFormattedMessage());
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }

    /**
     * Makes sure param.module (mandatory, order 1) and param.org_units_id (optional, order 2)
     * exist under jobType. Both lookups search type 78 directly. Returns true after svw.dbCommit,
     * or false when either is still missing or an SvException is caught.
     */
    public Boolean createParamTypeSelectionRefusalApp(DbDataObject jobType) {
        SvReader db = null;
        SvWriter svw = null;
        SvParameter svp = null;
        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);
            svp = new SvParameter(svw);
            // #module parameter
            DbDataObject paramType = searchForObject(78L, "LABEL_CODE",
                    "param.module", db);
            // The failure check for param.module sits inside this not-found branch, so it runs
            // only after a creation attempt. A record found at once skips it.
            if (paramType == null) {
                if (jobType != null) {
                    createParamType(jobType.getObject_id(), "param.module", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "application_type.object_id",
                            true, 1L, "Модул", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.module", db);

                if (paramType == null) {
                    log4j.info("ParamType: param.module doesn't create");
                    return false;
                }
            }

            // #org_units_id parameter
            paramType = searchForObject(78L, "LABEL_CODE",
                    "param.org_units_id", db);
            // The org-unit parameter follows the same pattern, with its failure check placed after
            // the branch.
            if (paramType == null) {
                if (jobType != null) {

                    createParamType(jobType.getObject_id(), "param.org_units_id", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "org_units.external_id",
                            false, 2L, "ИД број на подрачна", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.org_units_id", db);
            }

            if (paramType == null) {
                log4j.info("ParamType for org_units doesn't create");
                return false;
            }

            svw.dbCommit();
        } catch (SvException e) {
            log4j.error("PARAM_TYPE_SELECTIONREFUSALAPP was not created!", e);
            return false;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            if (svp != null) {
                svp.release();
            }
        }

        return true;
    }

    /**
     * Creates task.selection.refusal.app with TASK_OBJECT_TYPE SELECTION_REFUSAL and links it
     * under selection.refusal.application, committing before the lookup and again after the link.
     */
    public int createTaskTypeSelectionRefusalApp() {

        SvReader db = null;
        SvWriter svw = null;

        try {
            db = new SvReader(token);
            svw = new SvWriter(db);

            db.dbSetAutoCommit(false);

            DbDataObject dbt = new DbDataObject();
            dbt.setObject_type(73L);
            dbt.setVal("LABEL_CODE", "task.selection.refusal.app");
            dbt.setVal("TASK_OBJECT_TYPE", "SELECTION_REFUSAL");
            dbt.setVal("PARAMS",
                    "params.task.transition_rule_code=selectionRefusalApplication;params.task.org_unit=NULL;");

            svw.saveObject(dbt);

            // The task is committed before its job type is looked up. An empty lookup then throws
            // from get(0) past the SvException catch.
            svw.dbCommit();

            // #implement Search criteria to fetch ausiliary object
            DbSearchExpression dbSearch = new DbSearchExpression();

            DbSearchCriterion dbcrit = new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL,
                    "selection.refusal.application");
            dbSearch.addDbSearchItem(dbcrit);

            DbDataArray dbarr = db.getObjects(dbSearch, 71L, new DateTime(), 0, 0);
            DbDataObject jobType = dbarr.getItems().get(0);

            DbDataObject link = SvLink.getLinkType("LINK_JOB_TASK", 71L, 73L);
            SvLink svlink = new SvLink(db);
            svlink.linkObjects(jobType.getObject_id(), dbt.getObject_id(), link.getObject_id(), "");

            svw.dbCommit();

            return 0;

        } catch (SvException e) {
            log4j.info("Exception caught: ", e);
            return -2;
        } finally {
            releaseAll(db);
            releaseAll(svw);
        }
    }
    // end -- selection_refusal_app

    public Boolean createParamTypeExtraction(DbDataObject jobType) {
        // Makes sure parameter type param.extraction.selection_id exists under jobType, marked
        // mandatory with order 1 and criterion field svarog_job_object.parent_id. Returns true
        // after svw.dbCommit, otherwise false. Called by createJobTypeExtractionParcel2018.
        SvReader db = null;
        SvWriter svw = null;
        SvParameter svp = null;
        try {
            db = new SvReader(token);
            svw = new SvWriter(db);
            db.dbSetAutoCommit(false);
            svp = new SvParameter(svw);

            // As in createParamTypeProcessPay, the first lookup uses the SVAROG_PARAM_TYPE type
            // id, and the re-query uses type 78.
            DbDataObject paramType = searchForObject(SvReader.getTypeIdByName("SVAROG_PARAM_TYPE"), "LABEL_CODE",
                    "param.extraction.selection_id", db);
            if (paramType == null) {
                if (jobType != null) {
                    createParamType(jobType.getObject_id(), "param.extraction.selection_id", "NUMERIC",
                            "DROP_DOWN", null, null, null, null, "svarog_job_object.parent_id",
                            true, 1L, "ИД рангирање", "mk_MK", db, svw);
                }

                paramType = searchForObject(78L, "LABEL_CODE", "param.extraction.selection_id", db);
            }

            if (paramType == null) {
                log4j.info("ParamType of param.extraction.selection_id doesn't create");
                return false;
            }

            svw.dbCommit();
        } catch (SvException e) {
            log4j.error("PARAM_TYPE was not created!", e);
            return false;
        } finally {
            releaseAll(db);
            releaseAll(svw);
            if (svp != null) {
                svp.release();
            }
        }

        return true;
    }

}
