/*
 * Installs batch job definitions from the command line through ImportBEE. main checks that exactly
 * three arguments were given, then logs on through SvSecurity with the user name and the value
 * SvUtil.getMD5 returns for the password. It passes the resulting token to a new ImportBEE before
 * calling any of its methods. The first argument then selects one switch case, and each case calls
 * a fixed sequence of ImportBEE create methods, usually a job type and then a task type, with some
 * cases adding a third step. Every create method returns an int where 0 means success, and the
 * first nonzero value logs a message and ends the process with System.exit(-2), so the later steps
 * of that case never run. Calculation actions also require preInstallChecks to return true before
 * anything is created.
 */
package installer;

import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvSecurity;
import com.lanriria.svarog.SvUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members and is driven entirely through main; the shown code never creates an
 * instance of it.
 */
public class BEEinstaller {
    /**
     * Every progress and failure message goes through this logger, mostly at info level, so
     * failures show up only if the log4j configuration lets info records through. The
     * INSTALL_EXTRACTION_ADHOC2017 case and the catch block log at error level instead.
     */
    final static Logger log4j = LogManager.getLogger(BEEinstaller.class.getName());

    /**
     * Assigned once in main just before logon and not read anywhere else in this class; only the
     * returned token is handed on to ImportBEE.
     */
    static SvSecurity svSec;

