/*
 * Converts objects to JSON through ConvertDataValue and to text; a throwable is rendered as its
 * class name, message and recursive cause chain.
 */
package com.sap.xscript.core;

import com.sap.xscript.data.ConvertDataValue;

public abstract class ObjectFunction {
	public static String toJSON(Object object) {
		return ConvertDataValue.toJSON(object);
	}

	public static String toString(Object object) {
		if (object instanceof Throwable) {
			Throwable throwable = (Throwable) object;

			String message = throwable.getMessage();

			Throwable cause = throwable.getCause();
			CharBuffer stringBuffer = new CharBuffer();
			stringBuffer.append(throwable.getClass().getName());

			String causeString = cause != null ? "; Caused by: " + toString(cause) : "";
			// The message is dropped when the cause text already contains it, as when
			// Throwable(cause) copied the cause's toString into its own message.
			if (message != null && !causeString.contains(message)) {
				stringBuffer.append(": ");
				stringBuffer.append(message);
			}
			stringBuffer.append(causeString);
			return stringBuffer.toString();
		}
		return object.toString();
	}
}
