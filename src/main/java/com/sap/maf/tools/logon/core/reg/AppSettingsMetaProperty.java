package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;

import java.io.Serializable;

/**
 * Represents the metadata for a property.
 */
@Deprecated
public class AppSettingsMetaProperty implements Serializable
{
	/**
	 * Possible values for types of properties. This corresponds to the EDM types.
	 */
	public enum PropertyType
	{
		Binary,
		String,
		Boolean,
		Byte,
		Int8,
		Int16,
		Int32,
		Int64,
		Complex
	}

	public enum CollectionKind {
		None,
		Collection
	}
	
	/**
	 * Changing this breaks deserialization of stored metadata.
	 */
	private static final long serialVersionUID = -2166794445053357946L;
	private CollectionKind collectionKind;
	private boolean nullable;
	private boolean readOnly;
	private String name;
	private String typeName;

	public CollectionKind getCollectionKind() {
		return collectionKind;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getName() {
		return name;
	}

	/**
	 * Case-insensitive match on the EDM type name. Binary and Int64 are never returned, and any
	 * unlisted name becomes Complex. A null typeName throws NullPointerException.
	 */
	public PropertyType getType()
	{
		if(typeName.equalsIgnoreCase("Edm.String"))
			return PropertyType.String;
		if(typeName.equalsIgnoreCase("Edm.Boolean"))
			return PropertyType.Boolean;
		if(typeName.equalsIgnoreCase("Edm.Int8"))
			return PropertyType.Int8;
		if(typeName.equalsIgnoreCase("Edm.Int16"))
			return PropertyType.Int16;
		if(typeName.equalsIgnoreCase("Edm.Int32"))
			return PropertyType.Int32;
		if(typeName.equalsIgnoreCase("Edm.Byte"))
			return PropertyType.Byte;
		return PropertyType.Complex;
	}


	public String getTypeName()
	{
		return typeName;
	}

	/**
	 * Validates a value for this property. Every value is currently accepted.
	 *
	 * @param value the value to validate
	 * @return always <b>true</b>
	 * @throws LogonCoreException declared for invalid values
	 */
	public boolean validate(Object value) throws LogonCoreException {
		// Always true, so callers can't rely on this to reject bad values.
		return true;
	}

	/**
	 * Setters are package-private so only code in this package fills the metadata.
	 */
	void setCollectionKind(CollectionKind op) {
		collectionKind = op;
	}

	void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	void setName(String name) {
		this.name = name;
	}

	void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
