/*
 * Marks the highest-ranked share of a task's objects as extracted and records the outcome on the
 * task object. call() reads a percentage from the task's PARAMS string and turns it into a count.
 * getObjectsWithRanking() gets a score for each object from a database query keyed by a rank id,
 * also from PARAMS, and sortByValue() orders the scores from high to low. call() then walks that
 * order, marks objects until the count is reached, saves them in one batch and commits. The
 * setters must supply the task object, objects, core and worker before call() runs.
 */
package com.lanriria.stribog;

import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SvarogExtractionRankTask implements ISvarogTask {
	static final Logger log4j = LogManager.getLogger(SvarogExtractionRankTask.class.getName());

	/**
	 * Set by the executor through setFuture; only stored and returned here.
	 */
	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	private DbDataObject dbo;
	private List<DbDataObject> objectsToProcess;
	private Connection conn;
	private SvCore svcore;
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

	/**
	 * Always returns 1, even on failure; the outcome is written to the task's RESULT and NOTE
	 * fields instead.
	 */
	@Override
	public Object call() throws Exception {
		SvReader db = null;
		SvWriter svw = null;
		try {
			db = new SvReader(svcore);
			db.dbSetAutoCommit(false);
			svw = new SvWriter(db);

			ArrayList<DbDataObject> finalObjects = new ArrayList<DbDataObject>();
			String percToExtractStr = "";
			String params = String.valueOf(dbo.getVal("PARAMS"));
			// PARAMS is a semicolon-separated list of name=value pairs, e.g.
			// "params.task.percentage=30;params.job.rank_id=55".
			List<String> paramsList = Arrays.asList(params.split("\\;"));
			for (int i = 0; i < paramsList.size(); i++) {
				String tempParam = paramsList.get(i);
				if (tempParam.contains("=")) {
					// With limit -1, "a=b=c" gives value "b", and "a=" gives an empty value.
					String[] splitParam = tempParam.split("=", -1);
					String paramName = splitParam[0];
					String paramValue = splitParam[1];

					if (paramName != null && paramName.equals("params.task.percentage")) {
						percToExtractStr = paramValue;
					}
				}
			}
			// With no percentage parameter nothing is extracted, committed or written to the task
			// object, but the worker is still notified in finally.
			if (percToExtractStr != null && !percToExtractStr.equals("")) {
				// A non-numeric percentage throws NumberFormatException, which the catch below
				// records as the failure note.
				Double percToExtract = new Double(percToExtractStr);

				// app extraction
				if (this.objectsToProcess == null || this.objectsToProcess.isEmpty()) {
					log4j.info("Nothing to extract!");
					return 1;
				}

				int appsCount = this.objectsToProcess.size();

				// Truncates toward zero, e.g. 7 objects at 30% gives 2.1, so 2 are extracted; 10%
				// of 5 gives 0, so none are.
				int appsToExtractNumber = (int) (appsCount * (percToExtract / 100));
				Integer countExtracted = 0;

				// Objects with no matching score row are absent from this map, so they can never
				// be extracted.
				Map<DbDataObject, Long> sortedApps = getObjectsWithRanking(objectsToProcess, svcore, this.dbo);
				Set<Map.Entry<DbDataObject, Long>> entrySet = sortedApps.entrySet();

				Iterator<Map.Entry<DbDataObject, Long>> it = entrySet.iterator();
				// Iteration follows the descending score order, so the first entries reached are
				// the best-ranked.
				while (it.hasNext() && countExtracted < appsToExtractNumber) {
					Map.Entry<DbDataObject, Long> currEntry = it.next();
					DbDataObject currObj = currEntry.getKey();
					// Objects already in EXTRACTED status are skipped and not counted, so the loop
					// moves on to lower-ranked ones to fill the count.
					if (!currObj.getStatus().equals("EXTRACTED")) {
						currObj.setStatus("EXTRACTED");
						currObj.setVal("NOTE", "Extracted by rank with points " + currEntry.getValue());
						// Stores the task's parent id on each extracted object as its result.
						currObj.setVal("RESULT", dbo.getParent_id().toString());
						currObj.setIs_dirty(true);
						finalObjects.add(currObj);

						countExtracted++;
					}
				}

				// save all apps in a array
				if (!finalObjects.isEmpty()) {
					DbDataArray dbarr = new DbDataArray();
					dbarr.setItems(finalObjects);
					// All marked objects are saved in a single call rather than one by one.
					svw.saveObject(dbarr, true);
				}

				this.dbo.setVal("RESULT", "1");
				this.dbo.setVal("NOTE",
						(!finalObjects.isEmpty()) ? ("SUCCESFULLY EXTRACTED " + finalObjects.size() + " objects")
								: "NOTHING TO EXTRACT");

				svcore.dbCommit();
			}
		} catch (Exception e) {
			this.dbo.setVal("RESULT", "0");
			String errorNote = e.toString();
			// Caps the error text at 1999 characters, e.g. a 3000-character message keeps only its
			// first 1999.
			this.dbo.setVal("NOTE", errorNote.substring(0, Math.min(errorNote.length(), 1999)));
			svcore.dbCommit();
		} finally {
			// Releases the reader and writer, then notifies the worker, whether call() succeeded,
			// failed or returned early.
			if (db != null) {
				db.release();
			}
			if (svw != null) {
				svw.release();
			}
			if (this.worker != null)
				this.worker.notifyFinished(this);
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
	 * Returns the scores ordered from highest to lowest; the order is carried by the LinkedHashMap
	 * that sortByValue returns.
	 */
	private Map<DbDataObject, Long> getObjectsWithRanking(List<DbDataObject> entryData, SvCore svcore, DbDataObject task)
			throws Exception {
		LinkedHashMap<DbDataObject, Long> retval = getRanking(entryData, task, svcore);
		Map<DbDataObject, Long> sortedVal = sortByValue(retval);

		return sortedVal;
	}

	/**
	 * 
	 * @param objectList
	 * @param task
	 * @param svcore
	 * 
	 * @return map with dbDataObject and ranking point for every application
	 * @throws Exception
	 */
	private LinkedHashMap<DbDataObject, Long> getRanking(List<DbDataObject> objectList, DbDataObject task,
			SvCore svcore) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		LinkedHashMap<DbDataObject, Long> appWithRank = new LinkedHashMap<DbDataObject, Long>();

		String params = String.valueOf(task.getVal("PARAMS"));
		List<String> paramsList = Arrays.asList(params.split("\\;"));
		// Stays empty if PARAMS has no params.job.rank_id, and the empty string is then bound as
		// the query parameter.
		String rankId = "";
		for (int i = 0; i < paramsList.size(); i++) {
			String tempParam = paramsList.get(i);
			if (tempParam.contains("=")) {
				String[] splitParam = tempParam.split("=", -1);
				String paramName = splitParam[0];
				String paramValue = splitParam[1];

				if (paramName != null && paramName.equals("params.job.rank_id")) {
					rankId = paramValue;
				}
			}
		}
		try {
			Connection conn = svcore.dbGetConn();
			// Selects, for objects linked to jobs under the given rank job, the SUM_VAL
			// task-detail result as a score. All joined rows must be current by their insert and
			// delete dates, and applications already listed in the extracted table are left out.
			String sqlStatement = "SELECT app.object_id,TDS.RESULT  FROM vapplication app " +
						      "      INNER JOIN vsvarog_job_object jobobj          ON app.object_id = JOBOBJ.SVAROG_OBJ_ID       INNER JOIN vsvarog_task tsk ON JOBOBJ.OBJECT_ID = TSK.TASK_OBJ_ID " +
						      "      INNER JOIN vsvarog_task_detail tds ON TSK.OBJECT_ID = TDS.PARENT_ID " +
						      "\t  WHERE SYSDATE BETWEEN APP.DT_INSERT AND APP.DT_DELETE " +
						      "      \t\tAND SYSDATE BETWEEN JOBOBJ.DT_INSERT AND JOBOBJ.DT_DELETE " +
						      "      \t\tAND SYSDATE BETWEEN tsk.DT_INSERT AND tsk.DT_DELETE " +
						      "      \t\tAND SYSDATE BETWEEN tds.DT_INSERT AND tds.DT_DELETE " +
						      "      \t\tAND tds.result_type='SUM_VAL' AND jobobj.parent_id = ? " +
						      "      \t\tAND app.object_id NOT IN (SELECT application_id FROM SITI_IACS_DWH.APPS_EXTRACTED_SV)";

			ps = conn.prepareStatement(sqlStatement);
			ps.setString(1, rankId);
			ps.execute();
			rs = ps.getResultSet();

			// For each row, finds the object whose SVAROG_OBJ_ID equals the row's OBJECT_ID and
			// stops at the first match. Each object must carry a Long SVAROG_OBJ_ID.
			while (rs.next()) {
				for (DbDataObject dob : objectList) {
					Long applicationId = rs.getLong("OBJECT_ID");
					String res = rs.getString("RESULT");
					if (((Long) dob.getVal("SVAROG_OBJ_ID")).compareTo(applicationId) == 0) {
						// RESULT must parse as a whole number; if one object matches several rows,
						// the last row's score replaces the earlier ones.
						appWithRank.put(dob, new Long(res));

						break;
					}
				}

			}
		} catch (Exception e) {
			log4j.error("Something went wrong in getRanking()! Please check..", e);
			throw e;
		} finally {
			// Closes the result set and statement but leaves the connection from dbGetConn open.
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}

		}
		return appWithRank;

	}

	/**
	 * Sorts the rank results descending
	 * 
	 * @param map
	 * @return
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		// Collections.sort is stable, so entries with equal scores keep the order they had in the
		// input map.
		List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
			@Override
			public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
				// Arguments are swapped to sort in descending order, e.g. scores {A:5, B:12, C:8}
				// come out as B, C, A.
				return (o2.getValue()).compareTo(o1.getValue());
			}
		});

		// Insertion into a LinkedHashMap keeps the sorted order when callers iterate the result.
		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
