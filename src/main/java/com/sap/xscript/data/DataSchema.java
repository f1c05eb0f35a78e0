/*
 * Holds the definitions that make up one schema: a name and an alias, plus separate maps for data
 * methods, simple, enum, complex and entity types, entity sets, singletons, entity containers and
 * annotation terms. Annotations are kept both as a list and as a map. Three further maps hold
 * lookup methods, lookup sets and lookup singletons. The constructor creates every collection
 * empty, so each getter returns a live, non-null collection that callers fill and read in place.
 * No method here copies or checks the contents.
 */
package com.sap.xscript.data;

public class DataSchema extends Object 
{
  /**
   * alias_ has no initializer, so getAlias returns null until setAlias is called; name_, by
   * contrast, starts as the empty string.
   */
  private String alias_;
  
  private String name_ = "";
  
  private DataMethodMap dataMethods_;
  
  private SimpleTypeMap simpleTypes_;
  
  private EnumTypeMap enumTypes_;
  
  private ComplexTypeMap complexTypes_;
  
  private EntityTypeMap entityTypes_;
  
  private EntitySetMap entitySets_;
  
  private EntitySetMap singletons_;
  
  private EntityContainerMap entityContainers_;
  
  private AnnotationTermMap annotationTerms_;
  
  private AnnotationList annotationList_;
  
  private AnnotationMap annotationMap_;
  
  /**
   * The three lookup maps are separate objects from dataMethods_, entitySets_ and singletons_, and
   * nothing in this class links them, so the code that fills them keeps them in step.
   */
  private DataMethodMap lookupMethods_;
  
  private EntitySetMap lookupSets_;
  
  private EntitySetMap lookupSingletons_;
  
  public DataSchema()
  {
    dataMethods_ = new DataMethodMap();
    simpleTypes_ = new SimpleTypeMap();
    enumTypes_ = new EnumTypeMap();
    complexTypes_ = new ComplexTypeMap();
    entityTypes_ = new EntityTypeMap();
    entitySets_ = new EntitySetMap();
    singletons_ = new EntitySetMap();
    entityContainers_ = new EntityContainerMap();
    annotationTerms_ = new AnnotationTermMap();
    annotationList_ = new AnnotationList();
    annotationMap_ = new AnnotationMap();
    lookupMethods_ = new DataMethodMap();
    lookupSets_ = new EntitySetMap();
    lookupSingletons_ = new EntitySetMap();
  }
  
  public String getAlias()
  {
    return alias_;
  }
  
  public AnnotationList getAnnotationList()
  {
    return annotationList_;
  }
  
  public AnnotationMap getAnnotationMap()
  {
    return annotationMap_;
  }
  
  public AnnotationTermMap getAnnotationTerms()
  {
    return annotationTerms_;
  }
  
  public ComplexTypeMap getComplexTypes()
  {
    return complexTypes_;
  }
  
  public DataMethodMap getDataMethods()
  {
    return dataMethods_;
  }
  
  public EntityContainerMap getEntityContainers()
  {
    return entityContainers_;
  }
  
  public EntitySetMap getEntitySets()
  {
    return entitySets_;
  }
  
  public EntityTypeMap getEntityTypes()
  {
    return entityTypes_;
  }
  
  public EnumTypeMap getEnumTypes()
  {
    return enumTypes_;
  }
  
  public DataMethodMap getLookupMethods()
  {
    return lookupMethods_;
  }
  
  public EntitySetMap getLookupSets()
  {
    return lookupSets_;
  }
  
  public EntitySetMap getLookupSingletons()
  {
    return lookupSingletons_;
  }
  
  public String getName()
  {
    return name_;
  }
  
  public SimpleTypeMap getSimpleTypes()
  {
    return simpleTypes_;
  }
  
  public EntitySetMap getSingletons()
  {
    return singletons_;
  }
  
  public void setAlias(String value)
  {
    alias_ = value;
  }
  
  public void setName(String value)
  {
    name_ = value;
  }
  

}
