/* Stand-in for Svarog: the base of every core. A core made from a token opens its own connection
 * when first used; a core made from another core shares that one's connection, transaction and user. */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.lanriria.svarog_common.DbSearchExpression;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

public abstract class SvCore {
	/** Tokens of this process and the users who logged on with them. */
	static final Map<String, DbDataObject> tokens = new ConcurrentHashMap<String, DbDataObject>();
	private static final Map<Long, String> tableNames = new ConcurrentHashMap<Long, String>();

	private final SvCore shared;
	private String token;
	private Connection conn;
	private DbDataObject instanceUser;

	protected SvCore(String token) throws SvException {
		this.shared = this;
		this.token = token;
		this.instanceUser = token != null ? tokens.get(token) : null;
		if (instanceUser == null)
			throw new SvException("Unknown token", null, null);
	}

	protected SvCore(SvCore sharedCore) throws SvException {
		this.shared = sharedCore.shared;
	}

	public Connection dbGetConn() throws SvException {
		if (shared.conn == null)
			shared.conn = SvConf.getConnection();
		return shared.conn;
	}

	public DbDataObject getInstanceUser() {
		return shared.instanceUser;
	}

	public void switchUser(String userName) throws SvException {
		DbSearchExpression search = new DbSearchExpression();
		search.addDbSearchItem(new DbSearchCriterion("USER_NAME", DbCompareOperand.EQUAL, userName));
		DbDataArray users = query(this, 57L, search, null, 0, 0);
		if (users.getItems().isEmpty())
			throw new SvException("No user " + userName, getInstanceUser(), null);
		shared.instanceUser = users.getItems().get(0);
	}

	public void resetUser() {
		shared.instanceUser = tokens.get(shared.token);
	}

	/** Commits are made by the calls (see SvWriter), so these only keep the callers' shape. */
	public void setIsLongRunning(boolean isLongRunning) throws SvException {
	}

	public void setAutoCommit(boolean autoCommit) throws SvException {
	}

	public void dbSetAutoCommit(boolean autoCommit) throws SvException {
	}

	public void dbCommit() throws SvException {
		try {
			if (shared.conn != null)
				shared.conn.commit();
		} catch (SQLException e) {
			throw new SvException("Commit failed", getInstanceUser(), e);
		}
	}

	public void dbRollback() throws SvException {
		try {
			if (shared.conn != null)
				shared.conn.rollback();
		} catch (SQLException e) {
			throw new SvException("Rollback failed", getInstanceUser(), e);
		}
	}

	/** Gives the connection back (uncommitted work is rolled back); a core that shares another's does nothing. */
	public void release() {
		if (shared == this)
			hardRelease();
	}

	public void hardRelease() {
		if (shared.conn != null) {
			close(shared.conn);
			shared.conn = null;
		}
	}

	public static Long getTypeIdByName(String typeName) throws SvException {
		DbSearchExpression search = new DbSearchExpression();
		search.addDbSearchItem(new DbSearchCriterion("TABLE_NAME", DbCompareOperand.EQUAL, typeName.toUpperCase()));
		DbDataArray types = query(null, 50L, search, null, 0, 0);
		if (types.getItems().isEmpty())
			throw new SvException("Unknown object type " + typeName, null, null);
		return types.getItems().get(0).getObject_id();
	}

	public static DbDataObject getLinkType(String linkCode, Long objTypeId1, Long objTypeId2) throws SvException {
		DbSearchExpression search = new DbSearchExpression();
		search.addDbSearchItem(new DbSearchCriterion("LINK_TYPE", DbCompareOperand.EQUAL, linkCode));
		search.addDbSearchItem(new DbSearchCriterion("LINK_OBJ_TYPE_1", DbCompareOperand.EQUAL, objTypeId1));
		search.addDbSearchItem(new DbSearchCriterion("LINK_OBJ_TYPE_2", DbCompareOperand.EQUAL, objTypeId2));
		DbDataArray linkTypes = query(null, getTypeIdByName("SVAROG_LINK_TYPE"), search, null, 0, 0);
		return linkTypes.getItems().isEmpty() ? null : linkTypes.getItems().get(0);
	}

