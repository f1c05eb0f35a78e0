/*
 * Holds the metadata of one entity set: its local and qualified names, resource and target paths,
 * entity type, flags, annotations, navigation-path bindings to other entity sets, and metrics. The
 * constructor creates an empty instance and setters fill it in; the private factory does this for
 * the shared `undefined` placeholder. Navigation lookups go through getBinding, which reads the
 * pathBindings_ map and throws when a path is not bound. The qualified name is used both by
 * getName and by toString.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UndefinedException;

public class EntitySet {
    private boolean canBeRemoved_;
    private boolean isRemoved_;
    private String localName_;
    private String qualifiedName_;

    /**
     * Shared placeholder whose names and resource path are "UNKNOWN" and whose type is
     * EntityType.undefined, built through the private factory when the class is initialised.
     */
    public static final EntitySet undefined = EntitySet.create("UNKNOWN", "UNKNOWN", EntityType.undefined, "UNKNOWN");

    /**
     * This is the Entity Set Path as it appears in the Resource Path.
     */
    private String resourcePath_;

    private String targetPath_;

    private EntityType entityType_;

    private boolean isExtension_;

    private int systemFlags_;

    private AnnotationList annotationList_;

    private AnnotationMap annotationMap_;

    /**
     * Keyed by navigation path and read by getBinding; getPathBindings returns this same map
     * object, so bindings added through it are visible to getBinding.
     */
    private EntitySetMap pathBindings_;

    private boolean isSingleton_;

    private EntitySetMetrics metrics_;

    /**
     * Every string starts empty, every flag false and every collection as a fresh empty instance;
     * only entityType_ stays null until setEntityType is called, which is why getEntityType passes
     * it through CheckProperty.isDefined.
     */
    public EntitySet() {
        canBeRemoved_ = false;
        isRemoved_ = false;
        localName_ = "";
        qualifiedName_ = "";
        resourcePath_ = "";
        targetPath_ = "";
        isExtension_ = false;
        systemFlags_ = 0;
        annotationList_ = new AnnotationList();
        annotationMap_ = new AnnotationMap();
        pathBindings_ = new EntitySetMap();
        isSingleton_ = false;
        metrics_ = new EntitySetMetrics();
    }

    /**
     * Private and called only for `undefined`; it sets the four given values on a
     * default-constructed set and leaves every other field at its constructor default.
     */
    private static EntitySet create(String localName, String qualifiedName, EntityType entityType, String resourcePath) {
        EntitySet result = new EntitySet();
        result.setLocalName(localName);
        result.setQualifiedName(qualifiedName);
        result.setEntityType(entityType);
        result.setResourcePath(resourcePath);
        return result;
    }

    public static EntitySet undefinedIfNull(EntitySet obj) {
        return Default_undefined_EntitySet.ifNull(obj);
    }

    @Override
    public String toString() {
        // Renders a map with a fixed "@type" of "EntitySet" plus the qualified name, e.g. a set
        // named "Svc.Orders" yields a map holding @type=EntitySet and name=Svc.Orders, formatted
        // by AnyMap.toString.
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("EntitySet"));
        map.set("name", StringValue.of(getQualifiedName()));
        return map.toString();
    }

    /**
     * Finds an annotation term.
     *
     * @return Annotation with the search name
     */
    public Annotation getAnnotation(String name) {
        // Searches annotationMap_, not annotationList_, and passes this set to the lookup as the
        // caller.
        return getAnnotationMap().getRequiredForCaller(name, this);
    }

    public AnnotationList getAnnotationList() {
        return annotationList_;
    }

    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    /**
     * Unlike EntitySetMap.get, a missing entry does not come back as null; it raises
     * UndefinedException naming both values, e.g. path "Items" on set "Svc.Orders" gives
     * "Navigation property 'Items' is not bound in entity set 'Svc.Orders'.".
     */
    public EntitySet getBinding(String path) {
        EntitySet binding = getPathBindings().get(path);
        if (binding == null) {
            throw UndefinedException.withMessage(CharBuffer.join5("Navigation property '", path, "' is not bound in entity set '", getQualifiedName(), "'."));
        }
        return binding;
    }

    public boolean getCanBeRemoved() {
        return canBeRemoved_;
    }

    public EntityType getEntityType() {
        return CheckProperty.isDefined(this, "EntitySet.entityType", entityType_);
    }

    public String getLocalName() {
        return localName_;
    }

    public EntitySetMetrics getMetrics() {
        return metrics_;
    }

    /**
     * Return the qualified entity set name.
     */
    public String getName() {
        return getQualifiedName();
    }

    public EntitySetMap getPathBindings() {
        return pathBindings_;
    }

    public String getQualifiedName() {
        return qualifiedName_;
    }

    public String getResourcePath() {
        return resourcePath_;
    }

    public int getSystemFlags() {
        return systemFlags_;
    }

    public String getTargetPath() {
        return targetPath_;
    }

    public boolean isExtension() {
        return isExtension_;
    }

    public boolean isRemoved() {
        return isRemoved_;
    }

    public boolean isSingleton() {
        return isSingleton_;
    }

    public void setCanBeRemoved(boolean canBeRemoved) {
        canBeRemoved_ = canBeRemoved;
    }

    public void setEntityType(EntityType entityType) {
        entityType_ = entityType;
    }

    public void setExtension(boolean extension) {
        isExtension_ = extension;
    }

    public void setLocalName(String localName) {
        localName_ = localName;
    }

    public void setQualifiedName(String qualifiedName) {
        qualifiedName_ = qualifiedName;
    }

    public void setRemoved(boolean removed) {
        isRemoved_ = removed;
    }

    public void setResourcePath(String resourcePath) {
        resourcePath_ = resourcePath;
    }

    public void setSingleton(boolean singleton) {
        isSingleton_ = singleton;
    }

    public void setSystemFlags(int systemFlags) {
        systemFlags_ = systemFlags;
    }

    public void setTargetPath(String targetPath) {
        targetPath_ = targetPath;
    }
}
