/*
 * Orders entity sets by qualified name: it casts both arguments and compares their getName values
 * with StringFunction.compareTo; EntitySetList.getComparer returns its single shared instance.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class EntitySetList_SortByName extends Comparer {
    public static final EntitySetList_SortByName singleton = new EntitySetList_SortByName();

    @Override
    public int compare(Object leftAny, Object rightAny) {
        EntitySet left = Any_as_data_EntitySet.cast(leftAny);
        EntitySet right = Any_as_data_EntitySet.cast(rightAny);
        //noinspection UnnecessaryLocalVariable
        int compared = StringFunction.compareTo(left.getName(), right.getName());
        return compared;
    }
}
