package com.sap.xscript.data;

/**
 * Type definitions related to types.
 */
public class TypeFacets {

  /**
   * The default value for fixed types, like int values, 123.
   */
  private DataValue defaultValue_;

  /**
   * Indicates if the type definition has the <em><code>nullable</code></em>
   * definition that can have the boolean values <code>true</code>, 
   * <code>false</code>, and not set, <code>null</code>.
   */
  private Boolean isNullable_;

  /**
   * Indicates if the type definition has the <em><code>unicode</code></em>
   * definition that can have the boolean values <code>true</code>, 
   * <code>false</code>, and not set, <code>null</code>.
   * 
   * <p>An interpretation of this is implementation dependent. In most cases
   * unicode means UTF-16 bit or UTF-8 for short string types, whereas
   * non-unicode means an 8-bit encoding.
   */
  private Boolean isUnicode_;

  /**
   * A maximum length for binary and string types, is a non-negative value.
   * 
   * <p>For binary and string types this also denotes the maximum length
   * value. A value of 0 means any length.
   */
  private Integer maxLength_;

  /**
   * A minimum length for binary and string types, is a non-negative value.
   * 
   * <p>For binary and string types this also denotes the minimum length
   * value. A null value means undefined.
   */
  private Integer minLength_;

  /**
   * The precision of the facet as EDM defines it.
   * 
   * <p>A precision is related to decimal, datetimeoffset, timedelta and time.
   */
  private Integer precision_;

  /**
   * A definition to make a standard property or navigation property read-only.
   */
  private Boolean readOnly_;

  /**
   * The scale of the type as EDM defines it.
   * 
   * <p>A scale is related to decimal, datetimeoffset, timedelta und time.
   * Special values are {@link #VARIABLE_SCALE} and {@link #FLOATING_SCALE}.
   */
  private Integer scale_;

  /**
   * A standard spatial reference ID (SRID), see <em><a href="http://spatialreference.org/">ogcwkt</a></em>.
   * 
   * <p>variable SRID (allowed)
   */
  private Integer srid_;


  /**
   * Equals Integer.MIN_VALUE; written this way because the literal 2147483648 is not a valid int.
   */
  public static final int FLOATING_SCALE = -2147483647-1;  // scale of the value is taken if a decimal is needed
  public static final int VARIABLE_SCALE = 2147483647;  // maximum scale how defined
  public static final int VARIABLE_SRID = 2147483647;
  public static final int ANY_LENGTH = 0;
  public static final int ANY_PRECISION = 0;

  /**
   * The default value for fixed types, like int values, 123.
   */
  public DataValue getDefaultValue() {
    return defaultValue_;
  }

  /**
   * A maximum length.
   * 
   * <p>Returns positive values, a special value of 0 equals no limit, not set is null.  
   */
  public Integer getMaxLength() {
    return maxLength_;
  }

  /**
   * A minimum length.
   * 
   * <p>Returns non-negative values, not set is null.  
   */
  public Integer getMinLength() {
    return minLength_;
  }

  /**
   * The precision of the type as EDM defines it.
   * 
   * <p>Returns positive values, a special value of 0 equals any precision, not set is null.
   */
  public Integer getPrecision() {
    return precision_;
  }

  /**
   * A definition to make a standard property or navigation property read-only.
   */
  public Boolean getReadOnly() {
    return readOnly_;
  }

  /**
   * The scale of the type as EDM defines it.
   * 
   * <p>Returns non-negative values, the special values {@link #VARIABLE_SCALE} and
   * {@link #FLOATING_SCALE}, not set is null.
   */
  public Integer getScale() {
    return scale_;
  }

  /**
   * A standard spatial reference ID (SRID).
   * 
   * <p>Returns valid SRIDs, the special value {@link #VARIABLE_SRID}, not set is null.
   */
  public Integer getSrid() {
    return srid_;
  }

  /**
   * Indicates whether the type definition has the <em><code>nullable</code></em>
   * definition that can have the boolean values <code>true</code>,
   * <code>false</code>, and not set, <code>null</code>.
   */
  public Boolean isNullable() {
    return isNullable_;
  }

