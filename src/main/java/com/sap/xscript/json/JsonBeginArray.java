/*
 * Stateless singleton token for the opening bracket: TOKEN is its only instance, and toString
 * gives "[".
 */
package com.sap.xscript.json;

/* package */ class JsonBeginArray extends JsonToken {

    public static final JsonToken TOKEN = new JsonBeginArray();

    private JsonBeginArray()
    {
    }

    @Override
    public int getType()
    {
    	return 6;
    }

    @Override
    public String toString()
    {
        return "[";
    }

}
