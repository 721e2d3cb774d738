/*
 * Gives each instance its own in-memory H2 database in Oracle mode, built from schema.sql, with a
 * VALID admin user whose hash is the MD5 of secret. It then logs on as admin and keeps one reader
 * and one writer for that session. save, get, children, sql, rule and linkType all work through
 * that session, so every object a test creates is written by admin.
 */
package com.lanriria.stribog;

import com.lanriria.svarog.SvConf;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvSecurity;
import com.lanriria.svarog.SvUtil;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Statement;

import org.h2.tools.RunScript;

/** A new in-memory database per test, made from the stand-in's schema script, with the user admin. */
public class TestDb {
	/**
	 * Incremented per instance so each gets a new database name; DB_CLOSE_DELAY=-1 keeps the
	 * database alive between connections.
	 */
	static int count;
	public String token;
	public SvReader svr;
	public SvWriter svw;

	public TestDb() throws Exception {
		System.setProperty("conn.url", "jdbc:h2:mem:test" + (++count) + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		try (Connection conn = SvConf.getConnection(); Reader schema = new FileReader("stubs/schema.sql");
				Statement st = conn.createStatement()) {
			RunScript.execute(conn, schema);
			st.execute("INSERT INTO SVAROG_USERS (OBJECT_ID, OBJECT_TYPE, STATUS, DT_INSERT, DT_DELETE, USER_NAME,"
					+ " PASSWORD_HASH) VALUES (NEXT VALUE FOR SVAROG_SEQ, 57, 'VALID', SYSDATE, DATE '9999-12-31', 'admin', '"
					+ SvUtil.getMD5("secret") + "')");
			// Commits the user row before the logon below reads it.
			conn.commit();
		}
		token = new SvSecurity().logon("admin", SvUtil.getMD5("secret"));
		svr = new SvReader(token);
		svw = new SvWriter(svr);
	}

	/** Saves a new object of the type with the values given as name, value pairs. */
	public DbDataObject save(String typeName, Long parentId, String status, Object... nameValues) throws Exception {
		DbDataObject dbo = new DbDataObject(SvReader.getTypeIdByName(typeName));
		dbo.setParent_id(parentId);
		dbo.setStatus(status);
		// Values come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException. A
		// null parent or status is saved as given.
		for (int i = 0; i < nameValues.length; i += 2)
			dbo.setVal((String) nameValues[i], nameValues[i + 1]);
		svw.saveObject(dbo);
		return dbo;
	}

	public DbDataObject get(DbDataObject dbo) throws Exception {
		return svr.getObjectById(dbo.getObject_id(), dbo.getObject_type(), null);
	}

	public DbDataArray children(DbDataObject parent, String typeName) throws Exception {
		return svr.getObjectsByParentId(parent.getObject_id(), SvReader.getTypeIdByName(typeName), null, 0, 0);
	}

	public void sql(String statement) throws Exception {
		try (Statement st = svr.dbGetConn().createStatement()) {
			st.execute(statement);
		}
		// Commits on the reader's connection, so other connections, the engine's among them, see
		// the change.
		svr.dbCommit();
	}

	/** A rule whose actions call these methods of rules.TestRules; returns the rule. */
	public DbDataObject rule(String ruleName, String... methods) throws Exception {
		// Each method becomes a CALCULATION action of rules.TestRules under the rule, in the order
		// given.
		DbDataObject rule = save("SVAROG_RULES", null, null, "RULE_NAME", ruleName);
		for (String method : methods)
			save("SVAROG_ACTIONS", rule.getObject_id(), null, "ACTION_TYPE", "CALCULATION", "CLASS_NAME",
					"rules.TestRules", "METHOD_NAME", method);
		return rule;
	}

	public void linkType(String code, Long type1, Long type2) throws Exception {
		save("SVAROG_LINK_TYPE", null, null, "LINK_TYPE", code, "LINK_OBJ_TYPE_1", type1, "LINK_OBJ_TYPE_2", type2);
	}
}
