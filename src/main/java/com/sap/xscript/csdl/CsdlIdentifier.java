/*
 * Checks CSDL simple identifiers and dotted namespaces code point by code point, throwing
 * CsdlException whose message names the context, the kind and the rejected character.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.UnicodeClass;
import com.sap.xscript.data.StringList;

abstract class CsdlIdentifier {

    public static void check(String context, String kind, String value) {
        check(context, kind, value, null);
    }

    /**
     * origin, when given, is the text quoted in errors in place of value; checkNamespace passes
     * the whole namespace so an error in one part shows the full name. An empty value fails before
     * the loop starts.
     */
    public static void check(String context, String kind, String value, String origin) {
        String reported = StringDefault.ifNull(origin, value);
        if (value.length() == 0) {
            throw CsdlException.withMessage(CharBuffer.join5("Invalid empty ", context, " ", kind, "."));
        }
        int valueLimit = value.length();
        for (int valueIndex = 0; valueIndex < valueLimit;) {
            int characterIndex = valueIndex;
            // valueIndex advances inside the body: by one for an ordinary char, by two when a
            // surrogate pair is combined.
            int character = value.charAt(valueIndex++);
            // Combine a surrogate pair into a single code point.
            if ((character >= 0xD800) && (character <= 0xDBFF) && (valueIndex < valueLimit)) {
                character = 0x00010000 + (character - 0xD800) * 1024 + (value.charAt(valueIndex++) - 0xDC00);
            }
            // The first code point must be '_', a letter (L) or a letter number (Nl); later ones
            // may also be Nd, Mn, Mc, Pc or Cf.
            if (characterIndex == 0) {
                if (!isIdentifierLeadingCharacter(character)) {
                    throw CsdlException.withMessage(CharBuffer.join2(CharBuffer.join5("Invalid identifier leading character ", showInvalidCharacter(character), " in ", context, " "), CharBuffer.join5(kind, "=\"", reported, "\".", seeTypeDefinition())));
                }
            } else if (!isIdentifierCharacter(character)) {
                throw CsdlException.withMessage(CharBuffer.join2(CharBuffer.join5("Invalid identifier character ", showInvalidCharacter(character), " in ", context, " "), CharBuffer.join5(kind, "=\"", reported, "\".", seeTypeDefinition())));
            }
        }
    }

    public static void checkNamespace(String context, String kind, String value) {
        // Parts are split at each "."; for "A..B" the middle part is empty and is reported before
        // any character check, and each non-empty part goes through check with the full value as
        // origin.
        StringList parts = StringList.split(value, ".");
        if (parts.length() == 0) {
            throw CsdlException.withMessage(CharBuffer.join5("Invalid empty ", kind, " in ", context, "."));
        }
        int partsLimit = parts.length();
        for (int partsIndex = 0; partsIndex < partsLimit; partsIndex++) {
            String part = parts.get(partsIndex);
            if (part.length() == 0) {
                throw CsdlException.withMessage(CharBuffer.join9("Invalid empty ", kind, " part in ", context, " ", kind, "=\"", value, "\"."));
            }
            check(context, kind, part, value);
        }
    }

    private static boolean isIdentifierCharacter(int character) {
        return UnicodeClass.isL(character) || UnicodeClass.isNl(character) || UnicodeClass.isNd(character) || UnicodeClass.isMn(character) || UnicodeClass.isMc(character) || UnicodeClass.isPc(character) || UnicodeClass.isCf(character);
    }

    private static boolean isIdentifierLeadingCharacter(int character) {
        return (character == '_') || UnicodeClass.isL(character) || UnicodeClass.isNl(character);
    }

    private static String showInvalidCharacter(int character) {
        // Printable ASCII from 33 to 126 is shown quoted, e.g. '-'; space, control characters and
        // anything above 126 are shown with IntFunction.unicodePlus.
        if ((character > 32) && (character < 127)) {
            return CharBuffer.join2(CharBuffer.join2("'", CharFunction.toString((char) (character & 65535))), "'");
        }

        return IntFunction.unicodePlus(character);
    }

    private static String seeTypeDefinition() {
        // Appended to the character errors only, not to the empty-value errors.
        return " See the definition of TSimpleIdentifier in the OData EDM XML Schema (http://docs.oasis-open.org/odata/odata/v4.0/os/schemas/edm.xsd).";
    }
}
