/*
 * Holds one entity instance: a typed structure whose property values and has-flags live in
 * StructureBase storage, plus entity metadata such as the entity set, links, ID, entity tag, a
 * lazily built media stream and a word of bit flags. Instances come from ofType, which prefers the
 * type's object factory, and are then placed in a set with inSet, which also pushes that set into
 * the media and stream links. rememberOld snapshots the current values through copyEntity, and
 * hasChangedPropertiesForUpdate and isNewOrChanged later compare against that snapshot with
 * DataEquality. bindEntity and unbindEntity attach reference stubs of other entities to a
 * navigation property and mark the bindings as changed.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.json.JsonValue;

public class EntityValue
    extends StructureBase
{

    /**
     * Leaves _type_ null until set_type is called, and get_type passes that null to
     * CheckProperty.isDefined.
     */
    public EntityValue()
    {
        this(false, null);
    }

    public EntityValue(boolean withDefaults)
    {
        this(withDefaults, null);
    }

    public EntityValue(boolean withDefaults, EntityType structType)
    {
        // The type is stored before dataInit runs, so dataInit can see it; with a null type
        // neither step happens.
        if (structType != null)
        {
            set_type(structType);
            dataInit();
        }
        // Starts with the EntitySet.undefined sentinel rather than null; getMediaStream checks for
        // that sentinel before copying the set into a new stream link.
        set_set(EntitySet.undefined);

        // Defaults are applied last, after the type and set are in place.
        if (withDefaults)
        {
            setDefaultValues(true, true);
        }
    }

    public void bindEntity(EntityValue target, PropertyInfo relation)
    {
        setChangedBindings(true);

        // A target that is not new is swapped for a lightweight reference copy: same type and set,
        // the key only if it is fully set, plus canonical URL, ID and links, flagged not new and
        // as a reference. A new target is linked directly, with all of its values.
        if (!target.isNew())
        {
            EntityValue tmp = EntityValue.ofType(target.getEntityType())
                .inSet(target.getEntitySet());

            if (target.hasKey())
            {
                tmp.copyKey(target);
            }

            tmp.set_canon(target.get_canon());
            tmp.setEntityID(target.getEntityID());
            tmp.setReadLink(target.getReadLink());
            tmp.setEditLink(target.getEditLink());
            tmp.setNew(false);
            tmp.setReference(true);
            target = tmp;
        }

        // A collection-valued relation gets the target appended to its entity list; a
        // single-valued one receives it through setNullableEntity.
        if (relation.getType().isList())
        {
            relation.getEntityList(this).add(target);
        }
        else
        {
            relation.setNullableEntity(this, target);
        }
    }

    /**
     * Delegates to the nullable cast helper; castRequired uses the non-nullable one.
     */
    public static EntityValue castOptional(DataValue value)
    {
        return Any_asNullable_data_EntityValue.cast(value);
    }

    public static EntityValue castRequired(DataValue value)
    {
        return Any_as_data_EntityValue.cast(value);
    }

    /**
     * Only structural properties whose has-bit is set are copied, each value passing through
     * DataValue.cloneMutable, and the copy's has-bit is set to match; dynamic properties are
     * copied too. Flags, links, entity ID, tag, system key and the old snapshot are not
     * transferred, so the copy keeps whatever ofType and inSet give it.
     */
    public EntityValue copyEntity()
    {
        EntityType p = getEntityType();
        EntityValue tgt = EntityValue.ofType(p).inSet(getEntitySet());
        BooleanArray srcSet = get_has();
        UntypedList src = get_data().getUntypedList();
        BooleanArray tgtSet = tgt.get_has();
        UntypedList tgtData = tgt.get_data().getUntypedList();
        PropertyInfoList props = p.getStructuralProperties();

        for (int i = 0, len = props.length(); i < len; ++i)
        {
            PropertyInfo pi = props.get(i);
            int pid = pi.getId();

            // Unset properties are skipped, so they stay unset in the copy.
            if (!srcSet.get(pid))
            {
                continue;
            }

            tgtData.set(pid, DataValue
                .cloneMutable(Any_asNullable_data_DataValue.cast(src.get(pid))));
            tgtSet.set(pid, true);
        }

        tgt.copyDynamicProperties(this);
        return tgt;
    }

    /**
     * Copies each key property value from o into this entity and marks it as set here; despite its
     * name, sourceBP is this entity's has-array. The key list comes from this entity's type, so o
     * is expected to share that type.
     */
    public void copyKey(EntityValue o)
    {
        BooleanArray sourceBP = get_has();
        PropertyInfoList keyProperties = getEntityType().getKeyProperties();

        for (int i = 0, len = keyProperties.length(); i < len; ++i)
        {
            PropertyInfo key = keyProperties.get(i);
            setDataValue(key, o.getDataValue(key));
            sourceBP.set(key.getId(), true);
        }
    }

    /**
     * Two nulls are equal and one null is unequal to anything. Otherwise both must have the
     * identical EntityType object and equal structural values as returned by getOptionalValue, and
     * for open types the same dynamic key names with equal values for each. Flags, links and the
     * old snapshot are ignored.
     */
    public static boolean equal(EntityValue one, EntityValue two)
    {
        if (one == null || two == null)
        {
            return (one == null) == (two == null);
        }

        EntityType p = one.getEntityType();

        if (p != two.getEntityType())
        {
            return false;
        }

        PropertyInfoList structural = p.getStructuralProperties();

        for (int i = 0, len = structural.length(); i < len; ++i)
        {
            PropertyInfo pi = structural.get(i);
            DataValue d1 = one.getOptionalValue(pi);
            DataValue d2 = two.getOptionalValue(pi);

            if (!DataEquality.singleton.equal(d1, d2))
            {
                return false;
            }
        }

        if (p.isOpenType())
        {
            StringList keys1 = one.getDynamicProperties().keys();
            StringList keys2 = two.getDynamicProperties().keys();

            // The count check comes first; the sorted, stringified lists then catch differing
            // names, e.g. {a,b} and {a,c} both have length 2 but sort to different strings.
            if (keys1.length() != keys2.length())
            {
                return false;
            }

            keys1.sort();
            keys2.sort();

            if (StringOperator.notEqual(keys1.toString(), keys2.toString()))
            {
                return false;
            }

            // Names are known to match here, so getRequired on the second map finds each key.
            for (int i = 0, len = keys1.length(); i < len; ++i)
            {
                String key = keys1.get(i);
                DataValue dv1 = one.getDynamicProperties().getRequired(key);
                DataValue dv2 = two.getDynamicProperties().getRequired(key);

                if (!DataEquality.singleton.equal(dv1, dv2))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Unlike equal, two nulls give false here. Only the key properties of the same EntityType are
     * compared, read through getDataValue rather than getOptionalValue.
     */
    public static boolean equalKeys(EntityValue one, EntityValue two)
    {
        if (one == null || two == null)
        {
            // One or both are undefined. Keys can't be
            // compared.
            return false;
        }

        EntityType p = one.getEntityType();

        if (p != two.getEntityType())
        {
            return false;
        }

        PropertyInfoList keyProperties = p.getKeyProperties();

        for (int i = 0, len = keyProperties.length(); i < len; ++i)
        {
            PropertyInfo pi = keyProperties.get(i);
            DataValue d1 = one.getDataValue(pi);
            DataValue d2 = two.getDataValue(pi);

            if (!DataEquality.singleton.equal(d1, d2))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Formatted with the string-conversion data context, the same context toString uses.
     */
    public String getCanonicalURL()
    {
        return QueryFormatter.formatCanonicalURL(
            this,
            DataContext.forConversionToString());
    }

    /**
     * Each flag getter tests one bit of systemFlags_; for example, with flags 0x401 both
     * hasChangedBindings and isNew are true and this returns false.
     */
    public boolean getCreateIfNonExistent()
    {
        return (getSystemFlags() & 0x100) != 0;
    }

    @Override
    public DataType getDataType() {
        return get_type();
    }

    public GlobalDateTime getDeltaTime() {
        return deltaTime_;
    }

    public String getEditLink() {
        return editLink_;
    }

    public String getEntityID()
    {
        return entityID_;
    }

    public String getEntityId()
    {
        return getEntityID();
    }

    /**
     * Builds a fresh key from the key properties in type order, passing getOptionalValue's result
     * for each whether set or not; the return value of with is discarded through Ignore.
     */
    public EntityKey getEntityKey()
    {
        EntityKey key = new EntityKey();
        final PropertyInfoList keyProperties = getEntityType().getKeyProperties();

        for (int i = 0, len = keyProperties.length(); i < len; ++i)
        {
            PropertyInfo pi = keyProperties.get(i);
            Ignore.valueOf_any(key.with(pi.getName(), getOptionalValue(pi)));
        }

        return key;
    }

    public EntitySet getEntitySet()
    {
        return get_set();
    }

    public String getEntityTag()
    {
        return entityTag_;
    }

    public EntityType getEntityType()
    {
        return get_type();
    }

    boolean getInDownload()
    {
        return (getSystemFlags() & 0x800) != 0;
    }

    public boolean getInErrorState()
    {
        return (getSystemFlags() & 0x200) != 0;
    }

    boolean getInSyncTran()
    {
        return (getSystemFlags() & 0x1000) != 0;
    }

    public String getMediaEditLink() {
        return getMediaStream().getEditLink();
    }

    public String getMediaEntityTag() {
        return getMediaStream().getEntityTag();
    }

    public String getMediaReadLink() {
        return getMediaStream().getReadLink();
    }

    /**
     * Created on first use and cached in _media_, so the media getters and setters all share one
     * StreamLink. The current set is copied in only if it is not the undefined sentinel; inSet
     * later updates it for media types.
     */
    public StreamLink getMediaStream()
    {
        StreamLink sl = get_media();

        if (sl == null)
        {
            sl = newMediaStream(getStructureType());
            EntitySet entitySet = get_set();

            if (entitySet != EntitySet.undefined)
            {
                sl.setEntitySet(entitySet);
            }

            set_media(sl);
        }

        return sl;
    }

    public String getMediaType() {
        return getMediaStream().getMediaType();
    }

    public EntityValue getOldEntity()
    {
        return oldEntity_;
    }

    public EntityValue getParentEntity()
    {
        return parentEntity_;
    }

    public PropertyInfo getParentProperty()
    {
        return parentProperty_;
    }

    public String getReadLink()
    {
        return readLink_;
    }

    public int getSystemFlags()
    {
        return systemFlags_;
    }

    /**
     * A stored key of 0 means none yet. One is derived by concatenating the string forms of the
     * non-null key values in key order and hashing the text, then stored with set_key so later
     * calls return it directly. E.g. keys 7 and "A" give the text "7A". Setting the key back to 0
     * through setSystemKey forces this derivation again.
     */
    public long getSystemKey()
    {
        long systemKey = get_key();

        if (systemKey == 0)
        {
            final EntityType entityType = get_type();
            final CharBuffer keyParts = new CharBuffer();
            final PropertyInfoList keyProperties = entityType.getKeyProperties();

            for (int i = 0, len = keyProperties.length(); i < len; ++i)
            {
                DataValue dv = getDataValue(keyProperties.get(i));

                if (dv != null)
                {
                    keyParts.append(dv.toString());
                }
            }

            int key = StringFunction.hashCode(keyParts.toString());
            // Any result still negative after abs is replaced by 0 on the next line, so
            // SystemKey.build always receives a non-negative number.
            key = IntMath.abs(key);

            systemKey = SystemKey.build(key < 0 ? 0 : key, (short) 1);
            set_key(systemKey);
        }

        return systemKey;
    }

    String get_canon()
    {
        return _canon_;
    }

    long get_key()
    {
        return _key_;
    }

    StreamLink get_media()
    {
        return _media_;
    }

    /**
     * Checked through CheckProperty.isDefined under the given label; after construction this holds
     * the undefined sentinel, not null.
     */
    EntitySet get_set()
    {
        return CheckProperty.isDefined(
            this, "EntityValue._set", _set_);
    }

    EntityType get_type()
    {
        return CheckProperty.isDefined(
            this, "EntityValue._type", _type_);
    }

    public boolean hasChangedBindings()
    {
        return (getSystemFlags() & 0x400) != 0;
    }

    /**
     * Changed bindings count as a change at once. Otherwise every structural property and, for
     * open types, the dynamic properties are compared against the snapshot from rememberOld,
     * following the same steps as equal. Without a snapshot this throws UsageException.
     */
    boolean hasChangedPropertiesForUpdate()
    {
        if (hasChangedBindings())
        {
            return true;
        }

        EntityValue oldEntity = getOldEntity();

        if (oldEntity == null)
        {
            throw UsageException.withMessage(
                "Attempted to update an entity without 'old' values.");
        }

        EntityType p = getEntityType();
        PropertyInfoList structural = p.getStructuralProperties();

        for (int i = 0, len = structural.length(); i < len; ++i)
        {
            PropertyInfo pi = structural.get(i);
            DataValue d1 = pi.getOptionalValue(oldEntity);
            DataValue d2 = pi.getOptionalValue(this);

            if (!DataEquality.singleton.equal(d1, d2))
            {
                return true;
            }
        }

        if (p.isOpenType())
        {
            StringList keys1 = oldEntity.getDynamicProperties().keys();
            StringList keys2 = getDynamicProperties().keys();

            if (keys1.length() != keys2.length())
            {
                return true;
            }

            keys1.sort();
            keys2.sort();

            if (StringOperator.notEqual(keys1.toString(), keys2.toString()))
            {
                return true;
            }

            for (int i = 0, len = keys1.length(); i < len; ++i)
            {
                final String key = keys1.get(i);
                final DataValue dv1 = oldEntity.getDynamicProperties().getRequired(key);
                final DataValue dv2 = getDynamicProperties().getRequired(key);

                if (!DataEquality.singleton.equal(dv1, dv2))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when every key property's has-bit is set, so a partly set key gives false. A type
     * with no key properties throws UndefinedException rather than returning true for an empty
     * loop.
     */
    public boolean hasKey()
    {
        EntityType p = getEntityType();
        PropertyInfoList keyProperties = p.getKeyProperties();

        if (keyProperties.length() == 0)
        {
            throw UndefinedException.withMessage(
                CharBuffer.join3("Entity type '", p.getQualifiedName(), "' has no key properties!"));
        }

        BooleanArray setProperties = get_has();

        for (int i = 0, len = keyProperties.length(); i < len; ++i)
        {
            PropertyInfo pi = keyProperties.get(i);

            if (!setProperties.get(pi.getId()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns this so it can chain after ofType. Besides storing the set, it pushes the set into
     * the media stream for media types, creating that stream if needed, and into the stream link
     * of each declared stream property, so all of them refer to the same set.
     */
    public EntityValue inSet(EntitySet entitySet)
    {
        set_set(entitySet);

        if (getEntityType().isMedia())
        {
            getMediaStream().setEntitySet(entitySet);
        }

        PropertyInfoList declared = getEntityType().getStreamProperties();

        for (int i = 0, len = declared.length(); i < len; ++i)
        {
            PropertyInfo pi = declared.get(i);
            getStreamLink(pi).setEntitySet(entitySet);
        }

        return this;
    }

    public boolean isCreated()
    {
        return (getSystemFlags() & 0x0000002) != 0;
    }

    public boolean isDefault()
    {
        return (getSystemFlags() & 0x0000040) != 0;
    }

    public boolean isDeleted()
    {
        return (getSystemFlags() & 0x0000008) != 0;
    }

    public boolean isLocal()
    {
        return (getSystemFlags() & 0x0000010) != 0;
    }

    public boolean isNew()
    {
        return (getSystemFlags() & 0x0000001) != 0;
    }

    /**
     * Without an old snapshot every property counts as new or changed; with one, the property's
     * optional values in both entities are compared by DataEquality.
     */
    public boolean isNewOrChanged(PropertyInfo pi)
    {
        EntityValue old = getOldEntity();

        if (old != null)
        {
            DataValue d1 = old.getOptionalValue(pi);
            DataValue d2 = getOptionalValue(pi);

            return !DataEquality.singleton.equal(d1, d2);
        }

        return true;
    }

    public boolean isReference()
    {
        return (getSystemFlags() & 0x0000020) != 0;
    }

    public boolean isUpdated()
    {
        return (getSystemFlags() & 0x0000004) != 0;
    }

    /**
     * Uses the type's object factory when one is present, so factory-made subclasses can be
     * produced; a factory result that is not an EntityValue raises CastException naming its class.
     * Without a factory, a plain instance is built with no defaults.
     */
    public static EntityValue ofType(EntityType entityType)
    {
        ObjectFactory factory = entityType.getObjectFactory();
        if (factory != null)
        {
            Object obj = factory.create();
            if (!(obj instanceof EntityValue))
            {
                throw CastException.withMessage(CharBuffer.join5(
                    "Object factory for entity type '",
                    entityType.getName(),
                    "' returned non-entity value of type: ",
                    ClassName.of(obj),
                    "."));
            }

            return (EntityValue) obj;
        }

        return new EntityValue(false, entityType);
    }

    /**
     * Replaces any earlier snapshot with a copy of the current values, so it must run before the
     * edits that later change checks should detect.
     */
    public void rememberOld()
    {
        setOldEntity(copyEntity());
    }

    /**
     * Each flag setter follows this pattern: OR in the bit to set it, AND with its complement to
     * clear it, leaving the other bits untouched. E.g. flags 0x001 with true give 0x401.
     */
    public void setChangedBindings(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x400);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x400);
        }
    }

    public void setCreateIfNonExistent(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x100);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x100);
        }
    }

    public void setCreated(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x0000002);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x0000002);
        }
    }

    public void setDefault(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x0000040);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x0000040);
        }
    }

    public void setDeleted(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x0000008);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x0000008);
        }
    }

    public void setDeltaTime(GlobalDateTime value)
    {
        deltaTime_ = value;
    }

    public void setEditLink(String value)
    {
        editLink_ = value;
    }

    public void setEntityID(String value)
    {
        entityID_ = value;
    }

    public void setEntityId(String value)
    {
        setEntityID(value);
    }

    public void setEntitySet(EntitySet value)
    {
        set_set(value);
    }

    public void setEntityTag(String value)
    {
        entityTag_ = value;
    }

    void setInDownload(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x800);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x800);
        }
    }

    public void setInErrorState(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x200);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x200);
        }
    }

    void setInSyncTran(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x1000);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x1000);
        }
    }

    public void setLocal(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x0000010);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x0000010);
        }
    }

    public void setMediaEditLink(String value) {
        getMediaStream().setEditLink(value);
    }

    public void setMediaEntityTag(String value) {
        getMediaStream().setEntityTag(value);
    }

    public void setMediaReadLink(String value) {
        getMediaStream().setReadLink(value);
    }

    public void setMediaType(String value) {
        getMediaStream().setMediaType(value);
    }

    public void setNew(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x0000001);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x0000001);
        }
    }

    public void setOldEntity(EntityValue value)
    {
        oldEntity_ = value;
    }

    public void setParentEntity(EntityValue value)
    {
        parentEntity_ = value;
    }

    public void setParentProperty(PropertyInfo value)
    {
        parentProperty_ = value;
    }

    public void setReadLink(String value)
    {
        readLink_ = value;
    }

    public void setReference(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x0000020);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x0000020);
        }
    }

    /**
     * Replaces the whole word at once, unlike the single-bit setters, so any flag not included in
     * value is cleared.
     */
    public void setSystemFlags(int value)
    {
        systemFlags_ = value;
    }

    /**
     * Stored as given; a value of 0 makes getSystemKey derive a key again on its next call.
     */
    public void setSystemKey(long value)
    {
        set_key(value);
    }

    public void setUpdated(boolean value)
    {
        if (value)
        {
            setSystemFlags(getSystemFlags() | 0x0000004);
        }
        else
        {
            setSystemFlags(getSystemFlags() & ~0x0000004);
        }
    }

    void set_canon(String value)
    {
        _canon_ = value;
    }

    void set_key(long value)
    {
        _key_ = value;
    }

    void set_media(StreamLink value)
    {
        _media_ = value;
    }

    void set_set(EntitySet value)
    {
        _set_ = value;
    }

    void set_type(EntityType value)
    {
        _type_ = value;
    }

    /**
     * Renders the entity as JSON text through JsonValue, using the string-conversion context.
     */
    @Override
    public String toString()
    {
        DataContext context = DataContext.forConversionToString();
        return JsonValue.fromEntityValue(this, context).toString();
    }

    /**
     * Unlike bindEntity, this always builds a reference stub, even for a new target, and marks it
     * deleted as well as reference and not new. The stub is added to the relation; nothing is
     * removed from it. Single-valued relations use setEntity here instead of setNullableEntity.
     */
    public void unbindEntity(EntityValue target, PropertyInfo relation)
    {
        setChangedBindings(true);

        EntityValue tmp = EntityValue.ofType(target.getEntityType())
            .inSet(target.getEntitySet());

        if (target.hasKey())
        {
            tmp.copyKey(target);
        }

        tmp.set_canon(target.get_canon());
        tmp.setEntityID(target.getEntityID());
        tmp.setReadLink(target.getReadLink());
        tmp.setEditLink(target.getEditLink());
        tmp.setNew(false);
        tmp.setDeleted(true);
        tmp.setReference(true);

        if (relation.getType().isList())
        {
            relation.getEntityList(this).add(tmp);
        }
        else
        {
            relation.setEntity(this, tmp);
        }
    }

    /**
     * Sets each named value of the key onto the property of that name and returns this for
     * chaining. Names are looked up on this entity's type, so the key must match it. Unlike
     * copyKey, no has-bits are set explicitly here.
     */
    public EntityValue withKey(EntityKey key)
    {
        final DataValueMap_EntryList entries = key.getMap().entries();

        for (int i = 0, len = entries.length(); i < len; ++i)
        {
            DataValueMap_Entry entry = entries.get(i);
            String keyName = entry.getKey();
            DataValue value = entry.getValue();

            PropertyInfo pi = getEntityType().getProperty(keyName);
            setDataValue(pi, value);
        }

        return this;
    }

    // ---------------------------------------------------------------------------------------------
    //
    // Private Members
    //
    // ---------------------------------------------------------------------------------------------

    private String _canon_;

    /**
     * 0 marks the system key as not yet derived; see getSystemKey.
     */
    private long _key_ = 0;
    private StreamLink _media_;
    private EntitySet _set_;
    private EntityType _type_;
    private GlobalDateTime deltaTime_;
    private String editLink_;
    private String entityID_;
    private String entityTag_;
    /**
     * Snapshot from rememberOld, used as the baseline by hasChangedPropertiesForUpdate and
     * isNewOrChanged.
     */
    private EntityValue oldEntity_;
    private EntityValue parentEntity_;
    private PropertyInfo parentProperty_; // Property that contains this object.
    private String readLink_;

    /**
     * Starts at 1, the bit tested by isNew, so a fresh entity counts as new until setNew(false)
     * clears it.
     */
    private int systemFlags_ = 1;

    /**
     * The stream link records only its owning structure type; getMediaStream and inSet assign its
     * entity set separately.
     */
    private static StreamLink newMediaStream(StructureType structType)
    {
        StreamLink tmp = new StreamLink();
        tmp.setOwningType(structType);
        return tmp;
    }

    // ---------------------------------------------------------------------------------------------
    //
    // RTTI Functions
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    public int getTypeCode() {
        return 52;
    }

}
