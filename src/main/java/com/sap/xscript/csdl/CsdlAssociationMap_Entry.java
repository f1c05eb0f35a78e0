package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;

/**
 * Key and value pair produced by CsdlAssociationMap.entries. The key starts empty, and the value
 * must be set before getValue is called.
 */
class CsdlAssociationMap_Entry
{
    private String key_ = "";

    private CsdlAssociation value_;

    public String getKey()
        // The key of the entry.
    {
        return (key_);
    }

    public void setKey(String value)
        // The key of the entry.
    {
        key_ = value;
    }

    public CsdlAssociation getValue()
        // The value of the entry.
    {
        Object Value = (value_);
        // Reading the value throws while it is still unset.
        return (CsdlAssociation)CheckProperty.isDefined(this, "CsdlAssociationMap$Entry.value", Value);
    }

    public void setValue(CsdlAssociation value)
        // The value of the entry.
    {
        value_ = value;
    }

}
