/*
 * Builds exceptions for query errors through static factories. Each factory passes a message or a
 * cause to the protected constructor, then hands the same value to setMessage or setCause as well.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

public class DataQueryException extends DataException
{
	protected DataQueryException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	public DataQueryException() {
		super();
	}

	/** Create an exception for when input to parse is not valid. */
	public static DataQueryException cannotParse(String aInput, String aTypeName) {
		// For input "abc" and type "int" the message reads: Cannot parse value 'abc' as type
		// 'int'.
		return createWithMessage(CharBuffer.join5("Cannot parse value '", aInput, "' as type '", aTypeName, "'."));
	}

	public static DataQueryException withCause(RuntimeException aCause) {
		return createWithCause(aCause);
	}

	public static DataQueryException withMessage(String aMessage) {
		return createWithMessage(aMessage);
	}

	private static DataQueryException createWithCause(RuntimeException aCause)
	{
		// The message is left null, so only the wrapped cause describes the error.
		DataQueryException ret = new DataQueryException(null, aCause);
		ret.setCause(aCause);
		return ret;
	}

	private static DataQueryException createWithMessage(String aMessage)
	{
		DataQueryException ret = new DataQueryException(aMessage, null);
		ret.setMessage(aMessage);
		return ret;
	}
}
