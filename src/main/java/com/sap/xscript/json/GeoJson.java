/*
 * Converts spatial data values to GeoJSON objects and back, for both the geography and geometry
 * families of point, multi point, line string, multi line string, polygon, multi polygon and
 * collection types. Formatting runs from format into formatObject, which picks a family, lets
 * formatSRID add an optional "crs" member, and then writes "type" plus either nested "coordinates"
 * arrays or, for collections, a recursive "geometries" list. Parsing runs the same path in
 * reverse: parse into parseObject, which settles the concrete type, then parseGeography or
 * parseGeometry, which read the SRS code through parseSRID and then the coordinates. Every method
 * is static and shares no state, so calls need no set order.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.GeographyCollection;
import com.sap.xscript.data.GeographyLineString;
import com.sap.xscript.data.GeographyMultiLineString;
import com.sap.xscript.data.GeographyMultiPoint;
import com.sap.xscript.data.GeographyMultiPolygon;
import com.sap.xscript.data.GeographyPoint;
import com.sap.xscript.data.GeographyPolygon;
import com.sap.xscript.data.GeographyValue;
import com.sap.xscript.data.GeographyValueList;
import com.sap.xscript.data.GeometryCollection;
import com.sap.xscript.data.GeometryLineString;
import com.sap.xscript.data.GeometryMultiLineString;
import com.sap.xscript.data.GeometryMultiPoint;
import com.sap.xscript.data.GeometryMultiPolygon;
import com.sap.xscript.data.GeometryPoint;
import com.sap.xscript.data.GeometryPolygon;
import com.sap.xscript.data.GeometryValue;
import com.sap.xscript.data.GeometryValueList;
import com.sap.xscript.data.LineStringCoordinates;
import com.sap.xscript.data.MultiLineStringCoordinates;
import com.sap.xscript.data.MultiPointCoordinates;
import com.sap.xscript.data.MultiPolygonCoordinates;
import com.sap.xscript.data.PointCoordinates;
import com.sap.xscript.data.PolygonCoordinates;

/**
 * <p>GeoJson is a geometry data format based on JSON.
 *
 * <p>It supports the following data formats:
 *
 * <ul>
 *  <li>Point
 *  <li>MultiPoint
 *  <li>LineString
 *  <li>MultiLineString
 *  <li>Polygon
 *  <li>MultiPolygon
 *  <li>GeometryCollection
 * </ul>
 *
 * <p>The following example demonstrates how to format a geography value:
 *
 * <xmp>GeographyPolygon p = ...;
 * String s = GeoJson.format (p);</xmp>
 */
