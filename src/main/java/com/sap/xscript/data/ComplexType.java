/*
 * Describes a structured type in the data model. On top of StructureType it adds a supertype link
 * through get_base, a list of subtypes, and an object factory for creating values. setSupertype
 * and setSubtypes are independent, so linking one direction does not update the other. undefined
 * and abstractBase are shared instances with empty property lists and maps.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.UnexpectedException;

public class ComplexType extends StructureType {

    public ComplexTypeList getSubtypes() {

        return subtypes_;
    }

    public ComplexType getSupertype() {

        // Returns null when the base is unset or is some other kind of DataType. In the second
        // case hasSupertype is true while this returns null.
        DataType supertype = get_base();

        if (supertype instanceof ComplexType)
            return (ComplexType) supertype;

        return null;
    }

    public boolean hasSubtypes() {

        // subtypes_ stays null until setSubtypes is called, so the list passes through
        // Default_empty_ComplexTypeList.ifNull before its length is read.
        return (Default_empty_ComplexTypeList.ifNull(getSubtypes()).length() != 0);
    }

    public boolean hasSupertype() {

        return (get_base() != null);
    }

    public void registerFactory(ObjectFactory value) {

        this.setObjectFactory(value);
    }

    /**
     * Each create call runs type.newInstance, which needs a reachable no-argument constructor.
     * Runtime exceptions propagate unchanged, while checked ones such as InstantiationException
     * are wrapped in UnexpectedException.
     */
    public void setObjectFactoryWithClass(final Class<? extends ComplexValue> type) {

        ObjectFactory factory = new ObjectFactory() {

            public Object create() {
                try {
                    return type.newInstance();
                }
                catch (RuntimeException cause) {
                    throw cause;
                }
                catch (Exception cause) {
                    throw UnexpectedException.withCause(new RuntimeException(cause));
                }
            }
        };

        setObjectFactory(factory);
    }

    public void setSubtypes(ComplexTypeList value) {

        this.subtypes_ = value;
    }

    public void setSupertype(ComplexType value) {

        this.set_base(value);
    }

    public String toString() {

        // Builds a small map holding only the type tag and the qualified name, and renders it as
        // text.
        AnyMap map = new AnyMap();

        map.set("@type", StringValue.of("ComplexType"));
        map.set("name", StringValue.of(getQualifiedName()));

        return map.toString();
    }

    /**
     * Same as registerFactory, but returns this so calls can be chained.
     */
    public ComplexType withFactory(ObjectFactory factory) {

        this.setObjectFactory(factory);

        return this;
    }

    /**
     * Sets the names, property lists and property map; the two factory helpers differ only in the
     * abstract flag.
     */
    private static ComplexType newType(

        String localName,
        PropertyInfoList streamProperties,
        String qualifiedName,
        PropertyInfoList propertyList,
        PropertyInfoList structuralProperties,
        PropertyInfoList complexProperties,
        PropertyInfoList navigationProperties,
        PropertyInfoMap propertyMap) {

        ComplexType instance = new ComplexType();

        instance.setLocalName(localName);
        instance.setStreamProperties(streamProperties);
        instance.setQualifiedName(qualifiedName);
        instance.setPropertyList(propertyList);
        instance.setStructuralProperties(structuralProperties);
        instance.setComplexProperties(complexProperties);
        instance.setNavigationProperties(navigationProperties);
        instance.setPropertyMap(propertyMap);

        return instance;
    }

    private static ComplexType newTypeWithAbstractFlag(

        String localName,
        PropertyInfoList streamProperties,
        String qualifiedName,
        PropertyInfoList propertyList,
        PropertyInfoList structuralProperties,
        PropertyInfoList complexProperties,
        PropertyInfoList navigationProperties,
        PropertyInfoMap propertyMap,
        boolean abstractFlag) {

        ComplexType instance = new ComplexType();

        instance.setLocalName(localName);
        instance.setStreamProperties(streamProperties);
        instance.setQualifiedName(qualifiedName);
        instance.setPropertyList(propertyList);
        instance.setStructuralProperties(structuralProperties);
        instance.setComplexProperties(complexProperties);
        instance.setNavigationProperties(navigationProperties);
        instance.setPropertyMap(propertyMap);
        instance.setAbstract(abstractFlag);

        return instance;
    }

    /**
     * Placeholder type whose local and qualified names are both "undefined", with no properties.
     */
    public static final ComplexType undefined = newType(
        "undefined",
        PropertyInfoList.empty,
        "undefined",
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoMap.empty
    );

    /**
     * Root type marked abstract, named "ComplexType" locally and "Edm.ComplexType" in full.
     */
    public static final ComplexType abstractBase = newTypeWithAbstractFlag(
        "ComplexType",
        PropertyInfoList.empty,
        "Edm.ComplexType",
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoMap.empty,
        true
    );

    public int getCode() {

        return 51;
    }

    private ComplexTypeList subtypes_;
}
