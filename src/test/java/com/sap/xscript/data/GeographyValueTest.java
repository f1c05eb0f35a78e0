/*
 * Round-trips each geography shape through well-known text, GeoJSON and GML. Each case's WKT, with
 * an SRID prefix, is parsed and formatted back, converted to GeoJSON and parsed back, and written
 * into a GML element and read back, and every route must reproduce the original text. Two extra
 * checks cover GML coordinate order and SRID defaults when the text has no SRID.
 */
package com.sap.xscript.data;

import static org.junit.Assert.assertEquals;

import com.sap.xscript.atom.GeoAtom;
import com.sap.xscript.json.GeoJson;
import com.sap.xscript.xml.XmlElement;

import org.junit.Test;

public class GeographyValueTest {

    @Test
    public void convertsWellKnownTextGeoJsonAndGml() {
        String[][] cases = {
            {"SRID=4326;Point(1 2)", "{\"coordinates\":[1,2],\"type\":\"Point\"}"},
            {"SRID=4326;LineString(1 2,3 4)", "{\"coordinates\":[[1,2],[3,4]],\"type\":\"LineString\"}"},
            {"SRID=4326;Polygon((0 0,1 0,1 1,0 0))", "{\"coordinates\":[[[0,0],[1,0],[1,1],[0,0]]],\"type\":\"Polygon\"}"},
            {"SRID=4326;MultiPoint((1 2),(3 4))", "{\"coordinates\":[[1,2],[3,4]],\"type\":\"MultiPoint\"}"},
            {"SRID=4326;MultiPolygon(((0 0,1 0,1 1,0 0)),((2 2,3 2,3 3,2 2)))",
                "{\"coordinates\":[[[[0,0],[1,0],[1,1],[0,0]]],[[[2,2],[3,2],[3,3],[2,2]]]],\"type\":\"MultiPolygon\"}"},
            {"SRID=4326;Collection(Point(1 2),LineString(1 2,3 4))", "{\"geometries\":[{\"coordinates\":[1,2],\"type\":\"Point\"},"
                + "{\"coordinates\":[[1,2],[3,4]],\"type\":\"LineString\"}],\"type\":\"GeometryCollection\"}"},
        };
        for (String[] c : cases) {
            // Parsing picks the shape from its name. The value's data type is then passed to the
            // GeoJSON and GML parsers so that they build the same shape.
            GeographyValue value = GeographyValue.parseAnyWKT(c[0], true);
            assertEquals(c[0], value.formatWKT(true));
            assertEquals(c[1], GeoJson.format(value));
            assertEquals(c[0], ((GeographyValue) GeoJson.parse(c[1], value.getDataType())).formatWKT(true));
            XmlElement gml = XmlElement.withName("d:Location");
            GeoAtom.format(gml, value);
            assertEquals(c[0], ((GeographyValue) GeoAtom.parse(gml, value.getDataType())).formatWKT(true));
        }
        // Without an SRID, geography text is written with EPSG 4326 as the srsName. GML swaps each
        // coordinate pair, so WKT point (1 2) appears as pos 2 1.
        assertEquals("<d:Location><g:MultiPoint g:srsName=\"http://www.opengis.net/def/crs/EPSG/0/4326\"><g:pointMembers>"
                + "<g:Point><g:pos>2 1</g:pos></g:Point><g:Point><g:pos>4 3</g:pos></g:Point></g:pointMembers></g:MultiPoint>"
                + "</d:Location>", gmlOf(GeographyMultiPoint.parseWKT("MultiPoint((1 2),(3 4))")));
        // Geometry text without an SRID gets SRID 0, and the upper-case shape name is written back
        // in mixed case.
        assertEquals("SRID=0;MultiPolygon(((0 0,1 0,1 1,0 0)))",
                GeometryValue.parseAnyWKT("MULTIPOLYGON(((0 0,1 0,1 1,0 0)))").formatWKT(true));
    }

    /**
     * Formats the value as GML inside a d:Location element and returns that element's text.
     */
    private static String gmlOf(DataValue value) {
        XmlElement gml = XmlElement.withName("d:Location");
        GeoAtom.format(gml, value);
        return gml.toString();
    }
}
