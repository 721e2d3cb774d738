/* Stand-in for Svarog: criteria that all must hold (AND). */
package com.lanriria.svarog_common;

import java.util.ArrayList;
import java.util.List;

public class DbSearchExpression {
	private final List<DbSearchCriterion> items = new ArrayList<DbSearchCriterion>();

	public DbSearchExpression addDbSearchItem(DbSearchCriterion criterion) {
		items.add(criterion);
		return this;
	}

	public List<DbSearchCriterion> getItems() {
		return items;
	}
}
