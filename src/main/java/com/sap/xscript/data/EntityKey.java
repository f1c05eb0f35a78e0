package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

/**
 * Represents an entity key as a map of property names to values.
 */
public class EntityKey {

    /**
     * Gets the underlying map
     */
    public DataValueMap getMap() {
        return map_;
    }

    /**
     * Sets the map.
     */
    public void setMap(DataValueMap map) {
        map_ = map;
    }

    private DataValueMap map_ = new DataValueMap();

    /**
     * Returns a JSON representation of the key, with properties sorted by name.
     */
    public String toString() {
        DataValueMap map = getMap();

        StringList keys = map.keys();
        // Keys are sorted, so two keys with the same pairs give the same text whatever order they
        // were added in.
        keys.sort();
        CharBuffer buffer = new CharBuffer();
        buffer.add('{');
        int count = keys.length();
        boolean needComma = false;
        for (int i = 0; i < count; i++) {
            String key = keys.get(i);
            // Each key comes from the same map, so the required lookup finds a value unless the
            // map changes during the loop.
            DataValue value = map.getRequired(key);
            // A comma goes before every pair except the first, so an empty key gives just {}.
            if (!needComma)
                needComma = true;
            else
                buffer.add(',');
            // Names and values are both JSON-encoded, so the result reads as a JSON object.
            buffer.append(StringFunction.toJSON(key));
            buffer.add(':');
            buffer.append(ConvertDataValue.toJSON(value));
        }

        buffer.add('}');
        return buffer.toString();
    }

    /**
     * Adds the key's property/value pair to the key's map using `Map#set`.
     *
     * @param name name of the key's property
     * @param value value of the key's property
     */
    public EntityKey with(String name, DataValue value) {
        // Setting a name that is already present replaces its value, and the key is returned so
        // calls can be chained.
        getMap().set(name, value);
        return this;
    }

    /**
     * Adds the key's property/value pair to the key's map  using `Map#set`.
     *
     * @param property key property
     * @param value value of the key's property
     */
    public EntityKey withProperty(PropertyInfo property, DataValue value) {
        // The property's name is used as the map key, so this stores the same entry as #with
        // called with that name.
        getMap().set(property.getName(), value);
        return this;
    }
}
