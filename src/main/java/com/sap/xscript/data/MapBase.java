/*
 * Base for map wrappers: a subclass supplies getUntypedMap, and clear, size and toString all
 * delegate to that map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedMap;

abstract public class MapBase {
    public MapBase() {
    }
    public void clear() {
        getUntypedMap().clear();
    }
    public int size() {
        return getUntypedMap().size();
    }
    @Override
    public String toString() {
        return getUntypedMap().toString();
    }
    abstract public UntypedMap getUntypedMap();
}
