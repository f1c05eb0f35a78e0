package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * Pairs an entity set, read through CheckProperty.isDefined, with an optional derived structure
 * type that may stay null.
 */
public class ExpectedItem {

	public StructureType getDerivedType() {
		return derivedType_;
	}

	public EntitySet getEntitySet() {
		return CheckProperty.isDefined(this, "ExpectedItem.entitySet", entitySet_);
	}

	public void setDerivedType(StructureType derivedType) {
		derivedType_ = derivedType;
	}

	public void setEntitySet(EntitySet entitySet) {
		entitySet_ = entitySet;
	}

	private StructureType derivedType_;
	private EntitySet entitySet_;
}
