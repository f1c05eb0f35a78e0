/*
 * Converts OData JSON payloads to entity values and back. The payloads are an error body with
 * details, a V2 entry and feed read with the connections fixture, and a V4 collection read with
 * the people fixture. Each result is checked through property accessors, then written again and
 * compared with the expected JSON text. A data context built from the parsed document supplies the
 * types, and forEntity ties reading or writing to a given entity set.
 */
package com.sap.xscript.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.csdl.CsdlParserTest;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.ErrorResponse;

import org.junit.Test;

public class JsonValueTest {

    @Test
    public void errorResponseReadsDetails() {
        // The outer error object gives the message, and each entry of details becomes a nested
        // ErrorResponse with its own code, message and target. An empty document is enough here
        // because no entity types are involved.
        ErrorResponse response = JsonValue.errorResponse(JsonReader.read("{\"error\":{\"code\":\"E1\",\"message\":\"Failed\","
                + "\"details\":[{\"code\":\"E2\",\"message\":\"Name is too long\",\"target\":\"Name\"}]}}"),
                new DataContext(new CsdlDocument()));
        assertEquals("Failed", response.getMessage());
        ErrorResponse detail = response.getDetails().get(0);
        assertEquals("E2", detail.getCode());
        assertEquals("Name", detail.getTarget());
    }

    @Test
    public void readsV2EntityAndListAndWritesThemBack() {
        CsdlDocument document = new CsdlParser().parse(CsdlParserTest.metadata("connections.xml"), "");
        EntitySet connections = document.getEntitySet("Connections");
        EntityType connection = connections.getEntityType();
        // The entry uses V2 conventions: a __metadata block, a date in the /Date(milliseconds)/
        // form, a complex collection wrapped in results, and a deferred navigation link.
        String entry = "{\"__metadata\":{\"uri\":\"http://host/svc/Connections('c1')\",\"type\":\"applications.Connection\"},"
            + "\"Id\":\"c1\",\"Port\":443,\"Created\":\"\\/Date(1577934245000)\\/\",\"Policies\":{\"results\":[{\"Id\":\"p1\",\"Level\":7}]},"
            + "\"Capabilities\":{\"__deferred\":{\"uri\":\"http://host/svc/Connections('c1')/Capabilities\"}}}";
        JsonObject d = ((JsonObject) JsonReader.read("{\"d\":" + entry + "}")).getObject("d");
        EntityValue entity = JsonValue.getEntity(d, connection, new DataContext(document).forEntity(connections));
        // The entity text lists properties sorted by name, shows the date as ISO text without a
        // zone, unwraps the collection, and leaves out the metadata and the deferred navigation.
        assertEquals("{\"Created\":\"2020-01-02T03:04:05\",\"Id\":\"c1\",\"Policies\":[{\"Id\":\"p1\",\"Level\":7}],\"Port\":443}", entity.toString());
        // The entity id is the metadata uri with the service root cut off. The deferred uri
        // becomes the navigation list's read link in the same relative form.
        assertEquals("Connections('c1')", entity.getEntityID());
        assertEquals("Connections('c1')/Capabilities", connection.getProperty("Capabilities").getEntityList(entity).getReadLink());
        // Writing back restores the /Date(...)/ form but emits neither the metadata block nor the
        // deferred link.
        String written = "{\"Created\":\"\\/Date(1577934245000)\\/\",\"Id\":\"c1\",\"Policies\":[{\"Id\":\"p1\",\"Level\":7}],\"Port\":443}";
        assertEquals(written, JsonValue.fromEntityValue(entity, new DataContext(document)).toString());

        // The V2 feed carries its count as a string. It is read as a number and written back as a
        // number.
        JsonObject feed = ((JsonObject) JsonReader.read("{\"d\":{\"__count\":\"3\",\"results\":[" + entry + "]}}")).getObject("d");
        EntityValueList list = JsonValue.getEntityList(feed, DataType.listOf(connection), new DataContext(document).forEntity(connections));
        assertEquals(Long.valueOf(3), list.getTotalCount());
        assertEquals("{\"d\":{\"__count\":3,\"results\":[" + written + "]}}",
            JsonValue.formatDocument(list, new DataContext(document).forEntity(connections)).toString());
    }

    @Test
    public void readsV4EntityListIntoItsSetAndWritesItBack() {
        CsdlDocument document = new CsdlParser().parse(CsdlParserTest.metadata("people.xml"), "");
        EntitySet employees = document.getEntitySet("Employees");
        EntityType employee = employees.getEntityType();
        // The V4 payload carries the count as an annotation, names each entity's type with
        // @odata.type, and nests a related employee inline under Reports.
        String text = "{\"@odata.context\":\"$metadata#Employees\",\"@odata.count\":2,\"value\":[{\"@odata.type\":\"#test.people.Employee\","
            + "\"Badge\":\"B1\",\"Color\":\"Blue\",\"Id\":1,\"Name\":\"Ann\",\"Reports\":[{\"@odata.type\":\"#test.people.Employee\",\"Id\":2,\"Name\":\"Bob\"}]}]}";
        EntityValueList list = JsonValue.getEntityList(JsonReader.read(text), DataType.listOf(employee), new DataContext(document));
        EntityValue ann = list.get(0);
        // Both the top-level entity and the inline one end up in Employees, the second through the
        // Reports binding.
        assertSame(employees, ann.getEntitySet());
        EntityValue bob = employee.getProperty("Reports").getEntityList(ann).get(0);
        assertSame(employees, bob.getEntitySet());
        assertEquals("Bob", employee.getProperty("Name").getString(bob));
        // Enum properties are read from member names.
        assertEquals("Blue", employee.getProperty("Color").getEnum(ann).getName());
        // With SEND_TO_CLIENT, the written document keeps the @odata annotations and also adds the
        // collection's type just before value.
        DataContext context = new DataContext(document).forEntity(employees).withOptions(DataContext.SEND_TO_CLIENT);
        assertEquals(text.replace("\"value\"", "\"@odata.type\":\"#Collection(test.people.Employee)\",\"value\""),
            JsonValue.formatDocument(list, context).toString());
    }
}