public abstract class GeoJson {
    /**
     * Converts a spatial data value to its GeoJson representation as a JSON string.
     */
    public static String format(DataValue value) {
        // A null value gives the JSON literal text rather than an exception, because formatObject
        // calls getDataType on its argument straight away and cannot take null.
        if (value == null) {
            return "null";
        }
        // The whole tree is built first and then turned into text by JsonObject.toString, so
        // formatObject can be reused by callers that want the object form.
        JsonObject jo = formatObject(value);
        return jo.toString();
    }
    /**
     * Emits one nested array per vertex, so a line of three two-dimensional points becomes
     * [[x,y],[x,y],[x,y]]. The array is sized to the vertex count up front and filled by add in
     * stored order, which keeps the vertex order unchanged.
     */
    private static JsonArray formatLineString(LineStringCoordinates coordinates) {
        int n = coordinates.length();
        JsonArray result = new JsonArray(n);
        for (int i = 0 ; i < n ; i++) {
            result.add(formatPoint(coordinates.get(i)));
        }
        return result;
    }
    /**
     * Nests three levels deep: an array of line strings, each an array of points, each an array of
     * numbers, for example [[[x,y],[x,y]],[[x,y],[x,y]]].
     */
    private static JsonArray formatMultiLineString(MultiLineStringCoordinates coordinates) {
        int n = coordinates.length();
        JsonArray result = new JsonArray(n);
        for (int i = 0 ; i < n ; i++) {
            result.add(formatLineString(coordinates.get(i)));
        }
        return result;
    }
    /**
     * Has the same two-level shape as a line string, [[x,y],[x,y]]. Only the "type" member written
     * by formatObject tells the two apart in the output.
     */
    private static JsonArray formatMultiPoint(MultiPointCoordinates coordinates) {
        int n = coordinates.length();
        JsonArray result = new JsonArray(n);
        for (int i = 0 ; i < n ; i++) {
            result.add(formatPoint(coordinates.get(i)));
        }
        return result;
    }
    /**
     * Nests four levels deep: polygons, then rings, then points, then ordinates. Each polygon is
     * delegated to formatPolygon, which delegates its rings to formatLineString.
     */
    private static JsonArray formatMultiPolygon(MultiPolygonCoordinates coordinates) {
        int n = coordinates.length();
        JsonArray result = new JsonArray(n);
        for (int i = 0 ; i < n ; i++) {
            result.add(formatPolygon(coordinates.get(i)));
        }
        return result;
    }
    /**
     * Converts a spatial data value to its GeoJson representation represented as a {@link com.sap.xscript.json.JsonObject JsonObject} object.
     */
    public static JsonObject formatObject(DataValue value) {
        // The type code picks the exact branch, but the family test below runs first, so geography
        // and geometry codes each reach only their own switch. A data type in neither family skips
        // both branches and ends at the JsonException at the bottom.
        DataType dataType = value.getDataType();
        int dataTypeCode = dataType.getCode();
        // Geography values are checked against GeographyValue.DEFAULT_SRID, so a "crs" member is
        // written only when the value's SRS code differs from that default.
        if (dataType.isGeography()) {
            GeographyValue geographyValue = Any_as_data_GeographyValue.cast(value);
            JsonObject result = new JsonObject();
            // geography values default to SRID 4326
            formatSRID(result, geographyValue.getSrsCode(), GeographyValue.DEFAULT_SRID);
            // Each case casts the value to the class that matches its code and writes "type" and
            // "coordinates". A geography code outside these seven cases throws UndefinedException.
            switch (dataTypeCode) {
                case DataType.GEOGRAPHY_POINT: {
                    GeographyPoint geographyPoint = Any_as_data_GeographyPoint.cast(value);
                    result.setString("type", "Point");
                    result.setArray("coordinates", formatPoint(geographyPoint.getCoordinates()));
                    break;
                }
                case DataType.GEOGRAPHY_MULTI_POINT: {
                    GeographyMultiPoint geographyMultiPoint = Any_as_data_GeographyMultiPoint.cast(value);
                    result.setString("type", "MultiPoint");
                    result.setArray("coordinates", formatMultiPoint(geographyMultiPoint.getCoordinates()));
                    break;
                }
                case DataType.GEOGRAPHY_LINE_STRING: {
                    GeographyLineString geographyLineString = Any_as_data_GeographyLineString.cast(value);
                    result.setString("type", "LineString");
                    result.setArray("coordinates", formatLineString(geographyLineString.getCoordinates()));
                    break;
                }
                case DataType.GEOGRAPHY_MULTI_LINE_STRING: {
                    GeographyMultiLineString geographyMultiLineString = Any_as_data_GeographyMultiLineString.cast(value);
                    result.setString("type", "MultiLineString");
                    result.setArray("coordinates", formatMultiLineString(geographyMultiLineString.getCoordinates()));
                    break;
                }
                case DataType.GEOGRAPHY_POLYGON: {
                    GeographyPolygon geographyPolygon = Any_as_data_GeographyPolygon.cast(value);
                    result.setString("type", "Polygon");
                    result.setArray("coordinates", formatPolygon(geographyPolygon.getCoordinates()));
                    break;
                }
                case DataType.GEOGRAPHY_MULTI_POLYGON: {
                    GeographyMultiPolygon geographyMultiPolygon = Any_as_data_GeographyMultiPolygon.cast(value);
                    result.setString("type", "MultiPolygon");
                    result.setArray("coordinates", formatMultiPolygon(geographyMultiPolygon.getCoordinates()));
                    break;
                }
                // Collections have no "coordinates"; their members go under "geometries", the
                // GeoJSON key, even for geography values.
                case DataType.GEOGRAPHY_COLLECTION: {
                    GeographyCollection geographyCollection = Any_as_data_GeographyCollection.cast(value);
                    JsonArray geographies = new JsonArray();
                    GeographyValueList geographyValueList = geographyCollection.getGeographies();
                    int n = geographyValueList.length();
                    for (int i = 0 ; i < n ; i++) {
                        // Each member goes through the full formatObject, so nested collections
                        // work, and a member whose SRS code is not the default gets its own "crs"
                        // member inside the list.
                        geographies.add(formatObject(geographyValueList.get(i)));
                    }
                    result.setString("type", "GeometryCollection");
                    result.setArray("geometries", geographies);
                    break;
                }
                default: {
                    throw new UndefinedException();
                }
            }
            return result;
        }
        else if (dataType.isGeometry()) {
            // Same shape as the geography branch, but the value omitted from output is
            // GeometryValue.DEFAULT_SRID.
            GeometryValue geometryValue = Any_as_data_GeometryValue.cast(value);
            JsonObject result = new JsonObject();
            formatSRID(result, geometryValue.getSrsCode(), GeometryValue.DEFAULT_SRID);
            // A geometry code outside these seven cases throws UndefinedException, just as in the
            // geography switch.
            switch (dataTypeCode) {
                case DataType.GEOMETRY_POINT: {
                    GeometryPoint geometryPoint = Any_as_data_GeometryPoint.cast(value);
                    result.setString("type", "Point");
                    result.setArray("coordinates", formatPoint(geometryPoint.getCoordinates()));
                    break;
                }
                case DataType.GEOMETRY_MULTI_POINT: {
                    GeometryMultiPoint geometryMultiPoint = Any_as_data_GeometryMultiPoint.cast(value);
                    result.setString("type", "MultiPoint");
                    result.setArray("coordinates", formatMultiPoint(geometryMultiPoint.getCoordinates()));
                    break;
                }
                case DataType.GEOMETRY_LINE_STRING: {
                    GeometryLineString geometryLineString = Any_as_data_GeometryLineString.cast(value);
                    result.setString("type", "LineString");
                    result.setArray("coordinates", formatLineString(geometryLineString.getCoordinates()));
                    break;
                }
                case DataType.GEOMETRY_MULTI_LINE_STRING: {
                    GeometryMultiLineString geometryMultiLineString = Any_as_data_GeometryMultiLineString.cast(value);
                    result.setString("type", "MultiLineString");
                    result.setArray("coordinates", formatMultiLineString(geometryMultiLineString.getCoordinates()));
                    break;
                }
                case DataType.GEOMETRY_POLYGON: {
                    GeometryPolygon geometryPolygon = Any_as_data_GeometryPolygon.cast(value);
                    result.setString("type", "Polygon");
                    result.setArray("coordinates", formatPolygon(geometryPolygon.getCoordinates()));
                    break;
                }
                case DataType.GEOMETRY_MULTI_POLYGON: {
                    GeometryMultiPolygon geometryMultiPolygon = Any_as_data_GeometryMultiPolygon.cast(value);
                    result.setString("type", "MultiPolygon");
                    result.setArray("coordinates", formatMultiPolygon(geometryMultiPolygon.getCoordinates()));
                    break;
                }
                // Members are written by recursive formatObject calls in list order, so an empty
                // collection yields "geometries": [].
                case DataType.GEOMETRY_COLLECTION: {
                    GeometryCollection geometryCollection = Any_as_data_GeometryCollection.cast(value);
                    result.setString("type", "GeometryCollection");
                    JsonArray geometries = new JsonArray();
                    GeometryValueList geometryValueList = geometryCollection.getGeometries();
                    int n = geometryValueList.length();
                    for (int i = 0 ; i < n ; i++) {
                        geometries.add(formatObject(geometryValueList.get(i)));
                    }
                    result.setArray("geometries", geometries);
                    break;
                }
                default: {
                    throw new UndefinedException();
                }
            }
            return result;
        }
        // Reached only for data types that are neither geography nor geometry; the message carries
        // the type name so the caller can see which value was passed.
        throw JsonException.withMessage(CharBuffer.join3("GeoJson.format: unexpected type = ", dataType.getName(), "."));
    }
    /**
     * Writes every stored ordinate through JsonValue.fromDouble, in order. The count comes from
     * the coordinates, so points with two, three or more ordinates all pass through with no check
     * on their number.
     */
    private static JsonArray formatPoint(PointCoordinates coordinates) {
        int n = coordinates.length();
        JsonArray result = new JsonArray(n);
        for (int i = 0 ; i < n ; i++) {
            result.add(JsonValue.fromDouble(coordinates.get(i)));
        }
        return result;
    }
    /**
     * A polygon is an array of rings, each written by formatLineString, so one ring of four
     * vertices becomes [[[x,y],[x,y],[x,y],[x,y]]].
     */
    private static JsonArray formatPolygon(PolygonCoordinates coordinates) {
        int n = coordinates.length();
        JsonArray result = new JsonArray(n);
        for (int i = 0 ; i < n ; i++) {
            result.add(formatLineString(coordinates.get(i)));
        }
        return result;
    }
    /**
     * Writes a named CRS member of the form {"type":"name","properties":{"name":"EPSG:<code>"}}
     * into the object passed in. An SRS code of 1234, for example, becomes "EPSG:1234".
     */
    private static void formatSRID(JsonObject result, int srsCode, int defaultSrsCode) {
        // Leaving out the default keeps the output minimal. parseSRID turns a missing "crs" back
        // into the same default, so the SRS code comes back unchanged after a format then parse.
        if (srsCode == defaultSrsCode) {
            return;
        }
        // "srid" is written as an EPSG legacy identifier
        JsonObject properties = new JsonObject();
        properties.setString("name", CharBuffer.join2("EPSG:", IntFunction.toString(srsCode)));
        JsonObject crs = new JsonObject();
        crs.setString("type", "name");
        crs.setObject("properties", properties);
        // Only the "crs" member is set here; the caller adds "type" and "coordinates" to the same
        // object afterwards.
        result.setObject("crs", crs);
    }
    /**
     * Converts a GeoJson representation into a spatial data value of the specified type.
     */
    public static DataValue parse(String data, DataType dataType) {
        // A null root gives a null result with no type check. This matches format, which writes
        // the literal null for a null value.
        JsonElement root = JsonElement.parse(data);
        if (root == null) {
          return null;
        }
        // Any root that is not an object, such as an array, string or number, is rejected. The
        // cast error is wrapped as the cause, so callers only have to handle JsonException.
        if (!(root instanceof JsonObject)) {
            throw JsonException.withCause(CastException.cannotCast(root, "com.sap.xscript.json.JsonObject"));
        }
        JsonObject jsonObject = (JsonObject)root;
        return parseObject(jsonObject, dataType);
    }
    /**
     * Expects a new, empty instance whose class matches dataTypeCode; parseObject creates it. It
     * sets the SRS code first, then fills in either the member list or the coordinates, and
     * returns that same instance.
     */
    private static GeographyValue parseGeography(JsonObject jsonObject, int dataTypeCode, GeographyValue geographyValue) {
        geographyValue.setSrsCode(parseSRID(jsonObject, GeographyValue.DEFAULT_SRID));
        // Collections read "geometries" in place of "coordinates", mirroring what formatObject
        // writes.
        if (dataTypeCode == DataType.GEOGRAPHY_COLLECTION) {
            GeographyCollection geographyCollection = Any_as_data_GeographyCollection.cast(geographyValue);
            JsonArray jsonGeographies = jsonObject.getArray("geometries");
            int n = jsonGeographies.length();
            // The list is created with capacity n and attached before the loop, so each add
            // through getGeographies fills the list that the collection holds.
            geographyCollection.setGeographies(new GeographyValueList(n));
            // Each member is parsed against the generic geography type, so members may be of any
            // concrete geography kind. parseObject then picks the geography code for each member's
            // "type", and the instanceof test guards the cast.
            DataType geographyType = BasicType.GEOGRAPHY_VALUE;
            for (int i = 0 ; i < n ; i++) {
                DataValue value = parseObject(jsonGeographies.getObject(i), geographyType);
                if (!(value instanceof GeographyValue)) {
                    throw new UndefinedException();
                }
                GeographyValue geography = (GeographyValue)value;
                geographyCollection.getGeographies().add(geography);
            }
            return geographyCollection;
        }
        JsonArray jsonCoordinates = jsonObject.getArray("coordinates");
        // parseObject passes only geography codes that match the instance it created, so the
        // default case cannot be reached from there.
        switch (dataTypeCode) {
            case DataType.GEOGRAPHY_POINT: {
                GeographyPoint geographyPoint = Any_as_data_GeographyPoint.cast(geographyValue);
                geographyPoint.setCoordinates(parsePoint(jsonCoordinates));
                return geographyPoint;
            }
            case DataType.GEOGRAPHY_MULTI_POINT: {
                GeographyMultiPoint geographyMultiPoint = Any_as_data_GeographyMultiPoint.cast(geographyValue);
                geographyMultiPoint.setCoordinates(parseMultiPoint(jsonCoordinates));
                return geographyMultiPoint;
            }
            case DataType.GEOGRAPHY_LINE_STRING: {
                GeographyLineString geographyLineString = Any_as_data_GeographyLineString.cast(geographyValue);
                geographyLineString.setCoordinates(parseLineString(jsonCoordinates));
                return geographyLineString;
            }
            case DataType.GEOGRAPHY_MULTI_LINE_STRING: {
                GeographyMultiLineString geographyMultiLineString = Any_as_data_GeographyMultiLineString.cast(geographyValue);
                geographyMultiLineString.setCoordinates(parseMultiLineString(jsonCoordinates));
                return geographyMultiLineString;
            }
            case DataType.GEOGRAPHY_POLYGON: {
                GeographyPolygon geographyPolygon = Any_as_data_GeographyPolygon.cast(geographyValue);
                geographyPolygon.setCoordinates(parsePolygon(jsonCoordinates));
                return geographyPolygon;
            }
            case DataType.GEOGRAPHY_MULTI_POLYGON: {
                GeographyMultiPolygon geographyMultiPolygon = Any_as_data_GeographyMultiPolygon.cast(geographyValue);
                geographyMultiPolygon.setCoordinates(parseMultiPolygon(jsonCoordinates));
                return geographyMultiPolygon;
            }
            default: {
                throw new UndefinedException();
            }
        }
    }
    /**
     * Works the same way as parseGeography for the geometry family, with
     * GeometryValue.DEFAULT_SRID as the fallback SRS code.
     */
    private static GeometryValue parseGeometry(JsonObject jsonObject, int dataTypeCode, GeometryValue geometryValue) {
        geometryValue.setSrsCode(parseSRID(jsonObject, GeometryValue.DEFAULT_SRID));
        if (dataTypeCode == DataType.GEOMETRY_COLLECTION) {
            GeometryCollection geometryCollection = Any_as_data_GeometryCollection.cast(geometryValue);
            JsonArray jsonGeometries = jsonObject.getArray("geometries");
            int n = jsonGeometries.length();
            geometryCollection.setGeometries(new GeometryValueList(n));
            // Members are parsed against the generic geometry type, so any concrete geometry kind
            // is accepted for each member.
            DataType geometryType = BasicType.GEOMETRY_VALUE;
            for (int i = 0 ; i < n ; i++) {
                DataValue value = parseObject(jsonGeometries.getObject(i), geometryType);
                if (!(value instanceof GeometryValue)) {
                    throw new UndefinedException();
                }
                GeometryValue geometry = (GeometryValue)value;
                geometryCollection.getGeometries().add(geometry);
            }
            return geometryCollection;
        }
        JsonArray jsonCoordinates = jsonObject.getArray("coordinates");
        // As with geography, parseObject passes only geometry codes here, so the default case
        // cannot be reached from there.
        switch (dataTypeCode) {
            case DataType.GEOMETRY_POINT: {
                GeometryPoint geometryPoint = Any_as_data_GeometryPoint.cast(geometryValue);
                geometryPoint.setCoordinates(parsePoint(jsonCoordinates));
                return geometryPoint;
            }
            case DataType.GEOMETRY_MULTI_POINT: {
                GeometryMultiPoint geometryMultiPoint = Any_as_data_GeometryMultiPoint.cast(geometryValue);
                geometryMultiPoint.setCoordinates(parseMultiPoint(jsonCoordinates));
                return geometryMultiPoint;
            }
            case DataType.GEOMETRY_LINE_STRING: {
                GeometryLineString geometryLineString = Any_as_data_GeometryLineString.cast(geometryValue);
                geometryLineString.setCoordinates(parseLineString(jsonCoordinates));
                return geometryLineString;
            }
            case DataType.GEOMETRY_MULTI_LINE_STRING: {
                GeometryMultiLineString geometryMultiLineString = Any_as_data_GeometryMultiLineString.cast(geometryValue);
                geometryMultiLineString.setCoordinates(parseMultiLineString(jsonCoordinates));
                return geometryMultiLineString;
            }
            case DataType.GEOMETRY_POLYGON: {
                GeometryPolygon geometryPolygon = Any_as_data_GeometryPolygon.cast(geometryValue);
                geometryPolygon.setCoordinates(parsePolygon(jsonCoordinates));
                return geometryPolygon;
            }
            case DataType.GEOMETRY_MULTI_POLYGON: {
                GeometryMultiPolygon geometryMultiPolygon = Any_as_data_GeometryMultiPolygon.cast(geometryValue);
                geometryMultiPolygon.setCoordinates(parseMultiPolygon(jsonCoordinates));
                return geometryMultiPolygon;
            }
            default: {
                throw new UndefinedException();
            }
        }
    }
    /**
     * Each element must itself be an array of numbers, read by parsePoint; the result keeps the
     * JSON order of the vertices.
     */
    private static LineStringCoordinates parseLineString(JsonArray value) {
        int n = value.length();
        LineStringCoordinates result = new LineStringCoordinates(n);
        for (int i = 0 ; i < n ; i++) {
            PointCoordinates point = parsePoint(value.getArray(i));
            result.add(point);
        }
        return result;
    }
    /**
     * Expects three nesting levels; each inner array is read as a line string by parseLineString.
     */
    private static MultiLineStringCoordinates parseMultiLineString(JsonArray value) {
        int n = value.length();
        MultiLineStringCoordinates result = new MultiLineStringCoordinates(n);
        for (int i = 0 ; i < n ; i++) {
            LineStringCoordinates lineString = parseLineString(value.getArray(i));
            result.add(lineString);
        }
        return result;
    }
    /**
     * Has the same shape as a line string, an array of point arrays; only the type chosen by
     * parseObject makes it a multi point.
     */
    private static MultiPointCoordinates parseMultiPoint(JsonArray value) {
        int n = value.length();
        MultiPointCoordinates result = new MultiPointCoordinates(n);
        for (int i = 0 ; i < n ; i++) {
            PointCoordinates point = parsePoint(value.getArray(i));
            result.add(point);
        }
        return result;
    }
    /**
     * Expects four nesting levels; each element is read as a polygon, and each polygon's rings are
     * read as line strings.
     */
    private static MultiPolygonCoordinates parseMultiPolygon(JsonArray value) {
        int n = value.length();
        MultiPolygonCoordinates result = new MultiPolygonCoordinates(n);
        for (int i = 0 ; i < n ; i++) {
            PolygonCoordinates polygon = parsePolygon(value.getArray(i));
            result.add(polygon);
        }
        return result;
    }
    /**
     * Converts a GeoJson representation into a spatial data value of the specified type.
     *
     * <p>The <tt>dataType</tt> parameter is mandatory.
     */
    public static DataValue parseObject(JsonObject jsonObject, DataType dataType) {
        // Runs in three steps. First it maps the JSON "type" text to a concrete code in the family
        // of the requested type. Then it lets a generic requested type adopt that code. Last, it
        // builds a value only when the requested and found codes are the same.
        int dataTypeCode = dataType.getCode();
        int foundCode;
        String type = jsonObject.getString("type");
        // geography type codes are 32..38, geometry type codes are 42..48
        if (StringOperator.equal(type, "Point")) {
            // The family comes from the requested dataType, not from the JSON. The same "Point"
            // text becomes a geography point or a geometry point depending on the caller. A
            // non-spatial requested type falls to the geometry codes here and then fails in the
            // switch.
            foundCode = dataType.isGeography() ? DataType.GEOGRAPHY_POINT : DataType.GEOMETRY_POINT;
        }
        else if (StringOperator.equal(type, "MultiPoint")) {
            foundCode = dataType.isGeography() ? DataType.GEOGRAPHY_MULTI_POINT : DataType.GEOMETRY_MULTI_POINT;
        }
        else if (StringOperator.equal(type, "LineString")) {
            foundCode = dataType.isGeography() ? DataType.GEOGRAPHY_LINE_STRING : DataType.GEOMETRY_LINE_STRING;
        }
        else if (StringOperator.equal(type, "MultiLineString")) {
            foundCode = dataType.isGeography() ? DataType.GEOGRAPHY_MULTI_LINE_STRING : DataType.GEOMETRY_MULTI_LINE_STRING;
        }
        else if (StringOperator.equal(type, "Polygon")) {
            foundCode = dataType.isGeography() ? DataType.GEOGRAPHY_POLYGON : DataType.GEOMETRY_POLYGON;
        }
        else if (StringOperator.equal(type, "MultiPolygon")) {
            foundCode = dataType.isGeography() ? DataType.GEOGRAPHY_MULTI_POLYGON : DataType.GEOMETRY_MULTI_POLYGON;
        }
        else if (StringOperator.equal(type, "GeometryCollection")) {
            foundCode = dataType.isGeography() ? DataType.GEOGRAPHY_COLLECTION : DataType.GEOMETRY_COLLECTION;
        }
        else {
            // An unrecognised type text gets CODE_UNKNOWN, which matches no case below, so parsing
            // ends in the JsonException naming the text that was found.
            foundCode = DataType.CODE_UNKNOWN;
        }
        // a generic geography (31) or geometry (41) type accepts any matching concrete type
        if (foundCode != dataTypeCode) {
            // Example: requesting GEOGRAPHY_VALUE with "Polygon" gives foundCode
            // GEOGRAPHY_POLYGON, which is a geography code, so dataTypeCode becomes
            // GEOGRAPHY_POLYGON. Requesting GEOMETRY_POINT with "Polygon" gives GEOMETRY_POLYGON;
            // neither branch applies, the codes stay different, and the switch throws.
            if (dataTypeCode == DataType.GEOGRAPHY_VALUE && DataType.forCode(foundCode).isGeography()) {
                dataTypeCode = foundCode;
            }
            else if (dataTypeCode == DataType.GEOMETRY_VALUE && DataType.forCode(foundCode).isGeometry()) {
                dataTypeCode = foundCode;
            }
        }
        // Each case checks foundCode again, so a concrete requested type accepts only that exact
        // JSON type. When they match, an empty instance is created and filled by parseGeography or
        // parseGeometry; when they don't, break leads to the error below.
        switch (dataTypeCode) {
            case DataType.GEOGRAPHY_POINT: {
                if (foundCode == DataType.GEOGRAPHY_POINT) {
                    GeographyPoint geographyPoint = new GeographyPoint();
                    return parseGeography(jsonObject, dataTypeCode, geographyPoint);
                }
                break;
            }
            case DataType.GEOGRAPHY_MULTI_POINT: {
                if (foundCode == DataType.GEOGRAPHY_MULTI_POINT) {
                    GeographyMultiPoint geographyMultiPoint = new GeographyMultiPoint();
                    return parseGeography(jsonObject, dataTypeCode, geographyMultiPoint);
                }
                break;
            }
            case DataType.GEOGRAPHY_LINE_STRING: {
                if (foundCode == DataType.GEOGRAPHY_LINE_STRING) {
                    GeographyLineString geographyLineString = new GeographyLineString();
                    return parseGeography(jsonObject, dataTypeCode, geographyLineString);
                }
                break;
            }
            case DataType.GEOGRAPHY_MULTI_LINE_STRING: {
                if (foundCode == DataType.GEOGRAPHY_MULTI_LINE_STRING) {
                    GeographyMultiLineString geographyMultiLineString = new GeographyMultiLineString();
                    return parseGeography(jsonObject, dataTypeCode, geographyMultiLineString);
                }
                break;
            }
            case DataType.GEOGRAPHY_POLYGON: {
                if (foundCode == DataType.GEOGRAPHY_POLYGON) {
                    GeographyPolygon geographyPolygon = new GeographyPolygon();
                    return parseGeography(jsonObject, dataTypeCode, geographyPolygon);
                }
                break;
            }
            case DataType.GEOGRAPHY_MULTI_POLYGON: {
                if (foundCode == DataType.GEOGRAPHY_MULTI_POLYGON) {
                    GeographyMultiPolygon geographyMultiPolygon = new GeographyMultiPolygon();
                    return parseGeography(jsonObject, dataTypeCode, geographyMultiPolygon);
                }
                break;
            }
            case DataType.GEOGRAPHY_COLLECTION: {
                if (foundCode == DataType.GEOGRAPHY_COLLECTION) {
                    GeographyCollection geographyCollection = new GeographyCollection();
                    return parseGeography(jsonObject, dataTypeCode, geographyCollection);
                }
                break;
            }
            case DataType.GEOMETRY_POINT: {
                if (foundCode == DataType.GEOMETRY_POINT) {
                    GeometryPoint geometryPoint = new GeometryPoint();
                    return parseGeometry(jsonObject, dataTypeCode, geometryPoint);
                }
                break;
            }
            case DataType.GEOMETRY_MULTI_POINT: {
                if (foundCode == DataType.GEOMETRY_MULTI_POINT) {
                    GeometryMultiPoint geometryMultiPoint = new GeometryMultiPoint();
                    return parseGeometry(jsonObject, dataTypeCode, geometryMultiPoint);
                }
                break;
            }
            case DataType.GEOMETRY_LINE_STRING: {
                if (foundCode == DataType.GEOMETRY_LINE_STRING) {
                    GeometryLineString geometryLineString = new GeometryLineString();
                    return parseGeometry(jsonObject, dataTypeCode, geometryLineString);
                }
                break;
            }
            case DataType.GEOMETRY_MULTI_LINE_STRING: {
                if (foundCode == DataType.GEOMETRY_MULTI_LINE_STRING) {
                    GeometryMultiLineString geometryMultiLineString = new GeometryMultiLineString();
                    return parseGeometry(jsonObject, dataTypeCode, geometryMultiLineString);
                }
                break;
            }
            case DataType.GEOMETRY_POLYGON: {
                if (foundCode == DataType.GEOMETRY_POLYGON) {
                    GeometryPolygon geometryPolygon = new GeometryPolygon();
                    return parseGeometry(jsonObject, dataTypeCode, geometryPolygon);
                }
                break;
            }
            case DataType.GEOMETRY_MULTI_POLYGON: {
                if (foundCode == DataType.GEOMETRY_MULTI_POLYGON) {
                    GeometryMultiPolygon geometryMultiPolygon = new GeometryMultiPolygon();
                    return parseGeometry(jsonObject, dataTypeCode, geometryMultiPolygon);
                }
                break;
            }
            case DataType.GEOMETRY_COLLECTION: {
                if (foundCode == DataType.GEOMETRY_COLLECTION) {
                    GeometryCollection geometryCollection = new GeometryCollection();
                    return parseGeometry(jsonObject, dataTypeCode, geometryCollection);
                }
                break;
            }
            default: {
                break;
            }
        }
        // Every type mismatch, unknown type and non-spatial requested type ends here. The message
        // names both the requested type and the raw JSON type text.
        throw JsonException.withMessage(CharBuffer.join5("GeoJson.parse: expected type = ", dataType.getName(), ", found type = ", type, "."));
    }
    private static PointCoordinates parsePoint(JsonArray value) {
        int n = value.length();
        PointCoordinates result = new PointCoordinates(n);
        for (int i = 0 ; i < n ; i++) {
            double coordinate = JsonValue.toDouble(value.get(i));
            result.add(coordinate);
        }
        return result;
    }
    /**
     * A polygon is an array of rings; each ring is read by parseLineString, and the ring order is
     * kept.
     */
    private static PolygonCoordinates parsePolygon(JsonArray value) {
        int n = value.length();
        PolygonCoordinates result = new PolygonCoordinates(n);
        for (int i = 0 ; i < n ; i++) {
            LineStringCoordinates lineString = parseLineString(value.getArray(i));
            result.add(lineString);
        }
        return result;
    }
    /**
     * Returns defaultSRSCode when getNullableObject yields no "crs" member, which is how
     * formatSRID writes a value in the default SRS. Any "crs" that is present must use the named
     * form that formatSRID writes.
     */
    private static int parseSRID(JsonObject jsonObject, int defaultSRSCode) {
        JsonObject crs = jsonObject.getNullableObject("crs");
        if (crs == null) {
            return defaultSRSCode;
        }
        String type = crs.getString("type");
        // Only the named CRS form is accepted; any other "type" throws with the found text quoted.
        if (StringOperator.notEqual(type, "name")) {
            throw JsonException.withMessage(CharBuffer.join3("Expected crs type = \"name\", found crs type = \"", type, "\"."));
        }
        JsonObject properties = crs.getObject("properties");
        String name = properties.getString("name");
        // The name must begin with the "EPSG:" prefix; any other name throws with the full name
        // quoted.
        if (StringFunction.startsWith(name, "EPSG:") == false) {
            throw JsonException.withMessage(CharBuffer.join3("Expected crs name with EPSG legacy identifier, found \"", name, "\"."));
        }
        // Substring index 5 drops the five characters of "EPSG:" and parses the rest as an
        // integer, so "EPSG:1234" gives "1234" and then 1234.
        return SchemaFormat.toInt(StringFunction.substring(name, 5));
    }
}
