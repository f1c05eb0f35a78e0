/*
 * Converts geography and geometry data values to and from GML held in XmlElement trees. format
 * checks the value's type code and hands it to one builder per shape, which nests Point,
 * LineString, Polygon, MultiPoint, MultiCurve, MultiSurface or MultiGeometry elements with an
 * srsName attribute and coordinate text. parse works out the concrete type from a "type" attribute
 * or the first child's element name and checks it against the expected type. It then creates an
 * empty value of that type and fills it: the parser locates the GML element, collects pairs of
 * numbers from pos, posList or coordinates elements, and records the SRS on the value. Collections
 * recurse through format and parse once per member, and all members are static, so no state is
 * shared between calls.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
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
import com.sap.xscript.data.StringList;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlNode;
import com.sap.xscript.xml.XmlNodeList;

/**
 * Holds only static members and is abstract, so it is not instantiated directly. The mixed-case
 * name constants are used for writing (with the "g:" prefix) and for exact-case lookups through
 * getElement, findAll and findOne. The constants ending in _LC are compared against lowercased
 * local names, which makes type detection and member detection case-insensitive.
 */
public abstract class GeoAtom {
    private static final String COORDINATES       = "coordinates";
    private static final String EXTERIOR          = "exterior";

    private static final String GEOMETRY_MEMBER    = "geometryMember";
    private static final String GEOMETRY_MEMBER_LC = "geometrymember";
    private static final String GEOMETRY_MEMBERS    = "geometryMembers";
    private static final String GEOMETRY_MEMBERS_LC = "geometrymembers";

    private static final String LINEAR_RING       = "LinearRing";

    private static final String LINE_STRING       = "LineString";
    private static final String LINE_STRING_LC    = "linestring";

    private static final String MULTI_CURVE       = "MultiCurve";
    private static final String MULTI_CURVE_LC    = "multicurve";

    private static final String MULTI_GEOMETRY    = "MultiGeometry";
    private static final String MULTI_GEOMETRY_LC = "multigeometry";

    private static final String MULTI_LINE_STRING = "MultiLineString";

    private static final String MULTI_POINT       = "MultiPoint";
    private static final String MULTI_POINT_LC    = "multipoint";

    private static final String MULTI_POLYGON     = "MultiPolygon";

    private static final String MULTI_SURFACE     = "MultiSurface";
    private static final String MULTI_SURFACE_LC  = "multisurface";

    private static final String POINT             = "Point";
    private static final String POINT_LC          = "point";

    private static final String POLYGON           = "Polygon";
    private static final String POLYGON_LC        = "polygon";

    /**
     * The three coordinate containers are pos, posList and coordinates. The multi-point parsers
     * read them in that fixed order: every pos first, then every posList, then every coordinates
     * element.
     */
    private static final String POS                = "pos";
    private static final String POS_LIST          = "posList";

    private static final String SRS_NAME          = "srsName";

    /**
     * Only builds the exception; each caller throws it. The message embeds the string form of the
     * element that could not be read.
     */
    private static AtomException cannotParse(XmlElement element) {
        return AtomException.withMessage(CharBuffer.join2("Cannot parse coordinates from GML element: ", ObjectFunction.toString(element)));
    }

    /**
     * Depth-first pre-order walk that includes parent itself, appending every element whose local
     * name equals localName exactly (case-sensitive) to elements. Because the walk runs through
     * all descendants, nested members are found however deeply they are wrapped.
     */
    private static void findAll(XmlElement parent, String localName, XmlElementList elements) {
        if (StringOperator.equal(parent.getLocalName(), localName)) {
            elements.add(parent);
        }
        XmlNodeList children = parent.getChildNodes();
        for (int i = 0, n = children.length(); i < n; i++) {
            XmlNode child = children.get(i);
            if (child instanceof XmlElement) {
                findAll((XmlElement) child, localName, elements);
            }
        }
    }

