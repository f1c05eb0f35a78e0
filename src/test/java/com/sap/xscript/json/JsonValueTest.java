package com.sap.xscript.json;

import static org.junit.Assert.assertEquals;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.ErrorResponse;

import org.junit.Test;

public class JsonValueTest {

    @Test
    public void errorResponseReadsDetails() {
        ErrorResponse response = JsonValue.errorResponse(JsonReader.read("{\"error\":{\"code\":\"E1\",\"message\":\"Failed\","
                + "\"details\":[{\"code\":\"E2\",\"message\":\"Name is too long\",\"target\":\"Name\"}]}}"),
                new DataContext(new CsdlDocument()));
        assertEquals("Failed", response.getMessage());
        ErrorResponse detail = response.getDetails().get(0);
        assertEquals("E2", detail.getCode());
        assertEquals("Name", detail.getTarget());
    }
}
