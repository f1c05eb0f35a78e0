/*
 * Builds a small entity model by hand and, separately, one from the V2 connections fixture. It
 * then formats queries to URL text, parses the text back, and formats the parsed query again,
 * expecting the same URL both times. The hand-built part also checks quoting and escaping in
 * filters and the parsing of a canonical key URL.
 */
package com.sap.xscript.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.csdl.CsdlParserTest;

import org.junit.Test;

public class QueryFormatterTest {

    /**
     * Gives each new property the next id, equal to the list's current length, so ids match list
     * positions as in parsed models. The property is added to both the list and the map, which
     * must stay in step.
     */
    private static PropertyInfo property(PropertyInfoList list, PropertyInfoMap map, String name, DataType type) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setType(type);
        property.setOwningType("NS.Customer");
        property.setId(list.length());
        list.add(property);
        map.set(name, property);
        return property;
    }

    @Test
    public void formatsQueryAndParsesItBack() {
        // Fills every property list that a parsed type would carry. The structural list equals the
        // full list because there are no navigation, stream or complex properties.
        EntityType customer = new EntityType();
        customer.setQualifiedName("NS.Customer");
        customer.setLocalName("Customer");
        PropertyInfoList list = new PropertyInfoList();
        PropertyInfoMap map = new PropertyInfoMap();
        PropertyInfo id = property(list, map, "ID", BasicType.INT);
        PropertyInfo name = property(list, map, "Name", BasicType.STRING);
        PropertyInfo price = property(list, map, "Price", BasicType.DOUBLE);
        id.setKey(true);
        customer.setPropertyList(list);
        customer.setPropertyMap(map);
        customer.setStructuralProperties(list);
        customer.setKeyProperties(new PropertyInfoList().addThis(id));
        customer.setNavigationProperties(new PropertyInfoList());
        customer.setStreamProperties(new PropertyInfoList());
        customer.setComplexProperties(new PropertyInfoList());
        EntitySet customers = new EntitySet();
        customers.setLocalName("Customers");
        customers.setResourcePath("Customers");
        customers.setEntityType(customer);
        // Registers the type and the set in the document's maps so that formatting and parsing
        // through the context can find them by name.
        CsdlDocument document = new CsdlDocument();
        document.setVersionCode(400);
        document.getEntityTypes().set("NS.Customer", customer);
        document.getEntitySets().set("NS.Container/Customers", customers);
        document.getLookupSets().set("Customers", customers);
        DataContext context = new DataContext(document);

        DataQuery query = new DataQuery().from(customers).select(name, price)
                .where(name.equal("O'Neil & Co").and(price.greaterThan(2.5))).orderBy(id).skip(10).top(5);
        String url = QueryFormatter.format(query, context);
        assertEquals("Customers?$select=Name,Price&$filter=((Name%20eq%20'O''Neil%20%26%20Co')%20and%20(Price%20gt%202.5))"
                + "&$orderby=ID&$skip=10&$top=5", url);

        // The parser takes the resource path and the query part separately, and the query part
        // keeps its leading '?'.
        int mark = url.indexOf('?');
        DataQuery parsed = new QueryParser(context).parse(url.substring(0, mark), url.substring(mark));
        assertEquals(customers, parsed.getEntitySet());
        assertEquals("[\"Price\",\"Name\"]", parsed.selectedProperties().toString());
        // Formatting the parsed query must give the original URL, so the filter, order, skip and
        // top survive the round trip.
        assertEquals(url, QueryFormatter.format(parsed, context));
        // A canonical URL with a key in parentheses parses to a key value that holds the single
        // key property ID.
        assertEquals("{\"ID\":42}", QueryParser.parseCanonicalURL("Customers(42)", context).toString());
    }

    @Test
    public void v2InlineCountParsesBack() {
        CsdlDocument document = new CsdlParser().parse(CsdlParserTest.metadata("connections.xml"), "");
        DataContext context = new DataContext(document);
        String url = QueryFormatter.format(new DataQuery().from(document.getEntitySet("Connections")).inlineCount().top(2), context);
        // For this V2 service, an inline count is written as $inlinecount=allpages, after $top.
        assertEquals("Connections?$top=2&$inlinecount=allpages", url);
        int mark = url.indexOf('?');
        DataQuery parsed = new QueryParser(context).parse(url.substring(0, mark), url.substring(mark));
        // Parsing maps that option back to the count-inline flag.
        assertTrue(parsed.getCountInline());
        assertEquals(url, QueryFormatter.format(parsed, context));
    }
}
