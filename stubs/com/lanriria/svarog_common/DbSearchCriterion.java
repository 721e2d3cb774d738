/* Stand-in for Svarog: one condition of a search on a field of a type's table. */
package com.lanriria.svarog_common;

public class DbSearchCriterion {
	public enum DbCompareOperand {
		EQUAL
	}

	final String fieldName;
	final DbCompareOperand operand;
	final Object value;

	public DbSearchCriterion(String fieldName, DbCompareOperand operand, Object value) {
		this.fieldName = fieldName;
		this.operand = operand;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getValue() {
		return value;
	}
}
