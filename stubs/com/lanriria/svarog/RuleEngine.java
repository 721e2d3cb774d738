/* Stand-in for Svarog's rule engine. A rule (type 67) has actions (type 68, its children, run in the
 * order of their ids); an action names a Java class (CLASS_NAME) of the deployment's rule code and a
 * static method (METHOD_NAME) that takes the target object and the params and returns the result: text,
 * an action result as JSON (see SvActionResult), or a DbDataObject. */
package com.lanriria.svarog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.ISvRuleEngineSave;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class RuleEngine extends SvCore {
	private ISvRuleEngineSave ruleEngineSave;

	public RuleEngine(SvCore sharedCore) throws SvException {
		super(sharedCore);
	}

	public void setRuleEngineSave(ISvRuleEngineSave ruleEngineSave) {
		this.ruleEngineSave = ruleEngineSave;
	}

	/**
	 * Runs the rule's actions on the target and adds one result per action to results (ACTION_ID,
	 * EXEC_STATE, RESULT), all with the id of this execution as PARENT_ID. An action's EXEC_STATE is the
	 * RESULT of its JSON action result, else PASS. Returns whether every action is PASS or WARNING. An
	 * action that throws ends the run with an SvException.
	 */
	public Boolean execute(Long ruleId, DbDataArray results, DbDataObject target, Map<Object, Object> params,
			boolean autoCommit) throws SvException {
		SvReader svr = new SvReader(this);
		SvWriter svw = new SvWriter(this);
		DbDataObject execution = new DbDataObject(getTypeIdByName("SVAROG_RULE_EXEC"));
		execution.setParent_id(ruleId);
		execution.setVal("OBJ_ID", target.getObject_id());
		svw.saveObject(execution, false);
		boolean success = true;
		for (DbDataObject action : svr.getObjectsByParentId(ruleId, 68L, null, 0, 0).getItems()) {
			Object returned;
			try {
				returned = Class.forName((String) action.getVal("CLASS_NAME"))
						.getMethod((String) action.getVal("METHOD_NAME"), DbDataObject.class, Map.class)
						.invoke(null, target, params);
			} catch (InvocationTargetException e) {
				throw new SvException("Rule action " + action.getVal("METHOD_NAME") + " failed", getInstanceUser(),
						e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new SvException("Rule action " + action.getVal("METHOD_NAME") + " not found", getInstanceUser(), e);
			}
			String state = execState(returned);
			success = success && (state.equals("PASS") || state.equals("WARNING"));
			DbDataObject result = new DbDataObject(getTypeIdByName("SVAROG_RULE_RESULT"));
			result.setParent_id(execution.getObject_id());
			result.setVal("ACTION_ID", action.getObject_id());
			result.setVal("EXEC_STATE", state);
			result.setVal("RESULT", returned);
			results.addDataItem(result);
		}
		if (ruleEngineSave != null)
			ruleEngineSave.saveFinalState(this, target, results, success);
		else
			svw.saveObject(results, autoCommit);
		return success;
	}

	private static String execState(Object returned) {
		if (returned instanceof String && ((String) returned).trim().startsWith("{")) {
			try {
				SvActionResult actionResult = new SvActionResult();
				actionResult.fromJson(new Gson().fromJson((String) returned, JsonObject.class));
				if (actionResult.getResult() != null)
					return actionResult.getResult();
			} catch (JsonSyntaxException e) {
				// plain text
			}
		}
		return "PASS";
	}
}
