/* Stand-in for Svarog: moves objects from one status to another. */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataObject;

public class SvWorkflow extends SvCore {

	public SvWorkflow(SvCore sharedCore) throws SvException {
		super(sharedCore);
	}

	/** Sets the status and saves the object in the core's transaction. */
	public void moveObject(DbDataObject dbo, String newStatus) throws SvException {
		dbo.setStatus(newStatus);
		new SvWriter(this).saveObject(dbo, false);
	}
}
