/* Stand-in for Svarog: the result of a rule action, read from JSON such as
 * {"RESULT":"PASS","TOTAL_VALUE":120}: RESULT is the result, every other member a value. */
package com.lanriria.svarog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SvActionResult {
	private String result;
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	/** Numbers keep their JSON text. */
	public void fromJson(JsonObject json) {
		result = null;
		values.clear();
		if (json == null)
			return;
		for (Map.Entry<String, JsonElement> member : json.entrySet()) {
			JsonElement value = member.getValue();
			String text = value.isJsonPrimitive() ? value.getAsString() : value.isJsonNull() ? null : value.toString();
			if (member.getKey().equalsIgnoreCase("RESULT"))
				result = text;
			else
				values.put(member.getKey().toUpperCase(), text);
		}
	}

	public String getResult() {
		return result;
	}

	public Object getVal(String key) {
		return values.get(key.toUpperCase());
	}

	/** A copy of the entries: a caller may remove from it without emptying the result. */
	public Set<Map.Entry<String, Object>> getValues() {
		return new HashMap<String, Object>(values).entrySet();
	}
}
