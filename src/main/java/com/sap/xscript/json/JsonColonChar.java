/*
 * Stateless singleton token for the colon between a name and its value; toString gives ":".
 */
package com.sap.xscript.json;

/* package */ class JsonColonChar extends JsonToken {

    public static final JsonToken TOKEN = new JsonColonChar();

    private JsonColonChar()
    {
    }

    @Override
    public int getType()
    {
    	return 4;
    }

    @Override
    public String toString()
    {
        return ":";
    }

}
