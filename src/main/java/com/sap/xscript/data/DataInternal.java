/*
 * Static helpers that expose a structure's internal data and flag arrays, check the embedded
 * version string, and build OData type names for data types.
 */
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
	 * Takes the trimmed text after the last '=' and raises an assertion error unless it is
	 * non-empty, starts with a digit and contains a dot.
	 */
	private static String getVersion() {
		String value = StringFunction.trim(StringFunction.afterLast(XS_VERSION_EQUALS_VALUE, "="));
		if ((value.length() == 0) || (CharFunction.isDigit(value.charAt(0)) == false) || (StringFunction.includes(value, ".") == false)) {
			Assert.error(CharBuffer.join2("Illegal XScript version: ", value));
		}
		return value;
	}

	/**
	 * List types become Collection(item), where the item is Edm-qualified if it is basic and never
	 * gets a '#'; qualifyComplex then prefixes '#'. Other types take their name from the code
	 * switch, or their own name, and get 'Edm.' only when qualifyBasic is set and the type is
	 * basic. A list of Int32 items with qualifyComplex true gives #Collection(Edm.Int32).
	 */
	public static String odataTypeName(DataType typeObject, DataContext context, boolean qualifyBasic, boolean qualifyComplex) {
		if (typeObject.isList()) {
			String itemName = odataTypeName(typeObject.getItemType(), context, true, false);
			return optionalHash(CharBuffer.join3("Collection(", itemName, ")"), qualifyComplex);
		}
		// Version codes of 400 or more choose the alternate names for codes 23 and 26.
		boolean v4 = (context.getVersionCode() >= 400);
		String typeName;
		// Map the numeric data type code to its OData name.
		switch (typeObject.getCode()) {
		case 2: typeName = "Binary"; break;
		case 3: typeName = "Boolean"; break;
		case 4:
		case 1: typeName = "String"; break;
		case 13: typeName = "Byte"; break;
		case 5: typeName = "SByte"; break;
		case 10:
		case 9: typeName = "Decimal"; break;
		case 6: typeName = "Int16"; break;
		case 7: typeName = "Int32"; break;
		case 8: typeName = "Int64"; break;
		case 11: typeName = "Single"; break;
		case 12: typeName = "Double"; break;
		case 22: typeName = "Date"; break;
		case 24: typeName = "DateTime"; break;
		case 23:
			if (v4) typeName = "TimeOfDay";
			else typeName = "Time";
			break;
		case 25: typeName = "DateTimeOffset"; break;
		case 18: typeName = "Guid"; break;
		case 26:
			if (v4) typeName = "Duration";
			else typeName = "Time";
			break;
		// Codes without a mapping keep the type's own name.
		default:
			typeName = typeObject.getName();
			break;
		}
		return optionalHash(optionalEdm(typeName, qualifyBasic && typeObject.isBasic()), qualifyComplex);
	}

	private static String optionalEdm(String s, boolean qualifyBasic) {
		return qualifyBasic ? CharBuffer.join2("Edm.", s) : s;
	}

	private static String optionalHash(String s, boolean qualifyComplex) {
		return qualifyComplex ? CharBuffer.join2("#", s) : s;
	}

	public static DataValueList structureDataList(StructureBase structure) {
		return structure.get_data();
	}

	public static BooleanArray structureHasArray(StructureBase structure) {
		return structure.get_has();
	}
}
