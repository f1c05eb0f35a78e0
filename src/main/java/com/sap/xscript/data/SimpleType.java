/*
 * Describes a simple data type through mutable facets: names, length, precision, scale, srid,
 * flags and annotations, each with a getter and most with a setter. getCode defers to the base
 * type, and getDerivedFrom reads back the base stored by setDerivedFrom through set_base. A
 * private static factory builds the EnumType held in simplr.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class SimpleType
	extends DataType {

	/**
	 * Builds an EnumType by setting each part in turn; within this class it is used only for
	 * simplr.
	 */
	private static EnumType create(final String localName, final EnumValueMap members, final EnumValueList memberList, final boolean isFlags, final String qualifiedName, final DataType derivedFrom) {

		final EnumType enumType = new EnumType();

		enumType.setLocalName(localName);
		enumType.setMemberMap(members);
		enumType.setMemberList(memberList);
		enumType.setFlags(isFlags);
		enumType.setQualifiedName(qualifiedName);
		enumType.setDerivedFrom(derivedFrom);
		return enumType;
	}

	public boolean isDerived() {

		// Returns true whether or not a base type has been set.
		return true;
	}

	public Annotation getAnnotation(final String name) {

		return getAnnotationMap().getRequiredForCaller(name, this);
	}

	public AnnotationList getAnnotationList() {

		return (annotationList_);
	}

	public AnnotationMap getAnnotationMap() {

		return (annotationMap_);
	}

	public boolean getCanBeRemoved() {

		return (canBeRemoved_);
	}

	public int getCode() {

		// The code comes from getBaseType() rather than from a field of this class.
		return (getBaseType().getCode());
	}

	public DataType getDerivedFrom() {

		// Unwraps whatever get_base() holds through NullableObject.getValue and casts it to
		// DataType.
		return ((DataType)NullableObject.getValue(get_base()));
	}

	/**
	 * True only when both lengths match and are non-zero, e.g. min 10 and max 10 give true, while
	 * the defaults 0 and 0 give false.
	 */
	public boolean getFixedLength() {

		final int min = this.getMinLength();
		final int max = this.getMaxLength();

		return min == max && min != 0;
	}

	public String getLocalName() {

		return (localName_);
	}

	public int getMaxLength() {

		return (maxLength_);
	}

	public int getMinLength() {

		return (minLength_);
	}

	/**
	 * The name is the qualified name, which is what SimpleTypeList_SortByName compares.
	 */
	public String getName() {

		return (getQualifiedName());
	}

	public int getPrecision() {

		return (precision_);
	}

	public String getQualifiedName() {

		return (qualifiedName_);
	}

	public int getScale() {

		return (scale_);
	}

	public int getSrid() {

		return (srid_);
	}

	public TypeFacets getTypeFacets() {

		return (typeFacets_);
	}

	public boolean isExtension() {

		return (isExtension_);
	}

	public boolean isInferred() {

		return (isInferred_);
	}

	public boolean isRemoved() {

		return (isRemoved_);
	}

	public boolean isUnicode() {

		return (isUnicode_);
	}

	public void setCanBeRemoved(final boolean canBeRemoved) {

		canBeRemoved_ = canBeRemoved;
	}

	/**
	 * Stored through set_base, which getDerivedFrom reads back.
	 */
	public void setDerivedFrom(final DataType derivedFrom) {

		set_base(derivedFrom);
	}

	public void setExtension(final boolean isExtension) {

		isExtension_ = isExtension;
	}

	public void setInferred(final boolean isInferred) {

		isInferred_ = isInferred;
	}

	public void setLocalName(final String localName) {

		localName_ = localName;
	}

	public void setMaxLength(final int maxLength) {

		maxLength_ = maxLength;
	}

	public void setMinLength(final int minLength) {

		minLength_ = minLength;
	}

	public void setPrecision(final int precision) {

		precision_ = precision;
	}

	public void setQualifiedName(final String qualifiedName) {

		qualifiedName_ = qualifiedName;
	}

	public void setRemoved(final boolean isRemoved) {

		isRemoved_ = isRemoved;
	}

	public void setScale(final int scale) {

		scale_ = scale;
	}

	public void setSrid(final int srid) {

		srid_ = srid;
	}

	public void setTypeFacets(final TypeFacets typeFacets) {

		typeFacets_ = typeFacets;
	}

	public void setUnicode(final boolean isUnicode) {

		isUnicode_ = isUnicode;
	}

	/**
	 * Only the type marker and the qualified name appear in the text; facets and annotations are
	 * left out.
	 */
	public String toString() {

		final AnyMap result = new AnyMap();

		result.set("@type", StringValue.of("SimpleType"));
		result.set("name", StringValue.of(this.getQualifiedName()));
		return result.toString();
	}

	private TypeFacets typeFacets_;
	private boolean canBeRemoved_ = false;
	private boolean isRemoved_ = false;
	private String localName_ = "";
	private String qualifiedName_ = "";
	private AnnotationList annotationList_ = new AnnotationList();
	private AnnotationMap annotationMap_ = new AnnotationMap();
	private boolean isExtension_ = false;
	private boolean isInferred_ = false;
	/**
	 * Unicode defaults to on, while every other boolean facet here defaults to off.
	 */
	private boolean isUnicode_ = true;
	private int minLength_ = 0;
	private int maxLength_ = 0;
	private int precision_ = 0;
	private int scale_ = 0;
	private int srid_ = 0;

	/**
	 * A shared EnumType named "undefined" in both local and qualified name, with the empty member
	 * map and list, not flags, and derived from DataType.unknown.
	 */
	public static final EnumType simplr = create("undefined", EnumValueMap.empty, EnumValueList.empty, false, "undefined", DataType.unknown);
}
