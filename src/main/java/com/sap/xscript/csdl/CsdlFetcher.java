/*
 * Base class for loading referenced schema text: subclasses supply fetch(uri), whose default
 * throws CsdlException, and may override accept and ignore.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.StringFunction;

public abstract class CsdlFetcher {

    public boolean accept(String parentUri, String schemaNamespace) {
        Ignore.valueOf_string(parentUri);
        // Namespaces beginning with "Org.OData." are refused, e.g. "Org.OData.Core.V1"; parentUri
        // does not affect the answer.
        return !StringFunction.startsWith(schemaNamespace, "Org.OData.");
    }

    public String fetch(String uri) {
        throw CsdlException.withMessage("CsdlFetcher.fetch(uri) was not implemented.");
    }

    public String fetch(String parentUri, String schemaNamespace) {
        // The namespace is dropped and only parentUri reaches fetch(uri).
        return fetch(parentUri);
    }

    public boolean ignore(String uri, String message) {
        Ignore.valueOf_string(uri);
        Ignore.valueOf_string(message);
        return false;
    }
}
