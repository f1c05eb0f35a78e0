/*
 * Counts the items of an EntitySetList for which the predicate returns true, visiting them in
 * index order; an empty list gives 0.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Function1;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetList;

abstract class List_count_EntitySetList {

    public static int call(EntitySetList this_, Function1<EntitySet, Boolean> predicate) {
        int result = 0;
        int thisLimit = this_.length();
        for (int thisIndex = 0; thisIndex < thisLimit; thisIndex++) {
            // The Boolean result is unboxed, so a predicate returning null throws
            // NullPointerException.
            boolean hit = predicate.call(this_.get(thisIndex));
            if (hit)
                result++;
        }

        return result;
    }
}
