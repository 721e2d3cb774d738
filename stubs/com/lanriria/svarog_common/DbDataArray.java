/* Stand-in for Svarog: a list of objects. */
package com.lanriria.svarog_common;

import java.util.ArrayList;

public class DbDataArray {
	private ArrayList<DbDataObject> items = new ArrayList<DbDataObject>();

	public ArrayList<DbDataObject> getItems() {
		return items;
	}

	public void setItems(ArrayList<DbDataObject> items) {
		this.items = items;
	}

	public void addDataItem(DbDataObject dbo) {
		items.add(dbo);
	}
}
