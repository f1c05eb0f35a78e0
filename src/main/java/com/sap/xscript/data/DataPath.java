/*
 * Models a data path in one of several forms: an explicit segment list with a type code, a defined
 * property, a dynamic property name, or a lambda variable, each optionally chained to a parent
 * path. Static factories create root paths, and path and dynamicPath extend an existing path by
 * one step. toString walks the parent chain to build a slash-separated string, and getPathSegments
 * caches that split. atIndex and withKey change the instance in place, so every holder of the same
 * path sees the index or key.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;

public class DataPath extends PropertyPath  {
    /**
     * Zero means no explicit type; getPathType then derives a code from the defined property.
     */
    private int _type = 0;
    /**
     * When non-null, these segments fully define toString, and parent, property and lambda fields
     * are ignored.
     */
    private StringList _segments;

    private PropertyInfo definedProperty_;
    private String lambdaVariable_;
    private String dynamicProperty_;
    private DataPath parentPath_;

    private Integer _itemIndex;
    private EntityKey _entityKey;

    private DataPath() {}

    private static DataPath newWithSegments(int type, StringList segments) {
        DataPath result = new DataPath();
        result._type = type;
        result._segments = segments;
        return result;

    }

    private static DataPath newWithDefinedProperty(PropertyInfo definedProperty) {
        DataPath result = new DataPath();
        result.definedProperty_ = definedProperty;
        return result;
    }

    private static DataPath newWithDefinedPropertyAndParent(PropertyInfo definedProperty, DataPath parentPath) {
        DataPath result = new DataPath();
        result.definedProperty_ = definedProperty;
        result.parentPath_ = parentPath;
        return result;
    }

    private static DataPath newWithDynamicPropertyOnly(String dynamicProperty) {
        DataPath result = new DataPath();
        result.dynamicProperty_ = dynamicProperty;
        return result;
    }

    private static DataPath newWithDynamicProperty(String dynamicProperty, DataPath parentPath) {
        DataPath result = new DataPath();
        result.dynamicProperty_ = dynamicProperty;
        result.parentPath_ = parentPath;
        return result;
    }

    private static DataPath newWithLambdaVariable(String lambdaVariable) {
        DataPath result = new DataPath();
        result.lambdaVariable_ = lambdaVariable;
        return result;
    }
    
    /**
     * Mutates and returns this rather than a copy, so chained calls share one instance.
     */
    public DataPath atIndex(int index) {
        _itemIndex = index;
        return this;
    }

    public static DataPath castOptional(DataValue value) {
        return Any_asNullable_data_DataPath.cast(value);
    }

    public static DataPath castRequired(DataValue value) {
        return Any_as_data_DataPath.cast(value);
    }

    /**
     * Looks up the name in the structure type of this path's defined property. On a match
     * it returns a defined-property path under this path; otherwise it returns a dynamic path with
     * this path as parent.
     */
    public DataPath dynamicPath(String propertyName) {
        DataPath parentPath = this;
        if (parentPath != null) {
            PropertyInfo parentProperty = parentPath.getDefinedProperty();
            if (parentProperty != null) {
                DataType parentType = parentProperty.getType();
                if (parentType instanceof StructureType) {
                    PropertyInfo property = ((StructureType) parentType).getPropertyMap().get(propertyName);
                    if (property != null)
                        return path(property);
                }
            }
        }
        return DataPath.newWithDynamicProperty(propertyName, this);
    }

    public static DataPath lambda(String variable) {
        return newWithLambdaVariable(variable);
    }

    public static DataPath of(PropertyInfo property) {
        return newWithDefinedProperty(property);
    }

    public static DataPath ofDynamic(String propertyName) {
        return newWithDynamicPropertyOnly(propertyName);
    }

    public DataPath path(PropertyInfo subProperty) {
        return DataPath.newWithDefinedPropertyAndParent(subProperty, this);
    }

    public static DataPath withSegments(int type, StringList segments) {
        return newWithSegments(type, segments);
    }

    @Override
    public DataType getDataType() {
        // Only the six listed path codes map through DataType.forCode; any other code falls back
        // to the generic BasicType.PATH.
        int type = getPathType();
        switch (type) {
            case DataType.PATH_EXPRESSION:
            case DataType.ANNOTATION_PATH:
            case DataType.STRUCTURAL_PATH:
            case DataType.NAVIGATION_PATH:
            case DataType.PROPERTY_PATH:
            case DataType.DYNAMIC_PATH:
                return DataType.forCode(type);
        }
        return BasicType.PATH;
    }

    public PropertyInfo getDefinedProperty() {
        return definedProperty_;
    }

    public String getDynamicProperty() {
        return dynamicProperty_;
    }

    public EntityKey getEntityKey() {
        return _entityKey;
    }

    public Integer getItemIndex() {
        return _itemIndex;
    }

    public String getLambdaVariable() {
        return lambdaVariable_;
    }

    public DataPath getParentPath() {
        return parentPath_;
    }

    public StringList getPathSegments() {
        // Caches the split of toString, so hasSegments becomes true afterwards and later toString
        // calls join these cached segments instead of walking parents. For example, "a/b" becomes
        // ["a", "b"].
        if (_segments == null)
            _segments = StringList.split(toString(), "/");
        return (StringList) NullableObject.getValue(_segments);
    }

    private int getPathType() {
        // An explicit type from withSegments wins over any derived code.
        int type = _type;
        if (type != 0)
            return type;
        PropertyInfo definedProperty = getDefinedProperty();
        if (definedProperty != null) {
            DataType dataType = definedProperty.getType();
            // Entity or entity-list property types give code 84, any other defined property 83; a
            // path with no defined property (lambda or dynamic) gives 87.
            return dataType.isEntity() || dataType.isEntityList() ? 84 : 83;
        }
        return 87;
    }

    /**
     * Recurses to the topmost ancestor and returns its defined property, so a chain rooted at a
     * lambda or dynamic name yields null even if later steps are defined properties.
     */
    public PropertyInfo getRootProperty() {
        DataPath parentPath = getParentPath();
        if (parentPath != null)
            return parentPath.getRootProperty();
        PropertyInfo definedProperty = getDefinedProperty();
        if (definedProperty != null)
            return definedProperty;
        return null;
    }

    public boolean hasSegments() {
        return _segments != null;
    }

    public boolean isNavigation() {
        // Relies on getDataType, so an explicit type code outside the six mapped ones never counts
        // as navigation or structural.
        return getDataType().getCode() == DataType.NAVIGATION_PATH;
    }

    public boolean isStructural() {
        return getDataType().getCode() == DataType.STRUCTURAL_PATH;
    }

    @Override
    public DataPath toPath() {
        return this;
    }

    @Override
    public String toString() {
        // Segments take priority; otherwise the string is built recursively from the parent chain.
        if (_segments != null)
            return _segments.join("/");
        String result;
        DataPath parentPath = getParentPath();
        // A parent contributes its own full string plus a separator. For example, a dynamic path
        // "b" under defined property "a" gives "a/" and then "a/b".
        if (parentPath != null)
            result = CharBuffer.join2(parentPath.toString(), "/");
        else 
            result = "";
        // Lambda variable is checked before defined property, so if both were set the lambda name
        // would be used.
        String lambdaVariable = getLambdaVariable();
        if (lambdaVariable != null)
            return CharBuffer.join2(result, lambdaVariable);
        PropertyInfo definedProperty = getDefinedProperty();
        if (definedProperty != null)
            return CharBuffer.join2(result, definedProperty.getName());
        // Reached when neither lambda nor defined property is set, so the last step is the dynamic
        // property name.
        return CharBuffer.join2(result, getDynamicProperty());
    }

    @Override
    public DataValue unwrap() {
        return this;
    }

    /**
     * Like atIndex, stores the key on this instance and returns it for chaining.
     */
    public DataPath withKey(EntityKey key) {
        _entityKey = key;
        return this;
    }
}
