/*
 * Boolean token with exactly two shared instances, TRUE and FALSE, built by the private factory;
 * of returns one of these instead of creating a new token.
 */
package com.sap.xscript.json;

public class JsonBooleanToken extends JsonToken {

    /* package */ static final JsonBooleanToken TRUE = create(true);

    /* package */ static final JsonBooleanToken FALSE = create(false);

    private boolean value_ = false;

    private JsonBooleanToken()
    {
    }

    private static JsonBooleanToken create(boolean value)
    {
        JsonBooleanToken result = new JsonBooleanToken();
        result.value_ = value;
        return result;
    }

    public boolean getValue()
    {
    	return this.value_;
	}

    @Override
    public int getType()
    {
    	return 1;
    }

    @Override
    public String toString()
    {
        // The text comes from JsonBoolean's shared instance for the same value, so a token prints
        // as true or false.
        return JsonBoolean.of(this.getValue()).toString();
    }
            
    public static JsonBooleanToken of(boolean value)
    {
        return value ? TRUE : FALSE;
    }

}
