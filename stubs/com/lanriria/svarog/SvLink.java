/* Stand-in for Svarog: links two objects with a link type (SVAROG_LINK_TYPE). */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataObject;

public class SvLink extends SvCore {

	public SvLink(SvCore sharedCore) throws SvException {
		super(sharedCore);
	}

	public void linkObjects(Long objectId1, Long objectId2, Long linkTypeId, String linkNote) throws SvException {
		DbDataObject link = new DbDataObject(getTypeIdByName("SVAROG_LINK"));
		link.setVal("LINK_TYPE_ID", linkTypeId);
		link.setVal("LINK_OBJ_ID_1", objectId1);
		link.setVal("LINK_OBJ_ID_2", objectId2);
		link.setVal("LINK_NOTE", linkNote);
		new SvWriter(this).saveObject(link);
	}
}
