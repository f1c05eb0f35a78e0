package com.sap.xscript.json;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.BooleanArray;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ClassName;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleConstant;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.FloatConstant;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableChar;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.ShortFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.ChangedLinkList;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataEquality;
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.DataMethodCall;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.DataValueMap;
import com.sap.xscript.data.DataValueMap_Entry;
import com.sap.xscript.data.DataValueMap_EntryList;
import com.sap.xscript.data.DataVersion;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.ErrorResponse;
import com.sap.xscript.data.ErrorResponseList;
import com.sap.xscript.data.ExpectedItem;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.GuidValue;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.PropertyInfoMap;
import com.sap.xscript.data.QueryFormatter;
import com.sap.xscript.data.QueryParser;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StreamLink;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StructureBase;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.data.UnsignedShort;
import com.sap.xscript.data.YearMonthDuration;
import com.sap.xscript.xml.XmlDuration;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class JsonValue {
    /**
     * Flag annotations read in toEntityValue and written by fromEntityValue, both only at version
     * 400 or higher. On reading, a flag is set only when the member is the JsonBoolean.TRUE
     * instance; on writing, only true flags are emitted, and only when bind-option bit 0x800 is
     * set.
     */
    static final String AT_SAP_IS_LOCAL = "@sap.isLocal";
    static final String AT_SAP_IS_CREATED = "@sap.isCreated";
    static final String AT_SAP_IS_UPDATED = "@sap.isUpdated";
    static final String AT_SAP_IS_DELETED = "@sap.isDeleted";
    static final String AT_SAP_IN_ERRORSTATE = "@sap.inErrorState";

    static final String AT_ODATA_ID = "@odata.id";
    static final String AT_ODATA_TYPE = "@odata.type";
    static final String AT_ODATA_NAVIGATION_LINK = "@odata.navigationLink";
    static final String AT_ODATA_ETAG = "@odata.etag";
    static final String AT_ODATA_EDIT_LINK = "@odata.editLink";
    static final String AT_ODATA_READ_LINK = "@odata.readLink";
    static final String AT_ODATA_MEDIA_EDIT_LINK = "@odata.mediaEditLink";
    static final String AT_ODATA_MEDIA_READ_LINK = "@odata.mediaReadLink";
    static final String AT_ODATA_MEDIA_CONTENT_TYPE = "@odata.mediaContentType";
    static final String AT_ODATA_MEDIA_ENTITY_TAG = "@odata.mediaETag";

    static final String AT_ODATA_COUNT = "@odata.count";
    static final String AT_ODATA_DELTA_LINK = "@odata.deltaLink";
    static final String AT_ODATA_NEXT_LINK = "@odata.nextLink";
    static final String AT_ODATA_CONTEXT = "@odata.context";

    /**
     * Suffix used for binding existing entities during deep insert or update: expandChildren
     * writes the property name plus this key with one entity ID, an array of IDs, or null for a
     * deleted single-valued reference.
     */
    static final String AT_ODATA_BIND = "@odata.bind";

    /**
     * V3 keys. __deferred and __metadata are members of the entity object itself, while id, uri,
     * type, etag and the media keys are looked up inside those nested objects, never at the
     * entity's top level.
     */
    static final String V3_DEFERRED = "__deferred";
    static final String V3_METADATA = "__metadata";
    static final String V3_ID = "id";
    static final String V3_URI = "uri";
    static final String V3_TYPE = "type";
    static final String V3_ETAG = "etag";
    static final String V3_CONTENT_TYPE = "content_type";
    static final String V3_MEDIA_ETAG = "media_etag";
    static final String V3_MEDIA_SRC = "media_src";
    static final String V3_EDIT_MEDIA = "edit_media";

    static final String V3_COUNT = "__count";
    static final String V3_DELTA = "__delta";
    static final String V3_NEXT = "__next";
    static final String V3_READ = "__read";

    /**
     * Name of the member that holds a collection's items: below 400 the V3 results, otherwise
     * value. For example valueField(300) gives results and valueField(401) gives value. The same
     * name is used when reading lists, when wrapping basic document values in formatDocument and
     * when unwrapping them in parseDocument, so both directions agree for a given version.
     */
    static String valueField(int versionCode) {
        return (versionCode < 400) ? "results" : "value";
    }

    /**
     * Public entry points that delegate unchanged to the to* converters; a null element gives null
     * for the single-value forms and an empty list of the hinted type for the list forms, as
     * decided in those converters.
     */
    public static ComplexValue getComplex(JsonElement je,
                                          ComplexType hint,
                                          DataContext context) {
        return toComplexValue(je, hint, context);
    }

    public static ComplexValueList getComplexList(JsonElement je,
                                                  DataType typeHint,
                                                  DataContext context) {
        return toComplexList(je, typeHint, context);
    }

    public static EntityValue getEntity(JsonElement je,
                                        EntityType hint,
                                        DataContext context) {
        return toEntityValue(je, hint, context);
    }

    public static EntityValueList getEntityList(JsonElement je,
                                                DataType typeHint,
                                                DataContext context) {
        return toEntityList(je, typeHint, context);
    }

    /**
     * Accepts a JSON number or a JSON string through getNumberText, so both 42 and "42" give 42.
     * Text for which SchemaFormat.parseInt returns null raises JsonException.cannotParse carrying
     * the text and the target name int.
     */
    public static int toInt(JsonElement je) {
        String s = getNumberText(je);
        Integer result = SchemaFormat.parseInt(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "int");
        }
        return NullableInt.getValue(result);
    }

    /**
     * Each toNullable* method maps a missing element (Java null, which is also how
     * toStructureProperties sees a JSON null) to null and otherwise defers to the strict
     * converter, which still throws on a value of the wrong kind.
     */
    public static Integer toNullableInt(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toInt(je);
    }

    /**
     * Unbounded integer read from number text or a numeric string; the only limit is what
     * SchemaFormat.parseInteger accepts, and a null parse result becomes cannotParse naming
     * integer.
     */
    public static BigInteger toInteger(JsonElement je) {
        String s = getNumberText(je);
        BigInteger result = SchemaFormat.parseInteger(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "integer");
        }
        return result;
    }

    public static BigInteger toNullableInteger(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toInteger(je);
    }

    /**
     * Only a JsonString is accepted; a number or boolean is not turned into text but makes
     * getStringText log a warning and throw.
     */
    public static String toString(JsonElement from) {
        return getStringText(from);
    }

    public static String toNullableString(JsonElement je) {
        if (je == null) {
            return null;
        }
        return getStringText(je);
    }

    /**
     * Carriage returns and line feeds are removed before decoding so Base64 text wrapped across
     * lines still parses; for example AAAA, CR LF, BBBB becomes AAAABBBB before
     * Base64Binary.parse. A null decode result is reported with the original element's text, not
     * the stripped string.
     */
    public static byte[] toBinary(JsonElement je) {
        String s = toString(je);
        s = StringFunction.replaceAll(s, "\r", "");
        s = StringFunction.replaceAll(s, "\n", "");
        byte[] result = Base64Binary.parse(s);
        if (result == null) {
            throw JsonException.cannotParse(NullableObject.toString(je), "binary");
        }
        return result;
    }

    public static byte[] toNullableBinary(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toBinary(je);
    }

    /**
     * Requires a JsonBoolean; the strings "true" and "false" and numbers such as 1 are rejected
     * rather than converted.
     */
    public static boolean toBoolean(JsonElement je) {
        if (!(je instanceof JsonBoolean)) {
            throw JsonException.cannotParse(NullableObject.toString(je), "boolean");
        }
        return ((JsonBoolean) je).getValue();
    }

    public static Boolean toNullableBoolean(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toBoolean(je);
    }

    /**
     * The string must be exactly one character long; both "" and "ab" throw cannotParse naming
     * char, while a one-character string yields that character.
     */
    public static char toChar(JsonElement je) {
        String s = toString(je);
        char result = StringFunction.toChar(s);
        if (s.length() != 1) {
            throw JsonException.cannotParse(s, "char");
        }
        return result;
    }

    public static Character toNullableChar(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toChar(je);
    }

    /**
     * toByte, toShort and toLong follow the toInt pattern: number text from a JSON number or
     * string, parsed by the matching SchemaFormat method, with a null parse result turned into
     * cannotParse naming the target type.
     */
    public static byte toByte(JsonElement je) {
        String s = getNumberText(je);
        Byte result = SchemaFormat.parseByte(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "byte");
        }
        return NullableByte.getValue(result);
    }

    public static Byte toNullableByte(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toByte(je);
    }

    public static short toShort(JsonElement je) {
        String s = getNumberText(je);
        Short result = SchemaFormat.parseShort(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "short");
        }
        return NullableShort.getValue(result);
    }

    public static Short toNullableShort(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toShort(je);
    }

    public static long toLong(JsonElement je) {
        String s = getNumberText(je);
        Long result = SchemaFormat.parseLong(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "long");
        }
        return NullableLong.getValue(result);
    }

    public static Long toNullableLong(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toLong(je);
    }

    /**
     * Decimal parse of the number text; a quoted decimal string is accepted the same as a bare
     * number, which is how decimals written as strings by fromDataValue at version 300 and below
     * read back.
     */
    public static BigDecimal toDecimal(JsonElement je) {
        String s = getNumberText(je);
        BigDecimal result = SchemaFormat.parseDecimal(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "decimal");
        }
        return result;
    }

    public static BigDecimal toNullableDecimal(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toDecimal(je);
    }

    /**
     * Plain double parse; unlike the DOUBLE case of toDataValue, the texts NaN, INF and -INF get
     * no special handling here and go to SchemaFormat.parseDouble as they are.
     */
    public static double toDouble(JsonElement je) {
        String s = getNumberText(je);
        Double result = SchemaFormat.parseDouble(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "double");
        }
        return NullableDouble.getValue(result);
    }

    public static Double toNullableDouble(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toDouble(je);
    }

    public static float toFloat(JsonElement je) {
        String s = getNumberText(je);
        Float result = SchemaFormat.parseFloat(s);
        if (result == null) {
            throw JsonException.cannotParse(s, "float");
        }
        return NullableFloat.getValue(result);
    }

    public static Float toNullableFloat(JsonElement je) {
        if (je == null) {
            return null;
        }
        return toFloat(je);
    }

    /**
     * Builds a list of basic values. The hint must be a list type or JsonException is thrown, even
     * when je is null. A null element gives an empty list of the hinted type. An object is read
     * through the array under its value field, for example {"value":[1,2]} at version 400, and any
     * other element is taken as the array itself; each item is converted with the hint's item
     * type, and JSON nulls stay as null entries through addNullable.
     */
    public static DataValueList toBasicList(JsonElement je,
                                            DataType typeHint,
                                            DataContext context) {
        if (!typeHint.isList()) {
            throw JsonException.withMessage("Expected value list type (parameter), found " +
                    ObjectFunction.toString(typeHint) + ".");
        }
        if (je == null) {
            return new DataValueList(0).withType(typeHint);
        }
        int versionCode = context.getVersionCode();
        JsonArray ja = JsonArray.empty;
        if (je instanceof JsonObject) {
            JsonObject jo = (JsonObject) je;
            ja = jo.getArray(valueField(versionCode));
        } else {
            ja = JsonArray.fromElement(je);
        }
        int totalSize = ja.length();
        DataValueList result = new DataValueList(totalSize).withType(typeHint);
        DataType itemHint = typeHint.getItemType();
        for (int i = 0; i < totalSize; i++) {
            result.addNullable(toDataValue(ja.get(i), itemHint, context));
        }
        return result;
    }

    /**
     * Same shape as toBasicList for complex items: the hint must be a complex list type, and each
     * array item is converted by toComplexValue with the hint's item type, so each item may still
     * resolve to a derived complex type from its own type annotation.
     */
    public static ComplexValueList toComplexList(JsonElement je,
                                                 DataType typeHint,
                                                 DataContext context) {
        if (!typeHint.isComplexList()) {
            throw JsonException.withMessage("Expected complex list type (parameter), found " +
                    ObjectFunction.toString(typeHint) + ".");
        }
        if (je == null) {
            return new ComplexValueList(0).withType(typeHint);
        }
        int versionCode = context.getVersionCode();
        JsonArray ja = JsonArray.empty;
        if (je instanceof JsonObject) {
            JsonObject jo = (JsonObject) je;
            ja = jo.getArray(valueField(versionCode));
        } else {
            ja = JsonArray.fromElement(je);
        }
        int totalSize = ja.length();
        ComplexValueList result = new ComplexValueList(totalSize).withType(typeHint);
        ComplexType itemHint = Any_as_data_ComplexType.cast(typeHint.getItemType());
        for (int i = 0; i < totalSize; i++) {
            result.addNullable(toComplexValue(ja.get(i), itemHint, context));
        }
        return result;
    }

    public static EntityValueList toEntityList(JsonElement je,
                                               DataType typeHint,
                                               DataContext context) {
        if (!typeHint.isEntityList()) {
            throw JsonException.withMessage("Expected entity list type (parameter), found " +
                    ObjectFunction.toString(typeHint) + ".");
        }
        if (je == null) {
            return new EntityValueList(0).withType(typeHint);
        }
        int versionCode = context.getVersionCode();
        JsonArray ja = JsonArray.empty;
        String delta = null;
        String next = null;
        String read = null;
        // The count is read through toNullableInt, so it has to fit an int; it is widened to long
        // only when stored on the list.
        Integer totalCount = null;
        // Starts as the shared EntityValueList.empty and is replaced by a fresh list in both
        // branches before any mutation, so the shared instance is never modified here.
        EntityValueList result = EntityValueList.empty;
        if (je instanceof JsonObject) {
            JsonObject jo = (JsonObject) je;
            ja = jo.getArray(valueField(versionCode));
            delta = jo.getNullableString((versionCode >= 400) ? AT_ODATA_DELTA_LINK : V3_DELTA);
            next = jo.getNullableString((versionCode >= 400) ? AT_ODATA_NEXT_LINK : V3_NEXT);
            read = jo.getNullableString((versionCode >= 400) ? AT_ODATA_READ_LINK : V3_READ);
            totalCount = toNullableInt(jo.get((versionCode >= 400) ? AT_ODATA_COUNT : V3_COUNT));
            result = new EntityValueList(ja.length()).withType(typeHint);
            if (versionCode >= 400) {
                // When inferEntitySet accepts the @odata.context text it returns true, and the
                // entity type of the set then read from the top of the expected stack becomes the
                // list's item type.
                String atContext = jo.getNullableString(AT_ODATA_CONTEXT);
                if (context.inferEntitySet(atContext)) {
                    EntityType entityTypeHint = context.topExpected().getEntitySet().getEntityType();
                    result.withItemType(entityTypeHint);
                }
            }
        } else {
            ja = JsonArray.fromElement(je);
            result = new EntityValueList(ja.length()).withType(typeHint);
        }
        // Links pass through context.maybeRelative before being stored, and each is set only when
        // present, so a list without paging keys keeps its defaults.
        if (delta != null) {
            result.setDeltaLink(context.maybeRelative(delta));
        }
        if (next != null) {
            result.setNextLink(context.maybeRelative(next));
        }
        if (read != null) {
            result.setReadLink(context.maybeRelative(read));
        }
        if (totalCount != null) {
            result.setTotalCount((long) NullableInt.getValue(totalCount));
        }
        int totalSize = ja.length();
        // Each item must be a JSON object (getObject). JsonDeltaStream.parseItem decides per item
        // whether it is an entity or a changed link, so one array may mix both as a delta response
        // does; any other result stops parsing with UndefinedException.
        for (int i = 0; i < totalSize; i++) {
            Object temp = JsonDeltaStream.parseItem(ja.getObject(i),
                    context,
                    Any_as_data_EntityType.cast(typeHint.getItemType()));
            if (temp instanceof ChangedLink) {
                ChangedLink link = (ChangedLink) temp;
                // The changed-link list is created the first time a link appears, replacing the
                // shared ChangedLinkList.empty so that instance is never added to.
                if (result.getChangedLinks() == ChangedLinkList.empty) {
                    result.setChangedLinks(new ChangedLinkList());
                }
                result.getChangedLinks().add(link);
            } else if (temp instanceof EntityValue) {
                EntityValue entity = (EntityValue) temp;
                result.add(entity);
            } else {
                throw new UndefinedException();
            }
        }
        return result;
    }

    /**
     * A null element gives null. Otherwise the element must be an object; actualComplexType may
     * replace the hint with a derived type named in the object's type annotation, and the value is
     * created with that type before its properties are filled.
     */
    public static ComplexValue toComplexValue(JsonElement je,
                                              ComplexType hint,
                                              DataContext context) {
        if (je == null) {
            return null;
        }
        JsonObject jo = JsonObject.fromElement(je);
        hint = actualComplexType(jo, hint, context);
        ComplexValue result = ComplexValue.ofType(hint);
        toStructureProperties(jo, result, hint, context);
        return result;
    }

    public static EntityValue toEntityValue(JsonElement je,
                                            EntityType hint,
                                            DataContext context) {
        if (je == null) {
            return null;
        }
        int versionCode = context.getVersionCode();
        JsonObject jo = JsonObject.fromElement(je);
        ExpectedItem item = context.topExpected();
        EntitySet set = item.getEntitySet();
        if ((set == EntitySet.undefined) &&
                context.inferEntitySet(jo.getNullableString(AT_ODATA_CONTEXT))) {
            item = context.topExpected();
            set = item.getEntitySet();
            hint = set.getEntityType();
        }
        StructureType underlying = item.getDerivedType();
        EntityType derivedType = actualEntityType(jo,
                (underlying instanceof EntityType) ? (EntityType) underlying : hint,
                context);
        EntityValue result = EntityValue.ofType(derivedType).inSet(set);
        // All system flags are cleared before the annotation flags below are applied, so only
        // flags present in this JSON end up set.
        result.setSystemFlags(0);
        // From 400 on every annotation is read from the entity object itself; the ID and links go
        // through maybeRelative while ETags are kept as sent.
        if (versionCode >= 400) {
            result.setEntityID(context.maybeRelative(jo.getNullableString(AT_ODATA_ID)));
            result.setReadLink(context.maybeRelative(jo.getNullableString(AT_ODATA_READ_LINK)));
            result.setEditLink(context.maybeRelative(jo.getNullableString(AT_ODATA_EDIT_LINK)));
            result.setEntityTag(jo.getNullableString(AT_ODATA_ETAG));
            // Media-stream annotations are read only for media entity types; for other types they
            // are ignored even when present.
            if (derivedType.isMedia()) {
                result.getMediaStream().setMediaType(jo.getNullableString(AT_ODATA_MEDIA_CONTENT_TYPE));
                result.getMediaStream().setEntityTag(jo.getNullableString(AT_ODATA_MEDIA_ENTITY_TAG));
                result.getMediaStream().setEditLink(context.maybeRelative(jo.getNullableString(AT_ODATA_MEDIA_EDIT_LINK)));
                result.getMediaStream().setReadLink(context.maybeRelative(jo.getNullableString(AT_ODATA_MEDIA_READ_LINK)));
            }
            // Compared by identity with JsonBoolean.TRUE, so a missing annotation or a false
            // leaves the flag cleared.
            result.setLocal(jo.get(AT_SAP_IS_LOCAL) == JsonBoolean.TRUE);
            result.setCreated(jo.get(AT_SAP_IS_CREATED) == JsonBoolean.TRUE);
            result.setUpdated(jo.get(AT_SAP_IS_UPDATED) == JsonBoolean.TRUE);
            result.setDeleted(jo.get(AT_SAP_IS_DELETED) == JsonBoolean.TRUE);
            result.setInErrorState(jo.get(AT_SAP_IN_ERRORSTATE) == JsonBoolean.TRUE);
        } else {
            // Below 400 metadata lives in a nested __metadata object; without it the entity gets
            // no ID, links or media data from here.
            JsonObject jometadata = jo.getNullableObject(V3_METADATA);
            if (jometadata != null) {
                String rawID = context.maybeRelative(jometadata.getNullableString(V3_ID));
                String rawURI = context.maybeRelative(jometadata.getNullableString(V3_URI));
                // The entity ID prefers __metadata.id; only for version codes up to 200 does the
                // uri stand in when id is absent. For example at 200 an entity with only a uri
                // gets that uri as its ID, while at 300 its ID stays null. The uri serves as both
                // read and edit link.
                String id = null;
                if (rawID != null) {
                    id = rawID;
                } else if (versionCode <= 200) {
                    id = rawURI;
                }
                result.setEntityID(id);
                result.setReadLink(rawURI);
                result.setEditLink(rawURI);
                result.setEntityTag(jometadata.getNullableString(V3_ETAG));
                if (derivedType.isMedia()) {
                    result.getMediaStream().setMediaType(jometadata.getNullableString(V3_CONTENT_TYPE));
                    result.getMediaStream().setEntityTag(jometadata.getNullableString(V3_MEDIA_ETAG));
                    result.getMediaStream().setEditLink(context.maybeRelative(jometadata.getNullableString(V3_EDIT_MEDIA)));
                    result.getMediaStream().setReadLink(context.maybeRelative(jometadata.getNullableString(V3_MEDIA_SRC)));
                }
            }
            // Falls back to a top-level @odata.etag when __metadata gave no ETag or was missing.
            if (result.getEntityTag() == null) {
                result.setEntityTag(jo.getNullableString(AT_ODATA_ETAG));
            }
        }
        // rememberOld runs only after the properties are filled, so the state it records as the
        // entity's old values includes everything parsed here.
        toStructureProperties(jo, result, derivedType, context);
        result.rememberOld();
        return result;
    }

    /**
     * Copies JSON members into a structure's property slots. Stream properties are filled first
     * from name-prefixed media annotations; then each JSON member is matched by name against the
     * type's property map. Unknown names go to the dynamic map of open types, while known ones are
     * converted by kind and written into the list from DataInternal.structureDataList at the
     * property's id, with the same id flagged in DataInternal.structureHasArray.
     */
    private static void toStructureProperties(JsonObject jo,
                                              StructureBase target,
                                              StructureType hint,
                                              DataContext context) {
        PropertyInfoList streams = hint.getStreamProperties();
        for (int i = 0, n = streams.length(); i < n; ++i) {
            PropertyInfo info = streams.get(i);
            StreamLink stream = target.getStreamLink(info);
            stream.setMediaType(jo.getNullableString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_CONTENT_TYPE)));
            stream.setEntityTag(jo.getNullableString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_ENTITY_TAG)));
            stream.setEditLink(context.maybeRelative(jo.getNullableString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_EDIT_LINK))));
            stream.setReadLink(context.maybeRelative(jo.getNullableString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_READ_LINK))));
        }
        boolean isOdataV4 = context.getVersionCode() >= 400;
        boolean isOpenType = hint.isOpenType();
        // For closed types dynamicMap is the shared DataValueMap.empty, but it is only written
        // when isOpenType is true, so that shared map is not touched.
        DataValueMap dynamicMap = isOpenType ? target.getDynamicProperties() : DataValueMap.empty;
        UntypedList regularList = DataInternal.structureDataList(target).getUntypedList();
        BooleanArray setFlagArray = DataInternal.structureHasArray(target);
        PropertyInfoMap propertyMap = hint.getPropertyMap();
        MapIteratorFromString iter = Any_as_core_MapFromString.cast(jo.getUntypedMap()).iteratorFromString();
        while (iter.next()) {
            String name = iter.getKey();
            JsonElement je = Any_asNullable_json_JsonElement.cast(iter.getValue());
            PropertyInfo info = propertyMap.get(name);
            if (info == null) {
                if (isOpenType &&
                        !StringFunction.includes(name, "@") &&
                        (isOdataV4 || !StringFunction.startsWith(name, "__"))) {
                    String typeName = jo.getNullableString(CharBuffer.join2(name, AT_ODATA_TYPE));
                    DataType underlying = resolveOpenType(typeName, je, context);
                    DataValue dynamicValue = toDataValue(je, underlying, context);
                    dynamicMap.set(name, dynamicValue);
                }
                continue;
            }
            // Stream properties were already filled from their annotations above; a member
            // carrying the property's own name is not read.
            if (info.isStream()) {
                continue;
            }
            DataType propertyType = info.getType();
            int id = info.getId();
            DataValue dataValue = null;
            if (je != null) {
                // Navigation and complex values need special handling here; everything else,
                // including lists of basic and complex values, goes through toDataValue.
                switch (propertyType.getCode()) {
                    // The nested entity's set is the path binding for this property name in the
                    // parent's set; the parent's set is used only when the target is an entity
                    // whose set is defined, otherwise the lookup starts from EntitySet.undefined.
                    case DataType.ENTITY_VALUE:
                        EntitySet set = EntitySet.undefined;
                        if (target instanceof EntityValue) {
                            EntitySet tempSet = ((EntityValue) target).getEntitySet();
                            if (tempSet != EntitySet.undefined) {
                                set = tempSet;
                            }
                        }
                        set = Default_undefined_EntitySet.ifNull(set.getPathBindings().get(info.getName()));
                        // From 400 on a navigation-link annotation for this property, when
                        // present, wins over the inline value: the link is parsed as a canonical
                        // URL into a reference entity, or, if that yields null, an empty reference
                        // of the property's entity type carrying the link as read link. Without
                        // the annotation the inline object is parsed as an expanded entity.
                        if (context.getVersionCode() >= 400) {
                            String nameAndAt = CharBuffer.join3(info.getName(), "@", AT_ODATA_NAVIGATION_LINK);
                            String nestedHREF = context.maybeRelative(jo.getNullableString(nameAndAt));
                            if (nestedHREF == null) {
                                // The bound set is pushed before recursing so the nested
                                // toEntityValue and the URL parser resolve against it, and popped
                                // afterwards so sibling properties see the outer stack again.
                                context.pushExpected(set);
                                dataValue = toEntityValue(je, Any_as_data_EntityType.cast(propertyType), context);
                                context.popExpected();
                            } else {
                                context.pushExpected(set);
                                EntityValue temp = QueryParser.parseCanonicalURL(nestedHREF, context);
                                context.popExpected();
                                if (temp != null) {
                                    temp.setReference(true);
                                    temp.setReadLink(nestedHREF);
                                } else {
                                    EntityType entityType = info.getEntityType();
                                    temp = EntityValue.ofType(entityType);
                                    temp.setReference(true);
                                    temp.setReadLink(nestedHREF);
                                }
                                dataValue = temp;
                            }
                        } else {
                            // Below 400 a non-object value is parsed directly; an object holding
                            // __deferred is only a link, its uri turned into a reference entity
                            // the same way as the V4 navigation link, and any other object is an
                            // expanded entity.
                            if (!(je instanceof JsonObject)) {
                                context.pushExpected(set);
                                dataValue = toEntityValue(je, Any_as_data_EntityType.cast(propertyType), context);
                                context.popExpected();
                            } else {
                                JsonObject gojo = ((JsonObject) je).getNullableObject(V3_DEFERRED);
                                if (gojo == null) {
                                    context.pushExpected(set);
                                    dataValue = toEntityValue(je, Any_as_data_EntityType.cast(propertyType), context);
                                    context.popExpected();
                                } else {
                                    // getString requires the uri member inside __deferred. The raw
                                    // URL is what gets parsed, and maybeRelative is applied only
                                    // to the stored read link.
                                    String nestedURL = gojo.getString(V3_URI);
                                    context.pushExpected(set);
                                    EntityValue temp = QueryParser.parseCanonicalURL(nestedURL, context);
                                    context.popExpected();
                                    if (temp != null) {
                                        temp.setReference(true);
                                        temp.setReadLink(context.maybeRelative(nestedURL));
                                    } else {
                                        EntityType entityType = info.getEntityType();
                                        temp = EntityValue.ofType(entityType);
                                        temp.setReference(true);
                                        temp.setReadLink(context.maybeRelative(nestedURL));
                                    }
                                    dataValue = temp;
                                }
                            }
                        }
                        break;
                    case DataType.COMPLEX_VALUE:
                        dataValue = toComplexValue(je, Any_as_data_ComplexType.cast(propertyType), context);
                        break;
                    // Collection-valued navigation mirrors the single-valued case, except that a
                    // link-only value becomes an empty reference list typed with the property's
                    // type and holding the link as read link, without URL parsing and without
                    // pushing a set.
                    case DataType.ENTITY_VALUE_LIST:
                        set = EntitySet.undefined;
                        if (target instanceof EntityValue) {
                            EntitySet tempSet = ((EntityValue) target).getEntitySet();
                            if (tempSet != EntitySet.undefined) {
                                set = tempSet;
                            }
                        }
                        set = Default_undefined_EntitySet.ifNull(set.getPathBindings().get(info.getName()));
                        if (context.getVersionCode() >= 400) {
                            String nameAndAt = CharBuffer.join3(info.getName(), "@", AT_ODATA_NAVIGATION_LINK);
                            String nestedHREF = context.maybeRelative(jo.getNullableString(nameAndAt));
                            if (nestedHREF == null) {
                                context.pushExpected(set);
                                dataValue = toEntityList(je, propertyType, context);
                                context.popExpected();
                            } else {
                                EntityValueList temp = new EntityValueList().withType(info.getType());
                                temp.setReference(true);
                                temp.setReadLink(nestedHREF);
                                dataValue = temp;
                            }
                        } else {
                            if (!(je instanceof JsonObject)) {
                                context.pushExpected(set);
                                dataValue = toEntityList(je, propertyType, context);
                                context.popExpected();
                            } else {
                                JsonObject gojo = ((JsonObject) je).getNullableObject(V3_DEFERRED);
                                if (gojo == null) {
                                    context.pushExpected(set);
                                    dataValue = toEntityList(je, propertyType, context);
                                    context.popExpected();
                                } else {
                                    String nestedURL = context.maybeRelative(gojo.getString(V3_URI));
                                    EntityValueList temp = new EntityValueList().withType(info.getType());
                                    temp.setReference(true);
                                    temp.setReadLink(nestedURL);
                                    dataValue = temp;
                                }
                            }
                        }
                        break;
                    default:
                        dataValue = toDataValue(je, propertyType, context);
                        break;
                }
                // The value and its has-value flag are set together, so only properties actually
                // written here are marked as present.
                if (dataValue != null) {
                    regularList.set(id, dataValue);
                    setFlagArray.set(id, true);
                }
            } else if (!info.isNullable()) {
                throw JsonException.withMessage("Server returned a null value for non-nullable property " +
                        info.getQualifiedName() + ".");
            } else {
                regularList.set(id, null);
                setFlagArray.set(id, true);
            }
        }
    }

    /**
     * Picks the data type of an open-type dynamic property. Without a type name the JSON kind
     * decides: boolean gives BOOLEAN, number gives DOUBLE, and anything else, including objects,
     * arrays or a missing element, gives STRING. Named types are resolved through the context, and
     * a name it cannot resolve throws Unknown data type.
     */
    private static DataType resolveOpenType(String typeName, JsonElement je, DataContext context) {
        DataType result = null;
        if (typeName == null) {
            if (je != null) {
                if (je instanceof JsonBoolean) {
                    return BasicType.BOOLEAN;
                }
                if (je instanceof JsonNumber) {
                    return BasicType.DOUBLE;
                }
            }
            return BasicType.STRING;
        } else if (StringFunction.startsWith(typeName, "Collection(") &&
                StringFunction.endsWith(typeName, ")")) {
            // Strips Collection( (11 characters) and the closing parenthesis, so
            // Collection(Edm.String) gives Edm.String, resolves that item type recursively with no
            // element, and wraps it with DataType.listOf.
            String itemType = StringFunction.slice(typeName, 11, -1);
            DataType underlying = resolveOpenType(itemType, null, context);
            result = DataType.listOf(underlying);
        } else if (StringFunction.startsWith(typeName, "#")) {
            // A leading # is dropped and the rest resolved again, so #Edm.Int32 and Edm.Int32
            // resolve alike.
            result = resolveOpenType(StringFunction.substring(typeName, 1), je, context);
        } else if (StringFunction.startsWith(typeName, "Edm.")) {
            result = context.resolveAnyType(typeName);
        } else if (StringFunction.includes(typeName, ".")) {
            result = context.resolveAnyType(typeName);
        } else {
            result = context.resolveAnyType("Edm." + typeName);
        }
        if (result == null) {
            throw JsonException.withMessage("Unknown data type: " + typeName + ".");
        }
        return result;
    }

    /**
     * Reads an OData error body. The element must be an object with an error object whose code is
     * required. The message is either a plain string or an object with value and an optional lang.
     * Each non-null entry of details is parsed by wrapping it as {"error": entry} and recursing,
     * so details share this logic; innererror, when present, is kept only as its text form.
     */
    public static ErrorResponse errorResponse(JsonElement je,
                                              DataContext context) {
        JsonObject ejo = JsonObject.fromElement(je).getObject("error");
        ErrorResponse result = new ErrorResponse();
        String code = ejo.getString("code");
        JsonElement msg = ejo.get("message");
        String target = ejo.getNullableString("target");
        JsonArray details = ejo.getNullableArray("details");
        result.setCode(code);
        if (msg instanceof JsonObject) {
            JsonObject mjo = (JsonObject) msg;
            result.setMessage(mjo.getString("value"));
            result.setLanguage(mjo.getNullableString("lang"));
        } else {
            result.setMessage(toString(msg));
        }
        result.setTarget(target);
        if (details != null) {
            result.setDetails(new ErrorResponseList());
            int count = details.length();
            for (int i = 0; i < count; ++i) {
                JsonElement de = details.get(i);
                if (de != null) {
                    result.getDetails().add(errorResponse(new JsonObject().setThis("error", de), context));
                }
            }
        }
        JsonElement ine = ejo.get("innererror");
        if (ine != null) {
            result.setInnerDetails(ObjectFunction.toString(ine));
        }
        return result;
    }

    /**
     * Zero returns the shared JsonNumber.zero instead of a new element; other values become their
     * number text. The same pattern holds for short, int and long below.
     */
    public static JsonElement fromByte(byte from) {
        return (from == 0) ? JsonNumber.zero : JsonNumber.of(ByteFunction.toString(from));
    }

    public static JsonElement fromNullableByte(Byte from) {
        if (from == null) {
            return null;
        }
        return fromByte(NullableByte.getValue(from));
    }

    public static JsonElement fromShort(short from) {
        return (from == 0) ? JsonNumber.zero : JsonNumber.of(ShortFunction.toString(from));
    }

    public static JsonElement fromNullableShort(Short from) {
        if (from == null) {
            return null;
        }
        return fromShort(NullableShort.getValue(from));
    }

    public static JsonElement fromInt(int from) {
        return (from == 0) ? JsonNumber.zero : JsonNumber.of(IntFunction.toString(from));
    }

    public static JsonElement fromNullableInt(Integer from) {
        if (from == null) {
            return null;
        }
        return fromInt(NullableInt.getValue(from));
    }

    public static JsonElement fromLong(long from) {
        return (from == 0) ? JsonNumber.zero : JsonNumber.of(LongFunction.toString(from));
    }

    public static JsonElement fromNullableLong(Long from) {
        if (from == null) {
            return null;
        }
        return fromLong(NullableLong.getValue(from));
    }

    /**
     * BigInteger and BigDecimal are always written as JSON numbers here; fromDataValue decides
     * separately when to write them as strings instead.
     */
    public static JsonElement fromInteger(BigInteger from) {
        return JsonNumber.of(IntegerFunction.toString(from));
    }

    public static JsonElement fromNullableInteger(BigInteger from) {
        if (from == null) {
            return null;
        }
        return fromInteger(from);
    }

    public static JsonElement fromChar(char from) {
        return JsonString.of(CharFunction.toString(from));
    }

    public static JsonElement fromNullableChar(Character from) {
        if (from == null) {
            return null;
        }
        return fromChar(NullableChar.getValue(from));
    }

    public static JsonElement fromString(String from) {
        return JsonString.of(from);
    }

    public static JsonElement fromNullableString(String from) {
        if (from == null) {
            return null;
        }
        return fromString(from);
    }

    /**
     * Binary becomes a Base64 string; formatPadSafe is called with both flags true, whereas
     * fromDataValue passes a version-dependent third flag.
     */
    public static JsonElement fromBinary(byte[] from) {
        return JsonString.of(Base64Binary.formatPadSafe(from, true, true));
    }

    public static JsonElement fromNullableBinary(byte[] from) {
        if (from == null) {
            return null;
        }
        return fromBinary(from);
    }

    public static JsonElement fromBoolean(boolean from) {
        return JsonBoolean.of(from);
    }

    public static JsonElement fromNullableBoolean(Boolean from) {
        if (from == null) {
            return null;
        }
        return fromBoolean(NullableBoolean.getValue(from));
    }

    public static JsonElement fromDecimal(BigDecimal from) {
        return JsonNumber.of(DecimalFunction.toString(from));
    }

    public static JsonElement fromNullableDecimal(BigDecimal from) {
        if (from == null) {
            return null;
        }
        return fromDecimal(from);
    }

    /**
     * NaN and infinities have no JSON number form, so they become strings with
     * FloatFunction.toString's text; positive and negative zero both map to JsonNumber.zero
     * because -0.0f == 0.0f holds.
     */
    public static JsonElement fromFloat(float from) {
        if (FloatFunction.isNaN(from) || FloatFunction.isInfinite(from)) {
            return JsonString.of(FloatFunction.toString(from));
        }
        return (from == 0.0f) ? JsonNumber.zero : JsonNumber.of(FloatFunction.toString(from));
    }

    public static JsonElement fromNullableFloat(Float from) {
        if (from == null) {
            return null;
        }
        return fromFloat(NullableFloat.getValue(from));
    }

    /**
     * Double counterpart of fromFloat: non-finite values become strings, and negative zero is
     * written as plain zero since -0.0 == 0.0 holds.
     */
    public static JsonElement fromDouble(double from) {
        if (DoubleFunction.isNaN(from) || DoubleFunction.isInfinite(from)) {
            return JsonString.of(DoubleFunction.toString(from));
        }
        return (from == 0.0) ? JsonNumber.zero : JsonNumber.of(DoubleFunction.toString(from));
    }

    public static JsonElement fromNullableDouble(Double from) {
        if (from == null) {
            return null;
        }
        return fromDouble(NullableDouble.getValue(from));
    }

    /**
     * Each item is formatted through fromDataValue, so null entries become null array members and
     * order is kept.
     */
    public static JsonElement fromBasicList(DataValueList from,
                                            DataContext context) {
        final int count = from.length();
        JsonArray result = new JsonArray(count);
        for (int i = 0; i < count; ++i) {
            DataValue item = from.getNullable(i);
            result.add(fromDataValue(item, context));
        }
        return result;
    }

    /**
     * Items keep their order; null items become nulls, and each non-null item follows
     * fromComplexValue's type annotation rules for its own type.
     */
    public static JsonElement fromComplexList(ComplexValueList from,
                                              DataContext context) {
        final int count = from.length();
        JsonArray result = new JsonArray(count);
        for (int i = 0; i < count; ++i) {
            ComplexValue item = from.getNullable(i);
            result.add(fromComplexValue(item, context));
        }
        return result;
    }

    /**
     * Formats an entity list as an object: the items array goes under the value field, followed by
     * links and count under V4 or V3 keys. For delta lists each entity also gets a context
     * annotation, and changed links are appended as extra entries of the same array.
     */
    public static JsonElement fromEntityList(EntityValueList from,
                                             DataContext context) {
        int versionCode = context.getVersionCode();
        final int count = from.length();
        JsonArray result = new JsonArray(count);
        for (int i = 0; i < count; ++i) {
            EntityValue item = from.getNullable(i);
            JsonElement current = fromEntityValue(item, context);
            // In a delta list a deleted entity's formatted body is cleared and replaced by a
            // marker: context #<resource path>/$deletedEntity, its id, and reason changed when it
            // is also flagged updated, else deleted. A live entity keeps its body and gains
            // #<path>/$entity plus @odata.id.
            if (from.isDelta() && item != null && current instanceof JsonObject) {
                JsonObject jo = (JsonObject) current;
                if (item.isDeleted()) {
                    EntitySet set = item.getEntitySet();
                    String atType = CharBuffer.join3("#",
                            StringFunction.percentEncode(set.getResourcePath()),
                            "/$deletedEntity");
                    jo.clear();
                    jo.setString(AT_ODATA_CONTEXT, atType);
                    jo.setString("id", QueryFormatter.formatEntityID(item, context));
                    jo.setString("reason", item.isUpdated() ? "changed" : "deleted");
                } else {
                    EntitySet set = item.getEntitySet();
                    String atType = CharBuffer.join3("#",
                            StringFunction.percentEncode(set.getResourcePath()),
                            "/$entity");
                    jo.setString(AT_ODATA_CONTEXT, atType);
                    jo.setString(AT_ODATA_ID, QueryFormatter.formatEntityID(item, context));
                }
            }
            result.add(current);
        }
        JsonObject jo = new JsonObject();
        if (from.isDelta()) {
            ChangedLinkList links = from.getChangedLinks();
            // Each changed link becomes an entry with context #<source resource path>/$link or
            // /$deletedLink, the source entity ID and the navigation property name; the target ID
            // is added only when the target has a defined type and a key.
            for (int i = 0, n = links.length(); i < n; ++i) {
                ChangedLink link = links.get(i);
                EntityValue source = link.getSource();
                EntityValue target = link.getTarget();
                JsonObject lo = new JsonObject();
                String type = link.isDeleted() ? "/$deletedLink" : "/$link";
                String atType = CharBuffer.join3("#", source.getEntitySet().getResourcePath(), type);
                lo.setString(AT_ODATA_CONTEXT, atType);
                lo.setString("source", QueryFormatter.formatEntityID(source, context));
                lo.setString("relationship", link.getSourceProperty().getName());
                if (target.getEntityType() != EntityType.undefined && target.hasKey()) {
                    lo.setString("target", QueryFormatter.formatEntityID(target, context));
                }
                result.add(lo);
            }
        }
        // The items array is stored before the paging keys; the total count is written as a number
        // through fromLong at every version.
        jo.set(valueField(versionCode), result);
        String deltaLink = from.getDeltaLink();
        String nextLink = from.getNextLink();
        String readLink = from.getReadLink();
        Long totalCount = from.getTotalCount();
        if (deltaLink != null) {
            jo.setString((versionCode >= 400) ? AT_ODATA_DELTA_LINK : V3_DELTA, deltaLink);
        }
        if (nextLink != null) {
            jo.setString((versionCode >= 400) ? AT_ODATA_NEXT_LINK : V3_NEXT, nextLink);
        }
        if (readLink != null) {
            jo.setString((versionCode >= 400) ? AT_ODATA_READ_LINK : V3_READ, readLink);
        }
        if (totalCount != null) {
            jo.set((versionCode >= 400) ? AT_ODATA_COUNT : V3_COUNT, fromLong(NullableLong.getValue(totalCount)));
        }
        return jo;
    }

    public static JsonElement fromComplexValue(ComplexValue from,
                                               DataContext context) {
        if (from == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        ComplexType hint = from.getComplexType();
        fromStructureProperties(result, from, hint, context);
        int versionCode = context.getVersionCode();
        int bindOptions = context.getBindOptions();
        boolean bindBasicTypes = ((bindOptions & 0x20) != 0);
        boolean bindFullTypes = ((bindOptions & 0x40) != 0);
        if (versionCode >= 400) {
            if (bindBasicTypes || bindFullTypes || hint.hasSupertype() || hint.hasSubtypes()) {
                String typeName = CharBuffer.join2("#", hint.getQualifiedName());
                result.setString(AT_ODATA_TYPE, typeName);
            }
        } else {
            JsonObject metadata = new JsonObject();
            if (bindBasicTypes || bindFullTypes || hint.hasSupertype() || hint.hasSubtypes()) {
                String typeName = hint.getQualifiedName();
                metadata.setString(V3_TYPE, typeName);
            }
            if (metadata.size() != 0) {
                result.setObject(V3_METADATA, metadata);
            }
        }
        return result;
    }

    /**
     * Formats an entity in three stages: properties, plus navigation expansion when bit 8 is set,
     * through fromStructureProperties; then annotations chosen by the bind-option bits; then the
     * version-specific layout. The bits read here are named by their variables: 8 links, 0x10
     * reference links, 0x20 basic types, 0x40 full types and 0x800 the flag annotations.
     */
    public static JsonElement fromEntityValue(EntityValue from,
                                              DataContext context) {
        if (from == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        EntityType hint = from.getEntityType();
        fromStructureProperties(result, from, hint, context);
        int versionCode = context.getVersionCode();
        int bindOptions = context.getBindOptions();
        boolean bindBasicTypes = ((bindOptions & 0x20) != 0);
        boolean bindFullTypes = ((bindOptions & 0x40) != 0);
        boolean bindLinks = ((bindOptions & 8) != 0);
        boolean bindReferenceLinks = ((bindOptions & 0x10) != 0);
        boolean bindXScriptMetadata = ((bindOptions & 0x800) != 0);
        if (versionCode >= 400) {
            if (bindXScriptMetadata) {
                if (from.isLocal()) {
                    result.set(AT_SAP_IS_LOCAL, JsonBoolean.TRUE);
                }
                if (from.isCreated()) {
                    result.set(AT_SAP_IS_CREATED, JsonBoolean.TRUE);
                }
                if (from.isUpdated()) {
                    result.set(AT_SAP_IS_UPDATED, JsonBoolean.TRUE);
                }
                if (from.isDeleted()) {
                    result.set(AT_SAP_IS_DELETED, JsonBoolean.TRUE);
                }
                if (from.getInErrorState()) {
                    result.set(AT_SAP_IN_ERRORSTATE, JsonBoolean.TRUE);
                }
            }
            if (bindBasicTypes || bindFullTypes || hint.hasSupertype() || hint.hasSubtypes()) {
                String typeName = CharBuffer.join2("#", hint.getQualifiedName());
                result.setString(AT_ODATA_TYPE, typeName);
            }
            // With links bound, the id, read link and edit link also need bit 0x20, while the ETag
            // needs only bit 8. The edit link is left out when it equals the id; for example id
            // and edit link both People(1) give only @odata.id.
            if (bindLinks) {
                if (bindBasicTypes) {
                    String id = from.getEntityID();
                    if (id != null) {
                        result.setString(AT_ODATA_ID, id);
                    }
                    String readLink = from.getReadLink();
                    if (readLink != null) {
                        result.setString(AT_ODATA_READ_LINK, readLink);
                    }
                    String editLink = from.getEditLink();
                    if (editLink != null) {
                        if (NullableString.notEqual(editLink, id)) {
                            result.setString(AT_ODATA_EDIT_LINK, editLink);
                        }
                    }
                }
                String tag = from.getEntityTag();
                if (tag != null) {
                    result.setString(AT_ODATA_ETAG, tag);
                }
            }
            // A reference entity without key values can only be identified by its read link, so it
            // is emitted here unless the links-plus-basic-types branch above already wrote it.
            if (bindReferenceLinks) {
                if (from.isReference() && !from.hasKey()) {
                    if (!bindLinks || !bindBasicTypes) {
                        String readLink = from.getReadLink();
                        if (readLink != null) {
                            result.setString(AT_ODATA_READ_LINK, readLink);
                        }
                    }
                }
            }
            // The media content type and ETag need bit 8; the media read and edit links also need
            // bit 0x20.
            if (hint.isMedia() && bindLinks) {
                String contentType = from.getMediaStream().getMediaType();
                if (contentType != null) {
                    result.setString(AT_ODATA_MEDIA_CONTENT_TYPE, contentType);
                }
                String mediaTag = from.getMediaStream().getEntityTag();
                if (mediaTag != null) {
                    result.setString(AT_ODATA_MEDIA_ENTITY_TAG, mediaTag);
                }
                if (bindBasicTypes) {
                    String mediaReadLink = from.getMediaStream().getReadLink();
                    if (mediaReadLink != null) {
                        result.setString(AT_ODATA_MEDIA_READ_LINK, mediaReadLink);
                    }
                    String mediaEditLink = from.getMediaStream().getEditLink();
                    if (mediaEditLink != null) {
                        result.setString(AT_ODATA_MEDIA_EDIT_LINK, mediaEditLink);
                    }
                }
            }
        } else {
            // Below 400 everything goes into a __metadata object that is added only when
            // non-empty. Both read and edit links are written under uri, the edit link second.
            JsonObject metadata = new JsonObject();
            if (bindBasicTypes || bindFullTypes || hint.hasSupertype() || hint.hasSubtypes()) {
                String typeName = hint.getQualifiedName();
                metadata.setString(V3_TYPE, typeName);
            }
            if (bindLinks) {
                String id = from.getEntityID();
                if (id != null) {
                    metadata.setString(V3_ID, id);
                }
                String readLink = from.getReadLink();
                if (readLink != null) {
                    metadata.setString(V3_URI, readLink);
                }
                String editLink = from.getEditLink();
                if (editLink != null) {
                    metadata.setString(V3_URI, editLink);
                }
                String tag = from.getEntityTag();
                if (tag != null) {
                    metadata.setString(V3_ETAG, tag);
                }
            }
            // For media entities the content type defaults to application/binary and media_src to
            // the canonical URL plus /$value, but only with bit 8 set; with it clear, absent
            // values stay absent.
            if (hint.isMedia()) {
                String contentType = from.getMediaStream().getMediaType();
                if (contentType == null && bindLinks) {
                    contentType = "application/binary";
                }
                if (contentType != null) {
                    metadata.setString(V3_CONTENT_TYPE, contentType);
                }
                String mediaTag = from.getMediaStream().getEntityTag();
                if (mediaTag != null) {
                    metadata.setString(V3_MEDIA_ETAG, mediaTag);
                }
                String mediaReadLink = from.getMediaStream().getReadLink();
                if (mediaReadLink == null && bindLinks) {
                    mediaReadLink = CharBuffer.join2(QueryFormatter.formatCanonicalURL(from, context), "/$value");
                }
                if (mediaReadLink != null) {
                    metadata.setString(V3_MEDIA_SRC, mediaReadLink);
                }
                String mediaEditLink = from.getMediaStream().getEditLink();
                if (mediaEditLink != null) {
                    metadata.setString(V3_EDIT_MEDIA, mediaEditLink);
                }
            }
            if (metadata.size() != 0) {
                result.setObject(V3_METADATA, metadata);
            }
        }
        return result;
    }

    /**
     * Writes a structure's properties into result, deciding per property whether it belongs in the
     * output. The bind-option bits are: 1 keys only, 2 or 4 patch, 4 or keys only also includes
     * keys in a patch, 8 links. The old snapshot, from getOldComplex or getOldEntity, is what a
     * patch is compared with.
     */
    private static void fromStructureProperties(JsonObject result,
                                                StructureBase source,
                                                StructureType hint,
                                                DataContext context) {
        int bindOptions = context.getBindOptions();
        boolean keysOnly = ((bindOptions & 1) != 0);
        boolean isPatch = ((bindOptions & 2) != 0) || ((bindOptions & 4) != 0);
        boolean includeKeys = keysOnly || ((bindOptions & 4) != 0);
        boolean bindLinks = ((bindOptions & 8) != 0);
        PropertyInfoList properties = hint.getPropertyList();
        StructureBase old;
        if (source instanceof ComplexValue) {
            old = ((ComplexValue) source).getOldComplex();
        } else if (source instanceof EntityValue) {
            old = ((EntityValue) source).getOldEntity();
        } else {
            old = null;
        }
        // With links bound, every navigation property that holds a value is written by
        // expandChildren in full-expansion form before the regular properties.
        if (bindLinks) {
            PropertyInfoList navigation = hint.getNavigationProperties();
            for (int i = 0, n = navigation.length(); i < n; ++i) {
                PropertyInfo info = navigation.get(i);
                if (source.hasDataValue(info)) {
                    expandChildren(result, info, source.getDataValue(info), context);
                }
            }
        }
        for (int i = 0, n = properties.length(); i < n; ++i) {
            PropertyInfo info = properties.get(i);
            // Unset properties are never written, and a null in a non-nullable property is skipped
            // rather than sent.
            if (!source.hasDataValue(info)) {
                continue;
            }
            DataValue value = source.getDataValue(info);
            if (value == null && !info.isNullable()) {
                continue;
            }
            context.prepareToFormat(value);
            // For an entity that is neither new nor both local and created, a patch with changed
            // bindings sends a non-null navigation value as a deep update; for a new or local
            // created entity a non-null navigation value is sent as a deep insert. In both cases
            // the property is then finished.
            if (source instanceof EntityValue) {
                EntityValue entity = (EntityValue) source;
                if (!entity.isNew() && (!entity.isLocal() || !entity.isCreated())) {
                    if (isPatch && entity.hasChangedBindings() && info.isNavigation() && value != null) {
                        deepUpdate(result, info, value, context);
                        continue;
                    }
                } else if (info.isNavigation() && value != null) {
                    deepInsert(result, info, value, context);
                    continue;
                }
            }
            // Properties that are not structural, such as navigation properties not handled above,
            // are not written by the rest of the loop.
            if (!info.isStructural()) {
                continue;
            }
            // Include rules, e.g. a patch with bit 2 only and an old snapshot: a key is left out
            // and a non-key is written only when DataEquality finds it changed; with bit 4 keys
            // are written too. Keys only writes just keys, and a non-patch writes everything. A
            // patch of an entity without old values throws UsageException, while a complex value
            // without old values is written in full.
            boolean include;
            if (keysOnly) {
                include = info.isKey();
            } else if (!isPatch) {
                include = true;
            } else if (!info.isKey() || includeKeys) {
                if (old == null) {
                    if (hint.isEntity()) {
                        throw UsageException.withMessage("Attempted to update (patch) an entity without 'old' values.");
                    }
                    include = true;
                } else if (info.isKey()) {
                    include = true;
                } else {
                    // Only changed values go into a patch.
                    DataValue oldValue = info.getOptionalValue(old);
                    if (!DataEquality.singleton.equal(value, oldValue)) {
                        context.prepareToPatch(value, oldValue);
                        include = true;
                    } else {
                        include = false;
                    }
                }
            } else {
                include = false;
            }
            if (include) {
                // Stream properties contribute only their media annotations through fromStream,
                // never a value under the property name.
                if (info.getType().isStream()) {
                    fromStream(info, Any_as_data_StreamLink.cast(value), result, context);
                } else {
                    result.set(info.getName(), fromDataValue(value, context));
                }
            }
        }
        // Dynamic properties are written only for open types. The removal step below adds null
        // entries to the source's own dynamic map, so the structure itself changes, not just the
        // output.
        if (hint.isOpenType()) {
            DataValueMap dynamicMap = source.getDynamicProperties();
            if (isPatch && old != null) {
                // Removed dynamic properties are sent as null.
                StringList oldNames = old.getDynamicProperties().keys();
                for (int i = 0, n = oldNames.length(); i < n; ++i) {
                    String name = oldNames.get(i);
                    if (!dynamicMap.has(name)) {
                        dynamicMap.set(name, null);
                    }
                }
            }
            DataValueMap_EntryList entries = dynamicMap.entries();
            for (int i = 0, n = entries.length(); i < n; ++i) {
                DataValueMap_Entry entry = entries.get(i);
                String name = entry.getKey();
                DataValue value = entry.getValue();
                if (isPatch && old != null) {
                    DataValue oldValue = old.getDynamicProperties().get(name);
                    if (DataEquality.singleton.equal(value, oldValue)) {
                        continue;
                    }
                    context.prepareToPatch(value, oldValue);
                }
                if (isPatch || value != null) {
                    result.set(name, fromDataValue(value, context));
                    setDynamicType(result, name, value, context);
                }
            }
        }
    }

    /**
     * Writes a stream property's media annotations, prefixed by its name, and only when bit 8 is
     * set. The value path supplies default links: with bit 0x20 an absent edit link takes it, and
     * an absent read link always does. When read and edit links are equal the read link is written
     * only with bit 0x20.
     */
    private static void fromStream(PropertyInfo info,
                                   StreamLink link,
                                   JsonObject result,
                                   DataContext context) {
        int bindOptions = context.getBindOptions();
        if ((bindOptions & 8) == 0) {
            return;
        }
        boolean bindBasicTypes = ((bindOptions & 0x20) != 0);
        String mediaType = link.getMediaType();
        String entityTag = link.getEntityTag();
        String editLink = link.getEditLink();
        String readLink = link.getReadLink();
        String valuePath = link.getValuePath();
        if (mediaType != null) {
            result.setString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_CONTENT_TYPE), mediaType);
        }
        if (entityTag != null) {
            result.setString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_ENTITY_TAG), entityTag);
        }
        // For example with a value path and no links: without bit 0x20 the read link takes the
        // value path and is then dropped, so only content type and ETag appear; with bit 0x20 both
        // edit and read links are written as the value path.
        if (valuePath != null) {
            // Links equal to the default value path are left out unless full metadata is bound.
            if (editLink == null && bindBasicTypes) {
                editLink = valuePath;
            }
            if (NullableString.hasValue(editLink, valuePath) && !bindBasicTypes) {
                editLink = null;
            }
            if (readLink == null) {
                readLink = valuePath;
            }
            if (NullableString.hasValue(readLink, valuePath) && !bindBasicTypes) {
                readLink = null;
            }
            String outputReadLink = null;
            if (readLink == null || !NullableString.equal(readLink, editLink) || bindBasicTypes) {
                outputReadLink = readLink;
            }
            if (editLink != null) {
                result.setString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_EDIT_LINK), editLink);
            }
            if (outputReadLink != null) {
                result.setString(CharBuffer.join2(info.getName(), AT_ODATA_MEDIA_READ_LINK), outputReadLink);
            }
        }
    }

    /**
     * Dispatches on the value's type code. Lists, entities and complex values recurse; scalars
     * become numbers, booleans or strings depending on type and version; geography and geometry
     * codes end at GeoJson.formatObject; any other code throws with the numeric code.
     */
    public static JsonElement fromDataValue(DataValue from,
                                            DataContext context) {
        if (from == null) {
            return null;
        }
        switch (from.getTypeCode()) {
            case DataType.ENTITY_VALUE_LIST:
                return fromEntityList(Any_as_data_EntityValueList.cast(from), context);
            case DataType.DATA_VALUE_LIST:
                return fromBasicList(Any_as_data_DataValueList.cast(from), context);
            case DataType.COMPLEX_VALUE_LIST:
                return fromComplexList(Any_as_data_ComplexValueList.cast(from), context);
            case DataType.ENTITY_VALUE:
                return fromEntityValue(Any_as_data_EntityValue.cast(from), context);
            case DataType.COMPLEX_VALUE:
                return fromComplexValue(Any_as_data_ComplexValue.cast(from), context);
            // Unsigned short and unsigned byte are widened to int for formatting.
            case DataType.UNSIGNED_SHORT:
                return fromInt(UnsignedShort.unwrap(from));
            case DataType.INT:
                return fromInt(IntValue.unwrap(from));
            case DataType.UNSIGNED_BYTE:
                return fromInt(UnsignedByte.unwrap(from));
            case DataType.SHORT:
                return fromShort(ShortValue.unwrap(from));
            case DataType.BYTE:
                return fromByte(ByteValue.unwrap(from));
            // At version 300 and below long, integer and decimal values are written as JSON
            // strings using the value's own text; above that as numbers.
            case DataType.LONG:
                if (context.getVersionCode() <= 300) {
                    return fromString(from.toString());
                }
                return fromLong(LongValue.unwrap(from));
            case DataType.INTEGER:
                if (context.getVersionCode() <= 300) {
                    return fromString(from.toString());
                }
                return fromInteger(IntegerValue.unwrap(from));
            case DataType.BOOLEAN:
                return fromBoolean(BooleanValue.unwrap(from));
            case DataType.CHAR:
                return fromChar(CharValue.unwrap(from));
            case DataType.STRING:
                return fromString(StringValue.unwrap(from));
            case DataType.BINARY:
                // The third formatPadSafe flag is true only from 400 on.
                boolean isOdataV4 = context.getVersionCode() >= 400;
                return fromString(Base64Binary.formatPadSafe(BinaryValue.unwrap(from), true, isOdataV4));
            case DataType.DECIMAL: {
                if (context.getVersionCode() <= 300) {
                    return fromString(from.toString());
                }
                return fromDecimal(DecimalValue.unwrap(from));
            }
            // Non-finite values are written as strings with the value's toString3 text; on
            // reading, toDataValue maps the strings NaN, INF and -INF back to the special values.
            case DataType.FLOAT: {
                float temp = FloatValue.unwrap(from);
                if (FloatFunction.isNaN(temp) || FloatFunction.isInfinite(temp)) {
                    return fromString(Any_as_data_FloatValue.cast(from).toString3());
                }
                return fromFloat(temp);
            }
            case DataType.DOUBLE: {
                double temp = DoubleValue.unwrap(from);
                if (DoubleFunction.isNaN(temp) || DoubleFunction.isInfinite(temp)) {
                    return fromString(Any_as_data_DoubleValue.cast(from).toString3());
                }
                return fromDouble(temp);
            }
            // At 300 and below date-times become tick strings: the result of minus against the
            // epoch constant is multiplied by 1000*60*60*24 and rounded, so a difference of 1.5
            // gives Date(129600000), which is handed to JsonTickString.ofTick. Above 300 the
            // value's own text is used.
            case DataType.LOCAL_DATE_TIME:
                if (context.getVersionCode() <= 300) {
                    double delta = DoubleMath.round((Any_as_data_LocalDateTime.cast(from).minus(LDT_1970)) *
                            (1000.0 * 60.0 * 60.0 * 24.0));
                    String midResult = CharBuffer.join2(CharBuffer.join2("Date(", LongFunction.toString((long) delta)), ")");
                    return JsonTickString.ofTick(midResult);
                }
                return fromString(from.toString());
            case DataType.GLOBAL_DATE_TIME:
                if (context.getVersionCode() <= 300) {
                    double delta = DoubleMath.round((Any_as_data_GlobalDateTime.cast(from).minus(GDT_1970)) *
                            (1000.0 * 60.0 * 60.0 * 24.0));
                    String midResult = CharBuffer.join2(CharBuffer.join2("Date(", LongFunction.toString((long) delta)), ")");
                    return JsonTickString.ofTick(midResult);
                }
                return fromString(from.toString());
            // At 300 and below a time of day is written as a DayTimeDuration built from its hour,
            // minute, second and nano fields, matching parseTimeV3 on the reading side.
            case DataType.LOCAL_TIME:
                if (context.getVersionCode() <= 300) {
                    LocalTime lt = Any_as_data_LocalTime.cast(from);
                    DayTimeDuration dt = DayTimeDuration.of(1, 0, lt.getHour(), lt.getMinute(), lt.getSecond(), lt.getNano());
                    return fromString(dt.toString());
                }
                return fromString(from.toString());
            case DataType.ENUM_VALUE:
                return fromString(from.toString());
            case DataType.GUID_VALUE:
            case DataType.LOCAL_DATE:
            case DataType.DAY_TIME_DURATION:
            case DataType.YEAR_MONTH_DURATION:
            case DataType.PATH:
            case DataType.PATH_EXPRESSION:
            case DataType.ANNOTATION_PATH:
            case DataType.STRUCTURAL_PATH:
            case DataType.NAVIGATION_PATH:
            case DataType.DYNAMIC_PATH:
                return fromString(from.toString());
            // Geography codes break out of the switch to reach GeoJson.formatObject; geometry
            // codes get there through the nested switch in default, and any other code throws.
            case DataType.GEOGRAPHY_POINT:
            case DataType.GEOGRAPHY_MULTI_POINT:
            case DataType.GEOGRAPHY_LINE_STRING:
            case DataType.GEOGRAPHY_MULTI_LINE_STRING:
            case DataType.GEOGRAPHY_POLYGON:
            case DataType.GEOGRAPHY_MULTI_POLYGON:
            case DataType.GEOGRAPHY_COLLECTION:
                break;
            default:
                switch (from.getTypeCode()) {
                    case DataType.GEOMETRY_POINT:
                    case DataType.GEOMETRY_MULTI_POINT:
                    case DataType.GEOMETRY_LINE_STRING:
                    case DataType.GEOMETRY_MULTI_LINE_STRING:
                    case DataType.GEOMETRY_POLYGON:
                    case DataType.GEOMETRY_MULTI_POLYGON:
                    case DataType.GEOMETRY_COLLECTION:
                        break;
                    default:
                        throw JsonException.withMessage("Unexpected type code: " +
                                IntFunction.toString(from.getTypeCode()) + ".");
                }
        }
        return GeoJson.formatObject(from);
    }

    /**
     * Formats a top-level response body. Basic values and basic or complex lists that do not
     * already format to an object are wrapped under the value field, so an int 5 at 400 becomes
     * {"value":5}. from must not be null, since getDataType is called on it.
     */
    public static JsonElement formatDocument(DataValue from,
                                             DataContext context) {
        int versionCode = context.getVersionCode();
        JsonElement result = (JsonElement) NullableObject.getValue(fromDataValue(from, context));
        DataType type = from.getDataType();
        boolean needsWrapper = (type.isBasic() || type.isBasicList() || type.isComplexList()) &&
                !(result instanceof JsonObject);
        if (needsWrapper) {
            JsonObject temp = new JsonObject();
            temp.set(valueField(versionCode), result);
            result = temp;
        }
        // Object results get an @odata.context only from 400 on, with bit 8 set and a defined
        // expected set: $metadata#<set path>, plus /$delta for delta lists, for entity lists, or
        // $metadata#<set path>/$entity for an entity. Calling setDynamicType with an empty name
        // writes a bare @odata.type key; wrapDocument then puts the body under d below 400.
        if (result instanceof JsonObject) {
            JsonObject jo = (JsonObject) result;
            EntitySet set = context.topExpected().getEntitySet();
            boolean useContext = ((context.getBindOptions() & 8) != 0);
            if (set != EntitySet.undefined && useContext && versionCode >= 400) {
                if (from instanceof EntityValueList) {
                    // Context path of the entity set (or its delta).
                    EntityValueList temp = ((EntityValueList) from);
                    String atType = CharBuffer.join2("$metadata#", StringFunction.percentEncode(set.getResourcePath()));
                    jo.setString(AT_ODATA_CONTEXT, (!(temp.isDelta())) ? atType : CharBuffer.join2(atType, "/$delta"));
                } else if (from instanceof EntityValue) {
                    // Context path of a single entity.
                    String atType = CharBuffer.join3("$metadata#", StringFunction.percentEncode(set.getResourcePath()), "/$entity");
                    jo.setString(AT_ODATA_CONTEXT, atType);
                }
            }
            // Type annotation of the document value.
            setDynamicType(jo, "", from, context);
        }
        result = wrapDocument(result, context);
        return result;
    }

    public static JsonElement formatLink(EntityValue source,
                                         DataContext context) {
        String id = QueryFormatter.formatEntityID(source, context);
        JsonObject result = new JsonObject();
        int versionCode = context.getVersionCode();
        if (versionCode >= 400) {
            result.setString(AT_ODATA_CONTEXT, "http://odata.host/service/$metadata#$ref");
            result.setString(AT_ODATA_ID, id);
        } else {
            result.setString(V3_URI, id);
        }
        return result;
    }

    /**
     * Serialises a method call's parameters as one object keyed by parameter name, in parameter
     * order, each value formatted by fromDataValue.
     */
    public static JsonElement formatCall(DataMethodCall from,
                                         DataContext context) {
        JsonObject result = new JsonObject();
        ParameterList params = from.getParameters();
        int paramCount = params.length();
        for (int i = 0; i < paramCount; ++i) {
            Parameter param = params.get(i);
            result.set(param.getName(), fromDataValue(param.getValue(), context));
        }
        return result;
    }

    /**
     * getValue and getValueList are public aliases for toDataValue and toBasicList.
     */
    public static DataValue getValue(JsonElement je,
                                     DataType typeHint,
                                     DataContext context) {
        return toDataValue(je, typeHint, context);
    }

    public static DataValueList getValueList(JsonElement je,
                                             DataType typeHint,
                                             DataContext context) {
        return toBasicList(je, typeHint, context);
    }

    /**
     * Converts one element by the type hint's code. A null element gives null. Branches leave
     * result null when parsing fails, and the single check at the end turns that into cannotParse
     * with the element's text and the type name; codes with no case here end there as well.
     */
    public static DataValue toDataValue(JsonElement je,
                                        DataType typeHint,
                                        DataContext context) {
        if (je == null) {
            return null;
        }
        DataValue result = null;
        int versionCode = context.getVersionCode();
        String s = null;
        switch (typeHint.getCode()) {
            case DataType.COMPLEX_VALUE:
                result = toComplexValue(je, Any_as_data_ComplexType.cast(typeHint), context);
                break;
            case DataType.ENTITY_VALUE:
                result = toEntityValue(je, Any_as_data_EntityType.cast(typeHint), context);
                break;
            // Numeric cases use the nullable parse methods, so bad text reaches the final null
            // check instead of throwing inside the case.
            case DataType.UNSIGNED_SHORT:
                result = UnsignedShort.ofNullable(SchemaFormat.parseUnsignedShort(s = getNumberText(je)));
                break;
            case DataType.INT:
                result = IntValue.ofNullable(SchemaFormat.parseInt(s = getNumberText(je)));
                break;
            case DataType.UNSIGNED_BYTE:
                result = UnsignedByte.ofNullable(SchemaFormat.parseUnsignedByte(s = getNumberText(je)));
                break;
            case DataType.SHORT:
                result = ShortValue.ofNullable(SchemaFormat.parseShort(s = getNumberText(je)));
                break;
            case DataType.BYTE:
                result = ByteValue.ofNullable(SchemaFormat.parseByte(s = getNumberText(je)));
                break;
            case DataType.LONG:
                result = LongValue.ofNullable(SchemaFormat.parseLong(s = getNumberText(je)));
                break;
            case DataType.INTEGER:
                result = IntegerValue.ofNullable(SchemaFormat.parseInteger(s = getNumberText(je)));
                break;
            case DataType.BOOLEAN:
                result = BooleanValue.of(toBoolean(je));
                break;
            case DataType.CHAR:
                result = CharValue.of(toChar(je));
                break;
            case DataType.STRING:
                result = StringValue.of(s = toString(je));
                break;
            case DataType.BINARY:
                result = BinaryValue.of(toBinary(je));
                break;
            case DataType.DECIMAL:
                result = DecimalValue.ofNullable(SchemaFormat.parseDecimal(s = getNumberText(je)));
                break;
            case DataType.FLOAT: {
                // The exact strings NaN, INF and -INF, as JSON strings or number text, map to the
                // special values before normal parsing; so "-INF" gives negative infinity, while
                // "Infinity" goes to SchemaFormat.parseFloat.
                switch (s = getNumberText(je)) {
                    case "NaN":
                        result = FloatValue.of(FloatConstant.nan());
                        break;
                    case "INF":
                        result = FloatValue.of(FloatConstant.positiveInfinity());
                        break;
                    case "-INF":
                        result = FloatValue.of(FloatConstant.negativeInfinity());
                        break;
                    default:
                        result = FloatValue.ofNullable(SchemaFormat.parseFloat(s));
                        break;
                }
                break;
            }
            case DataType.DOUBLE: {
                switch (s = getNumberText(je)) {
                    case "NaN":
                        result = DoubleValue.of(DoubleConstant.nan());
                        break;
                    case "INF":
                        result = DoubleValue.of(DoubleConstant.positiveInfinity());
                        break;
                    case "-INF":
                        result = DoubleValue.of(DoubleConstant.negativeInfinity());
                        break;
                    default:
                        result = DoubleValue.ofNullable(SchemaFormat.parseDouble(s));
                        break;
                }
                break;
            }
            // Below 400 a string may hold /Date(...)/ ticks: the text from unquoted() goes to
            // parseTicksGDT, which also accepts ISO text. Otherwise the ISO parse runs on
            // toString, which requires a JSON string.
            case DataType.GLOBAL_DATE_TIME:
                if (versionCode < 400 && je instanceof JsonString) {
                    s = Any_as_json_JsonString.cast(je).unquoted();
                    result = parseTicksGDT(s);
                } else {
                    result = GlobalDateTime.parse(toString(je));
                }
                break;
            case DataType.LOCAL_DATE_TIME:
                if (versionCode < 400 && je instanceof JsonString) {
                    s = Any_as_json_JsonString.cast(je).unquoted();
                    result = parseTicksLDT(s);
                } else {
                    result = LocalDateTime.parse(toString(je));
                }
                break;
            case DataType.LOCAL_DATE:
                result = LocalDate.parse(toString(je));
                break;
            // Below 400 a time of day arrives as a duration string parsed by parseTimeV3; from 400
            // on as time text parsed by LocalTime.parse.
            case DataType.LOCAL_TIME:
                s = toString(je);
                if (versionCode >= 400) {
                    result = LocalTime.parse(s);
                } else {
                    result = parseTimeV3(s);
                }
                break;
            case DataType.DAY_TIME_DURATION:
                result = DayTimeDuration.parse(toString(je));
                break;
            case DataType.YEAR_MONTH_DURATION:
                result = YearMonthDuration.parse(toString(je));
                break;
            case DataType.GUID_VALUE:
                result = GuidValue.parse(toString(je));
                break;
            // Enum values are matched by member name; an unknown name throws with the enum type
            // and the name rather than reaching the generic parse error.
            case DataType.ENUM_VALUE:
                result = enumValue(Any_as_data_EnumType.cast(typeHint), toString(je));
                break;
            case DataType.DATA_VALUE_LIST:
                result = toBasicList(je, typeHint, context);
                break;
            case DataType.COMPLEX_VALUE_LIST:
                result = toComplexList(je, typeHint, context);
                break;
            case DataType.ENTITY_VALUE_LIST:
                result = toEntityList(je, typeHint, context);
                break;
            // Spatial types need a JSON object; any other element leaves result null and fails at
            // the final check.
            case DataType.GEOMETRY_VALUE:
            case DataType.GEOMETRY_POINT:
            case DataType.GEOMETRY_MULTI_POINT:
            case DataType.GEOMETRY_LINE_STRING:
            case DataType.GEOMETRY_MULTI_LINE_STRING:
            case DataType.GEOMETRY_POLYGON:
            case DataType.GEOMETRY_MULTI_POLYGON:
            case DataType.GEOMETRY_COLLECTION:
            case DataType.GEOGRAPHY_VALUE:
            case DataType.GEOGRAPHY_POINT:
            case DataType.GEOGRAPHY_MULTI_POINT:
            case DataType.GEOGRAPHY_LINE_STRING:
            case DataType.GEOGRAPHY_MULTI_LINE_STRING:
            case DataType.GEOGRAPHY_POLYGON:
            case DataType.GEOGRAPHY_MULTI_POLYGON:
            case DataType.GEOGRAPHY_COLLECTION:
                if (je instanceof JsonObject) {
                    result = GeoJson.parseObject((JsonObject) je, typeHint);
                }
                break;
        }
        if (result == null) {
            throw JsonException.cannotParse(je.toString(), typeHint.getName());
        }
        return result;
    }

    private static EnumValue enumValue(EnumType type, String name) {
        EnumValue enumValue = type.findMember(name);
        if (enumValue == null) {
            throw JsonException.withMessage(CharBuffer.join4("Undefined enum member: ", type.getName(), ", ", name));
        }
        return enumValue;
    }

    /**
     * fromArray and fromObject return their argument unchanged, typed as JsonElement.
     */
    public static JsonElement fromArray(JsonArray outputObject) {
        return outputObject;
    }

    public static JsonElement fromObject(JsonObject outputObject) {
        return outputObject;
    }

    /**
     * Convenience overloads: no flags means full expansion, and the single flag selects deep
     * insert.
     */
    private static void expandChildren(JsonObject jo,
                                       PropertyInfo property,
                                       DataValue value,
                                       DataContext context) {
        expandChildren(jo, property, value, context, false, false);
    }

    private static void expandChildren(JsonObject jo,
                                       PropertyInfo property,
                                       DataValue value,
                                       DataContext context,
                                       boolean isDeepInsert) {
        expandChildren(jo, property, value, context, isDeepInsert, false);
    }

    /**
     * Writes one navigation property. Deep insert and deep update embed only new or local created
     * entities and send the others as references by entity ID. A null value writes an explicit
     * JSON null only under full expansion; in deep insert or update the property is left out.
     */
    private static void expandChildren(JsonObject jo,
                                       PropertyInfo property,
                                       DataValue value,
                                       DataContext context,
                                       boolean isDeepInsert,
                                       boolean isDeepUpdate) {
        // Plain expansion embeds every related entity; deep insert/update bind existing ones.
        boolean isFullExpand = !isDeepInsert && !isDeepUpdate;
        int versionCode = context.getVersionCode();
        if (value == null) {
            if (isFullExpand) {
                jo.set(property.getName(), null);
            }
            return;
        }
        if (property.getType().isList()) {
            EntityValueList list = Any_as_data_EntityValueList.cast(value);
            if (versionCode >= 400) {
                int passes = isFullExpand ? 1 : 2;
                for (int pass = 1; pass <= passes; ++pass) {
                    JsonArray ja = new JsonArray();
                    for (int j = 0, m = list.length(); j < m; ++j) {
                        EntityValue item = list.get(j);
                        if (item.isNew() ||
                                (item.isLocal() && item.isCreated()) ||
                                isFullExpand) {
                            if (pass == 1) {
                                Object query = hideQuery(context); // -- recursion --
                                ja.add(fromEntityValue(item, context));
                                restoreQuery(context, query);
                            }
                        } else if (pass == 2) {
                            // In a deep update an existing entity that is not a reference only
                            // logs a warning and is not bound, and a deleted reference also only
                            // warns; other references are bound by ID. The checks run in this
                            // order, so a deleted non-reference gets the bind warning.
                            if (isDeepUpdate && !item.isReference()) {
                                // -- bound deep patch/update only --
                                String n = property.getQualifiedName();
                                String t = item.getEntityType().getName();
                                DebugConsole.warn("JsonValue: cannot bind entity (" + t + ") to collection-valued navigation property (" +
                                        n + ") with OData " + DataVersion.asText(versionCode) + ".");
                            } else if (isDeepUpdate && item.isDeleted()) {
                                // -- bound deep patch/update only --
                                String n = property.getQualifiedName();
                                String t = item.getEntityType().getName();
                                DebugConsole.warn("JsonValue: cannot unbind entity (" + t + ") from collection-valued navigation property (" +
                                        n + ") with OData " + DataVersion.asText(versionCode) + ".");
                            } else {
                                ja.add(JsonString.of(QueryFormatter.formatEntityID(item, context)));
                            }
                        }
                    }
                    if (ja.length() != 0 || isFullExpand) {
                        String nameAndBind = (pass == 1) ? property.getName() : CharBuffer.join2(property.getName(), AT_ODATA_BIND);
                        jo.set(nameAndBind, ja);
                    }
                }
            } else {
                // Below 400 there is one array under the property name itself, holding embedded
                // entities and, for existing ones, stubs of the form {"__metadata":{"uri":id}}.
                JsonArray ja = new JsonArray();
                for (int j = 0, m = list.length(); j < m; ++j) {
                    EntityValue item = list.get(j);
                    if (item.isNew() ||
                            (item.isLocal() && item.isCreated()) ||
                            isFullExpand) {
                        Object query = hideQuery(context); // -- recursion --
                        ja.add(fromEntityValue(item, context));
                        restoreQuery(context, query);
                    } else {
                        if (isDeepUpdate && !item.isReference()) {
                            // -- bound deep patch/update only --
                            String n = property.getQualifiedName();
                            String t = item.getEntityType().getName();
                            DebugConsole.warn("JsonValue: cannot bind entity (" + t + ") to collection-valued navigation property (" +
                                    n + ") with OData " + DataVersion.asText(versionCode) + ".");
                        } else if (isDeepUpdate && item.isDeleted()) {
                            // -- bound deep patch/update only --
                            String n = property.getQualifiedName();
                            String t = item.getEntityType().getName();
                            DebugConsole.warn("JsonValue: cannot unbind entity (" + t + ") from collection-valued navigation property (" +
                                    n + ") with OData " + DataVersion.asText(versionCode) + ".");
                        } else {
                            String id = QueryFormatter.formatEntityID(item, context);
                            JsonObject ljo = new JsonObject();
                            JsonObject mjo = new JsonObject();
                            mjo.set(V3_URI, JsonString.of(id));
                            ljo.set(V3_METADATA, mjo);
                            ja.add(ljo);
                        }
                    }
                }
                if (ja.length() != 0 || isFullExpand) {
                    jo.set(property.getName(), ja);
                }
            }
        } else {
            // Single-valued: a default entity writes nothing at all, even under full expansion.
            EntityValue item = Any_as_data_EntityValue.cast(value);
            if (item.isDefault()) {
                return;
            }
            if (versionCode >= 400) {
                if (item.isNew() ||
                        (item.isLocal() && item.isCreated()) ||
                        isFullExpand) {
                    Object query = hideQuery(context); // -- recursion --
                    jo.set(property.getName(), fromEntityValue(item, context));
                    restoreQuery(context, query);
                } else {
                    if (isDeepUpdate && !item.isReference()) {
                        // -- bound deep patch/update only --
                        String n = property.getQualifiedName();
                        String t = item.getEntityType().getName();
                        DebugConsole.warn("JsonValue: cannot bind entity (" + t + ") to single-valued navigation property (" +
                                n + ") with OData " + DataVersion.asText(versionCode) + ".");
                    } else if (isDeepUpdate && item.isDeleted()) {
                        jo.set(CharBuffer.join2(property.getName(), AT_ODATA_BIND), null);
                    } else {
                        String id = QueryFormatter.formatEntityID(item, context);
                        jo.set(CharBuffer.join2(property.getName(), AT_ODATA_BIND), JsonString.of(id));
                    }
                }
            } else {
                // Below 400 an existing entity becomes a __metadata uri stub under the property
                // name; in a deep update both non-references and deleted references only produce
                // warnings.
                if (item.isNew() ||
                        (item.isLocal() && item.isCreated()) ||
                        isFullExpand) {
                    Object query = hideQuery(context); // -- recursion --
                    jo.set(property.getName(), fromEntityValue(item, context));
                    restoreQuery(context, query);
                } else {
                    if (isDeepUpdate && !item.isReference()) {
                        // -- bound deep patch/update only --
                        String n = property.getQualifiedName();
                        String t = item.getEntityType().getName();
                        DebugConsole.warn("JsonValue: cannot bind entity (" + t + ") to single-valued navigation property (" +
                                n + ") with OData " + DataVersion.asText(versionCode) + ".");
                    } else if (isDeepUpdate && item.isDeleted()) {
                        // -- bound deep patch/update only --
                        String n = property.getQualifiedName();
                        String t = item.getEntityType().getName();
                        DebugConsole.warn("JsonValue: cannot unbind entity (" + t + ") from single-valued navigation property (" +
                                n + ") with OData " + DataVersion.asText(versionCode) + ".");
                    } else {
                        String id = QueryFormatter.formatEntityID(item, context);
                        JsonObject ljo = new JsonObject();
                        JsonObject mjo = new JsonObject();
                        mjo.set(V3_URI, JsonString.of(id));
                        ljo.set(V3_METADATA, mjo);
                        jo.set(property.getName(), ljo);
                    }
                }
            }
        }
    }

    /**
     * Deep insert: new or local created children are embedded, existing ones referenced by ID, and
     * a null value is left out.
     */
    private static void deepInsert(JsonObject jo,
                                   PropertyInfo property,
                                   DataValue value,
                                   DataContext context) {
        expandChildren(jo, property, value, context, true);
    }

    /**
     * Deep update: like deep insert, plus the warning and null-binding handling for existing
     * children.
     */
    private static void deepUpdate(JsonObject jo,
                                   PropertyInfo property,
                                   DataValue value,
                                   DataContext context) {
        expandChildren(jo, property, value, context, false, true);
    }

    private static Object hideQuery(DataContext context) {
        // Currently a no-op; paired with restoreQuery around nested entity formatting.
        Ignore.valueOf_any(context);
        return null;
    }

    /**
     * Discards both arguments; the token from hideQuery is passed back but not used.
     */
    private static void restoreQuery(DataContext context, Object hidden) {
        Ignore.valueOf_any(context);
        Ignore.valueOf_any(hidden);
    }

    /**
     * Both JSON numbers and JSON strings yield number text, which is how quoted numbers such as
     * "12" and the NaN and INF strings reach the numeric parsers. Any other kind of element logs a
     * warning and throws.
     */
    private static String getNumberText(JsonElement je) {
        if (je instanceof JsonNumber) {
            return ((JsonNumber) je).getValue();
        } else if (je instanceof JsonString) {
            return ((JsonString) je).getValue();
        } else {
            DebugConsole.warn("Unexpected JSON element while looking for number: " + NullableObject.toString(je));
            throw JsonException.withMessage("Cannot obtain number text from " + ClassName.of(je) + ".");
        }
    }

    /**
     * Only a JsonString yields text; numbers, booleans, objects and arrays are rejected with a
     * warning and a JsonException.
     */
    private static String getStringText(JsonElement je) {
        if (je instanceof JsonString) {
            return ((JsonString) je).getValue();
        } else {
            DebugConsole.warn("Unexpected JSON element while looking for string: " + NullableObject.toString(je));
            throw JsonException.withMessage("Cannot obtain string text from " + ClassName.of(je) + ".");
        }
    }

    /**
     * Epoch base for V3 tick conversion in both directions: tick milliseconds are added to it when
     * reading and the difference from it is taken when writing. NullableObject.getValue is applied
     * to the parse result.
     */
    private static final LocalDateTime LDT_1970 = (LocalDateTime) NullableObject.getValue(LocalDateTime.parse("1970-01-01T00:00:00"));

    /**
     * Zoned counterpart of LDT_1970, used for GLOBAL_DATE_TIME ticks.
     */
    private static final GlobalDateTime GDT_1970 = (GlobalDateTime) NullableObject.getValue(GlobalDateTime.parse("1970-01-01T00:00:00Z"));

    /**
     * Returns null when the text is not a duration, which toDataValue turns into a parse error.
     */
    private static LocalTime parseTimeV3(String str) {
        // Before V4 a time of day is sent as a duration.
        LocalTime result;
        XmlDuration duration = XmlDuration.parse(str);
        if (duration != null) {
            result = duration.toTime();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * For example /Date(86400000)/ adds 86,400,000 ms to the epoch constant; ticks that
     * parseTicksMS cannot read give null, and text without the /Date( and )/ wrapper goes to
     * GlobalDateTime.parse.
     */
    private static GlobalDateTime parseTicksGDT(String str) {
        // Accepts '/Date(ms[+-offset])/' ticks or falls back to ISO text.
        GlobalDateTime result;
        if (StringFunction.startsWith(str, "/Date(") &&
                StringFunction.endsWith(str, ")/")) {
            Long millis = parseTicksMS(str);
            if (millis != null) {
                long value = NullableLong.getValue(millis);
                result = GDT_1970.plusMillis(value);
            } else {
                result = null;
            }
        } else {
            result = GlobalDateTime.parse(str);
        }
        return result;
    }

    /**
     * Same as parseTicksGDT for local values, except that text without the tick wrapper goes to
     * parseLocalDT, which also accepts zoned ISO text.
     */
    private static LocalDateTime parseTicksLDT(String str) {
        // Accepts '/Date(ms[+-offset])/' ticks or falls back to ISO text.
        LocalDateTime result;
        if (StringFunction.startsWith(str, "/Date(") &&
                StringFunction.endsWith(str, ")/")) {
            Long millis = parseTicksMS(str);
            if (millis != null) {
                long value = NullableLong.getValue(millis);
                result = LDT_1970.plusMillis(value);
            } else {
                result = null;
            }
        } else {
            result = parseLocalDT(str);
        }
        return result;
    }

    /**
     * The sign search starts at index 6, just past /Date(, or 7 when the number is negative so its
     * leading minus is not taken as an offset sign. With a plus offset, /Date(1000+60)/ reads 1000
     * and 60 minutes and returns 1000 - 60*60000 = -3599000; a minus offset adds instead. With no
     * offset, /Date(-5000)/ reads the slice from 6 to two before the end, -5000. Any unparsable
     * part gives null.
     */
    private static Long parseTicksMS(String str) {
        // Milliseconds since 1970, adjusted by an optional offset in minutes.
        int offset = StringFunction.startsWith(str, "/Date(-") ? 7 : 6;
        int p0;
        int p1 = StringFunction.indexOf(str, "+", offset);
        if (p1 != -1) {
            Long millis = SchemaFormat.parseLong(StringFunction.substring(str, 6, p1));
            if (millis == null) {
                return null;
            } else {
                long value = NullableLong.getValue(millis);
                Integer offsetMinutes = SchemaFormat.parseInt(StringFunction.slice(str, p1 + 1, -2));
                if (offsetMinutes == null) {
                    return null;
                }
                return value - (NullableInt.getValue(offsetMinutes) * 60000);
            }
        } else if ((p0 = StringFunction.indexOf(str, "-", offset)) != -1) {
            Long millis = SchemaFormat.parseLong(StringFunction.substring(str, 6, p0));
            if (millis == null) {
                return null;
            } else {
                long value = NullableLong.getValue(millis);
                Integer offsetMinutes = SchemaFormat.parseInt(StringFunction.slice(str, p0 + 1, -2));
                if (offsetMinutes == null) {
                    return null;
                }
                return value + (NullableInt.getValue(offsetMinutes) * 60000);
            }
        } else {
            Long millis = SchemaFormat.parseLong(StringFunction.slice(str, 6, -2));
            if (millis == null) {
                return null;
            } else {
                return millis;
            }
        }
    }

    /**
     * Text ending in Z, or with a plus or minus at index 10 or later, past a yyyy-MM-dd part whose
     * hyphens sit at 4 and 7, is parsed as a global date-time, normalised and converted to local;
     * other text is parsed as a local date-time directly.
     */
    private static LocalDateTime parseLocalDT(String str) {
        // -- ISO 8601 --
        LocalDateTime result;
        if (StringFunction.endsWith(str, "Z") ||
                StringFunction.indexOf(str, "+", 10) != -1 ||
                StringFunction.indexOf(str, "-", 10) != -1) {
            GlobalDateTime temp = GlobalDateTime.parse(str);
            if (temp != null) {
                result = temp.normalize().toLocal();
            } else
                result = null;
        } else {
            result = LocalDateTime.parse(str);
        }
        return result;
    }

    /**
     * Type name for annotations, from DataInternal.odataTypeName with the V3 flag and its inverse.
     */
    private static String odataName(DataType type,
                                    DataContext context) {
        boolean v3 = (context.getVersionCode() < 400);
        return DataInternal.odataTypeName(type, context,
                v3,
                !v3
        );
    }

    private static void setDynamicType(JsonObject target,
                                       String name,
                                       DataValue value,
                                       DataContext context) {
        if (value == null) {
            return;
        }
        DataType type = value.getDataType();
        int code = type.getCode();
        // Strings, booleans and doubles need no annotation unless types are bound.
        boolean cast = ((context.getBindOptions() & 0x20) != 0);
        cast = cast || (code != DataType.STRING && code != DataType.BOOLEAN && code != DataType.DOUBLE);
        if (cast && (context.getVersionCode() >= 400)) {
            target.setString(CharBuffer.join2(name, AT_ODATA_TYPE), odataName(type, context));
        }
    }

    /**
     * Below 400 the body is taken from the d member, or from the whole object when there is none;
     * from 400 on the object itself is used. The element must be an object either way, and a d
     * holding null is treated like a missing one.
     */
    private static JsonElement unwrapDocument(JsonElement je,
                                              DataContext context) {
        boolean v3 = (context.getVersionCode() < 400);
        JsonObject jo = JsonObject.fromElement(je);
        JsonElement d = v3 ? jo.get("d") : Any_asNullable_json_JsonElement.cast(jo);
        if (v3 && (d == null)) {
            d = jo; // no "d" wrapper present
        }
        return (JsonElement) NullableObject.getValue(d);
    }

    /**
     * Output counterpart of unwrapDocument: below 400 every body is wrapped as {"d": body}.
     */
    private static JsonElement wrapDocument(JsonElement je,
                                            DataContext context) {
        boolean v3 = (context.getVersionCode() < 400);
        if (v3) {
            JsonObject jo = new JsonObject();
            jo.set("d", je);
            return jo;
        }
        return je;
    }

    /**
     * Parses a whole response body against the expected type after removing any V3 d wrapper.
     * Basic values, and below 400 complex values, inside an object are taken from the value field,
     * except that a V3 object with exactly one member that is neither the value field nor
     * __metadata uses that member: {"GetCount": 7} at 300 reads 7, while at 400 the value member
     * is required.
     */
    public static DataValue parseDocument(JsonElement je,
                                          DataType type,
                                          DataContext context) {
        if (je == null) {
            return null;
        }
        int versionCode = context.getVersionCode();
        boolean v3 = (versionCode < 400);
        je = unwrapDocument(je, context);
        if ((type.isBasic() || (v3 && type.isComplex())) &&
                je instanceof JsonObject) {
            // The value sits in the value field, or in V3 possibly in the only field present.
            JsonObject jo = (JsonObject) je;
            String valueField = valueField(versionCode);
            String key = !v3 || jo.size() != 1 || jo.has(valueField) || jo.has(V3_METADATA) ?
                    valueField : jo.keys().first();
            je = jo.getRequiredField(key);
        }
        return toDataValue(je, type, context);
    }

    public static EntityValue parseLink(JsonElement je,
                                        EntityType type,
                                        DataContext context) {
        // -- OData V4/V3 Link Entity --
        int versionCode = context.getVersionCode();
        JsonObject jo = JsonObject.fromElement(unwrapDocument(je, context));
        EntitySet set = context.topExpected().getEntitySet();
        String id = jo.getString((versionCode < 400) ? V3_URI : AT_ODATA_ID);
        if (StringFunction.startsWith(id, "$")) {
            throw JsonException.withMessage("Invalid Content-ID reference in link: " + id + ".");
        }
        EntityValue result = QueryParser.parseCanonicalURL(id, context);
        if (result != null) {
            result.setReadLink(QueryFormatter.formatCanonicalURL(result, context));
            result.setReference(true);
        } else {
            result = EntityValue.ofType(type).inSet(set);
            result.setReadLink(context.maybeRelative(id));
            result.setReference(true);
        }
        return result;
    }

    /**
     * Reads a reference collection: the array under the value field of an object, or a bare array,
     * with each non-null entry parsed by parseLink and the given type as item type. parseLink
     * unwraps each entry again, which below 400 leaves an object without d unchanged.
     */
    public static EntityValueList parseLinks(JsonElement je,
                                             EntityType type,
                                             DataContext context) {
        // -- OData V4/V3 Link Collection --
        String valueField = valueField(context.getVersionCode());
        je = unwrapDocument(je, context);
        JsonArray links = (je instanceof JsonObject) ? ((JsonObject) je).getArray(valueField) : JsonArray.fromElement(je);
        EntityValueList result = new EntityValueList().withItemType(type);
        for (int i = 0, n = links.length(); i < n; ++i) {
            JsonElement link = links.get(i);
            if (link != null) {
                result.add(parseLink(link, type, context));
            }
        }
        return result;
    }

    /**
     * Resolves the runtime complex type from the object's annotation. With metadata the annotated
     * name decides and a lookup failure is rethrown as JsonException; without metadata only types
     * found by DataContext.findActualComplex from the known type qualify, and an unknown name
     * keeps the known type.
     */
    private static ComplexType actualComplexType(JsonObject jo,
                                                 ComplexType knownType,
                                                 DataContext context) {
        String derived = actualTypeName(jo, context);
        if (derived != null) {
            if (context.hasMetadata()) {
                try {
                    return context.getComplexType(derived);
                } catch (RuntimeException re) {
                    throw JsonException.withCause(re);
                }
            } else { // Without metadata, look for the type among the known type's derivations.
                ComplexType optDerived = DataContext.findActualComplex(knownType, derived);
                if (optDerived != null) {
                    knownType = (ComplexType) NullableObject.getValue(optDerived);
                }
            }
        }
        return knownType;
    }

    /**
     * Entity counterpart of actualComplexType, with the same metadata and fallback rules.
     */
    private static EntityType actualEntityType(JsonObject jo,
                                               EntityType knownType,
                                               DataContext context) {
        String derived = actualTypeName(jo, context);
        if (derived != null) {
            if (context.hasMetadata()) {
                try {
                    return context.getEntityType(derived);
                } catch (RuntimeException re) {
                    throw JsonException.withCause(re);
                }
            } else { // Without metadata, look for the type among the known type's derivations.
                EntityType optDerived = DataContext.findActualEntity(knownType, derived);
                if (optDerived != null) {
                    knownType = (EntityType) NullableObject.getValue(optDerived);
                }
            }
        }
        return knownType;
    }

    private static String actualTypeName(JsonObject jo, DataContext context) {
        int versionCode = context.getVersionCode();
        if (versionCode < 400) {
            // The optional '__metadata' object, under the V3 of OData, contains a referring 'type' string.
            JsonObject md = jo.getNullableObject(V3_METADATA);
            if (md != null) {
                String derived = md.getNullableString(V3_TYPE);
                if (derived != null) {
                    return derived;
                }
            }
        } else {
            // Can be any complex, entity type name String, prefixed w/ "#".
            String derived = jo.getNullableString(AT_ODATA_TYPE);
            if (derived != null) {
                int offset = StringFunction.indexOf(derived, "#");
                if (offset != -1) {
                    return StringFunction.substring(derived, offset + 1);
                }
            }
        }
        return null;
    }
}
