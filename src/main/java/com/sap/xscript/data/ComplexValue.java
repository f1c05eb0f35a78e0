package com.sap.xscript.data;

import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.json.JsonValue;

public class ComplexValue
    extends StructureBase
{
    private ComplexType my_type_;
    private ComplexValue oldComplex_;

    public ComplexValue()
    {
        this(false);
    }

    public ComplexValue(boolean withDefaults_)
    {
        this(withDefaults_, null);
    }

    /**
     * The type is set before dataInit, and defaults are applied after it, because both steps
     * depend on the type.
     */
    public ComplexValue(boolean withDefaults_, ComplexType type_)
    {
        super();

        if (type_ != null)
        {
            setType(type_);
            dataInit();
        }

        if (withDefaults_)
        {
            setDefaultValues(true, true);
        }
    }

    /**
     * Cast data value to complex value.
     *
     * @param v_ Value to cast.
     * @return Complex value.
     *
     * @throws CastException If data type of v is not a complex type or complex type name.
     */
    public static ComplexValue castOptional(DataValue v_)
    {
        return Any_asNullable_data_ComplexValue.cast(v_);
    }

    /**
     * Cast data value to complex value.
     *
     * @param v_ Value to cast.
     * @return Complex value.
     *
     * @throws CastException If data type of v is not a complex type or complex type name or the value is null.
     */
    public static ComplexValue castRequired(DataValue v_)
    {
        return Any_as_data_ComplexValue.cast(v_);
    }

    /**
     * Copy data from complex value.
     *
     * @return Copy of complex value.
     */
    public ComplexValue copyComplex()
    {
        // The copy gets the same type and, for each structural property set on this value, a
        // mutable clone of its data; unset properties stay unset in the copy.
        ComplexType type_ = getComplexType();
        ComplexValue to_ = ofType(type_);

        BooleanArray toHas_ = to_.get_has();
        UntypedList toData_ = to_.get_data().getUntypedList();
        BooleanArray fromHas_ = get_has();
        UntypedList fromData_ = get_data().getUntypedList();
        PropertyInfoList props_ = type_.getStructuralProperties();
        int size_ = props_.length();

        for (int i = 0; i < size_; i++)
        {
            int prop_ = props_.get(i).getId();

            if (fromHas_.get(prop_))
            {
                // cloneMutable keeps mutable property values from being shared, so later changes
                // to the copy do not reach this value.
                toData_.set(prop_, DataValue.cloneMutable(Any_asNullable_data_DataValue.cast(fromData_.get(prop_))));
                toHas_.set(prop_, true);
            }
        }

        // Dynamic properties are copied only after the structural ones, so they are added to a
        // value that already has its typed data in place.
        to_.copyDynamicProperties(this);

        return to_;
    }

    /**
     * Checks whether two complex values have the same content.
     *
     * @param left_ Left value to compare.
     * @param right_ Right value to compare.
     * @return True if the values have the same type and content.
     */
    public static boolean equal(ComplexValue left_, ComplexValue right_)
    {
        if (left_ == null || right_ == null)
        {
            // Two nulls are equal; a single null is never equal to a value.
            return ((left_ == null) == (right_ == null));
        }

        ComplexType type_ = left_.getComplexType();

        // Types are compared by reference, so equal-looking but distinct ComplexType instances
        // make the values unequal.
        if (type_ != right_.getComplexType())
        {
            return false;
        }

        PropertyInfoList properties_ = type_.getStructuralProperties();

        for (int i = 0, s = properties_.length(); i < s; ++i)
        {
            PropertyInfo property_ = properties_.get(i);

            DataValue left_property_ = left_.getOptionalValue(property_);
            DataValue right_property_ = right_.getOptionalValue(property_);

            if (!DataEquality.singleton.equal(left_property_, right_property_))
            {
                return false;
            }
        }

        // Dynamic properties count only for open types; for closed types only structural
        // properties are compared.
        if (type_.isOpenType())
        {
            StringList left_keys_ = left_.getDynamicProperties().keys();
            StringList right_keys_ = right_.getDynamicProperties().keys();

            if (left_keys_.length() != right_keys_.length())
            {
                return false;
            }

            // Both key lists are sorted in place so comparing their string forms ignores insertion
            // order.
            left_keys_.sort();
            right_keys_.sort();

            // Once this passes, the keys match, so getRequired below finds each key on both sides.
            if (StringOperator.notEqual(left_keys_.toString(), right_keys_.toString()))
            {
                return false;
            }

            for (int i = 0, s = left_keys_.length(); i < s; ++i)
            {
                String key_ = left_keys_.get(i);

                DataValue left_value_ = left_.getDynamicProperties().getRequired(key_);
                DataValue right_value_ = right_.getDynamicProperties().getRequired(key_);

                if (!DataEquality.singleton.equal(left_value_, right_value_))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Get current type.
     *
     * @return Current type.
     */
    public ComplexType getComplexType()
    {
        return getType();
    }

    /**
     * Get data type of payload.
     *
     * @return Data type of payload.
     */
    @Override
    public DataType getDataType()
    {
        return getType();
    }

    ComplexType getType()
    {
        return CheckProperty.<ComplexType>isDefined(this, "ComplexValue.my_type", my_type_);
    }

    /**
     * Get old complex value.
     *
     * @return Old complex value.
     */
    public ComplexValue getOldComplex()
    {
        return oldComplex_;
    }

    /**
     * Creates a new empty complex value instance.
     * Uses the type's object factory if one is set.
     *
     * @param t_ Complex type.
     * @return New empty complex value instance.
     */
    public static ComplexValue ofType(ComplexType t_)
    {
        ObjectFactory factory_ = t_.getObjectFactory();

        if (factory_ != null)
        {
            Object result_ = factory_.create();

            if (result_ instanceof ComplexValue)
            {
                return (ComplexValue)(result_);
            }

            // A factory that returns something other than a ComplexValue is a configuration error,
            // reported with the type name and the actual class.
            throw CastException.withMessage(CharBuffer.join5("Object factory for complex type '", t_.getName(), "' returned non-complex value of type: ", ClassName.of(result_), "."));
        }

        // With no factory, dataInit runs through the constructor, but no defaults are applied.
        return new ComplexValue(false, t_);
    }

    void setType(ComplexType v)
    {
        my_type_ = v;
    }

    /**
     * Set old complex value.
     *
     * @param v Old complex value.
     */
    public void setOldComplex(ComplexValue v)
    {
        oldComplex_ = v;
    }

    /**
     * Convert to string.
     *
     * @return String.
     */
    @Override
    public String toString()
    {
        return JsonValue.fromComplexValue(this, DataContext.forConversionToString()).toString();
    }

    @Override
    public int getTypeCode()
    {
        return 51;
    }
}
