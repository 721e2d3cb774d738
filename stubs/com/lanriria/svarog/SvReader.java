/* Stand-in for Svarog: reads objects of any type from the database. */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbQueryExpression;
import com.lanriria.svarog_common.DbQueryObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.lanriria.svarog_common.DbSearchExpression;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SvReader extends SvCore {

	public SvReader(String token) throws SvException {
		super(token);
	}

	public SvReader(SvCore sharedCore) throws SvException {
		super(sharedCore);
	}

	/** The object valid at the date (now when null), or null. */
	public DbDataObject getObjectById(Long objectId, Long typeId, DateTime refDate) throws SvException {
		DbDataArray found = getObjects(
				new DbSearchExpression().addDbSearchItem(new DbSearchCriterion("OBJECT_ID", DbCompareOperand.EQUAL, objectId)),
				typeId, refDate, 0, 0);
		return found.getItems().isEmpty() ? null : found.getItems().get(0);
	}

	public DbDataArray getObjectsByParentId(Long parentId, Long typeId, DateTime refDate, Integer rowLimit,
			Integer offset) throws SvException {
		return getObjects(
				new DbSearchExpression().addDbSearchItem(new DbSearchCriterion("PARENT_ID", DbCompareOperand.EQUAL, parentId)),
				typeId, refDate, rowLimit, offset);
	}

	/** As above; the last argument, null at every call, is not used. */
	public DbDataArray getObjectsByParentId(Long parentId, Long typeId, DateTime refDate, Integer rowLimit,
			Integer offset, String unused) throws SvException {
		return getObjectsByParentId(parentId, typeId, refDate, rowLimit, offset);
	}

	public DbDataArray getObjects(DbSearchExpression search, Long typeId, DateTime refDate, Integer rowLimit,
			Integer offset) throws SvException {
		return query(this, typeId, search, refDate, rowLimit, offset);
	}

	/** Joins the items in order, each next one a child of the one before, aliased TBL0, TBL1, ... */
	public DbDataArray getObjects(DbQueryExpression query, Integer rowLimit, Integer offset) throws SvException {
		StringBuilder from = new StringBuilder();
		StringBuilder where = new StringBuilder(" WHERE 1=1");
		List<String> order = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>();
		DbQueryObject returned = null;
		int returnedIndex = 0;
		List<DbQueryObject> items = query.getItems();
		for (int i = 0; i < items.size(); i++) {
			DbQueryObject item = items.get(i);
			String alias = "TBL" + i;
			from.append(i == 0 ? "" : " INNER JOIN ").append(tableName(item.getTypeDbt().getObject_id())).append(" " + alias);
			if (i > 0)
				from.append(" ON " + alias + ".PARENT_ID=TBL" + (i - 1) + ".OBJECT_ID");
			where.append(" AND ? BETWEEN " + alias + ".DT_INSERT AND " + alias + ".DT_DELETE");
			params.add(new DateTime());
			if (item.getSearch() != null)
				for (DbSearchCriterion crit : item.getSearch().getItems()) {
					where.append(" AND " + alias + "." + crit.getFieldName() + "=?");
					params.add(crit.getValue());
				}
			if (item.getOrderByFields() != null)
				order.addAll(item.getOrderByFields());
			if (item.getIsReturnType()) {
				returned = item;
				returnedIndex = i;
			}
		}
		String sql = "SELECT TBL" + returnedIndex + ".* FROM " + from + where
				+ (order.isEmpty() ? "" : " ORDER BY " + String.join(",", order)) + paging(rowLimit, offset);
		return select(this, returned.getTypeDbt().getObject_id(), sql, params.toArray());
	}

	/** The object of that type found by its code (LABEL_CODE), or null. */
	public DbDataObject getObjectByUnqConfId(String unqConfId, String typeName) throws SvException {
		DbDataArray found = getObjects(
				new DbSearchExpression().addDbSearchItem(new DbSearchCriterion("LABEL_CODE", DbCompareOperand.EQUAL, unqConfId)),
				getTypeIdByName(typeName), null, 0, 0);
		return found.getItems().isEmpty() ? null : found.getItems().get(0);
	}

	/** The columns of the type's table, each as an object with FIELD_NAME. */
	public static DbDataArray getFields(Long typeId) throws SvException {
		return select(null, null, "SELECT COLUMN_NAME FIELD_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=?",
				tableName(typeId));
	}
}
