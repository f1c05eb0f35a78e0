package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

/**
 * Represents an OData entity container.
 */
public class EntityContainer {

    /**
     * Gets metadata for the annotations of the `EntityContainer`.
     */
    public AnnotationList getAnnotationList() {
        return annotationList_;
    }

    private AnnotationList annotationList_ = new AnnotationList();

    /**
     * Gets the annotation map of the `EntityContainer`.
     */
    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    private AnnotationMap annotationMap_ = new AnnotationMap();

    /**
     * Gets the base entity container.
     * <p>
     * This is the parent container.
     */
    public EntityContainer getBaseContainer() {
        // The base container starts out null, and reading it goes through CheckProperty.isDefined
        // before any use.
        return CheckProperty.isDefined(this, "EntityContainer.baseContainer", baseContainer_);
    }

    /**
     * Sets the base entity container.
     * <p>
     * This is the parent container.
     */
    public void setBaseContainer(EntityContainer value) {
        baseContainer_ = value;
    }

    private EntityContainer baseContainer_;

    /**
     * Gets the data methods of this container.
     */
    public DataMethodMap getDataMethods() {
        return dataMethods_;
    }

    private DataMethodMap dataMethods_ = new DataMethodMap();

    /**
     * Gets the entity sets of this container.
     */
    public EntitySetMap getEntitySets() {
        return entitySets_;
    }

    private EntitySetMap entitySets_ = new EntitySetMap();

    /**
     * The local name of the entity container.
     */
    public String getLocalName() {
        return localName_;
    }

    /**
     * Sets the local name of the entity container.
     */
    public void setLocalName(String value) {
        localName_ = value;
    }

    /**
     * The name fields start as empty strings, so they are never null unless a setter stores null.
     */
    private String localName_ = "";

    /**
     * Gets the name of this `EntityContainer`, which is its local name.
     */
    public String getName() {
        // The name is the local name, not the qualified name.
        return getLocalName();
    }

    /**
     * Qualified name of the entity container.
     */
    public String getQualifiedName() {
        return qualifiedName_;
    }

    /**
     * Sets the qualified name of the entity container.
     */
    public void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    private String qualifiedName_ = "";

    /**
     * true if this container is the default container of its metadata; otherwise, false.
     */
    public boolean isDefault() {
        return isDefault_;
    }

    /**
     * Sets the is default of the entity container.
     */
    public void setDefault(boolean value) {
        isDefault_ = value;
    }

    /**
     * A new container is not the default until #setDefault marks it.
     */
    private boolean isDefault_ = false;

    /**
     * Gets the singletons of this container.
     */
    public EntitySetMap getSingletons() {
        return singletons_;
    }

    /**
     * Singletons are kept in their own entity-set map, apart from #getEntitySets.
     */
    private EntitySetMap singletons_ = new EntitySetMap();
}
