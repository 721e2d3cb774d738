/* Stand-in for Svarog: items joined in order, each next item a child of the one before. */
package com.lanriria.svarog_common;

import java.util.ArrayList;
import java.util.List;

public class DbQueryExpression {
	private final List<DbQueryObject> items = new ArrayList<DbQueryObject>();

	public void addItem(DbQueryObject item) {
		items.add(item);
	}

	public List<DbQueryObject> getItems() {
		return items;
	}
}