	static String tableName(Long typeId) throws SvException {
		String name = tableNames.get(typeId);
		if (name == null) {
			DbDataArray types = select(null, 50L, "SELECT * FROM SVAROG_TABLES WHERE OBJECT_ID=?", typeId);
			if (types.getItems().isEmpty())
				throw new SvException("Unknown object type " + typeId, null, null);
			name = (String) types.getItems().get(0).getVal("TABLE_NAME");
			tableNames.put(typeId, name);
		}
		return name;
	}

	/** The objects of a type valid at the date (now when null) that meet every criterion, by id. */
	static DbDataArray query(SvCore core, Long typeId, DbSearchExpression search, DateTime refDate, Integer rowLimit,
			Integer offset) throws SvException {
		StringBuilder sql = new StringBuilder("SELECT * FROM " + tableName(typeId) + " WHERE ? BETWEEN DT_INSERT AND DT_DELETE");
		List<Object> params = new ArrayList<Object>();
		params.add(refDate != null ? refDate : new DateTime());
		for (DbSearchCriterion crit : search.getItems()) {
			sql.append(" AND " + crit.getFieldName() + "=?");
			params.add(crit.getValue());
		}
		sql.append(" ORDER BY OBJECT_ID" + paging(rowLimit, offset));
		return select(core, typeId, sql.toString(), params.toArray());
	}

	static String paging(Integer rowLimit, Integer offset) {
		return (offset != null && offset > 0 ? " OFFSET " + offset + " ROWS" : "")
				+ (rowLimit != null && rowLimit > 0 ? " FETCH NEXT " + rowLimit + " ROWS ONLY" : "");
	}

	/** Runs a query on the core's connection (on a connection of its own when core is null). */
	static DbDataArray select(SvCore core, Long typeId, String sql, Object... params) throws SvException {
		DbDataArray result = new DbDataArray();
		Connection conn = core != null ? core.dbGetConn() : SvConf.getConnection();
		try (PreparedStatement ps = prepare(conn, sql, params)) {
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					DbDataObject dbo = new DbDataObject(typeId);
					for (int i = 1; i <= md.getColumnCount(); i++)
						setField(dbo, md.getColumnLabel(i).toUpperCase(), fromSql(rs.getObject(i)));
					result.addDataItem(dbo);
				}
			}
		} catch (SQLException e) {
			throw new SvException("Query failed: " + sql + " " + Arrays.toString(params),
					core != null ? core.getInstanceUser() : null, e);
		} finally {
			if (core == null)
				close(conn);
		}
		return result;
	}

	static void execute(SvCore core, String sql, Object... params) throws SvException {
		try (PreparedStatement ps = prepare(core.dbGetConn(), sql, params)) {
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new SvException("Statement failed: " + sql, core.getInstanceUser(), e);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, toSql(params[i]));
		return ps;
	}

	static void close(Connection conn) {
		try {
			conn.rollback();
			conn.close();
		} catch (SQLException e) {
			// nothing left to give back
		}
	}

	private static void setField(DbDataObject dbo, String column, Object value) {
		switch (column) {
		case "OBJECT_ID":
			dbo.setObject_id((Long) value);
			break;
		case "PARENT_ID":
			dbo.setParent_id((Long) value);
			break;
		case "OBJECT_TYPE":
			break;
		case "USER_ID":
			dbo.setUser_id((Long) value);
			break;
		case "STATUS":
			dbo.setStatus((String) value);
			break;
		case "DT_INSERT":
			dbo.setDt_insert((DateTime) value);
			break;
		case "DT_DELETE":
			dbo.setDt_delete((DateTime) value);
			break;
		default:
			dbo.setVal(column, value);
		}
	}

	/** Ids and whole numbers as Long, timestamps as DateTime. */
	private static Object fromSql(Object value) {
		if (value instanceof Timestamp)
			return new DateTime(((Timestamp) value).getTime());
		if (value instanceof Integer || value instanceof Long || value instanceof Short)
			return ((Number) value).longValue();
		if (value instanceof BigDecimal && ((BigDecimal) value).stripTrailingZeros().scale() <= 0)
			return ((BigDecimal) value).longValue();
		return value;
	}

	static Object toSql(Object value) {
		return value instanceof DateTime ? new Timestamp(((DateTime) value).getMillis()) : value;
	}
}
