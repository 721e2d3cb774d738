/* Stand-in for the plug-in manager: it only finds the application type whose adapter it would load. */
package com.peruntech.agriPluginManager;

import com.lanriria.svarog.SvConf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AdapterLoader {

	public Object loadApplicationAdapterByType(Long appTypeId) throws Exception {
		try (Connection conn = SvConf.getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT LABEL_CODE FROM APPLICATION_TYPE WHERE OBJECT_ID=?")) {
			ps.setLong(1, appTypeId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					throw new Exception("No adapter for unknown application type " + appTypeId);
				return rs.getString(1);
			}
		}
	}
}
