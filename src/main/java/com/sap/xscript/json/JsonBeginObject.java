/*
 * Stateless singleton token for the opening brace: TOKEN is its only instance, and toString gives
 * "{".
 */
package com.sap.xscript.json;

/* package */ class JsonBeginObject extends JsonToken {

    public static final JsonToken TOKEN = new JsonBeginObject();

    private JsonBeginObject()
    {
    }

    @Override
    public int getType()
    {
    	return 8;
    }

    @Override
    public String toString()
    {
        return "{";
    }

}
