/*
 * Builds a map with keys and values swapped, sized to the source. When two keys share a value, the
 * later entry in entries order is passed to set last.
 */
package com.sap.xscript.data;

abstract class Map_invert_StringMap_StringMap {
    static public StringMap call(StringMap map) {
        StringMap result = new StringMap(map.size());
        StringMap_EntryList entries = map.entries();
        int numEntries = entries.length();
        for (int i = 0; i < numEntries; i++) {
            StringMap_Entry entry = entries.get(i);
            String key = entry.getKey();
            result.set(entry.getValue(), key);
        }
        return result;
    }
}
