/*
 * Runs an extraction task that picks a random share of the supplied application objects, skips
 * those already extracted, and saves the picked ones with status EXTRACTED. The runner sets the
 * task object, the objects, the SvCore and the worker before call() runs. extractSelectedApps
 * copies the list into a DbDataArray. chooseRandomApps computes how many to take from the
 * percentage in PARAMS, uses filterExtractedApps to drop applications listed as already extracted,
 * and picks from the rest with a random permutation. call() then writes RESULT and NOTE on the
 * task object, commits or rolls back through the SvCore, and notifies the worker.
 */
package com.lanriria.stribog;

import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SvarogExtractionRandomTask implements ISvarogTask {
	static final Logger log4j = LogManager.getLogger(SvarogExtractionRandomTask.class.getName());
	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	/**
	 * Task object that holds the percentage in PARAMS and receives RESULT and NOTE; its parent id
	 * is written into each picked object.
	 */
	private DbDataObject taskObj;
	private List<DbDataObject> objectsToProcess;
	private Connection conn;
	private SvCore svcore;
	private String token;
	private DbDataObject dboRule;
	private LinkedHashMap<Object, Object> params;
	private ArrayList<DbDataObject> taskDetails=new ArrayList<DbDataObject>();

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
		SvReader db=null;
		SvWriter svw=null;
		try {
			db = new SvReader(svcore);
			svw=new SvWriter(db);
			
			// Auto-commit is turned off before any save, so extractSelectedApps and the commit or
			// rollback below control the transaction.
			db.dbSetAutoCommit(false);
			Boolean resultFromExtraction=extractSelectedApps(objectsToProcess,taskObj,svw,db);
			if (resultFromExtraction) {
				taskObj.setVal("RESULT", "1");
				taskObj.setVal("NOTE", "EXTRACTION SUCCESS");
				this.svcore.dbCommit();
			}
			else {
				// A false result covers empty input, a zero share, no candidates left and a failed
				// save; each of these rolls back and sets RESULT 0.
				taskObj.setVal("RESULT", "0");
				taskObj.setVal("NOTE", "ERROR");
				try {
					this.svcore.dbRollback();
				} catch (SvException e1) {
					log4j.info("Task of extraction on randomly selected had a major error!",e1);
				}
			}			
		} catch (Exception e) {
			// Exceptions that escape extractSelectedApps are recorded with their text cut to 1999
			// characters, and the work is rolled back.
			this.taskObj.setVal("RESULT", "0");
			this.taskObj.setVal("NOTE", e.toString().substring(0, Math.min(e.toString().length(), 1999)));
			this.svcore.dbRollback();
		} finally {
			if (db != null)
				db.release();
			if (svw!=null)
				svw.release();
		}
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
		this.taskDetails=details;	
	}

	@Override
	public ArrayList<DbDataObject> getTaskDetails() {
		return this.taskDetails;
	}
	
	private int getNumberOfObjectsToProcess(DbDataArray objectsToProcess) {
		int result = 0;
		// A null array and an empty list both count as zero.
		if (objectsToProcess == null || objectsToProcess.getItems().isEmpty()) {
			return result;
		}
		result = objectsToProcess.getItems().size();
		return result;
	}

	private double getPercentageToExtract(DbDataObject taskObj) {
		double result = 0;
		if (taskObj == null || taskObj.getVal("PARAMS") == null) {
			return result;
		}
		// PARAMS is expected as 'params.task.percentage=25;'. Removing the prefix leaves '25;',
		// dropping the last character leaves '25', and the result is 0.25. A value of zero or
		// below is returned unchanged.
		String params = taskObj.getVal("PARAMS").toString();
		String percStr = params.replaceAll("params.task.percentage=", "");
		if (percStr != null && percStr.length() > 0)
			percStr = percStr.substring(0, percStr.length() - 1);

		if (percStr != null)
			result = Double.valueOf(percStr.trim());
		else
			result = 0;
		if (result > 0) {
			result = result / 100;
		}
		return result;
	}

	private int calculateNumberObjectsToExtract(DbDataArray objectsToProcess, DbDataObject taskObj) {
		int objectsToExtract = 0;
		// The count is taken over all supplied objects, before already-extracted ones are removed,
		// so it can exceed the number of candidates that remain.
		int numberObjectsToProcess = getNumberOfObjectsToProcess(objectsToProcess);
		if (numberObjectsToProcess == 0) {
			return 0;
		}
		double percentToExtract = getPercentageToExtract(taskObj);
		if (percentToExtract > 0) {
			// The product is truncated toward zero: 10 objects at 0.25 give 2.5, so 2 are
			// extracted, and 3 objects at 0.25 give 0.
			objectsToExtract = (int) (numberObjectsToProcess * percentToExtract);
		} else {
			return 0;
		}
		return objectsToExtract;
	}
	
	private DbDataArray filterExtractedApps(SvReader svr,DbDataArray objectsToProcess) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<DbDataObject> listObjects = objectsToProcess.getItems();
		try {
			// The statement is recovered from the result set because the ps argument is only a
			// copy of the reference; it is needed for the close below.
			rs = getAlreadyExtractedApps(svr, ps, rs);
			if (rs != null)
				ps = (PreparedStatement) rs.getStatement();
			if (rs != null) {
				while (rs.next()) {
					// Each matching object, duplicates included, is flagged EXTRACTED in place.
					// These objects belong to the caller's list, so the flag stays on them after
					// this method returns.
					for (DbDataObject dob : listObjects) {
						Long applicationId = rs.getLong("APPLICATION_ID");
						if (((Long) dob.getVal("SVAROG_OBJ_ID")).compareTo(applicationId)==0) {
							dob.setStatus("EXTRACTED");
							dob.setVal("NOTE", "ALREADY EXTRACTED");
							dob.setVal("RESULT", null);
						}
					}
				}
			}
			
		} catch (Exception e) {
			log4j.error(e);
			// without the list of extracted applications none can be chosen
			objectsToProcess = null;
		}
		/* keep only the applications that are not already extracted */
		DbDataArray listWithNotExtractedApps=new DbDataArray();
		if (objectsToProcess!=null&&!objectsToProcess.getItems().isEmpty()) {
			for (DbDataObject dbo : objectsToProcess.getItems()) {
				if (!dbo.getStatus().equals("EXTRACTED")) {
					listWithNotExtractedApps.addDataItem(dbo);
				} 
			}
		} 
		// Closing happens after filtering, and close errors are swallowed, so a failed close
		// cannot discard the filtered list.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				if (log4j.isDebugEnabled())
					log4j.debug("Error closing ResultSet", e);
			}
		}
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				if (log4j.isDebugEnabled())
					log4j.debug("Error closing PreparedStatement", e);
			}
		}
		return listWithNotExtractedApps;
	}

	/*
	 * Method that returns list of DbDataObject that should be extracted, chosen
	 * randomly among the not yet extracted ones, according to the percentage
	 * parameter of the task.
	 */
	private DbDataArray chooseRandomApps(SvReader svr,DbDataArray objectsToProcess, DbDataObject taskObj) {
		// The list of DbDataObject that should be extracted
		DbDataArray selectedApps = new DbDataArray();
		// The total, maximum number of objects that should be exported
		int numberObjectsToSelect = calculateNumberObjectsToExtract(objectsToProcess, taskObj);
		// A zero count returns before the database is queried for extracted applications.
		if (numberObjectsToSelect == 0) {
			log4j.info("Number of objects that should be selected with RANDOM TASK CRITERIA is 0. -> returning empty array;");
			return selectedApps;
		}
		// The list of DbDataObject that are not already extracted
		DbDataArray listWithNotExtractedApps = filterExtractedApps(svr,objectsToProcess);
		// Nothing left to select from
		if (listWithNotExtractedApps == null || listWithNotExtractedApps.getItems().isEmpty()) {
			log4j.info("There are not applications that are not extracted... size of list with unextracted apps is 0 -> returning empty array;");
			return selectedApps;
		}
		int numberObjects = listWithNotExtractedApps.getItems().size();
		// arr is a permutation of 1..n, so its first entries pick distinct items. With 4
		// candidates, 2 to pick and arr [3,1,4,2], the items at indexes 2 and 0 are chosen.
		int arr[] = uniqueRandomArray(numberObjects);
		if (arr == null || arr.length == 0) {
			log4j.info("Function uniqueRandomArray returns 0 randomized indexes. -> returning empty array;");
			return selectedApps;
		}
		int selectedObjCnt = 0;
		for (int i = 0; i < arr.length; i++) {
			// uniqueRandomArray returns values from 1 to n
			DbDataObject appToExtract = listWithNotExtractedApps.getItems().get(arr[i] - 1);
			if (appToExtract != null) {
				selectedApps.addDataItem(appToExtract);
				selectedObjCnt++;
			}
			// The loop stops at the wanted count, or at the end of the permutation when fewer
			// candidates remain than wanted.
			if (selectedObjCnt == numberObjectsToSelect) {
				break;
			}
		}
		return selectedApps;
	}

	/*
	 * Main method that uses the provided DbDataObjects, chooses randomly objects to
	 * be extracted and make final update to them, then saves them in database by introducing
	 * database transaction..
	 */
	public Boolean extractSelectedApps(List<DbDataObject> inObjectsToProcess, DbDataObject taskObj, SvWriter dbu, SvReader svr) {
		log4j.info("Process of extraction has started!");
		Boolean result=false;
		try {
			if (inObjectsToProcess == null || inObjectsToProcess.isEmpty()) {
				return false;
			}
			log4j.info("Sample size:" + inObjectsToProcess.size());
			/* transfer list to DbDataArray */
			DbDataArray objectsToProcess = new DbDataArray();
			for (DbDataObject temp : inObjectsToProcess) {
				objectsToProcess.addDataItem(temp);
			}
			/* Start of random selection process */
			log4j.info("Process of random selection has started!");
			DbDataArray appsToExtract = chooseRandomApps(svr,objectsToProcess, taskObj);
			if (appsToExtract == null || appsToExtract.getItems().isEmpty()) {
				log4j.info("Process of random selection returned empty sample...Check the input params for extractSelectedApps()..");
				return false;
			}
			log4j.info("Randomly selected: " + appsToExtract.getItems().size() + " applications..");
			/* Start of extraction process */
			log4j.info("Process of extraction on randomly selected sample has started!");
			DbDataArray saveNewlyExtractedApps=new DbDataArray();
			// Each picked object gets RESULT set to the task object's parent id as text and NOTE
			// set to RANDOMLY_EXTRACTED, and then all of them are saved in one batch.
			for (DbDataObject temp : appsToExtract.getItems()) {
				if (temp != null) {
					temp.setStatus("EXTRACTED");
					temp.setVal("RESULT", taskObj.getParent_id().toString());
					temp.setVal("NOTE", "RANDOMLY_EXTRACTED");
					saveNewlyExtractedApps.addDataItem(temp);
				}
			}
			if (!saveNewlyExtractedApps.getItems().isEmpty()) {
				dbu.saveObject(saveNewlyExtractedApps, false);
				// This commit goes through the writer; call() then commits again through the
				// SvCore.
				dbu.dbCommit();
				result=true;
			}
		} catch (SvException e) {
			try {
				dbu.dbRollback();
			} catch (SvException e1) {
				log4j.info("Process of extraction on randomly selected had a major error!",e1);
			}
		}
		return result;
	}

	public int[] uniqueRandomArray(int n) {
		int[] arr = new int[n];
		int i = 0;
		while (i<arr.length && i != arr.length) {
			// Draws uniformly from 1 to n and retries until the value is unused. Because draws
			// start at 1, the array's initial zeros never count as taken. For n = 0 the loop does
			// not run and an empty array is returned.
			int b = (int) (Math.random() * n) +1;
			if (!checkIfAlreadyChoosen(arr, b))
				arr[i++] = b;
		}
		return arr;
	}

	/**
	 * Linear scan over the whole array, including slots not yet filled.
	 */
	public boolean checkIfAlreadyChoosen(int arr[], int n) {
		for (int i = 0; i < arr.length; i++)
			if (arr[i] == n)
				return true;
		return false;
	}

	/* Reads the ids of the applications that were already extracted */
	private ResultSet getAlreadyExtractedApps(SvReader svr, PreparedStatement ps, ResultSet rs) throws SvException {
		Connection connLocal=svr.dbGetConn();
		try {
			// Reads every extracted application id; the caller closes the returned result set and
			// its statement.
			String sqlStatement="Select application_id from CONTROLS.MV_APPS_EXTRACTED";
			ps = connLocal.prepareStatement(sqlStatement);
			ps.execute();
			rs = ps.getResultSet();
		} catch (Exception e) {
			log4j.error("Something went wrong in getFICToExtractFromDb()! Please check..", e);
			if (ps != null)	
				try {
					ps.close();
				} catch (SQLException e1) {
				}
			throw new StribogException("Could not read the extracted applications", svr.getInstanceUser(), e);
		}
		return rs;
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
	public LinkedHashMap<Object,Object> getAdditionalParams() {
		return this.params;
	}

	@Override
	public void setAdditionalParams(LinkedHashMap<Object, Object> params) {
		this.params=params;	
	}
}
