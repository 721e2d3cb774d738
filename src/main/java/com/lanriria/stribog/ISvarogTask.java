/*
 * Describes a unit of batch work that is itself a Callable, so an executor can run it. It carries
 * everything its call needs: the database object and rule it works on, the worker it belongs to, a
 * connection, an SvCore and token, detail objects and free-form parameters.
 */
package com.lanriria.stribog;

import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.SvCore;
import com.lanriria.svarog_common.DbDataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface ISvarogTask extends Callable<Object> {

	/**
	 * Stores the Future from running this task, through which its completion or result can be
	 * checked later.
	 */
	public void setFuture(Future fut);

	public Future getFuture();

	public String getTaskType();

	public String setTaskType();

	public DbDataObject getSvObject();

	public void setSvObject(DbDataObject dbo);

	public void setWorker(ISvarogWorker worker);

	public ISvarogWorker getWorker();

	public void setId(String id);

	public String getId();

	public void setObjects(List<DbDataObject> objectsToProcess);

	public void setConnection(Connection con);

	public Connection getConnection();

	public void setSvCore(SvCore svcore);

	public SvCore getSvCore();

	public void setSvToken(String svarogToken);

	public String getSvToken();

	public void setTaskDetails(ArrayList<DbDataObject> details);

	public ArrayList<DbDataObject> getTaskDetails();

	public DbDataObject getRuleDbo();

	public void setRuleDbo(DbDataObject dboRule);

	public LinkedHashMap<Object, Object> getAdditionalParams();

	public void setAdditionalParams(LinkedHashMap<Object, Object> params);
}
