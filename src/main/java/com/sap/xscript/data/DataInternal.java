package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.StringFunction;

public abstract class DataInternal {
	private static final String XS_VERSION_EQUALS_VALUE = "xs.version=17.9.4-9ce9ac-20171122\n";

	public static final String xsVersion = getVersion();

	public static void fixInferred(StructureBase structure) {
		structure.fixInferred();
	}

	/**
	 * Takes the text after the last '=' and checks it starts with a digit and has a dot; otherwise
	 * reports an assertion error.
	 */
	private static String getVersion() {
		String value = StringFunction.trim(StringFunction.afterLast(XS_VERSION_EQUALS_VALUE, "="));
		if ((value.length() == 0) || (CharFunction.isDigit(value.charAt(0)) == false) || (StringFunction.includes(value, ".") == false)) {
			Assert.error(CharBuffer.join2("Illegal XScript version: ", value));
		}
		return value;
	}

	public static DataValueList structureDataList(StructureBase structure) {
		return structure.get_data();
	}

	public static BooleanArray structureHasArray(StructureBase structure) {
		return structure.get_has();
	}
}