    /**
     * Same pre-order walk as findAll, but it stops at the first match. It returns null when
     * neither parent nor any descendant has the given local name.
     */
    private static XmlElement findOne(XmlElement parent, String localName) {
        if (StringOperator.equal(parent.getLocalName(), localName)) {
            return parent;
        }
        XmlNodeList children = parent.getChildNodes();
        for (int i = 0, n = children.length(); i < n; i++) {
            XmlNode child = children.get(i);
            if (child instanceof XmlElement) {
                XmlElement found = findOne((XmlElement) child, localName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a geo data value as GML into the given element.
     */
    public static void format(XmlElement out, DataValue value) {
        // Geography codes are checked first and geometry codes second. Each case casts the value,
        // writes exactly one top-level shape element into out and returns. A type that is neither
        // a supported geography code nor a supported geometry code falls through both switches to
        // the UsageException.
        DataType type = value.getDataType();
        int typeCode = type.getCode();
        if (type.isGeography()) {
            switch (typeCode) {
                case DataType.GEOGRAPHY_POINT:
                    GeographyPoint point = Any_as_data_GeographyPoint.cast(value);
                    formatPoint(out, point.getCoordinates(), point.getSrsCode(), point.getSrsName(), false);
                    return; // success
                case DataType.GEOGRAPHY_MULTI_POINT:
                    GeographyMultiPoint multiPoint = Any_as_data_GeographyMultiPoint.cast(value);
                    formatMultiPoint(out, multiPoint.getCoordinates(), multiPoint.getSrsCode(), multiPoint.getSrsName(), false);
                    return; // success
                case DataType.GEOGRAPHY_LINE_STRING:
                    GeographyLineString lineString = Any_as_data_GeographyLineString.cast(value);
                    formatLineString(out, lineString.getCoordinates(), lineString.getSrsCode(), lineString.getSrsName(), false);
                    return; // success
                case DataType.GEOGRAPHY_MULTI_LINE_STRING:
                    GeographyMultiLineString multiLineString = Any_as_data_GeographyMultiLineString.cast(value);
                    formatMultiLineString(out, multiLineString.getCoordinates(), multiLineString.getSrsCode(), multiLineString.getSrsName(), false);
                    return; // success
                case DataType.GEOGRAPHY_POLYGON:
                    GeographyPolygon polygon = Any_as_data_GeographyPolygon.cast(value);
                    formatPolygon(out, polygon.getCoordinates(), polygon.getSrsCode(), polygon.getSrsName(), false);
                    return; // success
                case DataType.GEOGRAPHY_MULTI_POLYGON:
                    GeographyMultiPolygon multiPolygon = Any_as_data_GeographyMultiPolygon.cast(value);
                    formatMultiPolygon(out, multiPolygon.getCoordinates(), multiPolygon.getSrsCode(), multiPolygon.getSrsName(), false);
                    return; // success
                case DataType.GEOGRAPHY_COLLECTION:
                    GeographyCollection collection = Any_as_data_GeographyCollection.cast(value);
                    // Each member is written through format itself, so every member carries its
                    // own srsName attribute and may itself be a nested collection.
                    formatMultiGeography(out, collection.getGeographies());
                    XmlElement multiElement = out;
                    // multiElement is the same reference as out, so the collection's srsName is
                    // attached to the caller-supplied element, not to the MultiGeometry child.
                    // parseGeography reads it back from that same outer element through parseSRS.
                    multiElement.addAttribute("g:" + SRS_NAME, formatSRS(collection.getSrsCode(), collection.getSrsName()));
                    return; // success
                default:
                    break;
            }
        }
        if (type.isGeometry()) {
            switch (typeCode) {
                case DataType.GEOMETRY_POINT:
                    GeometryPoint point = Any_as_data_GeometryPoint.cast(value);
                    formatPoint(out, point.getCoordinates(), point.getSrsCode(), point.getSrsName(), false);
                    return; // success
                case DataType.GEOMETRY_MULTI_POINT:
                    GeometryMultiPoint multiPoint = Any_as_data_GeometryMultiPoint.cast(value);
                    formatMultiPoint(out, multiPoint.getCoordinates(), multiPoint.getSrsCode(), multiPoint.getSrsName(), false);
                    return; // success
                case DataType.GEOMETRY_LINE_STRING:
                    GeometryLineString lineString = Any_as_data_GeometryLineString.cast(value);
                    formatLineString(out, lineString.getCoordinates(), lineString.getSrsCode(), lineString.getSrsName(), false);
                    return; // success
                case DataType.GEOMETRY_MULTI_LINE_STRING:
                    GeometryMultiLineString multiLineString = Any_as_data_GeometryMultiLineString.cast(value);
                    formatMultiLineString(out, multiLineString.getCoordinates(), multiLineString.getSrsCode(), multiLineString.getSrsName(), false);
                    return; // success
                case DataType.GEOMETRY_POLYGON:
                    GeometryPolygon polygon = Any_as_data_GeometryPolygon.cast(value);
                    formatPolygon(out, polygon.getCoordinates(), polygon.getSrsCode(), polygon.getSrsName(), false);
                    return; // success
                case DataType.GEOMETRY_MULTI_POLYGON:
                    GeometryMultiPolygon multiPolygon = Any_as_data_GeometryMultiPolygon.cast(value);
                    formatMultiPolygon(out, multiPolygon.getCoordinates(), multiPolygon.getSrsCode(), multiPolygon.getSrsName(), false);
                    return; // success
                case DataType.GEOMETRY_COLLECTION:
                    GeometryCollection collection = Any_as_data_GeometryCollection.cast(value);
                    // Mirrors the geography collection case: the members go into a MultiGeometry
                    // child, and the srsName attribute goes on out itself.
                    formatMultiGeometry(out, collection.getGeometries());
                    XmlElement multiElement = out;
                    multiElement.addAttribute("g:" + SRS_NAME, formatSRS(collection.getSrsCode(), collection.getSrsName()));
                    return; // success
                default:
                    break;
            }
        }
        throw UsageException.withMessage(CharBuffer.join2("GeoAtom.format: unexpected type = ", type.getName()));
    }

    /**
     * Produces LineString, with an optional srsName, containing one posList. omitSRS is true when
     * the string is written as a member of a MultiCurve, because the parent already carries the
     * srsName.
     */
    private static void formatLineString(XmlElement out, LineStringCoordinates coordinates, int srsCode, String srsName, boolean omitSRS) {
        XmlElement lineStringElement = XmlElement.withName("g:" + LINE_STRING);
        if (!omitSRS) {
            lineStringElement.addAttribute("g:" + SRS_NAME, formatSRS(srsCode, srsName));
        }
        lineStringElement.addElement(formatPosListLineString(coordinates, srsCode));
        out.addElement(lineStringElement);
    }

    /**
     * Produces MultiGeometry wrapping a single geometryMembers element. An empty list still yields
     * both elements with no children.
     */
    private static void formatMultiGeography(XmlElement out, GeographyValueList geographyMembers) {
        XmlElement multiElement = XmlElement.withName("g:" + MULTI_GEOMETRY);
        XmlElement membersElement = XmlElement.withName("g:" + GEOMETRY_MEMBERS);
        // The member is formatted by the public format, not by a shape helper, so nested
        // collections and per-member srsName are handled there.
        for (int m = 0, l = geographyMembers.length(); m < l; m++) {
            format(membersElement, geographyMembers.get(m));
        }
        multiElement.addElement(membersElement);
        out.addElement(multiElement);
    }

    /**
     * Geometry counterpart of formatMultiGeography and has the same shape: MultiGeometry, then
     * geometryMembers, then one fully formatted element per member.
     */
    private static void formatMultiGeometry(XmlElement out, GeometryValueList geometryMembers) {
        XmlElement multiElement = XmlElement.withName("g:" + MULTI_GEOMETRY);
        XmlElement membersElement = XmlElement.withName("g:" + GEOMETRY_MEMBERS);
        for (int m = 0, l = geometryMembers.length(); m < l; m++) {
            format(membersElement, geometryMembers.get(m));
        }
        multiElement.addElement(membersElement);
        out.addElement(multiElement);
    }

    /**
     * Written as MultiCurve/curveMembers with one LineString per member and no srsName on the
     * members. parseMultiLineString reads it back by collecting every LineString beneath the
     * MultiCurve.
     */
    private static void formatMultiLineString(XmlElement out, MultiLineStringCoordinates coordinates, int srsCode, String srsName, boolean omitSRS) {
        XmlElement multiLineStringElement = XmlElement.withName("g:" + MULTI_CURVE);
        if (!omitSRS) {
            multiLineStringElement.addAttribute("g:" + SRS_NAME, formatSRS(srsCode, srsName));
        }
        XmlElement membersElement = XmlElement.withName("g:curveMembers");
        for (int m = 0, l = coordinates.length(); m < l; m++) {
            LineStringCoordinates member = coordinates.get(m);
            formatLineString(membersElement, member, srsCode, srsName, true);
        }
        multiLineStringElement.addElement(membersElement);
        out.addElement(multiLineStringElement);
    }

    /**
     * Written as MultiPoint/pointMembers with one Point per coordinate pair, each Point holding a
     * single pos and no srsName of its own.
     */
    private static void formatMultiPoint(XmlElement out, MultiPointCoordinates coordinates, int srsCode, String srsName, boolean omitSRS) {
        XmlElement multiPointElement = XmlElement.withName("g:" + MULTI_POINT);
        if (!omitSRS) {
            multiPointElement.addAttribute("g:" + SRS_NAME, formatSRS(srsCode, srsName));
        }
        XmlElement membersElement = XmlElement.withName("g:pointMembers");
        for (int m = 0, l = coordinates.length(); m < l; m++) {
            PointCoordinates member = coordinates.get(m);
            formatPoint(membersElement, member, srsCode, srsName, true);
        }
        multiPointElement.addElement(membersElement);
        out.addElement(multiPointElement);
    }

    /**
     * Written as MultiSurface/surfaceMembers with one Polygon per member. The members omit
     * srsName, and each member keeps its own exterior/interior structure.
     */
    private static void formatMultiPolygon(XmlElement out, MultiPolygonCoordinates coordinates, int srsCode, String srsName, boolean omitSRS) {
        XmlElement multiPolygonElement = XmlElement.withName("g:" + MULTI_SURFACE);
        if (!omitSRS) {
            multiPolygonElement.addAttribute("g:" + SRS_NAME, formatSRS(srsCode, srsName));
        }
        XmlElement membersElement = XmlElement.withName("g:surfaceMembers");
        for (int m = 0, l = coordinates.length(); m < l; m++) {
            PolygonCoordinates member = coordinates.get(m);
            formatPolygon(membersElement, member, srsCode, srsName, true);
        }
        multiPolygonElement.addElement(membersElement);
        out.addElement(multiPolygonElement);
    }

    /**
     * Produces Point with an optional srsName and one pos child that holds the two numbers of the
     * point.
     */
    private static void formatPoint(XmlElement out, PointCoordinates coordinates, int srsCode, String srsName, boolean omitSRS) {
        XmlElement pointElement = XmlElement.withName("g:" + POINT);
        if (!omitSRS) {
            pointElement.addAttribute("g:" + SRS_NAME, formatSRS(srsCode, srsName));
        }
        pointElement.addElement(formatPos(coordinates, srsCode));
        out.addElement(pointElement);
    }

    /**
     * Ring 0 becomes the exterior LinearRing, and every further ring goes into a single shared
     * interior element. For example, three rings give one exterior ring and one interior element
     * holding two LinearRings. A polygon with zero rings yields a bare Polygon element.
     */
    private static void formatPolygon(XmlElement out, PolygonCoordinates coordinates, int srsCode, String srsName, boolean omitSRS) {
        XmlElement polygonElement = XmlElement.withName("g:" + POLYGON);
        if (!omitSRS) {
            polygonElement.addAttribute("g:" + SRS_NAME, formatSRS(srsCode, srsName));
        }
        int lineCount = coordinates.length();
        if (lineCount >= 1) {
            LineStringCoordinates lineString = coordinates.get(0);
            XmlElement exteriorElement = XmlElement.withName("g:" + EXTERIOR);
            XmlElement linearRingElement = XmlElement.withName("g:" + LINEAR_RING);
            linearRingElement.addElement(formatPosListLineString(lineString, srsCode));
            exteriorElement.addElement(linearRingElement);
            polygonElement.addElement(exteriorElement);
        }
        // Only one interior element is created, and all inner rings are placed inside it in their
        // original order.
        if (lineCount >= 2) {
            XmlElement interiorElement = XmlElement.withName("g:interior");
            for (int i = 1; i < lineCount; i++) {
                LineStringCoordinates lineString = coordinates.get(i);
                XmlElement linearRingElement = XmlElement.withName("g:" + LINEAR_RING);
                linearRingElement.addElement(formatPosListLineString(lineString, srsCode));
                interiorElement.addElement(linearRingElement);
            }
            polygonElement.addElement(interiorElement);
        }
        out.addElement(polygonElement);
    }

    /**
     * Wraps the text of a single coordinate pair in a pos element.
     */
    private static XmlElement formatPos(PointCoordinates coordinates, int srsCode) {
        String text = formatPosText(coordinates, srsCode);
        return XmlElement.withName("g:" + POS).addText(text);
    }

    /**
     * Joins the pair texts of all points with single spaces. For example, two points whose pair
     * texts are "a b" and "c d" give "a b c d". A line string with no points gives a posList with
     * empty text.
     */
    private static XmlElement formatPosListLineString(LineStringCoordinates coordinates, int srsCode) {
        CharBuffer text = new CharBuffer();
        for (int n = 0, l = coordinates.length(); n < l; n++) {
            PointCoordinates pos = coordinates.get(n);
            // Adds a separator before every pair except the first. This works because every pair
            // text contains at least the middle space, so the buffer is non-empty after the first
            // pair.
            if (text.getLength() != 0) {
                text.add(' ');
            }
            text.append(formatPosText(pos, srsCode));
        }
        return XmlElement.withName("g:" + POS_LIST).addText(text.toString());
    }

    private static XmlElement formatPosListMultiPoint(MultiPointCoordinates coordinates, int srsCode) {
        CharBuffer text = new CharBuffer();
        for (int n = 0, l = coordinates.length(); n < l; n++) {
            PointCoordinates pos = coordinates.get(n);
            if (text.getLength() != 0) {
                text.add(' ');
            }
            text.append(formatPosText(pos, srsCode));
        }
        return XmlElement.withName("g:" + POS_LIST).addText(text.toString());
    }

    /**
     * srsCode is accepted but discarded through Ignore, so the axis order never depends on the
     * reference system. When reading back, the parsers store the first number with setY and the
     * second with setX.
     */
    private static String formatPosText(PointCoordinates coordinates, int srsCode) {
        Ignore.valueOf_int(srsCode);
        // written as (latitude, longitude)
        return CharBuffer.join3(DoubleFunction.toString(coordinates.getLatitude()), " ", DoubleFunction.toString(coordinates.getLongitude()));
    }

    /**
     * An explicit srsName is written unchanged. Otherwise a URI is built from the fixed EPSG
     * prefix followed by the decimal code; for example, srsCode 4326 gives the prefix followed by
     * "4326".
     */
    private static String formatSRS(int srsCode, String srsName) {
        if (srsName != null) {
            return NullableString.getValue(srsName);
        } else {
            return CharBuffer.join2("http://www.opengis.net/def/crs/EPSG/0/", IntFunction.toString(srsCode));
        }
    }

    public static DataValue parse(XmlElement element, DataType expectedType) {
        // pick up the expected type code from the expected type
        int expectedTypeCode = expectedType.getCode();

        // determine the type of the GeoAtom based on either the 1. "type" attribute or 2. the first child element name
        // The type name may carry an "Edm." prefix, e.g. "Edm.GeometryPoint", or not, e.g. "GeometryPoint"
        String parsedTypeName = AtomValue.getOptionalAttribute(element, "type");
        // Without a type attribute, the kind comes from the element name of the first child node.
        // parseType casts that node to an element, so the first child must be an element.
        if (parsedTypeName == null) {
            parsedTypeName = parseType(element.getChildNodes().first(), expectedType);
        }
        // For example, "Edm.GeometryPoint" becomes "GeometryPoint" by dropping the first four
        // characters.
        if (StringFunction.startsWith(parsedTypeName, "Edm.")) {
            parsedTypeName = StringFunction.substring(parsedTypeName, 4);
        }

        // pick up the parsed type code from the parsed type
        DataType parsedType = DataType.forName(parsedTypeName);
        int parsedTypeCode = parsedType.getCode();

        // if the parsed type is different from the expected type... then convert the code of parsed data to expected code
        boolean typeCompatible = false;
        // There are three ways to be compatible: an exact code match, an abstract GeographyValue
        // expected with any geography parsed, or an abstract GeometryValue expected with any
        // geometry parsed. In the last two, expectedTypeCode is replaced by the parsed code. For
        // example, expecting GeographyValue and parsing GeographyPolygon continues as a polygon,
        // while expecting GeometryPoint and parsing GeometryPolygon reaches the AtomException
        // below.
        if (parsedTypeCode == expectedType.getCode()) {
            typeCompatible = true;
        } else if (expectedType.getCode() == DataType.GEOGRAPHY_VALUE && parsedType.isGeography()) {
            typeCompatible = true;
            expectedTypeCode = parsedTypeCode;
        } else if (expectedType.getCode() == DataType.GEOMETRY_VALUE && parsedType.isGeometry()) {
            typeCompatible = true;
            expectedTypeCode = parsedTypeCode;
        }

        if (typeCompatible) {
            // In every compatible branch, expectedTypeCode has ended up equal to parsedTypeCode.
            // The helper therefore selects the case matching the class of the fresh empty value
            // created here. A compatible but abstract parsed type, such as GeographyValue itself,
            // hits default and ends in the exception.
            switch (parsedTypeCode) {
                case DataType.GEOGRAPHY_POINT:
                    return parseGeography(element, expectedTypeCode, new GeographyPoint());
                case DataType.GEOGRAPHY_MULTI_POINT:
                    return parseGeography(element, expectedTypeCode, new GeographyMultiPoint());
                case DataType.GEOGRAPHY_LINE_STRING:
                    return parseGeography(element, expectedTypeCode, new GeographyLineString());
                case DataType.GEOGRAPHY_MULTI_LINE_STRING:
                    return parseGeography(element, expectedTypeCode, new GeographyMultiLineString());
                case DataType.GEOGRAPHY_POLYGON:
                    return parseGeography(element, expectedTypeCode, new GeographyPolygon());
                case DataType.GEOGRAPHY_MULTI_POLYGON:
                    return parseGeography(element, expectedTypeCode, new GeographyMultiPolygon());
                case DataType.GEOGRAPHY_COLLECTION:
                    return parseGeography(element, expectedTypeCode, new GeographyCollection());
                case DataType.GEOMETRY_POINT:
                    return parseGeometry(element, expectedTypeCode, new GeometryPoint());
                case DataType.GEOMETRY_MULTI_POINT:
                    return parseGeometry(element, expectedTypeCode, new GeometryMultiPoint());
                case DataType.GEOMETRY_LINE_STRING:
                    return parseGeometry(element, expectedTypeCode, new GeometryLineString());
                case DataType.GEOMETRY_MULTI_LINE_STRING:
                    return parseGeometry(element, expectedTypeCode, new GeometryMultiLineString());
                case DataType.GEOMETRY_POLYGON:
                    return parseGeometry(element, expectedTypeCode, new GeometryPolygon());
                case DataType.GEOMETRY_MULTI_POLYGON:
                    return parseGeometry(element, expectedTypeCode, new GeometryMultiPolygon());
                case DataType.GEOMETRY_COLLECTION:
                    return parseGeometry(element, expectedTypeCode, new GeometryCollection());
                default:
                    break;
            }
        }

        throw AtomException.withMessage(CharBuffer.join4("GeoAtom.parse: expected type = ", expectedType.getName(), ", found type = ", parsedTypeName));
    }

    /**
     * Fills value in place and returns that same instance. The per-shape parsers also write the
     * srsName and srsCode onto it, because value is passed as the holder.
     */
    private static GeographyValue parseGeography(XmlElement element, int typeCode, GeographyValue value) {
        switch (typeCode) {
            case DataType.GEOGRAPHY_POINT:
                GeographyPoint point = Any_as_data_GeographyPoint.cast(value);
                point.setCoordinates(parsePoint(element, value));
                return value;
            case DataType.GEOGRAPHY_MULTI_POINT:
                GeographyMultiPoint multiPoint = Any_as_data_GeographyMultiPoint.cast(value);
                multiPoint.setCoordinates(parseMultiPoint(element, value));
                return value;
            case DataType.GEOGRAPHY_LINE_STRING:
                GeographyLineString lineString = Any_as_data_GeographyLineString.cast(value);
                lineString.setCoordinates(parseLineString(element, value));
                return value;
            case DataType.GEOGRAPHY_MULTI_LINE_STRING:
                GeographyMultiLineString multiLineString = Any_as_data_GeographyMultiLineString.cast(value);
                multiLineString.setCoordinates(parseMultiLineString(element, value));
                return value;
            case DataType.GEOGRAPHY_POLYGON:
                GeographyPolygon polygon = Any_as_data_GeographyPolygon.cast(value);
                polygon.setCoordinates(parsePolygon(element, value));
                return value;
            case DataType.GEOGRAPHY_MULTI_POLYGON:
                GeographyMultiPolygon multiPolygon = Any_as_data_GeographyMultiPolygon.cast(value);
                multiPolygon.setCoordinates(parseMultiPolygon(element, value));
                return value;
            case DataType.GEOGRAPHY_COLLECTION:
                GeographyCollection collection = Any_as_data_GeographyCollection.cast(value);
                // For a collection, the srsName is read from the outer element, not from the
                // MultiGeometry child, which matches where format writes it.
                collection.setGeographies(parseGeographyValueList(element));
                parseSRS(element, collection);
                return value;
        }
        // Reached only when typeCode is not one of the seven geography shape codes.
        throw new UndefinedException();
    }

    /**
     * Reads the members of a geography collection from the MultiGeometry child of element. If that
     * child is absent, the result is an empty list rather than an error.
     */
    private static GeographyValueList parseGeographyValueList(XmlElement element) {
        XmlElement multiGeometryElement = element.getElement(MULTI_GEOMETRY);
        if (multiGeometryElement != null) {
            GeographyValueList result = new GeographyValueList();
            XmlElementList childElements = multiGeometryElement.getElements();
            for (int n = 0, l = childElements.length(); n < l; n++) {
                XmlElement member = childElements.get(n);
                String memberName = StringFunction.toLowerCase(member.getLocalName());
                // Only children named geometryMember or geometryMembers, in any letter case,
                // contribute members; all other children of MultiGeometry are skipped.
                if (StringOperator.equal(memberName, GEOMETRY_MEMBER_LC)
                        || StringOperator.equal(memberName, GEOMETRY_MEMBERS_LC)) {
                    XmlNodeList memberChildNodes = member.getChildNodes();
                    for (int childN = 0, childL = memberChildNodes.length(); childN < childL; childN++) {
                        // Every child node of a member element is cast to an element, so each node
                        // there must be an element.
                        XmlElement cm = Any_as_xml_XmlElement.cast(memberChildNodes.get(childN));
                        // Wrapping the member restores the element-with-child shape that parse
                        // expects. The wrapper has no type attribute, so the member's own element
                        // name decides its kind, and each member records its own srsName. A nested
                        // MultiGeometry recurses back into this method.
                        DataValue cmdv = parse(XmlElement.withName("wrapper").addElement(cm), BasicType.GEOGRAPHY_VALUE);
                        // parse is called with the abstract geography type and so only returns
                        // geography shapes. This check enforces that before the value is added to
                        // the list.
                        if (!(cmdv instanceof GeographyValue)) {
                            throw new UndefinedException();
                        }
                        result.add((GeographyValue) cmdv);
                    }
                }
            }
            return result;
        } else {
            return new GeographyValueList();
        }
    }

    private static GeometryValue parseGeometry(XmlElement element, int typeCode, GeometryValue value) {
        switch (typeCode) {
            case DataType.GEOMETRY_POINT:
                GeometryPoint point = Any_as_data_GeometryPoint.cast(value);
                point.setCoordinates(parsePoint(element, value));
                return value;
            case DataType.GEOMETRY_MULTI_POINT:
                GeometryMultiPoint multiPoint = Any_as_data_GeometryMultiPoint.cast(value);
                multiPoint.setCoordinates(parseMultiPoint(element, value));
                return value;
            case DataType.GEOMETRY_LINE_STRING:
                GeometryLineString lineString = Any_as_data_GeometryLineString.cast(value);
                lineString.setCoordinates(parseLineString(element, value));
                return value;
            case DataType.GEOMETRY_MULTI_LINE_STRING:
                GeometryMultiLineString multiLineString = Any_as_data_GeometryMultiLineString.cast(value);
                multiLineString.setCoordinates(parseMultiLineString(element, value));
                return value;
            case DataType.GEOMETRY_POLYGON:
                GeometryPolygon polygon = Any_as_data_GeometryPolygon.cast(value);
                polygon.setCoordinates(parsePolygon(element, value));
                return value;
            case DataType.GEOMETRY_MULTI_POLYGON:
                GeometryMultiPolygon multiPolygon = Any_as_data_GeometryMultiPolygon.cast(value);
                multiPolygon.setCoordinates(parseMultiPolygon(element, value));
                return value;
            case DataType.GEOMETRY_COLLECTION:
                GeometryCollection collection = Any_as_data_GeometryCollection.cast(value);
                collection.setGeometries(parseGeometryValueList(element));
                parseSRS(element, collection);
                return value;
        }
        throw new UndefinedException();
    }

    /**
     * Geometry counterpart of parseGeographyValueList. It has the same member-name matching, the
     * same wrapping and the same empty-list result when MultiGeometry is absent.
     */
    private static GeometryValueList parseGeometryValueList(XmlElement element) {
        XmlElement multiGeometryElement = element.getElement(MULTI_GEOMETRY);
        if (multiGeometryElement != null) {
            GeometryValueList result = new GeometryValueList();
            XmlElementList childElements = multiGeometryElement.getElements();
            for (int n = 0, l = childElements.length(); n < l; n++) {
                XmlElement member = childElements.get(n);
                String memberName = StringFunction.toLowerCase(member.getLocalName());
                if (StringOperator.equal(memberName, GEOMETRY_MEMBER_LC)
                        || StringOperator.equal(memberName, GEOMETRY_MEMBERS_LC)) {
                    XmlNodeList memberChildNodes = member.getChildNodes();
                    for (int childN = 0, childL = memberChildNodes.length(); childN < childL; childN++) {
                        XmlElement cm = Any_as_xml_XmlElement.cast(memberChildNodes.get(childN));
                        DataValue cmdv = parse(XmlElement.withName("wrapper").addElement(cm), BasicType.GEOMETRY_VALUE);
                        if (!(cmdv instanceof GeometryValue)) {
                            throw new UndefinedException();
                        }
                        result.add((GeometryValue) cmdv);
                    }
                }
            }
            return result;
        } else {
            return new GeometryValueList();
        }
    }

    /**
     * Needs a LineString child of element, and fails with cannotParse otherwise. The srsName is
     * read from the LineString element itself. When holder is null, as for members of a multi line
     * string, the srsName is not recorded.
     */
    private static LineStringCoordinates parseLineString(XmlElement element, DataValue holder) {
        XmlElement lineStringElement = element.getElement(LINE_STRING);
        if (lineStringElement == null) {
            throw cannotParse(element);
        }
        LineStringCoordinates result = new LineStringCoordinates();
        parseSRS(lineStringElement, holder);
        // Points are grouped by container kind rather than by document order: all pairs from pos
        // elements come first, then pairs from posList, then pairs from coordinates. For example,
        // posList "1 2 3 4" gives two points, the first with Y=1 and X=2.
        for (int m = 1; m <= 3; m++) { // 1. pos elements, 2. posList elements, 3. coordinates elements
            String matchName = m == 1 ? POS : (m == 2 ? POS_LIST : COORDINATES);
            XmlElementList xelements = new XmlElementList();
            findAll(lineStringElement, matchName, xelements);
            for (int n = 0, l = xelements.length(); n < l; n++) {
                XmlElement xelement = xelements.get(n);
                StringList posChildren = parseList(xelement.getText());
                int posCount = posChildren.length();
                // An odd number of tokens cannot form whole pairs. For example, "1 2 3" is
                // rejected with cannotParse for that container element.
                if (posCount % 2 != 0) {
                    throw cannotParse(xelement);
                }
                for (int i = 0; i < posCount; i += 2) {
                    // Within each pair the first token is stored with setY and the second with
                    // setX, matching the order in which formatPosText writes them.
                    PointCoordinates point = new PointCoordinates(2);
                    point.setY(parsePointCoordinate(posChildren.get(i)));
                    point.setX(parsePointCoordinate(posChildren.get(i + 1)));
                    result.add(point);
                }
            }
        }
        return result;
    }

    /**
     * Commas count as separators as well as spaces, and empty tokens are dropped. For example,
     * "1,2  3" gives the tokens "1", "2" and "3". Other whitespace, such as tabs or line breaks,
     * is not a separator and stays inside the tokens.
     */
    private static StringList parseList(String text) {
        return StringList.split(StringFunction.replaceAll(text, ",", " "), " ").dropEmpty();
    }

    /**
     * Needs a MultiCurve child of element. Only the MultiCurve's srsName is recorded on holder.
     */
    private static MultiLineStringCoordinates parseMultiLineString(XmlElement element, DataValue holder) {
        XmlElement multiLineStringElement = element.getElement(MULTI_CURVE);
        if (multiLineStringElement == null) {
            throw cannotParse(element);
        }
        MultiLineStringCoordinates result = new MultiLineStringCoordinates();
        parseSRS(multiLineStringElement, holder);
        // brute-force parser: every nested LineString becomes one member
        XmlElement wrapper = XmlElement.withName(multiLineStringElement.getName());
        XmlElementList lineStrings = new XmlElementList();
        // Exact-case LineString elements are collected at any depth beneath MultiCurve, whether
        // they sit under curveMember, under curveMembers or directly.
        findAll(multiLineStringElement, LINE_STRING, lineStrings);
        for (int n = 0, l = lineStrings.length(); n < l; n++) {
            XmlElement lineString = lineStrings.get(n);
            wrapper.getChildNodes().clear();
            wrapper.getChildNodes().add(lineString);
            // Passing a null holder keeps each member's own srsName from being read or recorded.
            result.add(parseLineString(wrapper, null));
        }
        return result;
    }

    /**
     * Needs a MultiPoint child of element. Every coordinate pair anywhere beneath it becomes one
     * point, regardless of Point elements. A pos with two tokens gives one point, and a posList
     * with six tokens gives three. srsName attributes on member Points are not read.
     */
    private static MultiPointCoordinates parseMultiPoint(XmlElement element, DataValue holder) {
        XmlElement multiPointElement = element.getElement(MULTI_POINT);
        if (multiPointElement == null) {
            throw cannotParse(element);
        }
        MultiPointCoordinates result = new MultiPointCoordinates();
        parseSRS(multiPointElement, holder);
        for (int m = 1; m <= 3; m++) { // 1. pos elements, 2. posList elements, 3. coordinates elements
            String matchName = m == 1 ? POS : (m == 2 ? POS_LIST : COORDINATES);
            XmlElementList xelements = new XmlElementList();
            findAll(multiPointElement, matchName, xelements);
            for (int n = 0, l = xelements.length(); n < l; n++) {
                XmlElement xelement = xelements.get(n);
                StringList posChildren = parseList(xelement.getText());
                int posCount = posChildren.length();
                if (posCount % 2 != 0) {
                    throw cannotParse(xelement);
                }
                for (int i = 0; i < posCount; i += 2) {
                    PointCoordinates point = new PointCoordinates(2);
                    point.setY(parsePointCoordinate(posChildren.get(i)));
                    point.setX(parsePointCoordinate(posChildren.get(i + 1)));
                    result.add(point);
                }
            }
        }
        return result;
    }

    /**
     * Needs a MultiSurface child of element. Every exact-case Polygon element at any depth becomes
     * one member, parsed through the same reused-wrapper technique as parseMultiLineString, with a
     * null holder.
     */
    private static MultiPolygonCoordinates parseMultiPolygon(XmlElement element, DataValue holder) {
        XmlElement multiSurfaceElement = element.getElement(MULTI_SURFACE);
        if (multiSurfaceElement == null) {
            throw cannotParse(element);
        }
        MultiPolygonCoordinates result = new MultiPolygonCoordinates();
        parseSRS(multiSurfaceElement, holder);
        // brute-force parser: every nested Polygon becomes one member
        XmlElement wrapper = XmlElement.withName(multiSurfaceElement.getName());
        XmlElementList polygons = new XmlElementList();
        findAll(multiSurfaceElement, POLYGON, polygons);
        for (int n = 0, l = polygons.length(); n < l; n++) {
            XmlElement polygon = polygons.get(n);
            wrapper.getChildNodes().clear();
            wrapper.getChildNodes().add(polygon);
            result.add(parsePolygon(wrapper, null));
        }
        return result;
    }

    /**
     * Succeeds only when element has a Point child and a coordinate container with exactly two
     * tokens is found. Every other case ends in cannotParse on the outer element.
     */
    private static PointCoordinates parsePoint(XmlElement element, DataValue holder) {
        XmlElement pointElement = element.getElement(POINT);
        if (pointElement != null) {
            parseSRS(pointElement, holder);
            // The search starts at the outer element, not at pointElement, and runs in pre-order.
            // The first pos wins, a coordinates element is used only when no pos exists, and
            // posList is not considered for a single point.
            XmlElement posElement = findOne(element, POS);
            if (posElement == null) {
                posElement = findOne(element, COORDINATES);
            }
            if (posElement != null) {
                StringList posChildren = parseList(posElement.getText());
                // Exactly two tokens are required; for example, "1 2 3" or a single "1" falls
                // through to cannotParse.
                if (posChildren.length() == 2) {
                    PointCoordinates result = new PointCoordinates(2);
                    result.setY(parsePointCoordinate(posChildren.get(0)));
                    result.setX(parsePointCoordinate(posChildren.get(1)));
                    return result;
                }
            }
        }
        throw cannotParse(element);
    }

    /**
     * SchemaFormat.parseDouble yields null for text it cannot read as a number. That case becomes
     * an AtomException quoting the offending token.
     */
    private static double parsePointCoordinate(String text) {
        Double result = SchemaFormat.parseDouble(text);
        if (result == null) {
            throw AtomException.withMessage(CharBuffer.join2("Invalid point coordinate: ", text));
        }
        return NullableDouble.getValue(result);
    }

    /**
     * Needs a Polygon child of element. The srsName is recorded before the rings are read, so it
     * is kept even when the polygon turns out to be empty.
     */
    private static PolygonCoordinates parsePolygon(XmlElement element, DataValue holder) {
        XmlElement polygonElement = element.getElement(POLYGON);
        if (polygonElement == null) {
            throw cannotParse(element);
        }
        PolygonCoordinates result = new PolygonCoordinates();
        parseSRS(polygonElement, holder);
        XmlElementList xelements = new XmlElementList();
        // Rings are taken in pre-order document order, whether they sit under exterior or
        // interior. Because formatPolygon writes the exterior first, the exterior ring comes back
        // as ring 0.
        findAll(polygonElement, LINEAR_RING, xelements);
        if (xelements.length() == 0) {
            // The shared PolygonCoordinates.empty instance is returned, not the freshly created
            // result.
            return PolygonCoordinates.empty; // early exit
        }
        for (int n = 0, l = xelements.length(); n < l; n++) {
            XmlElement xelement = xelements.get(n);
            LineStringCoordinates linearRing = new LineStringCoordinates();
            // Each ring collects its pairs in the same three passes as a line string: pos, then
            // posList, then coordinates. An odd token count in any container rejects the whole
            // polygon.
            for (int m = 1; m <= 3; m++) { // 1. pos elements, 2. posList elements, 3. coordinates elements
                String matchName = m == 1 ? POS : (m == 2 ? POS_LIST : COORDINATES);
                XmlElementList posElements = new XmlElementList();
                findAll(xelement, matchName, posElements);
                for (int i = 0, count = posElements.length(); i < count; i++) {
                    XmlElement posElement = posElements.get(i);
                    StringList posChildren = parseList(posElement.getText());
                    int posCount = posChildren.length();
                    if (posCount % 2 != 0) {
                        throw cannotParse(posElement);
                    }
                    for (int j = 0; j < posCount; j += 2) {
                        PointCoordinates point = new PointCoordinates(2);
                        point.setY(parsePointCoordinate(posChildren.get(j)));
                        point.setX(parsePointCoordinate(posChildren.get(j + 1)));
                        linearRing.add(point);
                    }
                }
            }
            result.add(linearRing);
        }
        return result;
    }

    /**
     * Reads the srsName attribute of element and derives an integer code from it. Both are stored
     * on holder when holder is a geography or geometry value; any other holder type is left
     * unchanged.
     */
    private static void parseSRS(XmlElement element, DataValue holder) {
        // holder may be null, then the srsName is not recorded
        if (holder != null) {
            // A missing attribute is treated like an empty one. In both cases the method returns
            // early, leaving any srsCode and srsName already on holder untouched.
            String srsName = StringDefault.emptyIfNull(element.getAttribute(SRS_NAME));
            if (srsName.length() == 0) {
                return; // early exit
            }
            int srsCode;
            try {
                srsCode = -1;
                // the srsCode is the run of digits at the end of the srsName
                for (int n = srsName.length() - 1; n >= 0; n--) {
                    char c = srsName.charAt(n);
                    // At the first non-digit, scanning from the end, only the digits after it are
                    // parsed. For example, "EPSG:4326" stops at ':' and yields 4326. If parseInt
                    // yields no value, the AtomException raised here is turned into the srsName
                    // error below.
                    if (!CharFunction.isDigit(c)) {
                        Integer intCode = SchemaFormat.parseInt(StringFunction.substring(srsName, n + 1));
                        if (intCode != null) {
                            srsCode = NullableInt.getValue(intCode);
                        } else {
                            throw AtomException.withMessage("CODE!");
                        }
                        break;
                    }
                }
                // srsCode stays -1 only if the scan never met a non-digit, meaning the whole name
                // is digits. For example, "4326" is converted as a whole.
                if (srsCode == -1) {
                    srsCode = SchemaFormat.toInt(srsName);
                }
            } catch (RuntimeException exception) {
                Ignore.valueOf_error(exception);
                throw AtomException.withMessage(CharBuffer.join2("Invalid srsName (cannot determine srsCode): ", ObjectFunction.toString(element)));
            }
            if (holder instanceof GeographyValue) {
                GeographyValue value = (GeographyValue) holder;
                value.setSrsCode(srsCode);
                value.setSrsName(srsName);
            } else if (holder instanceof GeometryValue) {
                GeometryValue value = (GeometryValue) holder;
                value.setSrsCode(srsCode);
                value.setSrsName(srsName);
            }
        }
    }

    /**
     * Maps the element's local name, compared in lowercase so letter case does not matter, to a
     * type name. The Geography or Geometry prefix comes from expectedType. MultiCurve maps to the
     * multi line string types, MultiSurface to multi polygon and MultiGeometry to collection; the
     * name MultiLineString is not accepted here. Any other name, or an expected type that is
     * neither geography nor geometry, ends in the AtomException.
     */
    public static String parseType(XmlNode option, DataType expectedType) {
        XmlElement element = Any_as_xml_XmlElement.cast(option);
        String match = StringFunction.toLowerCase(element.getLocalName());
        if (expectedType.isGeography()) {
            if (StringOperator.equal(match, POINT_LC)) {
                return "GeographyPoint";
            } else if (StringOperator.equal(match, MULTI_POINT_LC)) {
                return "GeographyMultiPoint";
            } else if (StringOperator.equal(match, LINE_STRING_LC)) {
                return "GeographyLineString";
            } else if (StringOperator.equal(match, MULTI_CURVE_LC)) {
                return "GeographyMultiLineString";
            } else if (StringOperator.equal(match, POLYGON_LC)) {
                return "GeographyPolygon";
            } else if (StringOperator.equal(match, MULTI_SURFACE_LC)) {
                return "GeographyMultiPolygon";
            } else if (StringOperator.equal(match, MULTI_GEOMETRY_LC)) {
                return "GeographyCollection";
            }
        } else if (expectedType.isGeometry()) {
            if (StringOperator.equal(match, POINT_LC)) {
                return "GeometryPoint";
            } else if (StringOperator.equal(match, MULTI_POINT_LC)) {
                return "GeometryMultiPoint";
            } else if (StringOperator.equal(match, LINE_STRING_LC)) {
                return "GeometryLineString";
            } else if (StringOperator.equal(match, MULTI_CURVE_LC)) {
                return "GeometryMultiLineString";
            } else if (StringOperator.equal(match, POLYGON_LC)) {
                return "GeometryPolygon";
            } else if (StringOperator.equal(match, MULTI_SURFACE_LC)) {
                return "GeometryMultiPolygon";
            } else if (StringOperator.equal(match, MULTI_GEOMETRY_LC)) {
                return "GeometryCollection";
            }
        }
        throw AtomException.withMessage(CharBuffer.join6(
            "GeoAtom.parseType: The xml tag \"", element.getName(), "\" could not be parsed to any meaningful GeoAtom type. ",
            "The expected type was \"", expectedType.getName(), "\""));
    }
}
