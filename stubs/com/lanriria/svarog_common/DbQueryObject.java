/* Stand-in for Svarog: one type's table in a joined query; the next item is a child of this one. */
package com.lanriria.svarog_common;

import java.util.ArrayList;

public class DbQueryObject {
	public enum DbJoinType {
		INNER
	}

	public enum LinkType {
		CHILD
	}

	final DbDataObject typeDbt;
	final DbSearchExpression search;
	final ArrayList<String> orderByFields;
	boolean isReturnType;

	public DbQueryObject(DbDataObject repoDbt, DbDataArray repoFields, DbDataObject typeDbt, DbDataArray typeFields,
			DbSearchExpression search, Object linkedObject, ArrayList<String> orderByFields) {
		this.typeDbt = typeDbt;
		this.search = search;
		this.orderByFields = orderByFields;
	}

	/**
	 * This stub drops the join type, which Svarog uses to build the join.
	 */
	public void setJoinToNext(DbJoinType joinType) {
	}

	public void setLinkToNextType(LinkType linkType) {
	}

	public void setIsReturnType(boolean isReturnType) {
		this.isReturnType = isReturnType;
	}

	public DbDataObject getTypeDbt() {
		return typeDbt;
	}

	public DbSearchExpression getSearch() {
		return search;
	}

	public ArrayList<String> getOrderByFields() {
		return orderByFields;
	}

	public boolean getIsReturnType() {
		return isReturnType;
	}
}
