/* Stand-in for Svarog: an object of any Svarog type, with its values by name. */
package com.lanriria.svarog_common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class DbDataObject {
	private Long object_id;
	private Long parent_id;
	private Long object_type;
	private Long user_id;
	private String status;
	private DateTime dt_insert;
	private DateTime dt_delete;
	private boolean is_dirty;
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public DbDataObject() {
	}

	public DbDataObject(Long objectTypeId) {
		this.object_type = objectTypeId;
	}

	public Long getObject_id() {
		return object_id;
	}

	public void setObject_id(Long object_id) {
		this.object_id = object_id;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Long getObject_type() {
		return object_type;
	}

	public void setObject_type(Long object_type) {
		this.object_type = object_type;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public DateTime getDt_insert() {
		return dt_insert;
	}

	public void setDt_insert(DateTime dt_insert) {
		this.dt_insert = dt_insert;
	}

	public DateTime getDt_delete() {
		return dt_delete;
	}

	public void setDt_delete(DateTime dt_delete) {
		this.dt_delete = dt_delete;
	}

	public void setIs_dirty(boolean is_dirty) {
		this.is_dirty = is_dirty;
	}

	/** Values are kept by upper-case name, so a name is found in any case. */
	public Object getVal(String fieldName) {
		return values.get(fieldName.toUpperCase());
	}

	public void setVal(String fieldName, Object value) {
		values.put(fieldName.toUpperCase(), value);
	}

	/** A copy of the entries: a caller may remove from it without emptying the object. */
	public Set<Map.Entry<String, Object>> getValues() {
		return new HashMap<String, Object>(values).entrySet();
	}
}
