package com.sap.xscript.json;

/**
 * Only the TRUE and FALSE instances exist, since the constructor is private and only create()
 * calls it.
 */
public class JsonBoolean extends JsonElement {

	/**
	 * These constants are built by create() during class initialisation, so of() always returns
	 * one of them.
	 */
	public static final JsonBoolean FALSE = create(false);

	public static final JsonBoolean TRUE = create(true);

	private boolean value_ = false;

	private JsonBoolean() { }

	private static JsonBoolean create(boolean value) {
		JsonBoolean result = new JsonBoolean();
		result.value_ = value;
		return result;
	}

	/** Returns the boolean value of the instance.
	 * @return Boolean value of the instance. */
	public boolean getValue() {
		return this.value_;
	}

	/** Returns a singleton instance with a boolean value. 
	 * It is optimized to avoid the creation of a new instance.
	 * @param value Value of the instance.
	 * @return Instance with a boolean value. */
	public static JsonBoolean of(boolean value) {
		// Because only two instances exist, callers may compare the result by reference.
		return value ? TRUE : FALSE;
	}

	/** Formats the object as a human readable string.
	 * @return Boolean value in human readable format. */
	@Override
	public String toString() {
		return this.getValue() ? "true" : "false";
	}

	/** Returns an integer value that identifies the class of 
	 * JSON element, by reference equality. 
	 * @return Type of the element, one of:
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_ARRAY}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_BOOLEAN}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_NUMBER}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_OBJECT}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_STRING} */
	@Override
	public int getType() {
		return TYPE_BOOLEAN;
	}

}
