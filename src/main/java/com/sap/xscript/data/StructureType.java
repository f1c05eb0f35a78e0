package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.UndefinedException;

/**
 * Structure type references.
 */
public abstract class StructureType extends DataType {

  /**
   * These property collections stay null until their setters run; their getters report an
   * undefined property through CheckProperty instead of handing back null.
   */
  private PropertyInfoList complexProperties_;
  private PropertyInfoList navigationProperties_;
  private ObjectFactory objectFactory_;
  private PropertyInfoList propertyList_;
  private PropertyInfoMap propertyMap_;
  private PropertyInfoList streamProperties_;
  private PropertyInfoList structuralProperties_;

  private boolean canBeRemoved_ = false;
  private boolean isRemoved_ = false;

  /**
   * The local name for this type.
   * @see StructureType#getQualifiedName
   */
  private String localName_  = "";

  /**
   * A qualified name, for example, for debugging.
   */
  private String qualifiedName_ = "";

  /**
   * Returns <code>true</code> for a structure type considered as abstract: 
   * It does not exist as a complete type and<em><code>&lt;T&gt;</code></em><code>.new()</code>
   * cannot be used to create tuples/entities of the respective type.
   * 
   * @see StructureValue#isAbstract()
   */
  private boolean isAbstract_ = false;

  /**
   * Indicates if this structure type is declared as {@code open}.
   */
  private boolean isOpenType_ = false;

  /**
   * A list of all annotations.
   */
  private AnnotationList annotationList_ = new AnnotationList();

  /**
   * Starts empty, so getAnnotation() on a fresh type fails the lookup instead of hitting a null
   * map.
   */
  private AnnotationMap annotationMap_ = new AnnotationMap();

  /**
   * A list of all extension properties, which is also changed in a copied type.
   */
  private PropertyInfoList extensionProperties_ = new PropertyInfoList();

  /**
   * Indicates a type only required for an extension.
   */
  private boolean isExtension_ = false;

  /**
   * Indicates a type inferred for a parameterized function return type.
   */
  private boolean isInferred_ = false;

  /**
   * Looks up an annotation by name. Throws an exception if not found.
   */
  public Annotation getAnnotation(String name) {
    // Throws when the name is absent; passing this lets the failure name the type being searched.
    return getAnnotationMap().getRequiredForCaller(name, this);
  }

  /**
   * A list of all annotations.
   */
  public AnnotationList getAnnotationList() {
    return annotationList_;
  }

  /**
   * A dictionary of all annotations.
   */
  public AnnotationMap getAnnotationMap() {
    return annotationMap_;
  }

  /**
   * Indicates that all properties that are specific for this type can be unset
   * during projection of a child-type.
   */
  public boolean getCanBeRemoved() {
    return canBeRemoved_;
  }

  /**
   * The sources all complex properties of this structure type.
   */
  public PropertyInfoList getComplexProperties() {
    // Fails if setComplexProperties() has not been called yet.
    return CheckProperty.isDefined(this, "StructureType.complexProperties", complexProperties_);
  }

  /**
   * A list of all extension properties, which is also changed in a copied type.
   */
  public PropertyInfoList getExtensionProperties() {
    return extensionProperties_;
  }

  /**
   * The local name for this type.
   * @see StructureType#getQualifiedName
   */
  public String getLocalName() {
    return localName_;
  }

  @Override
  public String getName() {
    // The qualified name, not the local one, identifies the type, so two types with equal local
    // names in different scopes can still be told apart.
    return getQualifiedName();
  }

  /**
   * The sources all navigation properties of this structure type.
   */
  public PropertyInfoList getNavigationProperties() {
    // Fails if setNavigationProperties() has not been called yet.
    return CheckProperty.isDefined(this, "StructureType.navigationProperties", navigationProperties_);
  }

  /**
   * May return null; no default factory is set.
   */
  public ObjectFactory getObjectFactory() {
    return objectFactory_;
  }

  /**
   * Returns a property by name. Throws an exception if not found.
   */
  public PropertyInfo getProperty(String name) {
    // The map lookup goes through getPropertyMap(), so an unset map fails there before the name is
    // checked.
    PropertyInfo property = getPropertyMap().get(name);
    if (property == null) {
      // The message adds " complex" or " entity" to tell the kinds of structure apart, for example
      // "Property 'x' not found in entity type 'ns.T'."
      throw UndefinedException.withMessage(CharBuffer.join8("Property '", name, "' not found in", isComplex() ? " complex" : "", isEntity() ? " entity" : "", " type '", getQualifiedName(), "'."));
    }
    return property;
  }

