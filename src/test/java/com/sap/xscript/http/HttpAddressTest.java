/*
 * Checks that an absolute URL splits into scheme, host, port, origin and path with query, and that
 * data service exceptions map HTTP status codes to their reason phrases.
 */
package com.sap.xscript.http;

import static org.junit.Assert.assertEquals;

import com.sap.xscript.data.DataServiceException;

import org.junit.Test;

public class HttpAddressTest {

    @Test
    public void parsesAddressIntoParts() {
        HttpAddress address = HttpAddress.parse("https://example.com:8443/odata/Customers?$top=2#frag");
        assertEquals("https", address.getScheme());
        assertEquals("example.com", address.getHost());
        assertEquals(8443, address.getPort());
        assertEquals("https://example.com:8443", address.schemeAndAuthority());
        // The fragment is dropped from pathAndQuery, while the query string is kept.
        assertEquals("/odata/Customers?$top=2", address.pathAndQuery());
    }

    @Test
    public void dataServiceExceptionGivesStatusText() {
        assertEquals("Not Found", DataServiceException.withStatus(404).getStatusText());
        assertEquals("Precondition Failed", DataServiceException.withStatus(412).getStatusText());
    }
}
