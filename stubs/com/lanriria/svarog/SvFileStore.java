/* Stand-in for Svarog: stores a file's descriptor and bytes (type 2) linked to its parent with LINK_FILE. */
package com.lanriria.svarog;

import com.lanriria.svarog_common.DbDataObject;

public class SvFileStore extends SvCore {

	public SvFileStore(SvCore sharedCore) throws SvException {
		super(sharedCore);
	}

	public void saveFile(DbDataObject fileDescriptor, Long parentId, Long parentTypeId, byte[] data) throws SvException {
		DbDataObject linkType = getLinkType("LINK_FILE", parentTypeId, 2L);
		if (linkType == null)
			throw new SvException("No link type LINK_FILE for type " + parentTypeId, getInstanceUser(), null);
		fileDescriptor.setVal("FILE_DATA", data);
		new SvWriter(this).saveObject(fileDescriptor, false);
		new SvLink(this).linkObjects(parentId, fileDescriptor.getObject_id(), linkType.getObject_id(), "");
	}
}
