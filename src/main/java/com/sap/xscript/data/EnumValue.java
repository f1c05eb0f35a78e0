/*
 * Represents one member of an enum type: a long number, its name and its EnumType, plus removal
 * and extension flags and annotation collections. Comparison and equality look only at the number,
 * and getValue picks a wrapper for that number from the base type's code.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;

public class EnumValue extends DataValue {
    private EnumType my_type_;
    private boolean canBeRemoved_ = false;
    private boolean isRemoved_ = false;
    private long my_number = 0;
    private String my_string = "";
    private boolean isExtension_ = false;
    /**
     * Annotations start as the shared empty list and map until the setters replace them.
     */
    private AnnotationList annotationList_ = AnnotationList.empty;
    private AnnotationMap annotationMap_ = AnnotationMap.empty;

    public EnumValue(long number, String name, EnumType my_type) {
        this.my_number = number;
        this.my_string = name;
        setType(my_type);
    }

    public byte byteValue() {
        // Keeps only the low eight bits of the number, so 300 becomes 44.
        return (byte)my_number;
    }
    // Casting 

    public static EnumValue castOptional(DataValue value) {
    	return Any_asNullable_data_EnumValue.cast(value);
    }

    public static EnumValue castRequired(DataValue value) {
    	return Any_as_data_EnumValue.cast(value);
    }
    
    /**
     * Returns the sign of the difference of the two numbers as -1, 0 or 1; for 3 and 5 the
     * difference is -2, giving -1.
     */
    public static int compare(EnumValue a, EnumValue b) {
        long cmp = a.longValue() - b.longValue();
        return cmp < 0 ? -1 : cmp == 0 ? 0: 1;
    }

    /**
     * Two nulls are equal and a null never equals a non-null; otherwise only the numbers are
     * compared, so names and types are ignored.
     */
    public static boolean equal(EnumValue a, EnumValue b) {
        return (a == null || b == null) ? (a == null) == (b == null) : 
                a.longValue() == b.longValue();
    }
    
    // getter

    public Annotation getAnnotation(String name) {
        // Passes this value as the caller to getRequiredForCaller on the annotation map.
        return getAnnotationMap().getRequiredForCaller(name, this);
    }
    
    public AnnotationList getAnnotationList() {
        return annotationList_;
    }
    
    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }
    
    public boolean getCanBeRemoved() {
        return canBeRemoved_;
    }

    public DataType getDataType() {
        return getType();
    }

    public EnumType getEnumType() {
        return getType();
    }

    private EnumType getType() {
        // Every type getter goes through here, so an unset type is checked by
        // CheckProperty.isDefined.
        return CheckProperty.isDefined(this,"EnumValue.my_type",my_type_);
    }

    public String getName() {
        return my_string;
    }

    // Wraps the number in a value of the enum's base type code.
    public DataValue getValue() {
        // Unsigned byte and unsigned short take intValue rather than a narrow getter, so 200 stays
        // 200 instead of turning negative as a byte would; any other base type code throws.
        switch(getType().getBaseType().getCode()) {
        case DataType.BYTE: // byte
            return ByteValue.of(byteValue());
        case DataType.UNSIGNED_BYTE: // unsigned byte
            return UnsignedByte.of(intValue());
        case DataType.SHORT: // short
            return ShortValue.of(shortValue());
        case DataType.UNSIGNED_SHORT: // unsigned short
            return UnsignedShort.of(intValue());
        case DataType.INT: // int
            return IntValue.of(intValue());
        case DataType.LONG: // long
            return LongValue.of(longValue());
        default:
            throw UndefinedException.withMessage(CharBuffer.join2("getValue: base type = ", ObjectFunction.toString(getType().getBaseType())));
        }
    }

    public int intValue() {
        // Keeps the low 32 bits of the number.
        return (int)my_number;
    }

    public boolean isExtension() {
        return isExtension_;
    }

    public boolean isRemoved() {
        return isRemoved_;

    }

    public long longValue() {
        return my_number;
    }

    // setter
    
    public void setAnnotationList(AnnotationList annotationList_) {
        this.annotationList_ = annotationList_;
    }
    
    public void setAnnotationMap(AnnotationMap annotationMap_) {
        this.annotationMap_ = annotationMap_;
    }
    
    public void setCanBeRemoved(boolean canBeRemoved_) {
        this.canBeRemoved_ = canBeRemoved_;
    }

    public void setExtension(boolean isExtension_) {
        this.isExtension_ = isExtension_;
    }

    private void setType(EnumType my_type_) {
        this.my_type_ = my_type_;
    }

    public void setRemoved(boolean isRemoved_) {
        this.isRemoved_ = isRemoved_;
    }

    public short shortValue() {
        // Keeps the low 16 bits of the number.
        return (short)my_number;
    }
    
    public String toString() {
        // Renders the name, not the number.
        return my_string;
    }
}