    static String[] errMsg = new String[1];

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Exactly three arguments are required, in the order action, user name, password. Any
        // other count, such as two when the password is left out, prints usage and exits with -2,
        // which POSIX shells report as 254 because only the low eight bits of the status are kept.
        // Because System.exit does not return, the code below never indexes a short args array.
        if (args.length != 3) {
            printUsage();
            System.exit(-2);
        }
        // The try covers logon and every case below it, so an SvException from logon, or from any
        // later call in this block that throws it, reaches the single catch at the end and exits
        // with -2.
        try {
            svSec = new SvSecurity();
            // logon receives the string SvUtil.getMD5 produces from the password argument, not the
            // password as typed, while the user name is passed unchanged. A password containing
            // spaces must be quoted on the command line; otherwise it splits into extra arguments
            // and the count check above fails.
            String token = svSec.logon(args[1], SvUtil.getMD5(args[2]));
            // A null token is treated as rejected credentials and exits with -2 before ImportBEE
            // is created, so no install step can run without a successful logon.
            if (token == null) {
                System.out.println("Logon not successful. Username and Password are INVALID.");
                System.exit(-2);
            }
            ImportBEE impBee = new ImportBEE();
            // The token is stored on the ImportBEE instance before any of its methods is called,
            // including preInstallChecks two lines below. If this assignment moved after those
            // calls, they would run before the field holds this logon's token.
            impBee.token = token;
            // The String switch matches the action exactly and case-sensitively, so "install_calc"
            // or a value with a trailing space falls through to default and only prints usage.
            String action = args[0];
            // This check runs for every action, including the ranking, extraction and batch
            // actions whose cases never read the result. Only INSTALL_CALC uses this first value;
            // the other calculation cases call preInstallChecks again and overwrite
            // resultFromPreChecks.
            Boolean resultFromPreChecks = impBee.preInstallChecks();
            // Each case runs its own sequence and ends with break, so one invocation installs
            // exactly one action, and installing a second action takes a second run of the
            // program.
            switch (action) {
                case "INSTALL_CALC":
                    // A false result stops INSTALL_CALC before anything is created. The two log
                    // lines state that a link between job type and task type, or between job type
                    // and file, is missing.
                    if (!resultFromPreChecks) {
                        log4j.info("One or both of the links between JOB_TYPE and TASK_TYPE or JOB_TYPE and FILE are missing!");
                        log4j.info("Check in project svarog, class EDBARTest.java and run tests linkJobTask, linkJobFile.. or run upgrade_svarog if it is fixes to handle the links...");
                        System.exit(-2);
                    }
                    // The job type comes first and the task type second. A nonzero return here
                    // exits with -2 at once, so createTaskTypeCalculation runs only after this
                    // step returned 0. For example, a return of 1 logs "JOB_TYPE CALCULATION was
                    // not created!" and the process ends without touching the task type.
                    int resInstallCalcJobType = impBee.createJobTypeCalculation();
                    // The result is compared with exactly 0, so negative and positive codes both
                    // count as failure.
                    if (resInstallCalcJobType != 0) {
                        log4j.info("JOB_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE CALCULATION created!");
                    }
                    // If this second step fails, the process exits with -2 even though the job
                    // type was already logged as created; this method takes no step to undo it.
                    int resInstallCalcTaskType = impBee.createTaskTypeCalculation();
                    if (resInstallCalcTaskType != 0) {
                        log4j.info("TASK_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE CALCULATION created!");
                        // The success line is logged only when both steps returned 0, and the log
                        // is the only sign of success. The switch then breaks and main returns
                        // normally without an explicit exit code.
                        log4j.info("INSTALL_CALC finished successfully!");
                    }
                    break;
                // INSTALL_CALC_2016 repeats the INSTALL_CALC sequence with the 2016 create
                // methods. Its log messages are identical to those of INSTALL_CALC, so the log
                // alone does not show which variant ran.
                case "INSTALL_CALC_2016":
                    // preInstallChecks is called again here, and its fresh result replaces the one
                    // computed before the switch; only this second value decides whether the case
                    // continues.
                    resultFromPreChecks = impBee.preInstallChecks();
                    if (!resultFromPreChecks) {
                        log4j.info("One or both of the links between JOB_TYPE and TASK_TYPE or JOB_TYPE and FILE are missing!");
                        log4j.info("Check in project svarog, class EDBARTest.java and run tests linkJobTask, linkJobFile.. or run upgrade_svarog if it is fixes to handle the links...");
                        System.exit(-2);
                    }
                    int resInstallCalcJobType2016 = impBee.createJobTypeCalculation2016();
                    if (resInstallCalcJobType2016 != 0) {
                        log4j.info("JOB_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE CALCULATION created!");
                    }
                    int resInstallCalcTaskType2016 = impBee.createTaskTypeCalculation2016();
                    if (resInstallCalcTaskType2016 != 0) {
                        log4j.info("TASK_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE CALCULATION created!");
                        log4j.info("INSTALL_CALC finished successfully!");
                    }
                    break;
                // INSTALL_CALC_2017_FULL maps to the methods suffixed 2017_1, not to the ones
                // suffixed 2017, which INSTALL_CALC_2017 uses further down.
                case "INSTALL_CALC_2017_FULL":
                    resultFromPreChecks = impBee.preInstallChecks();
                    if (!resultFromPreChecks) {
                        log4j.info("One or both of the links between JOB_TYPE and TASK_TYPE or JOB_TYPE and FILE are missing!");
                        log4j.info("Check in project svarog, class EDBARTest.java and run tests linkJobTask, linkJobFile.. or run upgrade_svarog if it is fixes to handle the links...");
                        System.exit(-2);
                    }
                    int resInstallCalcJobType2017_1 = impBee.createJobTypeCalculation2017_1();
                    if (resInstallCalcJobType2017_1 != 0) {
                        log4j.info("JOB_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE CALCULATION created!");
                    }
                    int resInstallCalcTaskType2017_1 = impBee.createTaskTypeCalculation2017_1();
                    if (resInstallCalcTaskType2017_1 != 0) {
                        log4j.info("TASK_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE CALCULATION created!");
                        log4j.info("INSTALL_CALC finished successfully!");
                    }
                    break;
                // INSTALL_CALC_2018_FULL calls createJobTypeCalculation2018 and
                // createTaskTypeCalculation2018, whereas the INSTALL_CALC_2018 case near the end
                // calls the Full2018 pair. Keep this mapping in view before renaming either label
                // or any of these methods.
                case "INSTALL_CALC_2018_FULL":
                    resultFromPreChecks = impBee.preInstallChecks();
                    if (!resultFromPreChecks) {
                        log4j.info("One or both of the links between JOB_TYPE and TASK_TYPE or JOB_TYPE and FILE are missing!");
                        log4j.info("Check in project svarog, class EDBARTest.java and run tests linkJobTask, linkJobFile.. or run upgrade_svarog if it is fixes to handle the links...");
                        System.exit(-2);
                    }
                    int resInstallCalcJobType2018_1 = impBee.createJobTypeCalculation2018();
                    if (resInstallCalcJobType2018_1 != 0) {
                        log4j.info("JOB_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE CALCULATION created!");
                    }
                    int resInstallCalcTaskType2018_1 = impBee.createTaskTypeCalculation2018();
                    if (resInstallCalcTaskType2018_1 != 0) {
                        log4j.info("TASK_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE CALCULATION created!");
                        log4j.info("INSTALL_CALC finished successfully!");
                    }
                    break;
                // INSTALL_CALC_2017 follows the same order of gate, then job, then task, using the
                // 2017 methods.
                case "INSTALL_CALC_2017":
                    resultFromPreChecks = impBee.preInstallChecks();
                    if (!resultFromPreChecks) {
                        log4j.info("One or both of the links between JOB_TYPE and TASK_TYPE or JOB_TYPE and FILE are missing!");
                        log4j.info("Check in project svarog, class EDBARTest.java and run tests linkJobTask, linkJobFile.. or run upgrade_svarog if it is fixes to handle the links...");
                        System.exit(-2);
                    }
                    int resInstallCalcJobType2017 = impBee.createJobTypeCalculation2017();
                    if (resInstallCalcJobType2017 != 0) {
                        log4j.info("JOB_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE CALCULATION created!");
                    }
                    int resInstallCalcTaskType2017 = impBee.createTaskTypeCalculation2017();
                    if (resInstallCalcTaskType2017 != 0) {
                        log4j.info("TASK_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE CALCULATION created!");
                        log4j.info("INSTALL_CALC finished successfully!");
                    }
                    break;
                // The ranking, extraction, batch and refusal cases have no preInstallChecks gate,
                // so they proceed even when the check before the switch returned false.
                case "INSTALL_RANK":
                    // Same two-step pattern as the calculation cases: job type, then task type,
                    // each required to return 0.
                    int resInstallRankJobType = impBee.createJobTypeRanking();
                    if (resInstallRankJobType != 0) {
                        log4j.info("JOB_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE RANKING created!");
                    }
                    // A nonzero return here leaves the ranking job type logged as created but the
                    // task type not, and the process still ends with -2.
                    int resInstallRankTaskType = impBee.createTaskTypeRanking();
                    if (resInstallRankTaskType != 0) {
                        log4j.info("TASK_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE RANKING created!");
                        log4j.info("INSTALL_RANK finished successfully!");
                    }
                    break;
                case "INSTALL_EXTRACTION_ADHOC":
                    int resInstallExtrAdhocJobType = impBee.createJobTypeExtractionAdHoc();
                    if (resInstallExtrAdhocJobType != 0) {
                        log4j.info("JOB_TYPE EXTRACTION ADHOC was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION ADHOC created!");
                    }
                    int resInstallExtrAdhocTaskType = impBee.createTaskTypeExtractionAdHoc();
                    if (resInstallExtrAdhocTaskType != 0) {
                        log4j.info("TASK_TYPE EXTRACTION ADHOC was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION ADHOC created!");
                        log4j.info("INSTALL_EXTRACTION_ADHOC finished successfully!");
                    }
                    break;
                // Failures in this case are logged at error level rather than info, so they still
                // appear under a log configuration that drops info records but keeps error
                // records.
                case "INSTALL_EXTRACTION_ADHOC2017":
                    int resInstallExtrAdhocJobType2017 = impBee.createJobTypeExtractionAdHoc2017();
                    if (resInstallExtrAdhocJobType2017 != 0) {
                        log4j.error("JOB_TYPE EXTRACTION ADHOC 2017 was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION ADHOC 2017 created!");
                    }
                    int resInstallExtrAdhocTaskType2017 = impBee.createTaskTypeExtractionAdHoc2017();
                    if (resInstallExtrAdhocTaskType2017 != 0) {
                        log4j.error("TASK_TYPE EXTRACTION ADHOC 2017 was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION ADHOC 2017 created!");
                        log4j.info("INSTALL_EXTRACTION_ADHOC 2017 finished successfully!");
                    }
                    break;
                // This case creates only the job type and the random task type; the animal rank
                // task type is installed by the separate INSTALL_EXTRACTION_ANIMAL_RANK action.
                case "INSTALL_EXTRACTION_ANIMAL":
                    int resInstallExtrAnimalJobType = impBee.createJobTypeExtractionAnimal();
                    if (resInstallExtrAnimalJobType != 0) {
                        log4j.info("JOB_TYPE EXTRACTION ANIMAL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION ANIMAL created!");
                    }
                    // The success message here is written as "Animal random" in mixed case, so a
                    // case-sensitive log search for "ANIMAL RANDOM" matches only the failure text.
                    int resInstallExtrAniRandomTaskType = impBee.createTaskTypeExtractionAnimalRandom();
                    if (resInstallExtrAniRandomTaskType != 0) {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANDOM was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION Animal random created!");
                        log4j.info("INSTALL_EXTRACTION_ANIMAL finished successfully!");
                    }

                    break;
                // Only a task type is created here, with no job type step, and its success message
                // reuses the INSTALL_EXTRACTION_ANIMAL wording.
                case "INSTALL_EXTRACTION_ANIMAL_RANK":
                    int resInstallExtrAniRankTaskType = impBee.createTaskTypeExtractionAnimalRank();
                    if (resInstallExtrAniRankTaskType != 0) {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANK was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANK created!");
                        log4j.info("INSTALL_EXTRACTION_ANIMAL finished successfully!");
                    }

                    break;
                // Same single-step shape as INSTALL_EXTRACTION_ANIMAL_RANK, but calls the 2017
                // task method; the log text is identical to that case.
                case "INSTALL_EXTRACTION_ANIMAL_RANK2017":
                    int resInstallExtrAniRankTaskType2017 = impBee.createTaskTypeExtractionAnimalRank2017();
                    if (resInstallExtrAniRankTaskType2017 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANK was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANK created!");
                        log4j.info("INSTALL_EXTRACTION_ANIMAL finished successfully!");
                    }

                    break;    
                // Runs three steps in order: job type, random task type, rank task type.
                // "INSTALL_EXTRACTION_PARCEL finished successfully!" is logged after the second
                // step and again after the third, so only the second occurrence shows that all
                // three returned 0. If the rank step fails, the log shows the message once,
                // followed by the rank failure.
                case "INSTALL_EXTRACTION_PARCEL":
                    int resInstallExtrParcelJobType = impBee.createJobTypeExtractionParcel();
                    if (resInstallExtrParcelJobType != 0) {
                        log4j.info("JOB_TYPE EXTRACTION PARCEL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION PARCEL created!");
                    }
                    int resInstallExtrParcelRandomTaskType = impBee.createTaskTypeExtractionParcelRandom();
                    if (resInstallExtrParcelRandomTaskType != 0) {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANDOM was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL random created!");
                        log4j.info("INSTALL_EXTRACTION_PARCEL finished successfully!");
                    }
                    int resInstallExtrParcelRankTaskType = impBee.createTaskTypeExtractionParcelRank();
                    if (resInstallExtrParcelRankTaskType != 0) {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANK was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANK created!");
                        log4j.info("INSTALL_EXTRACTION_PARCEL finished successfully!");
                    }
                    break;
                // Same three-step order as INSTALL_EXTRACTION_PARCEL, using the 2017 methods, with
                // identical log text.
                case "INSTALL_EXTRACTION_PARCEL2017":
                    int resInstallExtrParcelJobType2017 = impBee.createJobTypeExtractionParcel2017();
                    if (resInstallExtrParcelJobType2017 != 0) {
                        log4j.info("JOB_TYPE EXTRACTION PARCEL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION PARCEL created!");
                    }
                    int resInstallExtrParcelRandomTaskType2017 = impBee.createTaskTypeExtractionParcelRandom2017();
                    if (resInstallExtrParcelRandomTaskType2017 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANDOM was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL random created!");
                        log4j.info("INSTALL_EXTRACTION_PARCEL finished successfully!");
                    }
                    int resInstallExtrParcelRankTaskType2017 = impBee.createTaskTypeExtractionParcelRank2017();
                    if (resInstallExtrParcelRankTaskType2017 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANK was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANK created!");
                        log4j.info("INSTALL_EXTRACTION_PARCEL finished successfully!");
                    }
                    break;
                    // Same three-step order again, using the 2018 methods.
                    case "INSTALL_EXTRACTION_PARCEL2018":
                    int resInstallExtrParcelJobType2018 = impBee.createJobTypeExtractionParcel2018();
                    if (resInstallExtrParcelJobType2018 != 0) {
                        log4j.info("JOB_TYPE EXTRACTION PARCEL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION PARCEL created!");
                    }
                    int resInstallExtrParcelRandomTaskType2018 = impBee.createTaskTypeExtractionParcelRandom2018();
                    if (resInstallExtrParcelRandomTaskType2018 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANDOM was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL random created!");
                        log4j.info("INSTALL_EXTRACTION_PARCEL finished successfully!");
                    }
                    int resInstallExtrParcelRankTaskType2018 = impBee.createTaskTypeExtractionParcelRank2018();
                    if (resInstallExtrParcelRankTaskType2018 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANK was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION PARCEL RANK created!");
                        log4j.info("INSTALL_EXTRACTION_PARCEL finished successfully!");
                    }
                    break;
                // Runs createJobTypeBatchAdmTransition and then createTaskTypeTransferAppsAdm. The
                // log text says TRANSFER_APPS_TO_ADM_CONTROL and TRANSFER_APPS_ADM, so search the
                // log by those names rather than by the action label.
                case "INSTALL_BATCH_TRANSITION_TO_ADM":
                    int resInstallBatchTransitionAdmJob = impBee.createJobTypeBatchAdmTransition();
                    if (resInstallBatchTransitionAdmJob != 0) {
                        log4j.info("JOB_TYPE TRANSFER_APPS_TO_ADM_CONTROL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE TRANSFER_APPS_TO_ADM_CONTROL created!");
                    }
                    int resInstallBatchTransitionAdmTask = impBee.createTaskTypeTransferAppsAdm();
                    if (resInstallBatchTransitionAdmTask != 0) {
                        log4j.info("TASK_TYPE EXTRACTION TRANSFER_APPS_ADM was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE TRANSFER_APPS_ADM random created!");
                        log4j.info("INSTALL_BATCH_TRANSITION_TO_ADM finished successfully!");
                    }
                    break;
                // Two steps for the selection-to-pay action, in the usual order of job type, then
                // task type.
                case "INSTALL_BATCH_SELECTION_TO_PAY":
                    int resInstallBatchTransitionSelPay = impBee.createJobTypeSelectionPayment();
                    if (resInstallBatchTransitionSelPay != 0) {
                        log4j.info("JOB_TYPE INSTALL_BATCH_SELECTION_TO_PAY was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE INSTALL_BATCH_SELECTION_TO_PAY created!");
                    }
                    int resInstallBatchTransitionSelPayTask = impBee.createTaskTypeSelectionPayment();
                    if (resInstallBatchTransitionSelPayTask != 0) {
                        log4j.info("TASK_TYPE INSTALL_BATCH_SELECTION_TO_PAY was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE INSTALL_BATCH_SELECTION_TO_PAY created!");
                        log4j.info("INSTALL_BATCH_SELECTION_TO_PAY finished successfully!");
                    }
                    break;
                // The action label says PROCESS_PAYMENT, while every log line for this case says
                // INSTALL_BATCH_PROCESS_TO_PAY.
                case "INSTALL_BATCH_PROCESS_PAYMENT":
                    int resProcessPay = impBee.createJobTypeProcessPayment();
                    if (resProcessPay != 0) {
                        log4j.info("JOB_TYPE INSTALL_BATCH_PROCESS_TO_PAY was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE INSTALL_BATCH_PROCESS_TO_PAY created!");
                    }
                    int resProcessPayTask = impBee.createTaskTypeProcessPayment();
                    if (resProcessPayTask != 0) {
                        log4j.info("TASK_TYPE INSTALL_BATCH_PROCESS_TO_PAY was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE INSTALL_BATCH_PROCESS__TO_PAY created!");
                        log4j.info("INSTALL_BATCH_PROCESS_TO_PAY finished successfully!");
                    }
                    break;
                // Two steps, job type then task type. The 2017 and 2018 cases below keep the same
                // shape, each calling its own suffixed methods, with job and task messages that
                // carry the year.
                case "INSTALL_BATCH_AUTO_ADM_APPROVED":
                    int resInstallBatchAutoAdmApproved = impBee.createJobTypeAutoAdmApproved();
                    if (resInstallBatchAutoAdmApproved != 0) {
                        log4j.info("JOB_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED created!");
                    }
                    int resInstallBatchAutoAdmApprovedTask = impBee.createTaskTypeAutoAdmApproved();
                    if (resInstallBatchAutoAdmApprovedTask != 0) {
                        log4j.info("TASK_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED created!");
                        log4j.info("INSTALL_BATCH_AUTO_ADM_APPROVED finished successfully!");
                    }
                    break;
                case "INSTALL_BATCH_AUTO_ADM_APPROVED2017":
                    int resInstallBatchAutoAdmApproved2017 = impBee.createJobTypeAutoAdmApproved2017();
                    if (resInstallBatchAutoAdmApproved2017 != 0) {
                        log4j.info("JOB_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2017 was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2017 created!");
                    }
                    int resInstallBatchAutoAdmApprovedTask2017 = impBee.createTaskTypeAutoAdmApproved2017();
                    if (resInstallBatchAutoAdmApprovedTask2017 != 0) {
                        log4j.info("TASK_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2017 was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2017 created!");
                        log4j.info("INSTALL_BATCH_AUTO_ADM_APPROVED finished successfully!");
                    }
                    break;
                    case "INSTALL_BATCH_AUTO_ADM_APPROVED2018":
                    int resInstallBatchAutoAdmApproved2018 = impBee.createJobTypeAutoAdmApproved2018();
                    if (resInstallBatchAutoAdmApproved2018 != 0) {
                        log4j.info("JOB_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2018 was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2018 created!");
                    }
                    int resInstallBatchAutoAdmApprovedTask2018 = impBee.createTaskTypeAutoAdmApproved2018();
                    if (resInstallBatchAutoAdmApprovedTask2018 != 0) {
                        log4j.info("TASK_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2018 was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE INSTALL_BATCH_AUTO_ADM_APPROVED2018 created!");
                        log4j.info("INSTALL_BATCH_AUTO_ADM_APPROVED finished successfully!");
                    }
                    break;
                // Two steps, job type then random task type, using the 2017 methods; unlike the
                // 2018 animal case below, this case creates no rank task type.
                case "INSTALL_EXTRACTION_ANIMAL2017":
                    int resInstallExtrAnimalJobType2017 = impBee.createJobTypeExtractionAnimal2017();
                    if (resInstallExtrAnimalJobType2017 != 0) {
                        log4j.info("JOB_TYPE EXTRACTION ANIMAL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION ANIMAL created!");
                    }
                    int resInstallExtrAniRandomTaskType2017 = impBee.createTaskTypeExtractionAnimalRandom2017();
                    if (resInstallExtrAniRandomTaskType2017 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANDOM was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION Animal random created!");
                        log4j.info("INSTALL_EXTRACTION_ANIMAL finished successfully!");
                    }

                    break;
                // The label is INSTALL_EXTRACTION_ANI2018, not the longer ANIMAL form used by the
                // other animal labels. This case runs three steps: job type, random task type and
                // rank task type.
                case "INSTALL_EXTRACTION_ANI2018":
                    int resInstallExtrAnilJobType2018 = impBee.createJobTypeExtractionAnimal2018();
                    if (resInstallExtrAnilJobType2018 != 0) {
                        log4j.info("JOB_TYPE EXTRACTION ANIMAL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE EXTRACTION ANIMAL created!");
                    }
                    int resInstallExtrAniRandomTaskType2018 = impBee.createTaskTypeExtractionAnimalRandom2018();
                    if (resInstallExtrAniRandomTaskType2018 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANDOM was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL random created!");
                        log4j.info("INSTALL_EXTRACTION_ANIMAL finished successfully!");
                    }
                    // Third step. As in the parcel cases, "INSTALL_EXTRACTION_ANIMAL finished
                    // successfully!" has already been logged once after the random step, so look
                    // for the second occurrence to confirm this step.
                    int resInstallExtrAniRankTaskType2018 = impBee.createTaskTypeExtractionAnimalRank2018();
                    if (resInstallExtrAniRankTaskType2018 != 0) {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANK was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE EXTRACTION ANIMAL RANK created!");
                        log4j.info("INSTALL_EXTRACTION_ANIMAL finished successfully!");
                    }
                    break;    
                // The 2018 ranking is split into separate animal and land actions, each with its
                // own job and task methods. Both log the same "RANKING" messages as INSTALL_RANK,
                // so the log does not tell them apart.
                case "INSTALL_RANK_ANI_2018":
                    int resInstallRankAniJobType2018 = impBee.createJobTypeRankingAnimal2018();
                    if (resInstallRankAniJobType2018 != 0) {
                        log4j.info("JOB_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE RANKING created!");
                    }
                    int resInstallRankAniTaskType2018 = impBee.createTaskTypeRankingAni2018();
                    if (resInstallRankAniTaskType2018 != 0) {
                        log4j.info("TASK_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE RANKING created!");
                        log4j.info("INSTALL_RANK finished successfully!");
                    }
                    break;
                // Same two-step ranking sequence, using the 2017 methods.
                case "INSTALL_RANK_2017":
                    int resInstallRankJobType2017 = impBee.createJobTypeRanking2017();
                    if (resInstallRankJobType2017 != 0) {
                        log4j.info("JOB_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE RANKING created!");
                    }
                    int resInstallRankTaskType2017 = impBee.createTaskTypeRanking2017();
                    if (resInstallRankTaskType2017 != 0) {
                        log4j.info("TASK_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE RANKING created!");
                        log4j.info("INSTALL_RANK finished successfully!");
                    }
                    break;
                // Land counterpart of INSTALL_RANK_ANI_2018, calling the RankingLand2018 job and
                // task methods.
                case "INSTALL_RANK_LAND_2018":
                    int resInstallRankLandJobType2018 = impBee.createJobTypeRankingLand2018();
                    if (resInstallRankLandJobType2018 != 0) {
                        log4j.info("JOB_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE RANKING created!");
                    }
                    int resInstallRankLandTaskType2018 = impBee.createTaskTypeRankingLand2018();
                    if (resInstallRankLandTaskType2018 != 0) {
                        log4j.info("TASK_TYPE RANKING was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE RANKING created!");
                        log4j.info("INSTALL_RANK finished successfully!");
                    }
                    break;
                // Two steps, job type then task type, for selecting applications for refusal.
                case "INSTALL_SELECTION_REFUSAL_APP":
                    int resInstallBatchSelRefusalApp = impBee.createJobTypeSelectionRefusalApp();
                    if (resInstallBatchSelRefusalApp != 0) {
                        log4j.info("JOB_TYPE SELECTION_REFUSAL_APP was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE SELECTION_REFUSAL_APP created!");
                    }
                    int resInstallBatchSelRefusalTask = impBee.createTaskTypeSelectionRefusalApp();
                    if (resInstallBatchSelRefusalTask != 0) {
                        log4j.info("TASK_TYPE SELECTION_REFUSAL_APP was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE SELECTION_REFUSAL_APP created!");
                        log4j.info("INSTALL_SELECTION_REFUSAL_APP finished successfully!");
                    }
                break;
                // Runs three steps: job type, task type, then createArchNoPrintTypeForRefusal. The
                // INSTALL_AUTO_REFUSAL_APP success line is logged after the task step and again
                // after the third step.
                case "INSTALL_AUTO_REFUSAL_APP":
                    int resInstallBatchAutoRefusalApp = impBee.createJobTypeAutoRefusalApp();
                    if (resInstallBatchAutoRefusalApp != 0) {
                        log4j.info("JOB_TYPE REFUSAL_APP was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE REFUSAL_APP created!");
                    }
                    int resInstallBatchAutoRefusalTask = impBee.createTaskTypeAutoRefusalApp();
                    if (resInstallBatchAutoRefusalTask != 0) {
                        log4j.info("TASK_TYPE REFUSAL_APP was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE REFUSAL_APP created!");
                        log4j.info("INSTALL_AUTO_REFUSAL_APP finished successfully!");
                    }
                    // Reached only when the job and task steps both returned 0; a nonzero value
                    // here exits with -2 after two success lines have already been logged.
                    int resInstallArchNoType = impBee.createArchNoPrintTypeForRefusal();
                    if (resInstallArchNoType != 0) {
                        log4j.info("ARCHNO_TYPE REFUSAL was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("ARCHNO_TYPE REFUSA created!");
                        log4j.info("INSTALL_AUTO_REFUSAL_APP finished successfully!");
                    }
                break;
                // INSTALL_CALC_2018 applies the same preInstallChecks gate as the other
                // calculation cases and then calls the Full2018 job and task methods.
                case "INSTALL_CALC_2018":
                    resultFromPreChecks = impBee.preInstallChecks();
                    if (!resultFromPreChecks) {
                        log4j.info("One or both of the links between JOB_TYPE and TASK_TYPE or JOB_TYPE and FILE are missing!");
                        log4j.info("Check in project svarog, class EDBARTest.java and run tests linkJobTask, linkJobFile.. or run upgrade_svarog if it is fixes to handle the links...");
                        System.exit(-2);
                    }
                    int resInstallCalcJobType2018 = impBee.createJobTypeCalculationFull2018();
                    if (resInstallCalcJobType2018 != 0) {
                        log4j.info("JOB_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("JOB_TYPE CALCULATION created!");
                    }
                    // If this returns nonzero, the Full2018 job type stays logged as created and
                    // the case exits with -2.
                    int resInstallCalcTaskType2018 = impBee.createTaskTypeCalculationFull2018();
                    if (resInstallCalcTaskType2018 != 0) {
                        log4j.info("TASK_TYPE CALCULATION was not created!");
                        System.exit(-2);
                    } else {
                        log4j.info("TASK_TYPE CALCULATION created!");
                        log4j.info("INSTALL_CALC finished successfully!");
                    }
                    break;
                // An unrecognised action prints usage and breaks out, so main returns without
                // calling System.exit. Unlike the argument-count and logon failures, nothing sets
                // exit status -2 here, so a calling script sees a normal end even though no create
                // method ran.
                default:
                    printUsage();
                    break;
            }
        } catch (SvException e) {
            // Although the message mentions the token, this catch receives an SvException from
            // logon or from any later call in the try that throws it. The exception is passed to
            // the logger, so its stack trace is kept.
            log4j.error("couldn't get token.", e);
            System.exit(-2);
        }
    }

    /**
     * Writes to standard output rather than to the logger, so the usage text reaches the console
     * whatever the log4j configuration. It is called both for a wrong argument count and for an
     * unknown action, so the line about missing parameters is printed in both situations.
     */
    static void printUsage() {
        System.out.println("BEEInstaller is missing mandatory command line parameters");
        System.out.println("Example: BEEInstaller ACTION SV_USER_NAME SV_PASSWORD");
        // The action names are typed by hand rather than generated from the switch in main, so
        // this list must be edited separately whenever a case label is added or renamed.
        System.out.println("ACTION:  INSTALL_BATCH_AUTO_ADM_APPROVED, INSTALL_BATCH_AUTO_ADM_APPROVED2017, INSTALL_BATCH_PROCESS_PAYMENT, ");
        System.out.println(" INSTALL_BATCH_SELECTION_TO_PAY, INSTALL_BATCH_TRANSITION_TO_ADM, INSTALL_CALC, INSTALL_CALC_2016,");
        System.out.println("  INSTALL_CALC_2017, INSTALL_EXTRACTION_ADHOC, INSTALL_EXTRACTION_ADHOC2017, INSTALL_EXTRACTION_ANIMAL, ");
        System.out.println(" INSTALL_EXTRACTION_ANIMAL_RANK, INSTALL_EXTRACTION_ANIMAL_RANK2017, INSTALL_EXTRACTION_ANIMAL2017,  ");
        System.out.println(" INSTALL_EXTRACTION_PARCEL, INSTALL_EXTRACTION_PARCEL2017, INSTALL_RANK, INSTALL_RANK_2017 ");
        System.out.println("SV_USER_NAME: Your Svarog username");
        System.out.println("SV_PASSWORD: Your Svarog password");
    }
}
