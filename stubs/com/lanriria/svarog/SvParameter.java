/* Stand-in for Svarog: the parameter core (the installer only opens and releases it). */
package com.lanriria.svarog;

public class SvParameter extends SvCore {

	public SvParameter(SvCore sharedCore) throws SvException {
		super(sharedCore);
	}
}
