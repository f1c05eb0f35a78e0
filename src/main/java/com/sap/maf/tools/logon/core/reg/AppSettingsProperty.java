package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;

/**
 * Class representing a general entry from the AppSettings dictionary retrieved
 * from the server.
 */

@Deprecated
public class AppSettingsProperty extends AppSettingsReadOnlyProperty {

	private static final long serialVersionUID = 6888183329492746585L;
	private boolean dirty;

	AppSettingsProperty(Object value) {
		super(value);
	}

	/**
	 * A flag indicating whether this property has been modified.
	 * 
	 * @return true if the value has been set since creation
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Marks the property dirty even when the new value equals the old one.
	 */
	public void setValue(Object value) throws LogonCoreException {
		this.value = value;
		this.dirty = true;
	}
}
