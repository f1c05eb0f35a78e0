package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UnexpectedException;

/**
 * Entity type metadata on top of StructureType: key properties, subtypes, custom paths, the media
 * flag and the factory that builds entity values.
 */
public class EntityType extends StructureType
{
    private boolean isMedia_ = false;
    private PropertyInfoList keyProperties_;
    private EntityTypeList subtypes_;
    private CustomPathList customPaths_;

    /**
     * @code
     * @include EntityType_setObjectFactoryWithClass.txt
     * @endcode
     */
    public void setObjectFactoryWithClass(final Class<? extends EntityValue> cls)
    {
        // Wraps the class in a factory that builds a new instance with its no-argument constructor
        // each time create() is called.
        setObjectFactory(new ObjectFactory()
        {
            @Override
            public Object create()
            {
                try
                {
                    return cls.newInstance();
                }
                catch (RuntimeException exception)
                {
                    // Runtime exceptions pass through unchanged so the caller sees the original
                    // type.
                    throw exception;
                }
                catch (Exception exception)
                {
                    // Checked exceptions from reflective construction, such as a missing or
                    // inaccessible constructor, come out as UnexpectedException.
                    throw UnexpectedException.withCause(new RuntimeException(exception));
                }
            }
        });

    }

    /**
     * The undefined value.
     */
    public static final EntityType undefined = EntityType.create(
        "undefined",
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        "undefined",
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoMap.empty,
        CustomPathList.empty);

    /**
     * Builds a type from its parts without setting the abstract flag; only used to initialise the
     * static undefined instance.
     */
    private static EntityType create(
        String localName,
        PropertyInfoList keyProperties,
        PropertyInfoList streamProperties,
        String qualifiedName,
        PropertyInfoList propertyList,
        PropertyInfoList structuralProperties,
        PropertyInfoList complexProperties,
        PropertyInfoList navigationProperties,
        PropertyInfoMap propertyMap,
        CustomPathList customPaths)
    {
        EntityType type = new EntityType();
        type.setLocalName(localName);
        type.setKeyProperties(keyProperties);
        type.setStreamProperties(streamProperties);
        type.setQualifiedName(qualifiedName);
        type.setPropertyList(propertyList);
        type.setStructuralProperties(structuralProperties);
        type.setComplexProperties(complexProperties);
        type.setNavigationProperties(navigationProperties);
        type.setPropertyMap(propertyMap);
        type.setCustomPaths(customPaths);
        return type;
    }

    /**
     * @hidden
     */
    public static final EntityType abstractBase = EntityType.createAbstract(
        "EntityType",
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        "Edm.EntityType",
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoList.empty,
        PropertyInfoMap.empty,
        CustomPathList.empty,
        true);

    /**
     * Same as create but also sets the abstract flag; used for abstractBase, the root named
     * Edm.EntityType.
     */
    private static EntityType createAbstract(
        String localName,
        PropertyInfoList keyProperties,
        PropertyInfoList streamProperties,
        String qualifiedName,
        PropertyInfoList propertyList,
        PropertyInfoList structuralProperties,
        PropertyInfoList complexProperties,
        PropertyInfoList navigationProperties,
        PropertyInfoMap propertyMap,
        CustomPathList customPaths,
        boolean isAbstract)
    {
        EntityType type = new EntityType();
        type.setLocalName(localName);
        type.setKeyProperties(keyProperties);
        type.setStreamProperties(streamProperties);
        type.setQualifiedName(qualifiedName);
        type.setPropertyList(propertyList);
        type.setStructuralProperties(structuralProperties);
        type.setComplexProperties(complexProperties);
        type.setNavigationProperties(navigationProperties);
        type.setPropertyMap(propertyMap);
        type.setCustomPaths(customPaths);
        type.setAbstract(isAbstract);
        return type;
    }

    /**
     * Returns the custom paths of this type.
     * @return A collection of custom paths.
     */
    public CustomPathList getCustomPaths()
    {
        // Returns the field directly with no defined check, so this may be null when
        // setCustomPaths was never called.
        return customPaths_;
    }

