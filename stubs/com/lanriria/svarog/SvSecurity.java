/* Stand-in for Svarog: logon of a stored user (type 57) by name and MD5 of the password. */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.lanriria.svarog_common.DbSearchExpression;

import java.util.UUID;

public class SvSecurity {

	/** Returns a new token for the user with that name and password hash, else null. */
	public String logon(String userName, String md5Password) throws SvException {
		DbSearchExpression search = new DbSearchExpression();
		search.addDbSearchItem(new DbSearchCriterion("USER_NAME", DbCompareOperand.EQUAL, userName));
		search.addDbSearchItem(new DbSearchCriterion("PASSWORD_HASH", DbCompareOperand.EQUAL, md5Password));
		DbDataArray users = SvCore.query(null, 57L, search, null, 0, 0);
		if (users.getItems().isEmpty())
			return null;
		String token = UUID.randomUUID().toString();
		SvCore.tokens.put(token, users.getItems().get(0));
		return token;
	}
}
