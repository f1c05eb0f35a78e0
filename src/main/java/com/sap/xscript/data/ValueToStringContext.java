/*
 * A data context built on an empty CSDL document, with a fixed version code and bind options, that
 * reports no metadata.
 */
package com.sap.xscript.data;

import com.sap.xscript.csdl.CsdlDocument;

/**
 * DataContext used for value-to-string conversion.
 */
class ValueToStringContext extends DataContext {

	private static final CsdlDocument EMPTY_CSDL = new CsdlDocument();

	public ValueToStringContext() {
		super(EMPTY_CSDL);
		setVersionCode(400);
		setBindOptions(16);
	}

	@Override
	public boolean hasMetadata() {
		return false;
	}
}
