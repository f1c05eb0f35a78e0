package com.sap.xscript.csdl;

import com.sap.xscript.data.StringMap;

/**
 * Describes both ends of an association; the fields ending in 1 and 2 are paired per end. The
 * string fields other than the names start as null, while the two names start as empty strings.
 */
class CsdlAssociation
{
    private String dependentRole_;

    private boolean endMany1_ = false;

    private boolean endMany2_ = false;

    private String endRole1_;

    private String endRole2_;

    private String endType1_;

    private String endType2_;

    private boolean endZero1_ = false;

    private boolean endZero2_ = false;

    /**
     * Both names start empty rather than null, so they can be read before they are set.
     */
    private String localName_ = "";

    /**
     * Delete behaviour is stored as a raw int. Only the codes 0, 1 and 2 are listed in the
     * getter's comment, and no setter checks the range.
     */
    private int onDelete1_ = 0;

    private int onDelete2_ = 0;

    private String partner1_;

    private String partner2_;

    private String principalRole_;

    private String qualifiedName_ = "";

    /**
     * Starts as the shared empty StringMap. Replace it through setReferentialConstraints rather
     * than adding to the shared instance.
     */
    private StringMap referentialConstraints_ = StringMap.empty;

    public String getDependentRole()
        // Dependent role of the association, if there is an referential constraint.
    {
        // The result is null when no referential constraint was set.
        return (dependentRole_);
    }

    public void setDependentRole(String value)
        // Dependent role of the association, if there is an referential constraint.
    {
        dependentRole_ = value;
    }

    public boolean getEndMany1()
        //  Multiplicity of first end: Value indicates if end is of Type one or many.
    {
        return (endMany1_);
    }

    public void setEndMany1(boolean value)
        //  Multiplicity of first end: Value indicates if end is of Type one or many.
    {
        endMany1_ = value;
    }

    public boolean getEndMany2()
        // Multiplicity of second end: Value indicates if end is of Type one or many.
    {
        return (endMany2_);
    }

    public void setEndMany2(boolean value)
        // Multiplicity of second end: Value indicates if end is of Type one or many.
    {
        endMany2_ = value;
    }

    public String getEndRole1()
        // Role of first end.
    {
        return (endRole1_);
    }

    public void setEndRole1(String value)
        // Role of first end.
    {
        endRole1_ = value;
    }

    public String getEndRole2()
        // Role of second end.
    {
        return (endRole2_);
    }

    public void setEndRole2(String value)
        // Role of second end.
    {
        endRole2_ = value;
    }

    public String getEndType1()
        // Name of First end type
    {
        return (endType1_);
    }

    public void setEndType1(String value)
        // Name of First end type
    {
        endType1_ = value;
    }

    public String getEndType2()
        // Name of Second End type
    {
        return (endType2_);
    }

    public void setEndType2(String value)
        // Name of Second End type
    {
        endType2_ = value;
    }

    public boolean getEndZero1()
        // Is lower bound cardinality accepted at first end? I.e. zero entries for this end.
    {
        return (endZero1_);
    }

    public void setEndZero1(boolean value)
        // Is lower bound cardinality accepted at first end? I.e. zero entries for this end.
    {
        endZero1_ = value;
    }

    public boolean getEndZero2()
        // Is lower bound cardinality accepted at second end? I.e. zero entries for this end.
    {
        return (endZero2_);
    }

    public void setEndZero2(boolean value)
        // Is lower bound cardinality accepted at second end? I.e. zero entries for this end.
    {
        endZero2_ = value;
    }

    public String getLocalName()
        // Name of Association, unqualified (e.g. without schema namespace), Attribute  Association (EDM).
    {
        return (localName_);
    }

    public void setLocalName(String value)
        // Name of Association, unqualified (e.g. without schema namespace), Attribute  Association (EDM).
    {
        localName_ = value;
    }

    public int getOnDelete1()
        // Cascading behaviour when first end deleted: None(0): No action; Cascade(1); SetNull(2);
    {
        return (onDelete1_);
    }

    public void setOnDelete1(int value)
        // Cascading behaviour when first end deleted: None(0): No action; Cascade(1); SetNull(2);
    {
        onDelete1_ = value;
    }

    public int getOnDelete2()
        // Cascading behaviour when second end deleted.
    {
        return (onDelete2_);
    }

    public void setOnDelete2(int value)
        // Cascading behaviour when second end deleted.
    {
        onDelete2_ = value;
    }

    public String getPartner1()
        // Partner navigation property name of first end (if navigation property exists for first end)
    {
        // The result is null when this end has no partner navigation property.
        return (partner1_);
    }

    public void setPartner1(String value)
        // Partner navigation property name of first end (if navigation property exists for first end)
    {
        partner1_ = value;
    }

    public String getPartner2()
        // Partner navigation property name of second end (if navigation property exists for second end).
    {
        return (partner2_);
    }

    public void setPartner2(String value)
        // Partner navigation property name of second end (if navigation property exists for second end).
    {
        partner2_ = value;
    }

    public String getPrincipalRole()
        // Principal role of the association, if there is an referential constraint.
    {
        return (principalRole_);
    }

    public void setPrincipalRole(String value)
        // Principal role of the association, if there is an referential constraint.
    {
        principalRole_ = value;
    }

    public String getQualifiedName()
        // EDM Name of Association, Alias.Namespace, Attribute  Association (EDM), qualified (e.g. with schema namespace).
    {
        return (qualifiedName_);
    }

    public void setQualifiedName(String value)
        // EDM Name of Association, Alias.Namespace, Attribute  Association (EDM), qualified (e.g. with schema namespace).
    {
        qualifiedName_ = value;
    }

    public StringMap getReferentialConstraints()
        // Referential constraints behind role name (key,value), (property name, name of underlying input source "source").
    {
        return (referentialConstraints_);
    }

    public void setReferentialConstraints(StringMap value)
        // Referential constraints behind role name (key,value), (property name, name of underlying input source "source").
    {
        referentialConstraints_ = value;
    }

}
