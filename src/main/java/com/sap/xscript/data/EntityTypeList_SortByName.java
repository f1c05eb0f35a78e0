/*
 * Orders EntityType values by name; EntityTypeList.getComparer returns the one shared, stateless
 * instance.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class EntityTypeList_SortByName extends Comparer
{
    public static final EntityTypeList_SortByName singleton = new EntityTypeList_SortByName();

    @Override
    public int compare(Object aObject, Object bObject)
    {
        EntityType a = Any_as_data_EntityType.cast(aObject);
        EntityType b = Any_as_data_EntityType.cast(bObject);
        // Both arguments are cast first, and the sign of the result follows
        // StringFunction.compareTo on the two names.
        return StringFunction.compareTo(a.getName(), b.getName());
    }
}
