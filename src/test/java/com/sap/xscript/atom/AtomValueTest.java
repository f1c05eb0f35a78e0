/*
 * Parses an Atom entry and an Atom feed against the Connections entity set of a CSDL model, then
 * checks that values, links and the feed's count survive writing and reading back. The entry
 * covers a null property, typed Int32 and DateTime values, a collection of complex values, an edit
 * link and a navigation link. The feed holds the entry twice with the id changed, plus an m:count.
 */
package com.sap.xscript.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.csdl.CsdlParserTest;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.xml.XmlDocument;

import org.junit.Test;

public class AtomValueTest {

    private static final String ENTRY = "<entry xmlns=\"http://www.w3.org/2005/Atom\""
        + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
        + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">"
        + "<id>http://host/svc/Connections('c1')</id><title type=\"text\"/><updated>2020-01-02T03:04:05Z</updated>"
        + "<author><name/></author><link rel=\"edit\" title=\"Connection\" href=\"Connections('c1')\"/>"
        + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Capabilities\""
        + " type=\"application/atom+xml;type=feed\" title=\"Capabilities\" href=\"Connections('c1')/Capabilities\"/>"
        + "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>"
        + "<content type=\"application/xml\"><m:properties><d:Id>c1</d:Id><d:DeviceModel m:null=\"true\"/>"
        + "<d:Port m:type=\"Edm.Int32\">443</d:Port><d:Created m:type=\"Edm.DateTime\">2020-01-02T03:04:05</d:Created>"
        + "<d:Policies m:type=\"Collection(applications.Policy)\"><d:element><d:Id>p1</d:Id><d:Level>7</d:Level></d:element>"
        + "</d:Policies></m:properties></content></entry>";

    @Test
    public void readsEntryAndFeedAndWritesThemBack() {
        // The metadata is loaded by file name through CsdlParserTest's helper.
        CsdlDocument document = new CsdlParser().parse(CsdlParserTest.metadata("connections.xml"), "");
        EntitySet connections = document.getEntitySet("Connections");
        EntityType connection = connections.getEntityType();
        // Reading needs both the entity type and a data context scoped to the Connections set.
        EntityValue entity = AtomValue.getEntity(XmlDocument.parse(ENTRY).getRootElement(), connection,
            new DataContext(document).forEntity(connections));
        // DeviceModel, marked m:null, shows as null, Port as a number and Created without a zone;
        // the order here differs from the element order in the XML.
        String values = "{\"Created\":\"2020-01-02T03:04:05\",\"DeviceModel\":null,\"Id\":\"c1\",\"Policies\":[{\"Id\":\"p1\",\"Level\":7}],\"Port\":443}";
        assertEquals(values, entity.toString());
        assertEquals("Connections('c1')", entity.getEditLink());
        // The navigation link's href becomes the read link of the Capabilities list, although no
        // feed is inlined for it.
        assertEquals("Connections('c1')/Capabilities", connection.getProperty("Capabilities").getEntityList(entity).getReadLink());

        // Writing uses a context without the entity set; reading the result must give the same
        // values, so nulls, typed values and the collection all survive the round trip.
        XmlDocument written = AtomValue.entryDocument(entity, new DataContext(document));
        assertEquals(values, AtomValue.getEntity(written.getRootElement(), connection, new DataContext(document)).toString());

        String feed = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">"
            + "<m:count>5</m:count>" + ENTRY + ENTRY.replace("c1", "c2") + "</feed>";
        DataType listType = DataType.listOf(connection);
        EntityValueList list = AtomValue.getEntityList(XmlDocument.parse(feed).getRootElement(), listType, new DataContext(document).forEntity(connections));
        // m:count becomes the list's total count, independent of the two entries actually present.
        assertEquals(Long.valueOf(5), list.getTotalCount());
        assertEquals("c2", connection.getProperty("Id").getString(list.get(1)));
        XmlDocument writtenFeed = AtomValue.formatDocument(list, new DataContext(document).forEntity(connections));
        // Formatting the list writes its total count back as m:count.
        assertTrue(writtenFeed.toString().contains("<m:count>5</m:count>"));
        // Reading the written feed must reproduce the same list text as the original parse.
        assertEquals(list.toString(), AtomValue.getEntityList(writtenFeed.getRootElement(), listType, new DataContext(document)).toString());
    }
}