    public PropertyInfoList getKeyProperties()
    {
        // Unlike subtypes and custom paths, key properties must be defined before they are read.
        return CheckProperty.isDefined(this, "EntityType.keyProperties", keyProperties_);
    }

    /**
     * Gets a key property from the entity type by its name.
     * @param name The name of the key property to get.
     * @return The key property.
     */
    public PropertyInfo getKeyProperty(String name)
    {
        PropertyInfo property = getPropertyMap().get(name);
        // A property that exists but is not a key counts as missing, so callers cannot get a
        // non-key property by this route.
        if (property == null || !property.isKey())
        {
            throw UndefinedException.withMessage
                (CharBuffer.join5("Key property '", name, "' not found in entity type '", getQualifiedName(), "'."));
        }

        return property;
    }

    /**
     * Gets subtypes for the entity type.
     * @return The subtypes of the entity type.
     */
    public EntityTypeList getSubtypes()
    {
        // May be null; hasSubtypes treats null as an empty list.
        return subtypes_;
    }

    /**
     * Gets the supertype for the entity type.
     * @return The supertype for the entity type.
     */
    public EntityType getSupertype()
    {
        // Only an EntityType base counts as a supertype; any other base type gives null here.
        DataType base = get_base();
        if (base instanceof EntityType)
        {
            return (EntityType)base;
        }

        return null;
    }

    /**
     * Gets whether the entity type has subtypes defined.
     * @return true if the entity type has subtypes defined. false otherwise.
     */
    public boolean hasSubtypes()
    {
        // Null subtypes are replaced by an empty list so this returns false instead of throwing.
        return Default_empty_EntityTypeList.ifNull(getSubtypes()).length() != 0;
    }

    /**
     * Gets whether the entity type has a supertype defined.
     * @return true if the entity type has a supertype defined. false otherwise.
     */
    public boolean hasSupertype()
    {
        // Checks for any base at all, so it can be true while getSupertype() returns null when the
        // base is not an EntityType.
        return get_base() != null;
    }

    /**
     * Gets whether the entity type is a media entity type.
     * @code
     * @include EntityType_isMedia.txt
     * @endcode
     * @return true if the entity type is a media entity type. false otherwise.
     */
    public boolean isMedia()
    {
        return isMedia_;
    }

    /**
     * Sets the entity factory.
     */
    public void registerFactory(final ObjectFactory factory)
    {
        setObjectFactory(factory);
    }

    /**
     * @hidden
     */
    public void setCustomPaths(CustomPathList customPaths)
    {
        customPaths_ = customPaths;
    }

    /**
     * @hidden
     */
    public void setKeyProperties(PropertyInfoList keyProperties)
    {
        keyProperties_ = keyProperties;
    }

    /**
     * <b>EntityType</b> - Specifies whether the entity type is a media entity type.
     * @param isMedia true if the entity type is a media entity type. false otherwise.
     */
    public void setMedia(boolean isMedia)
    {
        isMedia_ = isMedia;
    }

    /**
     * <b>EntityType</b> - Sets the subtypes for the entity type.
     * @param subtypes The collection of entity types that represent the subtypes.
     */
    public void setSubtypes(EntityTypeList subtypes)
    {
        subtypes_ = subtypes;
    }

    /**
     * <b>EntityType</b> - Sets the supertype for the entity type.
     * @param supertype The entity type to set as the supertype.
     */
    public void setSupertype(EntityType supertype)
    {
        set_base(supertype);
    }

    /**
     * Converts the entity type to a string representation.
     * @return The string representation of the entity type.
     */
    @Override
    public String toString()
    {
        // Output holds only the type marker and qualified name, never the properties.
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("EntityType"));
        map.set("name", StringValue.of(getQualifiedName()));
        return map.toString();
    }

    /**
     * Sets an entity factory and returns the type.
     * @param factory The entity factory to set.
     * @return The entity type.
     * @hidden
     */
    public EntityType withFactory(final ObjectFactory factory)
    {
        setObjectFactory(factory);
        return this;
    }

    /**
     * @hidden
     */
    @Override
    public int getCode()
    {
        // Fixed type code for entity types; changing it affects anything that dispatches on
        // getCode().
        return 52;
    }
}
