package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class ComplexTypeMap_Entry
{
    private ComplexType value_;
    private String key_;

    public ComplexTypeMap_Entry()
    {
        super();
        // The key starts as "" so getKey never returns null, while the value stays unset until
        // setValue.
        this.key_ = "";
    }

    /**
     * Get key of a map entry.
     *
     * @return Key of map entry.
     */
    public String getKey()
    {
        return key_;
    }

    /**
     * Get value of a map entry.
     *
     * @return Value of map entry.
     */
    public ComplexType getValue()
    {
        // Throws through CheckProperty if setValue was never called, unlike getKey.
        return CheckProperty.<ComplexType>isDefined(this, "ComplexTypeMap$Entry.value", value_);
    }

    /**
     * Set key of a map entry.
     *
     * @param v Key of map entry.
     */
    public void setKey(String v)
    {
        key_ = v;
    }

    /**
     * Set value of a map entry.
     *
     * @param v Value of map entry.
     */
    public void setValue(ComplexType v)
    {
        value_ = v;
    }
}