  /**
   * Indicates whether the type definition has the <em><code>unicode</code></em>
   * definition that can have the boolean values <code>true</code>, 
   * <code>false</code>, and not set, <code>null</code>.
   * 
   * <p>An interpretation of this is implementation dependent. In most cases
   * unicode means UTF-16 bit or UTF-8 for short string types, whereas
   * non-unicode means an 8-bit encoding.
   */
  public Boolean isUnicode() {
    return isUnicode_;
  }

  public static TypeFacets merge(TypeFacets current, TypeFacets extend) {
    // With no current facets, extend is returned as is, which may be null.
    TypeFacets properties = extend;
    if (current != null) {
      // The merged values are written into the extend object itself, or into a new one if extend
      // is null, so the caller's extend is changed.
      properties = Default_new_TypeFacets.ifNull(extend);
      properties.setNullable(mergeBoolean(current.isNullable(), properties.isNullable()));
      properties.setUnicode(mergeBoolean(current.isUnicode(), properties.isUnicode()));
      properties.setReadOnly(mergeBoolean(current.getReadOnly(), properties.getReadOnly()));
      properties.setMinLength(mergeInt(current.getMinLength(), properties.getMinLength()));
      properties.setMaxLength(mergeInt(current.getMaxLength(), properties.getMaxLength()));
      properties.setPrecision(mergeInt(current.getPrecision(), properties.getPrecision()));
      properties.setScale(mergeInt(current.getScale(), properties.getScale()));
      properties.setSrid(mergeInt(current.getSrid(), properties.getSrid()));
      properties.setDefaultValue(mergeValue(current.getDefaultValue(), properties.getDefaultValue()));
    }
    return properties;
  }

  /**
   * The default value for fixed types, like int values, 123.
   */
  public void setDefaultValue(DataValue defaultValue) {
    defaultValue_ = defaultValue;
  }

  /**
   * A maximum length.
   * 
   * <p>Accepts positive values, a special value of 0 equals no limit, null is not set.  
   */
  public void setMaxLength(Integer maxLength) {
    maxLength_ = maxLength;
  }

  /**
   * A minimum length.
   * 
   * <p>Accepts non-negative values, null is not set.  
   */
  public void setMinLength(Integer minLength) {
    minLength_ = minLength;
  }

  /**
   * Indicates if the type definition has the <em><code>nullable</code></em>
   * definition that can have the boolean values <code>true</code>, 
   * <code>false</code>, and not set, <code>null</code>.
   */
  public void setNullable(Boolean isNullable) {
    isNullable_ = isNullable;
  }

  /**
   * The precision of the type as EDM defines it.
   * 
   * <p>Accepts positive values, a special value of 0 equals any precision, null is not set.
   */
  public void setPrecision(Integer precision) {
    precision_ = precision;
  }

  /**
   * A definition to make a property or navigation property read-only.
   */
  public void setReadOnly(Boolean readOnly) {
    readOnly_ = readOnly;
  }

  /**
   * The scale of the type as EDM defines it.
   * 
   * <p>Accepts non-negative values, the special values {@link #VARIABLE_SCALE} and
   * {@link #FLOATING_SCALE}, null is not set.
   */
  public void setScale(Integer scale) {
    scale_ = scale;
  }

  /**
   * A standard spatial reference ID (SRID).
   * 
   * <p>Accepts valid SRIDs, the special value {@link #VARIABLE_SRID}, null is not set.
   */
  public void setSrid(Integer srid) {
    srid_ = srid;
  }

  /**
   * Indicates if the type definition has the <em><code>unicode</code></em>
   * definition that can have the boolean values <code>true</code>, 
   * <code>false</code>, and not set, <code>null</code>.
   * 
   * <p>An interpretation of this is implementation dependent. In most cases
   * unicode means UTF-16 bit or UTF-8 for short string types, whereas
   * non-unicode means an 8-bit encoding.
   */
  public void setUnicode(Boolean isUnicode) {
    isUnicode_ = isUnicode;
  }

  private static Boolean mergeBoolean(Boolean current, Boolean extend) {
    // A value set in extend wins; null means "not set" and keeps the current value.
    return extend != null ? extend : current;
  }

  private static Integer mergeInt(Integer current, Integer extend) {
    return extend != null ? extend : current;
  }

  private static DataValue mergeValue(DataValue current, DataValue extend) {
    return extend != null ? extend : current;
  }

}
