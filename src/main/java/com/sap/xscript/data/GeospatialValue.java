/*
 * Declares the SRS code and name accessors that each geospatial subclass, such as GeometryValue,
 * must implement.
 */
package com.sap.xscript.data;

public abstract class GeospatialValue extends DataValue {

	/**
	 * GeometryValue returns 0 here until setSrsCode or a WKT SRID prefix assigns another code.
	 */
	public abstract int getSrsCode();

	public abstract void setSrsCode(int value);

	public abstract String getSrsName();

	public abstract void setSrsName(String value);

}
