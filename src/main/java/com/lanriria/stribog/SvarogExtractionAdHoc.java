/*
 * Runs an extraction task that marks the supplied objects whose application matches a manual-add
 * record for the job task's extraction code, then saves them. The runner sets the task object, the
 * objects, the SvCore and the worker through the setters before call() runs. call() opens a reader
 * and a writer, and extractApps flags matching objects with status EXTRACTED. call() then saves
 * only the flagged objects, writes RESULT and NOTE on the task object, commits through the shared
 * SvCore and notifies the worker.
 */
package com.lanriria.stribog;

import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.SvConf;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class SvarogExtractionAdHoc implements ISvarogTask {
	static final Logger log4j = LogManager.getLogger(SvarogExtractionAdHoc.class.getName());
	private Future taskFuture;
	private ISvarogWorker worker;
	private String taskId;
	/**
	 * Task object that receives RESULT and NOTE; its parent id locates the job task that holds the
	 * PARAMS string.
	 */
	private DbDataObject dbo;
	private List<DbDataObject> objectsToProcess;
	private Connection conn;
	private SvCore svcore;
	private String token;
	private DbDataObject dboRule;
	private LinkedHashMap<Object, Object> params;
	/**
	 * Starts as an empty list, so getTaskDetails returns a list even before setTaskDetails
	 * replaces it.
	 */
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
			// Auto-commit is off so that the saves below and the RESULT and NOTE values are
			// committed together by the dbCommit on the SvCore.
			db.dbSetAutoCommit(false);
			svw=new SvWriter(db);
			extractApps(db,objectsToProcess);
			ArrayList<DbDataObject> finalObjects=new ArrayList<DbDataObject>();
			// Objects are selected by status alone, so an object that already had status EXTRACTED
			// before the call is saved as well.
			for (DbDataObject dbo: objectsToProcess) {
				if (dbo.getStatus().equals("EXTRACTED")) {
					finalObjects.add(dbo);
				}
			}
			// With nothing flagged the save is skipped, and the task still ends with RESULT 1 and
			// NOTE NOTHING TO EXTRACT.
			if (!finalObjects.isEmpty()) {
				DbDataArray dbarr=new DbDataArray();
				dbarr.setItems(finalObjects);
				svw.saveObject(dbarr, true);	
			}
			this.dbo.setVal("RESULT", "1");
			this.dbo.setVal("NOTE", (!finalObjects.isEmpty()) ? ("SUCCESFULLY EXTRACTED "+finalObjects.size() +" objects"): "NOTHING TO EXTRACT");
			this.svcore.dbCommit();
		} catch (Exception e) {
			if (log4j.isDebugEnabled())
				log4j.debug("Error during extraction", e);
			this.dbo.setVal("RESULT", "0");
			this.dbo.setVal("NOTE", e.toString().substring(0, Math.min(e.toString().length(), 1999)));
			this.svcore.dbCommit();
		} finally {
			if (db != null)
				db.release();
			if (svw != null)
				svw.release();
		}

		// The worker is notified only after both resources are released, and only if one was set.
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
		this.taskDetails=details;	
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
	public LinkedHashMap<Object,Object> getAdditionalParams() {
		return this.params;
	}

	@Override
	public void setAdditionalParams(LinkedHashMap<Object, Object> params) {
		this.params=params;	
	}
	
	private Boolean extractApps(SvReader db,List<DbDataObject> listObjects) throws Exception{
		Boolean result = false;
		ResultSet rs = null;
		PreparedStatement ps = null;		
		try {
			// The job task is the parent of the task object, read as of the current time; it
			// supplies the PARAMS string and the id written into RESULT.
			DbDataObject jobTask = db.getObjectById(dbo.getParent_id(), 76L, new DateTime());
			rs = getFICToExtractFromDb(jobTask, db, ps, rs);
			// The statement is recovered from the result set because the ps argument passed to
			// getFICToExtractFromDb is a copy of the reference and is not updated there; without
			// this line the statement would never be closed in finally.
			ps = rs != null ? (PreparedStatement) rs.getStatement() : null;
			if (rs!=null) {
				while (rs.next()) {
					String isAppFound = rs.getString("APP_FOUND");
					if (isAppFound!=null&&isAppFound.equals("APP_FOUND")) {
						// Every object whose SVAROG_OBJ_ID equals the row's OBJECT_ID is marked,
						// so duplicate ids in the list are all marked; the cast expects a Long
						// value.
						for (DbDataObject dob : listObjects) {
							Long applicationId = rs.getLong("OBJECT_ID");
							if (((Long) dob.getVal("SVAROG_OBJ_ID")).compareTo(applicationId)==0) {
								dob.setStatus("EXTRACTED");
								dob.setVal("NOTE", rs.getString("NOTE"));
								dob.setVal("RESULT", jobTask.getObject_id().toString());
							}
						}
					}		
				}
			}	
			result = true;
		} catch (Exception e) {
			log4j.error("Could not get JobTask", e);
			throw new StribogException("Could not get JobTask", db.getInstanceUser(), e);
		} finally {
			if (rs != null && !rs.isClosed())
				rs.close();
			if (ps != null)
				ps.close();
		}
		return result;
	}
	
	private ResultSet getFICToExtractFromDb(DbDataObject jobTask, SvReader dbu, PreparedStatement ps, ResultSet rs) throws StribogException{
		// PARAMS is a semicolon-separated list of name=value pairs;
		// 'params.task.extraction_import_code=ABC;other=1' yields the code ABC. Entries without
		// '=' are skipped and the last matching entry wins. With no match, the empty string is
		// bound.
		String params=String.valueOf(jobTask.getVal("PARAMS"));
		List<String> paramsList=Arrays.asList(params.split("\\;"));
		String extractionCodeParam="";
		for (int i=0;i<paramsList.size();i++) {
			String tempParam=paramsList.get(i);
			if (!tempParam.contains("=")) {
				continue;
			}
			// The limit of -1 keeps an empty value, so 'name=' yields an empty code rather than a
			// one-element array.
			String[]splitParam=tempParam.split("=", -1);
			String paramName=splitParam[0];
			String paramValue=splitParam[1];
			if (paramName!=null&&paramName.equals("params.task.extraction_import_code")) {
				extractionCodeParam=paramValue;
			}
		}
		try {
			DateTime dtInsert = new DateTime();
			Connection conn = dbu.dbGetConn();
			// Returns each manual-add row valid now for the extraction code, left-joined by FIC to
			// applications in status SUBMITTED or ADM_CTRL whose farmer and application rows are
			// current; APP_FOUND shows whether such an application exists.
			String sqlStatement = "SELECT man.NOTE, app.FIC, APP.OBJECT_ID, "
					+ "CASE WHEN app.app_id IS NULL THEN 'APP_NOT_FOUND' ELSE 'APP_FOUND' END   app_found "
					+ "FROM " + SvConf.getDefaultSchema() + ".EXTR_MANUAL_ADD man      LEFT JOIN      "
					+ "(SELECT FARM.FIC, APP.OBJECT_ID, APP.APP_ID        FROM " + SvConf.getDefaultSchema()
					+ ".vfarmer farm            INNER JOIN " + SvConf.getDefaultSchema()
					+ ".vapplication app ON farm.object_id = APP.PARENT_ID     "
					+ "WHERE     SYSDATE BETWEEN FARM.DT_INSERT AND FARM.DT_DELETE          "
					+ "AND SYSDATE BETWEEN APP.DT_INSERT AND app.DT_DELETE         "
					+ "AND (app.status = 'SUBMITTED' OR app.status = 'ADM_CTRL')) app   ON man.fic = app.fic "
					+ "WHERE ? BETWEEN man.dt_insert AND man.dt_delete and EXTRACTION_IMPORT_CODE=?";
			ps = conn.prepareStatement(sqlStatement);
			ps.setTimestamp(1, new Timestamp(dtInsert.getMillis()));
			ps.setString(2,extractionCodeParam);
			ps.execute();
			// The result set is left open; the caller closes it together with its statement.
			rs = ps.getResultSet();
			return rs;
		} catch (Exception e) {
			log4j.error("Something went wrong in getFICToExtractFromDb()! Please check..",e);
			throw new StribogException("Could not read the farmers to extract", dbu.getInstanceUser(), e);
		}
	}
}
