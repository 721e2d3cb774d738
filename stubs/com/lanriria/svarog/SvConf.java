/* Stand-in for Svarog: settings from svarog.properties in the folder the program starts in;
 * a system property of the same name overrides a setting. */
package com.lanriria.svarog;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class SvConf {
	private static final Properties conf = new Properties();

	static {
		try (FileInputStream in = new FileInputStream("svarog.properties")) {
			conf.load(in);
		} catch (IOException e) {
			// every setting may come from system properties instead
		}
	}

	static String get(String name) {
		return System.getProperty(name, conf.getProperty(name));
	}

	public static String getDefaultSchema() {
		return get("conn.defaultSchema");
	}

	public static Connection getConnection() throws SvException {
		try {
			Connection conn = DriverManager.getConnection(get("conn.url"), get("conn.user"), get("conn.password"));
			conn.setAutoCommit(false);
			return conn;
		} catch (SQLException e) {
			throw new SvException("Can't connect to the database " + get("conn.url"), null, e);
		}
	}
}