  /**
   * The sources all properties of this structure type.
   */
  public PropertyInfoList getPropertyList() {
    // Fails if setPropertyList() has not been called yet.
    return CheckProperty.isDefined(this, "StructureType.propertyList", propertyList_);
  }

  /**
   * The sources all properties of this structure type.
   */
  public PropertyInfoMap getPropertyMap() {
    // Fails if setPropertyMap() has not been called yet.
    return CheckProperty.isDefined(this, "StructureType.propertyMap", propertyMap_);
  }

  /**
   * A qualified name, for example, for debugging.
   */
  public String getQualifiedName() {
    return qualifiedName_;
  }

  /**
   * The sources all stream properties of this structure type.
   */
  public PropertyInfoList getStreamProperties() {
    // Fails if setStreamProperties() has not been called yet.
    return CheckProperty.isDefined(this, "StructureType.streamProperties", streamProperties_);
  }

  /**
   * The sources all structural properties of this structure type.
   */
  public PropertyInfoList getStructuralProperties() {
    // Fails if setStructuralProperties() has not been called yet.
    return CheckProperty.isDefined(this, "StructureType.structuralProperties", structuralProperties_);
  }

  /**
   * Returns <code>true</code> for a structure type considered as abstract: 
   * It does not exist as a complete type and<em><code>&lt;T&gt;</code></em><code>.new()</code>
   * cannot be used to create tuples/entities of the respective type.
   * 
   * @see StructureValue#isAbstract()
   */
  public boolean isAbstract() {
    return isAbstract_;
  }

  /**
   * Indicates a type only required for an extension.
   */
  public boolean isExtension() {
    return isExtension_;
  }

  /**
   * Indicates a type inferred for a parameterized function return type.
   */
  public boolean isInferred() {
    return isInferred_;
  }

  /**
   * Indicates if this structure type is declared as {@code open}.
   */
  public boolean isOpenType() {
    return isOpenType_;
  }

  /**
   * Indicates that this type has been removed.
   */
  public boolean isRemoved() {
    return isRemoved_;
  }

  /**
   * Returns <code>true</code> for a structure type considered as abstract: 
   * It does not exist as a complete type and<em><code>&lt;T&gt;</code></em><code>.new()</code>
   * cannot be used to create tuples/entities of the respective type.
   * 
   * @see StructureValue#isAbstract()
   */
  public void setAbstract(boolean isAbstract) {
    isAbstract_ = isAbstract;
  }

  /**
   * Indicates that all properties that are specific for this type can be unset
   * during projection of a child-type.
   */
  public void setCanBeRemoved(boolean canBeRemoved) {
    canBeRemoved_= canBeRemoved;
  }

  public void setComplexProperties(PropertyInfoList complexProperties) {
    complexProperties_ = complexProperties;
  }

  /**
   * Indicates a type only required for an extension.
   */
  public void setExtension(boolean isExtension) {
    isExtension_= isExtension;
  }

  /**
   * A list of all extension properties, which is also changed in a copied type.
   */
  public void setExtensionProperties(PropertyInfoList extensionProperties) {
    // The list is stored by reference, so later changes to it show up in this type.
    extensionProperties_ = extensionProperties;
  }

  /**
   * Indicates a type inferred for a parameterized function return type.
   */
  public void setInferred(boolean isInferred) {
    isInferred_ = isInferred;
  }

  /**
   * The local name for this type.
   * @see StructureType#getQualifiedName
   */
  public void setLocalName(String localName) {
    localName_ = localName;
  }

  public void setNavigationProperties(PropertyInfoList navigationProperties) {
    navigationProperties_ = navigationProperties;
  }

  public void setObjectFactory(ObjectFactory objectFactory) {
    objectFactory_ = objectFactory;
  }

  /**
   * Indicates if this structure type is declared as {@code open}.
   */
  public void setOpenType(boolean isOpenType) {
    isOpenType_ = isOpenType;
  }

  public void setPropertyList(PropertyInfoList propertyList) {
    propertyList_ = propertyList;
  }

  public void setPropertyMap(PropertyInfoMap propertyMap) {
    propertyMap_ = propertyMap;
  }

  /**
   * A qualified name, for example, for debugging.
   */
  public void setQualifiedName(String qualifiedName) {
    qualifiedName_ = qualifiedName;
  }

  /**
   * Indicates that this type has been removed.
   */
  public void setRemoved(boolean isRemoved) {
    isRemoved_ = isRemoved;
  }

  public void setStreamProperties(PropertyInfoList streamProperties) {
    streamProperties_ = streamProperties;
  }
  
  public void setStructuralProperties(PropertyInfoList structuralProperties) {
    structuralProperties_ = structuralProperties;
  }

}
