/*
 * Holds the metadata of one data method: names and paths, function, action, bound and removal
 * flags, facet numbers, parameters, return type, entity set, overloads, annotations and metrics.
 * Nearly every member is a plain getter or setter, so the object is filled through the setters
 * before it is read. getTypeSignature, getFixedLength and isOverloaded derive values from that
 * state, and getName, getImportedName and toString reuse the qualified name and resource path
 * instead of fields of their own.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class DataMethod {

  /**
   * Looks the annotation up in this method's own annotation map with getRequiredForCaller, passing
   * this method as the caller.
   */
  public Annotation getAnnotation(String annotationName) {
    return getAnnotationMap().getRequiredForCaller(annotationName, this);
  }

  public AnnotationList getAnnotationList() {
    return annotationList_;
  }

  public AnnotationMap getAnnotationMap() {
    return annotationMap_;
  }

  public String getBoundName() {
    return boundName_;
  }

  /**
   * @return true if the method can be removed.
   */
  public boolean getCanBeRemoved() {
    return canBeRemoved_;
  }

  public EntitySet getEntitySet() {
    return entitySet_;
  }

  /**
   * True only when both length facets are equal and non-zero: min 10 and max 10 give true, min 5
   * and max 10 give false, and the defaults of 0 and 0 give false.
   */
  public boolean getFixedLength() {
    int minLength = getMinLength();
    return minLength == getMaxLength() && minLength != 0;
  }

  public String getHttpMethod() {
    return httpMethod_;
  }

  /**
   * Has no field of its own and reports the resource path, so setResourcePath changes both values.
   */
  public String getImportedName() {
    return getResourcePath();
  }

  public String getLocalName() {
    return localName_;
  }

  public int getMaxLength() {
    return maxLength_;
  }

  public DataMethodMetrics getMetrics() {
    return metrics_;
  }

  public int getMinLength() {
    return minLength_;
  }

  public String getName() {
    return this.getQualifiedName();
  }

  public DataMethodList getOverloadList() {
    return overloadList_;
  }

  public DataMethodMap getOverloadMap() {
    return overloadMap_;
  }

  /**
   * parameters_ has no initializer, so this getter and getReturnType pass their field through
   * CheckProperty.isDefined with a property label instead of returning it directly.
   */
  public ParameterList getParameters() {
    return CheckProperty.isDefined(this, "DataMethod.parameters", parameters_);
  }

  public int getPrecision() {
    return precision_;
  }

  public String getQualifiedName() {
    return qualifiedName_;
  }

  public String getResourcePath() {
    return resourcePath_;
  }

  public DataType getReturnType() {
    return CheckProperty.isDefined(this, "DataMethod.returnType", returnType_);
  }

  public int getScale() {
    return scale_;
  }

  public int getSrid() {
    return srid_;
  }

  public String getTargetPath() {
    return targetPath_;
  }

  /**
   * Builds text such as (x:T,y:(U?)*):R? for a parameter x of type named T, a nullable list
   * parameter y whose item type is named U, and a return type named R on a nullable method.
   * Parameters and return type must have been set, since both are read through the checked
   * getters.
   */
  public String getTypeSignature() {
    CharBuffer signature = new CharBuffer();

    signature.append("(");

    {
      // Starts empty so the first parameter gets no leading comma, and becomes a comma after each
      // parameter.
      String separator = "";

      ParameterList parameters = getParameters();
      int count = parameters.length();

      for (int i = 0; (i < count); i += 1) {
        Parameter p = parameters.get(i);

        signature.append(separator);
        signature.append(p.getName());
        signature.append(":");

        // A nullable list is written with its item type name and a question mark, wrapped as
        // (U?)*, rather than with the list type's own name; a non-nullable list falls to the else
        // branch.
        if (p.getType().isList() && p.isNullable()) {
          signature.append("(");
          signature.append(p.getType().getItemType().getName());
          signature.append("?)*");
        }
        else {
          signature.append(p.getType().getName());
          if (p.isNullable()) 
            signature.append("?");
        }

        separator = ",";
      }
    }

    signature.append("):");

    // DataType.unknown is compared by identity and printed as void, with no nullable mark even
    // though isNullable_ defaults to true.
    if (getReturnType() == DataType.unknown) {
      signature.append("void");
    }
    else if (getReturnType().isList() && isNullable()) {
      signature.append("(");
      signature.append(getReturnType().getItemType().getName());
      signature.append("?)*");
    }
    else {
      signature.append(getReturnType().getName());
      if (isNullable()) 
        signature.append("?");
    }

    return signature.toString();
  }

  public String getUnboundMethod() {
    return unboundMethod_;
  }

  public boolean isAction() {
    return isAction_;
  }

  public boolean isBound() {
    return isBound_;
  }

  public boolean isComposable() {
    return isComposable_;
  }

  public boolean isExtension() {
    return isExtension_;
  }

  public boolean isFunction() {
    return isFunction_;
  }

  public boolean isImported() {
    return isImported_;
  }

  public boolean isNullable() {
    return isNullable_;
  }

  /**
   * True only with two or more entries in the overload list, so a new instance, whose list starts
   * empty, reports false.
   */
  public boolean isOverloaded() {
    return getOverloadList().length() > 1;
  }

  public boolean isRemoved() {
    return isRemoved_;
  }

  public boolean isUnicode() {
    return isUnicode_;
  }

  public void setAction(boolean action) {
    isAction_ = action;
  }

  public void setBound(boolean bound) {
    isBound_ = bound;
  }

  public void setBoundName(String boundName) {
    boundName_ = boundName;
  }

  public void setCanBeRemoved(boolean canBeRemoved) {
    canBeRemoved_ = canBeRemoved;
  }

  public void setComposable(boolean composable) {
    isComposable_ = composable;
  }

  public void setEntitySet(EntitySet entitySet) {
    entitySet_ = entitySet;
  }

  public void setExtension(boolean extension) {
    isExtension_ = extension;
  }

  public void setFunction(boolean function) {
    isFunction_ = function;
  }

  public void setHttpMethod(String httpMethod) {
    httpMethod_ = httpMethod;
  }

  public void setImported(boolean imported) {
    isImported_ = imported;
  }

  public void setLocalName(String localName) {
    localName_ = localName;
  }

  public void setMaxLength(int maxLength) {
    maxLength_ = maxLength;
  }

  public void setMinLength(int minLength) {
    minLength_ = minLength;
  }

  public void setNullable(boolean nullable) {
    isNullable_ = nullable;
  }

  public void setParameters(ParameterList parameters) {
    parameters_ = parameters;
  }

  public void setPrecision(int precision) {
    precision_ = precision;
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

  public void setReturnType(DataType returnType) {
    returnType_ = returnType;
  }

  public void setScale(int scale) {
    scale_ = scale;
  }

  public void setSrid(int srid) {
    srid_ = srid;
  }

  public void setTargetPath(String targetPath) {
    targetPath_ = targetPath;
  }

  public void setUnboundMethod(String unboundMethod) {
    unboundMethod_ = unboundMethod;
  }

  public void setUnicode(boolean unicode) {
    isUnicode_ = unicode;
  }

  public String toString() {
    return CharBuffer.join3("method(", getName(), ")");
  }

  private boolean canBeRemoved_ = false;

  private boolean isRemoved_ = false;

  private String localName_ = "";

  private String qualifiedName_ = "";

  private String resourcePath_ = "";

  private String targetPath_ = "";

  private String boundName_ = "";

  private boolean isExtension_ = false;

  /**
   * Each instance creates its own overload list and map, and the getters hand back these same
   * objects, so callers fill them in place.
   */
  private DataMethodList overloadList_ = new DataMethodList();

  private DataMethodMap overloadMap_ = new DataMethodMap();

  private AnnotationList annotationList_ = new AnnotationList();

  private AnnotationMap annotationMap_ = new AnnotationMap();

  private boolean isImported_ = false;

  private boolean isFunction_ = false;

  private boolean isAction_ = false;

  private boolean isBound_ = false;

  private boolean isComposable_ = false;

  private DataMethodMetrics metrics_ = new DataMethodMetrics();

  /**
   * Unicode and nullable default to true, while the other flags default to false, the facets to 0
   * and the name and path strings to empty.
   */
  private boolean isUnicode_ = true;

  private int minLength_ = 0;

  private int maxLength_ = 0;

  private int precision_ = 0;

  private int scale_ = 0;

  private int srid_ = 0;

  private boolean isNullable_ = true;

  private ParameterList parameters_;

  private DataType returnType_;

  /**
   * These three stay null until set, and their getters return them without any check.
   */
  private EntitySet entitySet_;

  private String unboundMethod_;

  private String httpMethod_;
}
