/*
 * Holds a parsed CSDL model: flags, version values, the source texts and one map per kind of model
 * item (schemas, types, methods, entity sets, singletons, containers, annotations, XML
 * namespaces), plus separate lookup maps for methods, sets and singletons. The getters hand out
 * the map objects themselves, and the getX(name) methods read single items, turning a missing name
 * into an UndefinedException. resolveEntity walks an entity value and the entities reachable
 * through its navigation properties, assigning entity sets from the lookup sets and from each
 * set's path bindings.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.AnnotationTermMap;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeMap;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodMap;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataSchemaList;
import com.sap.xscript.data.DataSchemaMap;
import com.sap.xscript.data.DataServiceException;
import com.sap.xscript.data.DataTypeMap;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntityContainerMap;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetMap;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeMap;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumTypeMap;
import com.sap.xscript.data.PathAnnotationsMap;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.SimpleTypeMap;
import com.sap.xscript.data.StringMap;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class CsdlDocument {

    /**
     * Every collection starts empty, so the map getters return an object even before any loading;
     * mainSchema_, defaultContainer_, originalText_, proxyVersion_ and resolvedText_ are not set
     * here and stay null until their setters run.
     */
    public CsdlDocument() {
        canChangeAnything_ = false;
        canRemoveAnything_ = false;
        hasGeneratedProxies_ = false;
        hasOpenEnumerations_ = false;
        versionText_ = "";
        versionCode_ = 0;
        topSchemas_ = new DataSchemaList();
        dataSchemas_ = new DataSchemaMap();
        dataMethods_ = new DataMethodMap();
        builtinTypes_ = new DataTypeMap();
        simpleTypes_ = new SimpleTypeMap();
        enumTypes_ = new EnumTypeMap();
        complexTypes_ = new ComplexTypeMap();
        entityTypes_ = new EntityTypeMap();
        entitySets_ = new EntitySetMap();
        singletons_ = new EntitySetMap();
        annotationTerms_ = new AnnotationTermMap();
        pathAnnotations_ = new PathAnnotationsMap();
        entityContainers_ = new EntityContainerMap();
        xmlNamespaces_ = new StringMap();
        // The three lookup maps are kept apart from entitySets_, singletons_ and dataMethods_; the
        // name-based getters use them as a fallback or, for methods, as the only source.
        lookupMethods_ = new DataMethodMap();
        lookupSets_ = new EntitySetMap();
        lookupSingletons_ = new EntitySetMap();
    }

    public AnnotationTermMap getAnnotationTerms() {
        return annotationTerms_;
    }

    public DataTypeMap getBuiltinTypes() {
        return builtinTypes_;
    }

    public boolean getCanChangeAnything() {
        return canChangeAnything_;
    }

    public boolean getCanRemoveAnything() {
        return canRemoveAnything_;
    }

    /**
     * Reads complexTypes_ by name and turns a miss into an UndefinedException; for name "A.B" the
     * message is "Undefined complex type: A.B.". The other single-item getters below follow the
     * same pattern.
     */
    public ComplexType getComplexType(String name) {
        ComplexType result = getComplexTypes().get(name);
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined complex type: ", name, "."));
        }
        return result;
    }

    public ComplexTypeMap getComplexTypes() {
        return complexTypes_;
    }

    /**
     * Searches lookupMethods_, not the dataMethods_ map that getDataMethods returns, so a method
     * present only in dataMethods_ is reported as undefined.
     */
    public DataMethod getDataMethod(String fullType) {
        DataMethod result = getLookupMethods().get(fullType);
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined data method: ", fullType, "."));
        }
        return result;
    }

    public DataMethodMap getDataMethods() {
        return dataMethods_;
    }

    public DataSchema getDataSchema(String schemaNamespace) {
        DataSchema result = getDataSchemas().get(schemaNamespace);
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined data schema: ", schemaNamespace, "."));
        }
        return result;
    }

    public DataSchemaMap getDataSchemas() {
        return dataSchemas_;
    }

    public EntityContainer getDefaultContainer() {
        return defaultContainer_;
    }

    public EntityContainerMap getEntityContainers() {
        return entityContainers_;
    }

    /**
     * Tries entitySets_ first and falls back to lookupSets_; the exception comes only when both
     * maps miss, and an entry in entitySets_ wins over one with the same name in lookupSets_.
     */
    public EntitySet getEntitySet(String entitySetName) {
        EntitySet result = getEntitySets().get(entitySetName);
        if (result == null) {
            result = getLookupSets().get(entitySetName);
        }
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined entity set: ", entitySetName, "."));
        }
        return result;
    }

    public EntitySetMap getEntitySets() {
        return entitySets_;
    }

    public EntityType getEntityType(String fullType) {
        EntityType result = getEntityTypes().get(fullType);
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined entity type: ", fullType, "."));
        }
        return result;
    }

    public EntityTypeMap getEntityTypes() {
        return entityTypes_;
    }

    public EnumType getEnumType(String fullType) {
        EnumType result = getEnumTypes().get(fullType);
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined enum type: ", fullType, "."));
        }
        return result;
    }

    public EnumTypeMap getEnumTypes() {
        return enumTypes_;
    }

    public DataMethodMap getLookupMethods() {
        return lookupMethods_;
    }

    public EntitySetMap getLookupSets() {
        return lookupSets_;
    }

    public EntitySetMap getLookupSingletons() {
        return lookupSingletons_;
    }

    public DataSchema getMainSchema() {
        return mainSchema_;
    }

    public String getOriginalText() {
        return originalText_;
    }

    public PathAnnotationsMap getPathAnnotations() {
        return pathAnnotations_;
    }

    public String getProxyVersion() {
        return proxyVersion_;
    }

    public String getResolvedText() {
        return resolvedText_;
    }

    public SimpleType getSimpleType(String fullType) {
        SimpleType result = getSimpleTypes().get(fullType);
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined simple type: ", fullType, "."));
        }
        return result;
    }

    public SimpleTypeMap getSimpleTypes() {
        return simpleTypes_;
    }

    /**
     * Same two-step search as getEntitySet, over singletons_ and then lookupSingletons_.
     */
    public EntitySet getSingleton(String entitySetName) {
        EntitySet result = getSingletons().get(entitySetName);
        if (result == null) {
            result = getLookupSingletons().get(entitySetName);
        }
        if (result == null) {
            throw UndefinedException.withMessage(CharBuffer.join3("Undefined singleton: ", entitySetName, "."));
        }
        return result;
    }

    public EntitySetMap getSingletons() {
        return singletons_;
    }

    public DataSchemaList getTopSchemas() {
        return topSchemas_;
    }

    public int getVersionCode() {
        return versionCode_;
    }

    public String getVersionText() {
        return versionText_;
    }

    public StringMap getXmlNamespaces() {
        return xmlNamespaces_;
    }

    public boolean hasGeneratedProxies() {
        return hasGeneratedProxies_;
    }

    public boolean hasOpenEnumerations() {
        return hasOpenEnumerations_;
    }

    /**
     * Starts the walk with a set keyed by object identity, so visits are tracked per EntityValue
     * instance rather than by equals; two separate objects that compare equal are both resolved.
     */
    public void resolveEntity(EntityValue entity) {
        resolveEntity(entity, Collections.newSetFromMap(new IdentityHashMap<EntityValue, Boolean>()));
    }

    private void resolveEntity(EntityValue entity, Set<EntityValue> visited) {
        // add returns false for an entity already in the set, which ends this branch of the walk.
        if (!visited.add(entity)) {
            return;
        }
        EntityType type = entity.getEntityType();
        EntitySet set = entity.getEntitySet();
        // An entity whose set is EntitySet.undefined gets one from lookupSets_, keyed here by the
        // entity type's qualified name rather than a set name, and attached with inSet; if none is
        // registered the walk stops with a DataServiceException. An entity that already has a set
        // keeps it.
        if (set == EntitySet.undefined) {
            set = getLookupSets().get(type.getQualifiedName());
            if (set == null) {
                throw DataServiceException.withMessage(CharBuffer.join3("Entity of type ", type.getQualifiedName(), " belongs to unknown entity set."));
            }
            entity.inSet(set);
        }
        // Only navigation properties that hold a data value on this entity and have a binding
        // under their name in the set's path bindings are followed; the others are skipped without
        // error.
        PropertyInfoList navigations = type.getNavigationProperties();
        int navigationsLimit = navigations.length();
        for (int navigationsIndex = 0; navigationsIndex < navigationsLimit; navigationsIndex++) {
            PropertyInfo navigation = navigations.get(navigationsIndex);
            if (entity.hasDataValue(navigation)) {
                EntitySet linkedSet = set.getPathBindings().get(navigation.getName());
                if (linkedSet != null) {
                    // For a list-valued navigation each linked entity still marked
                    // EntitySet.undefined is given the bound set; entities that already have a set
                    // keep theirs but are still walked.
                    if (navigation.getType().isList()) {
                        EntityValueList linkedList = navigation.getEntityList(entity);
                        int linkedListLimit = linkedList.length();
                        for (int linkedIndex = 0; linkedIndex < linkedListLimit; linkedIndex++) {
                            EntityValue linkedEntity = linkedList.get(linkedIndex);
                            if (linkedEntity.getEntitySet() == EntitySet.undefined) {
                                linkedEntity.setEntitySet(linkedSet);
                            }
                            // Entities already visited are skipped, so a cycle of linked entity
                            // objects ends.
                            resolveEntity(linkedEntity, visited);
                        }
                    } else if (entity.hasDataValue(navigation)) {
                        // For a single-valued navigation a null target is skipped; otherwise it
                        // gets the bound set if it has none and is walked the same way.
                        EntityValue linkedEntity = navigation.getNullableEntity(entity);
                        if (linkedEntity != null) {
                            if (linkedEntity.getEntitySet() == EntitySet.undefined) {
                                linkedEntity.setEntitySet(linkedSet);
                            }
                            resolveEntity(linkedEntity, visited);
                        }
                    }
                }
            }
        }
    }

    public void setCanChangeAnything(boolean _value) {
        canChangeAnything_ = _value;
    }

    public void setCanRemoveAnything(boolean _value) {
        canRemoveAnything_ = _value;
    }

    public void setDefaultContainer(EntityContainer _value) {
        defaultContainer_ = _value;
    }

    public void setGeneratedProxies(boolean _value) {
        hasGeneratedProxies_ = _value;
    }

    public void setMainSchema(DataSchema _value) {
        mainSchema_ = _value;
    }

    public void setOpenEnumerations(boolean _value) {
        hasOpenEnumerations_ = _value;
    }

    public void setOriginalText(String _value) {
        originalText_ = _value;
    }

    public void setProxyVersion(String _value) {
        proxyVersion_ = _value;
    }

    public void setResolvedText(String _value) {
        resolvedText_ = _value;
    }

    /**
     * Replaces the list object itself, so a list obtained earlier from getTopSchemas is no longer
     * the one the document holds.
     */
    public void setTopSchemas(DataSchemaList _value) {
        topSchemas_ = _value;
    }

    /**
     * versionCode_ and versionText_ are set separately; neither setter updates the other.
     */
    public void setVersionCode(int _value) {
        versionCode_ = _value;
    }

    public void setVersionText(String _value) {
        versionText_ = _value;
    }

    /**
     * canChangeAnything_, canRemoveAnything_, hasGeneratedProxies_ and hasOpenEnumerations_ are
     * only stored and returned here; nothing in this class reads them.
     */
    private boolean canChangeAnything_ = false;

    private boolean canRemoveAnything_ = false;

    private EntitySetMap entitySets_;

    private EntitySetMap singletons_;

    private DataSchemaList topSchemas_;

    private DataTypeMap builtinTypes_;

    private AnnotationTermMap annotationTerms_;

    private DataSchemaMap dataSchemas_;

    private DataMethodMap dataMethods_;

    private SimpleTypeMap simpleTypes_;

    private EnumTypeMap enumTypes_;

    private ComplexTypeMap complexTypes_;

    private EntityTypeMap entityTypes_;

    private EntityContainerMap entityContainers_;

    private PathAnnotationsMap pathAnnotations_;

    private StringMap xmlNamespaces_;

    private DataSchema mainSchema_;

    private DataMethodMap lookupMethods_;

    /**
     * Looked up with two kinds of key: getEntitySet passes an entity set name, resolveEntity a
     * qualified entity type name.
     */
    private EntitySetMap lookupSets_;

    private EntitySetMap lookupSingletons_;

    private EntityContainer defaultContainer_;

    private boolean hasGeneratedProxies_ = false;

    private boolean hasOpenEnumerations_ = false;

    private String versionText_ = "";

    private int versionCode_ = 0;

    /**
     * originalText_ and resolvedText_ stay null unless set, and their getters then return null.
     */
    private String originalText_;

    private String proxyVersion_;

    private String resolvedText_;
}
