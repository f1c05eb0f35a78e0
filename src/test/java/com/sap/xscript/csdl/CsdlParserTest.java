/*
 * Parses metadata fixtures into CSDL documents and checks the lookups they expose: types by
 * qualified name, sets by container name, local name and type, properties by position and name,
 * navigation bindings, operations, enums, type definitions and annotations. A second group checks
 * that entity values linking each other in a cycle are resolved to their entity set. A third group
 * feeds small broken documents to the parser and checks the start of each CsdlException message.
 * The connections fixture is an OData V2 document, and the people fixture is a V4 document with
 * base types, bound operations and annotations.
 */
package com.sap.xscript.csdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;

import org.junit.Test;

public class CsdlParserTest {

    /**
     * Text of a metadata document in the test resources of this package.
     */
    public static String metadata(String name) {
        // Reads the resource relative to this class's package and closes the stream. Other test
        // classes reuse this method to load the same fixtures.
        return CharStream.fromInput(CsdlParserTest.class.getResourceAsStream(name)).readAndClose();
    }

    /**
     * Property ids must equal list positions starting at zero. The helper is also used on a
     * subtype, whose list starts with the inherited properties.
     */
    private static void assertIds(PropertyInfoList properties) {
        for (int i = 0; i < properties.length(); i++) {
            assertEquals(i, properties.get(i).getId());
        }
    }

    @Test
    public void parsesMetadataIntoLookups() {
        // The second argument names the document. In assertFault it is set to test.xml, and it
        // then shows up in the invalid-document message.
        CsdlDocument document = new CsdlParser().parse(metadata("connections.xml"), "");
        assertEquals(200, document.getVersionCode());
        // Entity sets are keyed by container-qualified name in getEntitySets, getEntitySet takes
        // the local name, and getLookupSets is keyed by the qualified name of the entity type.
        EntitySet connections = document.getEntitySets().get("applications.Container/Connections");
        EntityType connection = connections.getEntityType();
        assertSame(connection, document.getEntityType("applications.Connection"));
        assertSame(connections, document.getEntitySet("Connections"));
        assertSame(connections, document.getLookupSets().get("applications.Connection"));
        PropertyInfoList properties = connection.getPropertyList();
        assertEquals(6, properties.length());
        assertIds(properties);
        // Port is the third property, so it sits at index 2. Edm.Int32 maps to the shared
        // BasicType.INT instance, which assertSame checks by identity.
        assertSame(properties.get(2), connection.getPropertyMap().get("Port"));
        assertSame(BasicType.INT, properties.get(2).getType());
        assertSame(BasicType.INT, document.getBuiltinTypes().get("Edm.Int32"));
        assertEquals("Id", connection.getKeyProperties().get(0).getName());
        // The key property comes out read-only and not nullable.
        assertTrue(connection.getProperty("Id").getReadOnly());
        assertFalse(connection.getProperty("Id").isNullable());
        assertTrue(connection.getProperty("Policies").getType().isComplexList());
        // The first navigation property is typed as a list whose item type is the Capability
        // entity type. The set's path bindings map that navigation to the Capabilities set.
        PropertyInfo capabilities = connection.getNavigationProperties().get(0);
        assertSame(document.getEntityType("applications.Capability"), capabilities.getType().getItemType());
        assertSame(document.getEntitySet("Capabilities"), connections.getPathBindings().get("Capabilities"));
        // Operations can be looked up by local name or by container-qualified name, and both
        // lookups return the same object.
        DataMethod ping = document.getDataMethod("Ping");
        assertSame(BasicType.STRING, ping.getParameters().get(0).getType());
        assertSame(ping, document.getDataMethods().get("applications.Container/Ping"));
    }

