/* Stand-in for Svarog: saves objects of any type. A call with an autoCommit argument commits when it
 * is true; a call without one commits. Only the values that the type's table has a column for are written. */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

public class SvWriter extends SvCore {
	private static final Map<String, Set<String>> columns = new ConcurrentHashMap<String, Set<String>>();
	private static final List<String> BASE_COLUMNS = Arrays.asList("OBJECT_ID", "PARENT_ID", "OBJECT_TYPE", "STATUS",
			"USER_ID", "DT_INSERT", "DT_DELETE");

	public SvWriter(String token) throws SvException {
		super(token);
	}

	public SvWriter(SvCore sharedCore) throws SvException {
		super(sharedCore);
	}

	public void saveObject(DbDataObject dbo) throws SvException {
		saveObject(dbo, true);
	}

	/** A new object gets the next id, DT_INSERT now, the current user and VALID when it has no status. */
	public void saveObject(DbDataObject dbo, boolean autoCommit) throws SvException {
		String table = tableName(dbo.getObject_type());
		boolean isNew = dbo.getObject_id() == null;
		if (isNew) {
			dbo.setObject_id((Long) select(this, null, "SELECT NEXT VALUE FOR SVAROG_SEQ ID").getItems().get(0).getVal("ID"));
			dbo.setDt_insert(new DateTime().withMillisOfSecond(0));
			dbo.setDt_delete(svCONST.MAX_DATE);
			dbo.setUser_id(getInstanceUser().getObject_id());
			if (dbo.getStatus() == null)
				dbo.setStatus("VALID");
		}
		List<String> names = new ArrayList<String>(Arrays.asList("PARENT_ID", "STATUS"));
		List<Object> values = new ArrayList<Object>(Arrays.asList(dbo.getParent_id(), dbo.getStatus()));
		if (isNew) {
			names.addAll(Arrays.asList("OBJECT_ID", "OBJECT_TYPE", "USER_ID", "DT_INSERT", "DT_DELETE"));
			values.addAll(Arrays.asList(dbo.getObject_id(), dbo.getObject_type(), dbo.getUser_id(), dbo.getDt_insert(),
					dbo.getDt_delete()));
		}
		for (Map.Entry<String, Object> value : dbo.getValues())
			if (columns(table).contains(value.getKey()) && !BASE_COLUMNS.contains(value.getKey())
					&& !(value.getValue() instanceof DbDataObject || value.getValue() instanceof DbDataArray)) {
				names.add(value.getKey());
				values.add(value.getValue());
			}
		String sql;
		if (isNew)
			sql = "INSERT INTO " + table + " (" + String.join(",", names) + ") VALUES ("
					+ String.join(",", Collections.nCopies(names.size(), "?")) + ")";
		else {
			sql = "UPDATE " + table + " SET " + String.join("=?,", names) + "=? WHERE OBJECT_ID=?";
			values.add(dbo.getObject_id());
		}
		execute(this, sql, values.toArray());
		if (autoCommit)
			dbCommit();
	}

	public void saveObject(DbDataArray dba, boolean autoCommit) throws SvException {
		for (DbDataObject dbo : dba.getItems())
			saveObject(dbo, false);
		if (autoCommit)
			dbCommit();
	}

	public void saveObject(DbDataArray dba, boolean isBatch, boolean autoCommit) throws SvException {
		saveObject(dba, autoCommit);
	}

	/** Ends the object's validity now. */
	public void deleteObject(DbDataObject dbo, boolean autoCommit) throws SvException {
		execute(this, "UPDATE " + tableName(dbo.getObject_type()) + " SET DT_DELETE=? WHERE OBJECT_ID=?", new DateTime(),
				dbo.getObject_id());
		if (autoCommit)
			dbCommit();
	}

	private Set<String> columns(String table) throws SvException {
		Set<String> names = columns.get(table);
		if (names == null) {
			names = new HashSet<String>();
			try (Statement st = dbGetConn().createStatement()) {
				ResultSetMetaData md = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0").getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++)
					names.add(md.getColumnName(i).toUpperCase());
			} catch (SQLException e) {
				throw new SvException("No table " + table, getInstanceUser(), e);
			}
			columns.put(table, names);
		}
		return names;
	}
}
