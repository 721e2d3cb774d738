package rules;

import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;

import java.util.Map;

/**
 * Rule code of a deployment, for the tests and the README's example: each action takes the
 * application and the rule's params. An application passes when its APP_ID is below 500.
 */
public class TestRules {

	static boolean passes(DbDataObject app) {
		// APP_ID must be a Long; a missing one throws on unboxing. The tests use 100 to pass and
		// 900 to fail.
		return (Long) app.getVal("APP_ID") < 500;
	}

	static long appId(DbDataObject app) {
		return (Long) app.getVal("APP_ID");
	}

	public static Object checkY(DbDataObject app, Map<Object, Object> params) {
		return passes(app) ? "Y" : "N";
	}

	public static Object check(DbDataObject app, Map<Object, Object> params) {
		return "{\"RESULT\":\"" + (passes(app) ? "PASS" : "FAIL") + "\"}";
	}

	/** Names the archive number (ARCH_NO_PRINTOUT) under the application. */
	public static Object refuse(DbDataObject app, Map<Object, Object> params) throws SvException {
		// The token comes in params as SV_TOKEN; the reader is released even when the lookup
		// throws.
		SvReader svr = new SvReader((String) params.get("SV_TOKEN"));
		try {
			DbDataArray archNos = svr.getObjectsByParentId(app.getObject_id(), SvReader.getTypeIdByName("ARCH_NO_PRINTOUT"),
					null, 0, 0);
			// Throws when the application has no ARCH_NO_PRINTOUT; the first one's id goes out as
			// ARCHNO_ID.
			return "{\"RESULT\":\"" + (passes(app) ? "PASS" : "FAIL") + "\",\"ARCHNO_ID\":"
					+ archNos.getItems().get(0).getObject_id() + "}";
		} finally {
			svr.release();
		}
	}

	/** A land measure worth the APP_ID. */
	public static Object execCalc_11(DbDataObject app, Map<Object, Object> params) {
		return "{\"RESULT\":\"PASS\",\"TOTAL_VALUE\":" + appId(app) + "}";
	}

	/** An animal measure worth 0.5 to a passing application, nothing to the others. */
	public static Object execCalc_21(DbDataObject app, Map<Object, Object> params) {
		return "{\"RESULT\":\"PASS\",\"TOTAL_VALUE\":" + (passes(app) ? "0.5" : "0") + "}";
	}

	/** A calculated measure (1. land, 2. animal) worth the APP_ID, blocked for a failing application. */
	public static Object calcResult(DbDataObject app, String measure) throws SvException {
		DbDataObject result = new DbDataObject(SvReader.getTypeIdByName("CALC_RESULT"));
		result.setVal("MEASURE", measure);
		for (String name : new String[] { "CLC_RESULT", "CLC_RESULT_1", "CLC_RESULT_2", "PRE_CLC_RESULT" })
			result.setVal(name, appId(app));
		// For APP_ID 100 each CLC field holds 100 and the final result 99.
		result.setVal("FINAL_CLC_RESULT", appId(app) - 1);
		result.setVal("IS_APP_BLOCKED", !passes(app));
		return result;
	}

	public static Object calcLand(DbDataObject app, Map<Object, Object> params) throws SvException {
		return calcResult(app, "1.1");
	}

	public static Object calcAnimal(DbDataObject app, Map<Object, Object> params) throws SvException {
		return calcResult(app, "2.1");
	}

	public static Object pointsText(DbDataObject app, Map<Object, Object> params) {
		// Text rather than JSON: APP_ID 100 gives N=;P=100;.
		return "N=;P=" + appId(app) + ";";
	}

	public static Object points(DbDataObject app, Map<Object, Object> params) {
		return "{\"RESULT\":\"PASS\",\"POINTS\":" + appId(app) + "}";
	}

	public static Object doublePoints(DbDataObject app, Map<Object, Object> params) {
		return "{\"RESULT\":\"PASS\",\"POINTS\":" + 2 * appId(app) + "}";
	}

	public static Object fail(DbDataObject app, Map<Object, Object> params) {
		// StribogTest looks for this message in the task's NOTE.
		throw new IllegalStateException("rule action failed on purpose");
	}
}