    @Test
    public void readsV4BaseTypesBindingsOperationsAndAnnotations() {
        CsdlDocument document = new CsdlParser().parse(metadata("people.xml"), "");
        assertEquals(400, document.getVersionCode());
        EntityType person = document.getEntityType("test.people.Person");
        EntityType employee = document.getEntityType("test.people.Employee");
        // Supertype and subtype links are set both ways. Employee's property list begins with
        // Person's Name property, and the two are the same object.
        assertSame(person, employee.getSupertype());
        assertSame(employee, person.getSubtypes().get(0));
        assertSame(person.getProperty("Name"), employee.getPropertyList().get(0));
        assertIds(employee.getPropertyList());
        assertEquals("Id", employee.getKeyProperties().get(0).getName());
        EnumType color = document.getEnumType("test.people.Color");
        // Enum members keep the values declared in the fixture.
        assertEquals(4, color.getMember("Blue").intValue());
        assertSame(BasicType.STRING, document.getSimpleType("test.people.Code").getDerivedFrom());
        EntitySet employees = document.getEntitySet("Employees");
        // Both the Manager and Reports navigations of Employees bind back to the Employees set
        // itself.
        assertSame(employees, employees.getPathBindings().get("Manager"));
        assertSame(employees, employees.getPathBindings().get("Reports"));
        assertTrue(document.getSingleton("Boss").isSingleton());
        // The bound operation is looked up under its binding type's qualified name followed by the
        // operation name.
        DataMethod rank = document.getDataMethod("test.people.Employee.Rank");
        assertTrue(rank.isBound());
        assertEquals(2, rank.getParameters().length());
        // Oldest's result is tied to the Employees set. Reset is an action rather than a function.
        assertSame(employees, document.getDataMethod("Oldest").getEntitySet());
        assertTrue(document.getDataMethod("Reset").isAction());
        // Annotation values read back as text. Name has no Label annotation, so its annotation map
        // has no entry for it.
        assertEquals("Badge number", employee.getProperty("Badge").getAnnotation("test.people.Label").getValue().toString());
        assertEquals("true", employees.getAnnotation("test.people.Hidden").getValue().toString());
        assertNull(employee.getProperty("Name").getAnnotationMap().get("test.people.Label"));
    }

    @Test
    public void resolvesEntitiesThatLinkEachOther() {
        CsdlDocument document = new CsdlParser().parse(metadata("people.xml"), "");
        EntityType employee = document.getEntityType("test.people.Employee");
        EntityValue boss = EntityValue.ofType(employee);
        EntityValue report = EntityValue.ofType(employee);
        // Manager and Reports link the two values in a cycle. Resolving boss must follow the
        // links, end without looping, and place both values in Employees.
        employee.getProperty("Manager").setEntity(report, boss);
        employee.getProperty("Reports").setEntityList(boss, new EntityValueList().addThis(report));
        document.resolveEntity(boss);
        assertSame(document.getEntitySet("Employees"), boss.getEntitySet());
        assertSame(document.getEntitySet("Employees"), report.getEntitySet());
    }

    /**
     * Wraps content in a minimal V4 document whose only schema, T, holds entity type E, so error
     * messages name T.E.
     */
    private static String withEntityType(String content) {
        return "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\"><edmx:DataServices>"
            + "<Schema Namespace=\"T\"><EntityType Name=\"E\">" + content + "</EntityType></Schema></edmx:DataServices></edmx:Edmx>";
    }

    /**
     * Passes when parsing throws CsdlException with a message that starts with the expected text.
     * Comparing only the prefix lets messages carry more detail. A successful parse fails the
     * test.
     */
    private static void assertFault(String text, String message) {
        try {
            new CsdlParser().parse(text, "test.xml");
            fail(message);
        }
        catch (CsdlException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void faultyDocumentsGiveCsdlException() {
        String keyed = "<Key><PropertyRef Name=\"A\"/></Key><Property Name=\"A\" Type=\"Edm.Int32\"/>";
        // An unclosed root element is reported as an invalid document, named by the second parse
        // argument.
        assertFault("<edmx:Edmx Version=\"4.0\">", "Invalid metadata document test.xml: ");
        assertFault(withEntityType("<Property Name=\"A\" Type=\"Edm.Int32\"/>"), "Entity type T.E has no key.");
        assertFault(withEntityType("<Key><PropertyRef Name=\"B\"/></Key>"), "Key property B is not a property of entity type T.E.");
        // An unknown name in a known schema gives a different message from a reference to a schema
        // that does not exist.
        assertFault(withEntityType(keyed + "<Property Name=\"B\" Type=\"T.Missing\"/>"), "Unknown type T.Missing.");
        assertFault(withEntityType(keyed + "<Property Name=\"B\" Type=\"Other.Thing\"/>"), "Unknown schema: Other");
        // Property names must start with a valid identifier character, so a leading digit is
        // rejected.
        assertFault(withEntityType(keyed + "<Property Name=\"1B\" Type=\"Edm.Int32\"/>"), "Invalid identifier leading character '1'");
    }
}
