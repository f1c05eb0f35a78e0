/*
 * Stateless singleton token for the comma between items or fields; toString gives ",".
 */
package com.sap.xscript.json;

/* package */ class JsonCommaChar extends JsonToken {

    public static final JsonToken TOKEN = new JsonCommaChar();

    private JsonCommaChar()
    {
    }

    @Override
    public int getType()
    {
    	return 5;
    }

    @Override
    public String toString()
    {
        return ",";
    }

}
