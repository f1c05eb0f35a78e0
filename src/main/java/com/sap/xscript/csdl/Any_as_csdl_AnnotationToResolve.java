package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

/* package read-only */ abstract class Any_as_csdl_AnnotationToResolve
        // Casting helper to ensure that an object has the expected type. Throws if an object is of a different type.
{
    /**
     * Null is not an instance, so a null entry throws instead of being returned.
     */
    public static AnnotationToResolve cast(Object value)
    {
        if (!(value instanceof AnnotationToResolve))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.csdl.AnnotationToResolve");
        }

        return (AnnotationToResolve)value;
    }

}
