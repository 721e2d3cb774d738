/* Stand-in for Svarog: saves the results of a rule engine run in place of the engine. */
package com.lanriria.svarog_common;

import com.lanriria.svarog.SvCore;
import com.lanriria.svarog.SvException;

public interface ISvRuleEngineSave {
	void saveFinalState(SvCore parentCore, DbDataObject targetObject, DbDataArray actionResults, Boolean success)
			throws SvException;

	void saveCurrentState(SvCore parentCore, DbDataObject currentAction, DbDataObject execObj,
			DbDataArray actionResults, Boolean success) throws SvException;
}
