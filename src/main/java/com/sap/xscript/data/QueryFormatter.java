/*
 * Builds the relative OData request URL text for a data query: the resource path with an entity
 * key or method call segment, then the system and custom query options, then any parameter
 * aliases. format is the entry point. It asks formatSelect, formatCustom, formatExpand,
 * formatFilter, formatSearch, formatOrderBy, formatSkipTop and formatInlineCount for option
 * fragments, each starting with a delimiter. The recursive helpers formatDataValue, formatDataPath
 * and formatEntityKey render values, paths and keys. The DataContext is shared state: its version
 * code picks between pre-V4 and V4 syntax, and bit 0x100 of its bind options is set while values
 * inside the path are written, so a string value can be swapped for an alias that format appends
 * at the end.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.ShortFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonValue;

/**
 * All members are static and the class keeps no fields; any state used while formatting lives in
 * the DataContext that is passed in.
 */
public abstract class QueryFormatter
{
    /**
     * When isFirstOption is set, the first character of expandOptions is dropped and an opening
     * parenthesis is written in its place, so ";$top=1" becomes "($top=1". Otherwise the text is
     * appended unchanged. No closing parenthesis is written here.
     */
    static void appendQueryExpandOption(boolean isFirstOption, String expandOptions, CharBuffer buf)
    {
        if (isFirstOption)
        {
            buf.append("(");
            buf.append(StringFunction.substring(expandOptions, 1));
        }
        else
        {
            buf.append(expandOptions);
        }
    }

    /**
     * Returns the query's explicit URL when one is set; otherwise assembles the resource segment,
     * the query options and the alias definitions in that order.
     */
    public static String format(DataQuery query, DataContext cx)
    {
        // An explicit URL wins outright, so none of the options or aliases below are added to it.
        String queryURL = query.getUrl();

        if (queryURL != null)
        {
            return queryURL;
        }

        int versionCode = cx.getVersionCode();

        // The argument order fixes the order of options in the URL; with a select and a top this
        // gives "&$select=Name&$top=10". Each fragment starts with '&', so the joined text starts
        // with '&' whenever any option exists.
        String queryOptions = CharBuffer.join8(
            formatSelect(query, cx, '&'),
            formatCustom(query, cx, '&'),
            formatExpand(query, cx, '&'),
            formatFilter(query, cx, '&'),
            formatSearch(query, cx, '&'),
            formatOrderBy(query, cx, '&'),
            formatSkipTop(query, cx, '&'),
            formatInlineCount(query, cx, '&'));

        // The leading '&' of the first option is turned into '?', so "&$select=Name&$top=10"
        // becomes "?$select=Name&$top=10".
        if (StringFunction.startsWith(queryOptions, CharFunction.toString('&')))
        {
            queryOptions = CharBuffer.join2("?", StringFunction.substring(queryOptions, 1));
        }

        EntitySet qes = query.getEntitySet();
        DataMethodCall methodCall = query.getMethodCall();
        String querySegment = "";

        // With a method call the entity-set branch below is skipped, though formatCall itself may
        // still prefix a bound call with the entity set and key.
        if (methodCall != null)
        {
            querySegment = formatCall(query, methodCall, cx);

            // Before version code 400, formatCall writes the parameters after a '?', so the
            // options must go on with '&' instead of starting a second '?'. This applies only when
            // there are parameters, the options began with '?', and the parameters were actually
            // written (not POST, or version code 200 or less); e.g. "Fn?x=1" plus "?$top=5" gives
            // "Fn?x=1&$top=5".
            if (versionCode < 400)
            {
                ParameterList parameters = methodCall.getParameters();

                if (!(parameters.length() == 0 || !StringFunction.startsWith(queryOptions, "?"))
                    && (!NullableString.hasValue(methodCall.getMethod().getHttpMethod(), "POST") || versionCode <= 200))
                {
                    queryOptions = CharBuffer.join2("&", StringFunction.substring(queryOptions, 1));
                }
            }
        }
        else if (qes != null)
        {
            EntityKey qek = query.getEntityKey();
            String entityKeyText = "";

            if (qek != null)
            {
                // A singleton is addressed without a key, so a key on a singleton query is
                // ignored.
                if (!qes.isSingleton())
                {
                    // Bit 0x100 is set only while the key is written, so formatDataValue may turn
                    // a string key value into an alias reference. It is cleared right after, so
                    // the alias values written below do not themselves become aliases.
                    cx.setBindOptions(cx.getBindOptions() | 0x100);
                    entityKeyText = formatEntityKey(qek, qes.getEntityType(), cx);
                    cx.setBindOptions(cx.getBindOptions() & ~0x100);
                }
            }

            // The resource path is percent encoded and the key text is appended directly, so
            // "Customers" with key "(5)" gives "Customers(5)".
            querySegment = CharBuffer.join2(StringFunction.percentEncode(qes.getResourcePath()), entityKeyText);

            DataPath pp = query.getPropertyPath();

            if (pp != null)
            {
                // Extra segments follow in a fixed order (property path, derived type cast, then
                // "/$count"), as in "Customers(5)/Orders/$count".
                querySegment = CharBuffer.join3(querySegment, "/", formatDataPath(pp, cx));
            }

            StructureType derivedType = query.getDerivedType();

            if (derivedType != null)
            {
                querySegment = CharBuffer.join3(querySegment, "/",
                    StringFunction.percentEncode(derivedType.getQualifiedName()));
            }

            if (query.getCountOnly())
            {
                querySegment = CharBuffer.join2(querySegment, "/$count");
            }
        }

        // Aliases are read only after the key and call segments are formatted, because writing
        // those segments may register aliases through cx.addAlias.
        String aliasOptions = "";
        DataValueMap aliasValues = cx.getAliasValues();

        if (!(aliasValues == null))
        {
            CharBuffer buf = new CharBuffer();
            DataValueMap_EntryList entries = aliasValues.entries();
            int count = entries.length();

            // The first entry takes '?' only if there are no query options at all; every later
            // entry, or any entry after options, takes '&'.
            for (int index = 0; index < count; index++)
            {
                DataValueMap_Entry entry = entries.get(index);
                String name = entry.getKey();
                DataValue value = entry.getValue();

                // the first alias starts the query with '?' if there
                // are no other query options and no aliases yet
                char firstSeparator =
                    buf.getLength() == 0 && queryOptions.length() == 0 ? '?':'&';

                // Each alias is written as '@', its name, '=' and its formatted value; e.g. an
                // alias a1 holding the text x gives "@a1='x'".
                buf.add(firstSeparator);
                buf.add('@');
                buf.append(name);
                buf.add('=');

                String valueString = formatDataValue(value, cx);

                buf.append(valueString);
            }

            aliasOptions = buf.toString();
        }

        // The result is relative: segment, options and aliases, with no service root added here.
        return CharBuffer.join3(querySegment, queryOptions, aliasOptions);
    }

    /**
     * Builds the path segment for a function or action call. In V4 syntax parameters are written
     * as "Fn(a=1,b='x')"; before V4 they are written as "Fn?a=1&b='x'". They are left out entirely
     * for a POST call unless the version code is 200 or less.
     */
    static String formatCall(DataQuery qry, DataMethodCall methodCall, DataContext cx)
    {
        int versionCode = cx.getVersionCode();
        boolean isV2 = versionCode <= 200;
        boolean isV4 = versionCode >= 400;
        CharBuffer buf = new CharBuffer();
        EntitySet qes = qry.getEntitySet();
        EntityKey qek = qry.getEntityKey();
        DataMethod method = methodCall.getMethod();
        ParameterList parameters = methodCall.getParameters().copy();

        // A bound method with both an entity set and a key is addressed under that entity, as in
        // "Customers(5)/Fn".
        if ((method.isBound()) && (qes != null) && (qek != null))
        {
            buf.append(StringFunction.percentEncode(qes.getResourcePath()));
            buf.append(formatEntityKey(qek, qes.getEntityType(), cx));
            buf.add('/');
        }

        buf.append(StringFunction.percentEncode(method.getResourcePath()));

        // a POST call keeps its parameters out of the URL,
        // except for OData V2

        if ((!NullableString.hasValue(method.getHttpMethod(), "POST"))
            || (isV2))
        {
            boolean isFirstParameter = true;

            if (isV4)
            {
                buf.add('(');
            }

            // The separator before a parameter depends on its position and the version: before V4
            // it is '?' for the first and '&' after; in V4 it is nothing for the first and ','
            // after.
            for (int ix = 0, cx2 = parameters.length(); ix < cx2; ++ix)
            {
                Parameter parameter = parameters.get(ix);

                if (isFirstParameter)
                {
                    // only the non-V4 syntax has a '?' before the
                    // first parameter
                    if (!isV4)
                    {
                        buf.append("?");
                    }

                    isFirstParameter = false;
                }
                else if (isV4)
                {
                    buf.append(",");
                }
                else
                {
                    buf.append("&");
                }

                buf.append(StringFunction.percentEncode(parameter.getName()));
                buf.add('=');

                // For OData v4, the value of the parameter is formatted as within a path...
                if (isV4)
                {
                    // Only in V4 do parameter values sit inside the path, so only then is bit
                    // 0x100 set. This lets formatDataValue replace such a string with an alias
                    // reference like "@a1".
                    cx.setBindOptions(cx.getBindOptions() | 0x100);
                }

                buf.append(formatDataValue(parameter.getValue(), cx));

                // clear that bind option again...
                if (isV4)
                {
                    cx.setBindOptions(cx.getBindOptions() & ~0x100);
                }
            }

            // OData V4 encloses the parameters in parentheses, also
            // when there are none.
            if (isV4)
            {
                buf.add(')');
            }
        }

        return buf.toString();
    }

    /**
     * Canonical URL without the service root; it delegates to the three-argument form with
     * includeServiceRoot false.
     */
    public static String formatCanonicalURL(EntityValue item, DataContext cx)
    {
        return formatCanonicalURL(item, cx, false);
    }

    /**
     * A cached value from get_canon is returned unchanged, and in that case includeServiceRoot has
     * no effect. Otherwise the result is the service root (or empty), the encoded entity set path,
     * and the key unless the set is a singleton, as in "Customers(5)".
     */
    public static String formatCanonicalURL(EntityValue item, DataContext cx, boolean includeServiceRoot)
    {
        String itemKey = item.get_canon();

        if (itemKey != null)
        {
            return itemKey;
        }

        EntityKey entityKey = item.getEntityKey();
        EntitySet es = item.getEntitySet();
        EntityType et = item.getEntityType();
        String serviceRoot = "";

        if (includeServiceRoot)
        {
            serviceRoot = cx.getServiceRoot();
        }

        return CharBuffer.join3(
            serviceRoot,
            StringFunction.percentEncode(es.getResourcePath()),
            es.isSingleton() ? "":formatEntityKey(entityKey, et, cx));
    }

    /**
     * Writes each custom option as delimiter, encoded key, '=' and encoded value, in the map's
     * entry order; with '&' and the entry debug=true this gives "&debug=true". A null map yields
     * "". The context is only handed to Ignore.valueOf_any.
     */
    static String formatCustom(DataQuery qry, DataContext cx, char leadingDelimiter)
    {
        Ignore.valueOf_any(cx);

        StringMap oo = qry.getCustomOptions();

        if (oo == null)
        {
            return "";
        }

        CharBuffer buf = new CharBuffer();
        StringMap_EntryList entries = oo.entries();

        for (int cx2 = entries.length(), ix = 0; ix < cx2; ++ix)
        {
            StringMap_Entry option = entries.get(ix);
            String key = option.getKey();
            String value = option.getValue();

            buf.add(leadingDelimiter);
            buf.append(StringFunction.percentEncode(key));
            buf.add('=');
            buf.append(StringFunction.percentEncode(value));
        }

        return buf.toString();
    }

    /**
     * Renders a data path. Explicit path segments win when present and non-empty. Otherwise the
     * parent path is rendered recursively and followed by a lambda variable, a dynamic property
     * name, or a defined property with an optional index or entity key.
     */
    static String formatDataPath(DataPath dp, DataContext cx)
    {
        if (dp.hasSegments())
        {
            StringList dynamicList = dp.getPathSegments();

            if (dynamicList.length() != 0)
            {
                CharBuffer buf = new CharBuffer();

                // Each segment is encoded on its own and '/' is added only between segments, so
                // the segments Orders and Items give "Orders/Items".
                for (int ix = 0, cx2 = dynamicList.length(); ix < cx2; ++ix)
                {
                    String segment = dynamicList.get(ix);

                    if (buf.getLength() != 0)
                    {
                        buf.add('/');
                    }

                    buf.append(StringFunction.percentEncode(segment));
                }

                return buf.toString();
            }
        }

        // basic path to the parent part is always to be separated
        // from the property/lambda/dynamic part...
        DataPath parentPath = dp.getParentPath();
        String basicPath = "";

        // The recursion walks up through every parent, so a property Amount under the parent path
        // Orders renders as "Orders/Amount".
        if (parentPath != null)
        {
            basicPath = CharBuffer.join2(formatDataPath(parentPath, cx), "/");
        }

        String lambdaVariable = dp.getLambdaVariable();

        // A lambda variable is appended as it is, without percent encoding.
        if (lambdaVariable != null)
        {
            return CharBuffer.join2(basicPath, lambdaVariable);
        }

        PropertyInfo definedProperty = dp.getDefinedProperty();

        // A path with no lambda variable, no defined property and no dynamic property cannot be
        // rendered and raises UndefinedException.
        if (definedProperty == null)
        {
            String dynamicProperty = dp.getDynamicProperty();

            if (dynamicProperty == null)
            {
                throw new UndefinedException();
            }

            return CharBuffer.join2(basicPath,
                StringFunction.percentEncode(dynamicProperty));
        }

        // Index text is produced only if the property's type is a list, so index 2 gives "(2)".
        // Entity key text is produced only if the type is an entity list. Otherwise each is
        // ignored.
        String indexText = null;
        if ((dp.getItemIndex() != null)
            && (definedProperty.getDataType().isList()))
        {
            indexText = CharBuffer.join2(
                CharBuffer.join2("(", NullableInt.toString(dp.getItemIndex())), ")");
        }

        String entityKeyText = null;
        if ((dp.getEntityKey() != null)
            && (definedProperty.getDataType().isEntityList()))
        {
            entityKeyText = formatEntityKey((EntityKey) NullableObject.getValue(dp.getEntityKey()),
                definedProperty.getItemEntityType(), cx);
        }

        String propertyName = StringFunction.percentEncode(definedProperty.getName());

        // an item index takes precedence over an entity key
        return CharBuffer.join3(basicPath, propertyName,
            indexText != null ? indexText : (entityKeyText != null ? entityKeyText : ""));
    }

    /**
     * Maps a data type to its Edm type name and recurses for lists, so a list of ints gives
     * "Collection(Edm.Int32)". Codes without a case, such as ENUM_VALUE or COMPLEX_VALUE, fall
     * back to dataType.getName().
     */
    static String formatDataType(DataType dataType, DataContext cx)
    {
        if (dataType.isList())
        {
            String itemTypeString = formatDataType(dataType.getItemType(), cx);

            return CharBuffer.join3("Collection(", itemTypeString, ")");
        }

        int versionCode = cx.getVersionCode();
        // The version code matters only for duration and time-of-day, which both map to Edm.Time
        // below version code 400.
        int deCode = dataType.getCode();

        switch (deCode)
        {
            case DataType.BINARY:
                return "Edm.Binary";

            case DataType.BOOLEAN:
                return "Edm.Boolean";

            case DataType.CHAR:
            case DataType.STRING:
                return "Edm.String";

            case DataType.BYTE:
                return "Edm.SByte";

            case DataType.UNSIGNED_BYTE:
                return "Edm.Byte";

            case DataType.SHORT:
                return "Edm.Int16";

            case DataType.INT:
                return "Edm.Int32";

            case DataType.LONG:
                return "Edm.Int64";

            // INTEGER values share Edm.Decimal with DECIMAL, just as CHAR shares Edm.String.
            case DataType.INTEGER:
            case DataType.DECIMAL:
                return "Edm.Decimal";

            case DataType.FLOAT:
                return "Edm.Single";

            case DataType.DOUBLE:
                return "Edm.Double";

            case DataType.LOCAL_DATE_TIME:
                return "Edm.DateTime";

            case DataType.GLOBAL_DATE_TIME:
                return "Edm.DateTimeOffset";

            case DataType.GUID_VALUE:
                return "Edm.Guid";

            case DataType.DAY_TIME_DURATION:
                return (versionCode >= 400) ? "Edm.Duration":"Edm.Time";

            case DataType.LOCAL_DATE:
                return "Edm.Date";

            case DataType.LOCAL_TIME:
                return (versionCode >= 400) ? "Edm.TimeOfDay":"Edm.Time";
        }

        return dataType.getName();
    }

    /**
     * Turns a value or query expression into URL literal text. Null gives "null". Property infos,
     * paths, wrapped query values and query types are handled before the type code is read; then
     * there is one case per type code. Up to version code 300, typed prefixes and suffixes are
     * used (X'..', 42L, 1.5M, guid'..'); later versions use the plain forms.
     */
    static String formatDataValue(DataValue expr, DataContext cx)
    {
        int versionCode = cx.getVersionCode();
        boolean isV3Less = versionCode <= 300;

        if (expr == null)
        {
            return "null";
        }

        if (expr instanceof PropertyInfo)
        {
            PropertyInfo pi = (PropertyInfo)expr;

            return pi.urlString();
        }

        if (expr instanceof DataPath)
        {
            return formatDataPath((DataPath)expr, cx);
        }

        if (expr instanceof QueryValue)
        {
            // QueryValue wrappers are unwrapped and their inner value is formatted recursively.
            return formatDataValue(((QueryValue)expr).unwrap(), cx);
        }

        if (expr instanceof QueryType)
        {
            return formatDataType(((QueryType)expr).getDataType(), cx);
        }

        DataType dataType = expr.getDataType();
        int code = dataType.getCode();
        String valueString;

        switch (code)
        {
            case DataType.BINARY:
            {
                String encoded;
                String x;

                // Up to version code 300 the bytes are written as hex inside X'...'; afterwards
                // they are written as Base64 inside binary'...', using the pad-safe formatter with
                // both flags true.
                byte[] rawData = BinaryValue.unwrap(expr);

                // X' up to V3, binary' for later versions
                if (isV3Less)
                {
                    x = "X'";
                    encoded = Base16Binary.format(rawData);
                }
                else
                {
                    x = "binary'";
                    encoded = Base64Binary.formatPadSafe(rawData, true, true);
                }

                valueString = CharBuffer.join3(x, encoded, "'");

                break;
            }

            case DataType.CHAR:
                valueString = singleQuotedText(CharFunction.toString(CharValue.unwrap(expr)));

                break;

            case DataType.STRING:
                String text = StringValue.unwrap(expr);
                boolean useAliasRef = false;

                // A string becomes an alias only when bits 0x100 and 0x80 are both set in the bind
                // options and StringFunction.includesAny finds something from getAvoidInPaths in
                // the text. A null avoid list never triggers an alias.
                if ((cx.getBindOptions() & 0x100) != 0
                    && (cx.getBindOptions() & 0x80) != 0)
                {
                    String avoidString = cx.getAvoidInPaths();

                    if (avoidString != null)
                    {
                        useAliasRef = StringFunction.includesAny(text, avoidString);
                    }
                }

                if (useAliasRef)
                {
                    // The value is registered with the context and written as "@" plus the
                    // returned name; if addAlias returns a1, the text is "@a1", and format later
                    // appends "@a1=...".
                    String alias = cx.addAlias(expr);

                    valueString = CharBuffer.join2("@", alias);

                    break;
                }

                // otherwise the text is written as a single quoted literal
                valueString = singleQuotedText(text);

                break;

            case DataType.ENUM_VALUE:
                // the type name followed by the quoted value
                valueString = CharBuffer.join4(dataType.getName(), "'", expr.toString(), "'");

                break;

            case DataType.BOOLEAN:
                valueString = BooleanFunction.toString(BooleanValue.unwrap(expr));

                break;

            case DataType.BYTE:
                valueString = ByteFunction.toString(ByteValue.unwrap(expr));

                break;

            case DataType.UNSIGNED_BYTE:
                valueString = IntFunction.toString(UnsignedByte.unwrap(expr));

                break;

            case DataType.SHORT:
                valueString = ShortFunction.toString(ShortValue.unwrap(expr));

                break;

            case DataType.UNSIGNED_SHORT:
                valueString = IntFunction.toString(UnsignedShort.unwrap(expr));

                break;

            case DataType.INT:
                valueString = IntFunction.toString(IntValue.unwrap(expr));

                break;

            case DataType.LONG:
                // Up to version code 300 numeric literals carry a type suffix, so a long 42
                // becomes "42L", while later versions write "42"; INTEGER and DECIMAL use "M" the
                // same way.
                valueString = CharBuffer.join2(
                    LongFunction.toString(LongValue.unwrap(expr)),
                        isV3Less ? "L":"");

                break;

            case DataType.INTEGER:
                valueString = CharBuffer.join2(
                    IntegerFunction.toString(IntegerValue.unwrap(expr)),
                        isV3Less ? "M":"");

                break;

            case DataType.DECIMAL:
                valueString = CharBuffer.join2(
                    DecimalFunction.toString(DecimalValue.unwrap(expr)),
                        isV3Less ? "M":"");

                break;

            case DataType.FLOAT:
                // NaN and infinities are written through the value's toString3 with no suffix.
                // Finite values are percent encoded and, up to version code 300, get "F", so 1.5
                // gives "1.5F".
                float floatValue = FloatValue.unwrap(expr);

                if (FloatFunction.isNaN(floatValue) || FloatFunction.isInfinite(floatValue))
                {
                    valueString = Any_as_data_FloatValue.cast(expr).toString3();
                }
                else if (isV3Less)
                {
                    // with the F suffix up to V3
                    valueString = CharBuffer.join2(
                        StringFunction.percentEncode(FloatFunction.toString(floatValue)), "F");
                }
                else
                {
                    // without suffix for later versions
                    valueString = StringFunction.percentEncode(FloatFunction.toString(floatValue));
                }

                break;

            case DataType.DOUBLE:
                // Same rules as for floats, with "D" as the suffix up to version code 300.
                double doubleValue = DoubleValue.unwrap(expr);
                if (DoubleFunction.isNaN(doubleValue) || DoubleFunction.isInfinite(doubleValue))
                {
                    valueString = Any_as_data_DoubleValue.cast(expr).toString3();
                }
                else if (isV3Less)
                {
                    // with the D suffix up to V3
                    valueString = CharBuffer.join2(StringFunction.percentEncode(DoubleFunction.toString(doubleValue)), "D");
                }
                else
                {
                    // without suffix for later versions
                    valueString = StringFunction.percentEncode(DoubleFunction.toString(doubleValue));
                }

                break;

            case DataType.GUID_VALUE:
                GuidValue guidValue = Any_as_data_GuidValue.cast(expr);
                // The GUID text comes from toString36; it is wrapped as guid'...' up to version
                // code 300 and left bare afterwards.
                valueString = guidValue.getValue().toString36();

                if (isV3Less)
                {
                    valueString = CharBuffer.join3("guid'", valueString, "'");
                }

                break;

            case DataType.LOCAL_DATE:
                LocalDate localDate = Any_as_data_LocalDate.cast(expr);
                valueString = localDate.toString();

                if (isV3Less)
                {
                    valueString = CharBuffer.join3("date'", valueString, "'");
                }

                break;

            case DataType.LOCAL_TIME:
                LocalTime localTime = Any_as_data_LocalTime.cast(expr);

                // Up to version code 300, a time of day is written as a duration built from its
                // hour, minute, second and nano fields, inside time'...'. Later versions use the
                // plain local time text.
                if (isV3Less)
                {
                    DayTimeDuration tod = DayTimeDuration.of(1, 0,
                        localTime.getHour(), localTime.getMinute(), localTime.getSecond(),
                        localTime.getNano());

                    valueString = CharBuffer.join3("time'", tod.toString(), "'");
                }
                else
                {
                    valueString = localTime.toString();
                }

                break;

            case DataType.DAY_TIME_DURATION:
                DayTimeDuration dayTimeDuration = Any_as_data_DayTimeDuration.cast(expr);

                // A duration uses the time'...' wrapper up to version code 300 and the
                // duration'...' wrapper afterwards.
                String guard = isV3Less ? "time'":"duration'";

                valueString = CharBuffer.join3(guard, dayTimeDuration.toString(), "'");

                break;

            case DataType.LOCAL_DATE_TIME:
                LocalDateTime localDateTime = Any_as_data_LocalDateTime.cast(expr);

                valueString = localDateTime.toString();

                if (isV3Less)
                {
                    valueString = CharBuffer.join3("datetime'", valueString, "'");
                }

                break;

            case DataType.GLOBAL_DATE_TIME:
                GlobalDateTime globalDateTime = Any_as_data_GlobalDateTime.cast(expr);
                valueString = globalDateTime.toString();

                if (isV3Less)
                {
                    valueString = CharBuffer.join3("datetimeoffset'", valueString, "'");
                }

                break;

            // Structured values and lists are serialized to JSON and percent encoded by jsonInURL.
            case DataType.COMPLEX_VALUE:
            case DataType.DATA_VALUE_LIST:
            case DataType.COMPLEX_VALUE_LIST:
                valueString = jsonInURL(expr, cx);
                break;

            // A filter is written as its inner value only; the "$filter=" prefix comes from
            // formatFilter.
            case DataType.QUERY_FILTER:
                QueryFilter somePredicate = Any_as_data_QueryFilter.cast(expr);

                valueString = formatDataValue(somePredicate.getValue(), cx);

                break;

            case DataType.QUERY_OPERATOR_CALL:
                QueryOperatorCall someOperator = Any_as_data_QueryOperatorCall.cast(expr);

                valueString = formatQueryOperator(someOperator, cx);
                break;

            case DataType.QUERY_FUNCTION_CALL:
                QueryFunctionCall someFunction = Any_as_data_QueryFunctionCall.cast(expr);

                valueString = formatQueryFunction(someFunction, cx);
                break;

            // Spatial values have no case here; their WKT text is percent encoded and wrapped as
            // geography'...' or geometry'...', and returned directly. Any other value fails with a
            // DataQueryException naming its type and value.
            default:
            if (expr instanceof GeographyValue)
            {
                GeographyValue gv = (GeographyValue)expr;

                String format = gv.formatWKT(true);
                format = StringFunction.percentEncode(format);

                return CharBuffer.join3("geography'", format, "'");
            }

            if (expr instanceof GeometryValue)
            {
                GeometryValue gv = (GeometryValue)expr;

                String format = gv.formatWKT(true);
                format = StringFunction.percentEncode(format);

                return CharBuffer.join3("geometry'", format, "'");
            }

            throw DataQueryException.withMessage(
                CharBuffer.join3(
                    CharBuffer.join2("Cannot format: type = ",
                        ObjectFunction.toString(dataType)),
                        ", value = ",
                        ObjectFunction.toString(expr)));
        }

        return valueString;
    }

    /**
     * Prefers the stored entity ID; otherwise it falls back to the canonical URL without the
     * service root, so that result is relative.
     */
    public static String formatEntityID(EntityValue item, DataContext cx)
    {
        String itemKey = item.getEntityID();

        if (itemKey != null)
        {
            return itemKey;
        }

        // no entity ID, so compute the canonical URL...
        return formatCanonicalURL(item, cx);
    }

    /**
     * Writes "(value)" for a single key property and "(Name=value,...)" in key property order for
     * compound keys, as in "(5)" or "(OrderID=1,Line=2)". Values are looked up by property name in
     * the key's map and rendered by formatDataValue, so a string key may become an alias while bit
     * 0x100 is set.
     */
    public static String formatEntityKey(EntityKey key, EntityType et, DataContext cx)
    {
        CharBuffer buf = new CharBuffer();
        buf.add('(');

        int totalKeyLength = et.getKeyProperties().length();

        PropertyInfoList keyProperties = et.getKeyProperties();
        int keyLength = keyProperties.length();

        int propertyIndex = 0;

        for (int keyIndex = 0; keyIndex < keyLength; ++keyIndex)
        {
            PropertyInfo keyPropertyInfo = keyProperties.get(keyIndex);

            // propertyIndex counts the properties written so far, so a comma comes before every
            // property after the first.
            if (propertyIndex > 0)
            {
                buf.append(",");
            }

            DataValue keyValue = key.getMap().get(keyPropertyInfo.getName());

            // totalKeyLength holds the same count as keyLength; property names are written only
            // for compound keys.
            if (totalKeyLength != 1)
            {
                buf.append(StringFunction.percentEncode(keyPropertyInfo.getName()));
                buf.add('=');
            }

            buf.append(formatDataValue(keyValue, cx));
            ++propertyIndex;
        }

        buf.add(')');

        return buf.toString();
    }

    /**
     * Builds the top-level "$expand=" option, or returns "" when nothing is expanded. Before V4
     * each item is flattened into full slash paths, so Orders with a nested Items gives
     * "$expand=Orders,Orders/Items". From V4 on, nested options go in parentheses through
     * formatExpandItem.
     */
    static String formatExpand(DataQuery qry, DataContext cx, char leadingDelimiter)
    {
        int versionCode = cx.getVersionCode();
        ExpandItemList expandItemList =
            Default_empty_ExpandItemList.ifNull(qry.getExpandItems());

        if (expandItemList.length() == 0)
        {
            return "";
        }

        CharBuffer buf = new CharBuffer();

        buf.add(leadingDelimiter); // typically '&' or ';'
        buf.append("$expand=");

        boolean isFirstExpand = true;

        for (int ix = 0, cx2 = expandItemList.length(); ix < cx2; ++ix)
        {
            ExpandItem expand = expandItemList.get(ix);

            buf.append(isFirstExpand ? "" : ",");

            // OData v2 and v3 don't deal very well with nested expansions:
            // they require using the full paths of nested expansions as expansion
            // items.
            if (versionCode < 400)
            {
                // One item can yield several comma-joined paths, one for itself and one for each
                // nested expansion.
                StringList expandPaths = new StringList();

                v3ExpandPaths(expand, expandPaths, "");

                buf.append(expandPaths.join(","));
            }
            else
            {
                buf.append(formatExpandItem(expand, cx));
            }

            isFirstExpand = false;
        }

        return buf.toString();
    }

    /**
     * Renders one V4 expand item: its path, then, if it has a navigation query, that query's
     * options separated by ';' inside parentheses, as in
     * "Orders($select=ID;$top=5;$expand=Items)". Nested expands recurse through this method, and a
     * navigation query with no options still gets "()".
     */
    static String formatExpandItem(ExpandItem expand, DataContext cx)
    {
        CharBuffer buf = new CharBuffer();

        DataPath dataPath = expand.getPath();
        DataQuery navigationQuery = expand.getQuery();

        buf.append(formatDataPath(dataPath, cx));

        if (navigationQuery != null)
        {
            int selectCount = 0;
            SelectItemList selectItemList =
                Default_empty_SelectItemList.ifNull(navigationQuery.getSelectItems());
            String selectQueryOption = "";

            if (selectItemList.length() != 0)
            {
                selectCount = selectItemList.length();
                selectQueryOption = "$select=";
                boolean isFirst = true;

                for (int ix = 0, cx2 = selectCount; ix < cx2; ++ix)
                {
                    SelectItem selectItem = selectItemList.get(ix);

                    selectQueryOption = CharBuffer.join3(selectQueryOption,
                        isFirst ? "":",", formatSelectItem(selectItem, cx));

                    isFirst = false;
                }
            }

            String expandQueryOption = "";

            ExpandItemList expandItemList =
                Default_empty_ExpandItemList.ifNull(navigationQuery.getExpandItems());

            if (expandItemList.length() != 0)
            {
                int expandCount = expandItemList.length();
                expandQueryOption = ";$expand=";
                boolean isFirst = true;

                for (int ix = 0, cx2 = expandCount; ix < cx2; ++ix)
                {
                    ExpandItem expItem = expandItemList.get(ix);

                    expandQueryOption = CharBuffer.join3(expandQueryOption,
                        isFirst ? "":",", formatExpandItem(expItem, cx));

                    isFirst = false;
                }
            }

            // Only the select text lacks a leading ';', because every other fragment brings its
            // own. So when there is no select, the first ';' is stripped below. Inline count is
            // not among the nested options.
            String queryOptions = CharBuffer.join7(
                selectQueryOption,
                formatCustom(navigationQuery, cx, ';'),
                formatFilter(navigationQuery, cx, ';'),
                formatSearch(navigationQuery, cx, ';'),
                formatOrderBy(navigationQuery, cx, ';'),
                formatSkipTop(navigationQuery, cx, ';'),
                expandQueryOption);

            if (StringOperator.notEqual(
                queryOptions, "") && StringFunction.startsWith(queryOptions, CharFunction.toString(';')))
            {
                queryOptions = StringFunction.substring(queryOptions, 1);
            }

            buf.add('(');

            buf.append(queryOptions);

            buf.add(')');
        }

        return buf.toString();
    }

    /**
     * A filter is written only for queries without a method call; the value goes through
     * formatDataValue, so an operator filter looks like "&$filter=(a%20name%20b)".
     */
    static String formatFilter(DataQuery qry, DataContext cx, char leadingDelim)
    {
        if (qry.getQueryFilter() != null && qry.getMethodCall() == null)
        {
            CharBuffer buf = new CharBuffer();

            buf.add(leadingDelim); // typically '&' or ';'
            buf.append("$filter=");
            buf.append(formatDataValue(qry.getQueryFilter(), cx));

            return buf.toString();
        }

        return "";
    }

    /**
     * Below version code 400 the option is "$inlinecount=allpages"; from 400 it is "$count=true".
     * Each follows the given delimiter.
     */
    static String formatInlineCount(DataQuery qry, DataContext cx, char leadingDelim)
    {
        if (qry.getCountInline())
        {
            String x;
            String y;

            if (cx.getVersionCode() < 400)
            {
                x = CharFunction.toString(leadingDelim); // typically '&' or ';'
                y = "$inlinecount=allpages";
            }
            else
            {
                x = CharFunction.toString(leadingDelim);
                y = "$count=true";
            }

            return CharBuffer.join2(x, y);
        }

        return "";
    }

    /**
     * Joins the sort items with ',' after "$orderby=" and appends "%20desc", a percent-encoded
     * space and desc, to descending ones, as in "&$orderby=Name,Price%20desc". Ascending items get
     * no suffix, and a null or empty list yields "".
     */
    static String formatOrderBy(DataQuery q, DataContext cx, char delimiter)
    {
        // get sort items...
        SortItemList itemList = q.getSortItems();
        int itemCount = 0;

        if (itemList != null)
        {
            itemCount = ((SortItemList) NullableObject.getValue(itemList)).length();
        }

        if (itemCount == 0)
        {
            return "";
        }

        // From here on itemList is known to be non-null and to hold itemCount entries.
        itemList = (SortItemList) NullableObject.getValue(itemList);

        CharBuffer buf = new CharBuffer();

        buf.add(delimiter);
        buf.append("$orderby=");

        // At this point, there *are* sort conditions.

        for (int index = 0; index < itemCount; ++index)
        {
            SortItem si = itemList.get(index);
            QueryValue expression = si.getValue();
            SortOrder order = si.getOrder();

            if (index > 0)
            {
                buf.add(',');
            }

            buf.append(formatDataValue(expression, cx));

            if (order == SortOrder.DESCENDING)
            {
                buf.append("%20desc");
            }
        }

        return buf.toString();
    }

    /**
     * Writes name(arg,...) for zero to three arguments; any other count throws UndefinedException.
     * Before version code 400, a CONTAINS call contains(a,b) is rewritten as substringof(b,a).
     */
    static String formatQueryFunction(QueryFunctionCall call, DataContext cx)
    {
        int versionCode = cx.getVersionCode();
        QueryFunction function = call.getQueryFunction();
        int functionCode = function.getCode();
        String functionName = function.getName();
        DataValueList arguments = call.getCallArguments();
        String functionString;
        int argCount = arguments.length();

        switch (argCount)
        {
            case 0:
                functionString = CharBuffer.join2(functionName, "()");

                break;

            case 1:
            {
                DataValue x1 = arguments.get(0);

                functionString =
                    CharBuffer.join4(functionName, "(",
                                   // e.g. func(x1)
                                   formatDataValue(x1, cx), ")");
                break;
            }

            case 2:
            {
                DataValue x1 = arguments.get(0);
                DataValue x2 = arguments.get(1);

                // Before V4, function code 1 is written as substringof
                // with the arguments in reverse order

                if ((functionCode == QueryFunctionCode.CONTAINS)
                        && (versionCode < 400))
                {
                    functionName = "substringof";

                    // exchanging arguments...
                    DataValue x0 = x1; x1 = x2; x2 = x0;
                }

                // e.g. func(x1,x2)
                functionString = CharBuffer.join6(functionName, "(",
                    formatDataValue(x1, cx),
                    ",",
                    formatDataValue(x2, cx), ")");
                break;
            }

            case 3:
            {
                DataValue x1 = arguments.get(0);
                DataValue x2 = arguments.get(1);
                DataValue x3 = arguments.get(2);

                functionString =
                    CharBuffer.join8(functionName, "(",
                        formatDataValue(x1, cx),
                        ",",
                        formatDataValue(x2, cx),
                        ",",
                        formatDataValue(x3, cx), ")");
                break;
            }

            default:
            {
                throw new UndefinedException();
            }
        }

        return functionString;
    }

    /**
     * Codes 16 and 17 (any_in, all_in) produce lambda syntax collection/name(variable:condition)
     * from three arguments. Otherwise a one-argument operator gives "(name%20x)", or "(namex)" for
     * NEGATE, and a two-argument operator gives "(x%20name%20y)". Every result is wrapped in
     * parentheses, so nested operators need no precedence handling; any other argument count
     * throws UndefinedException.
     */
    static String formatQueryOperator(QueryOperatorCall operatorCall, DataContext cx)
    {
        QueryOperator operator = operatorCall.getQueryOperator();
        String operatorName = operator.getName();
        DataValueList arguments = operatorCall.getCallArguments();
        String operatorString;
        final int code = operator.getCode();
        final int any_in = 16;
        final int all_in = 17;

        if ((code == any_in) || (code == all_in))
        {
            DataValue collection = arguments.get(0);
            DataPath loopPath = Any_as_data_DataPath.cast(arguments.get(1));
            DataValue condition = arguments.get(2);

            operatorString = CharBuffer.join8(formatDataValue(collection, cx),
                "/", operator.getName(), "(",
                formatDataPath(loopPath, cx),
                ":", formatDataValue(condition, cx), ")");
        }
        else
        {
            int argCount = arguments.length();

            switch (argCount)
            {
                case 1:
                {
                    // unary operators are followed by a space, except
                    // for operator code 10
                    String operatorValue = formatDataValue(arguments.getNullable(0), cx);
                    String spacerString =
                        (operator.getCode() == QueryOperatorCode.NEGATE)
                            ? "" : "%20";

                    operatorString = CharBuffer.join5("(", operatorName,
                                                    spacerString,
                                                    operatorValue, ")");
                    break;
                }

                case 2:
                {
                    DataValue x1 = arguments.getNullable(0);
                    DataValue x2 = arguments.getNullable(1);

                    operatorString = CharBuffer.join7("(",
                            formatDataValue(x1, cx), "%20",
                            operatorName, "%20",
                            formatDataValue(x2, cx), ")");
                    break;
                }

                default:
                {
                    throw new UndefinedException();
                }
            }
        }

        return operatorString;
    }

    /**
     * Percent encodes non-empty search text inside "$search=(...)"; null or empty text yields "".
     */
    static String formatSearch(DataQuery query, DataContext cx, char delimiter)
    {
        Ignore.valueOf_any(cx);

        String searchText = StringDefault.emptyIfNull(query.getSearchText());
        if (searchText.length() == 0)
        {
            return "";
        }

        return CharBuffer.join4(CharFunction.toString(delimiter), "$search=(", StringFunction.percentEncode(searchText), ")");
    }

    /**
     * Writes "$select=" when there are explicit items, key selection or all selection. The order
     * is explicit items, then each key property of the required entity set's type, then '*', as in
     * "&$select=Name,ID,*". Entries repeated between explicit items and keys are written each
     * time.
     */
    static String formatSelect(DataQuery qry, DataContext cx, char leadingDelimiter)
    {
        SelectItemList selectItems = Default_empty_SelectItemList.ifNull(qry.getSelectItems());

        if ((selectItems.length() == 0) &&
            (qry.getAllSelected() == false) &&
            (qry.getKeySelected() == false))
        {
            return "";
        }

        CharBuffer buf = new CharBuffer();

        buf.add(leadingDelimiter); // typically '&' or ';'
        buf.append("$select=");

        boolean isFirstSelect = true;

        for (int ix = 0, cx2 = selectItems.length(); ix < cx2; ++ix)
        {
            SelectItem item = selectItems.get(ix);

            buf.append(isFirstSelect ? "" : ",");
            buf.append(formatSelectItem(item, cx));

            isFirstSelect = false;
        }

        // Key properties are written through the same item formatter by wrapping each one with
        // SelectItem.of.
        if (qry.getKeySelected())
        {
            PropertyInfoList keyProperties = qry.getRequiredEntitySet().getEntityType().getKeyProperties();
            int keyPropertyCount = keyProperties.length();

            for (int ix = 0, cx2 = keyPropertyCount; ix < cx2; ++ix)
            {
                PropertyInfo pi = keyProperties.get(ix);

                buf.append(isFirstSelect ? "" : ",");
                buf.append(formatSelectItem(SelectItem.of(pi), cx));

                isFirstSelect = false;
            }
        }

        if (qry.getAllSelected())
        {
            buf.append(isFirstSelect ? "" : ",");
            buf.add('*');
        }

        return buf.toString();
    }

    /**
     * A select item is written as its data path; the context is only handed to Ignore.valueOf_any
     * before the path is formatted.
     */
    static String formatSelectItem(SelectItem i, DataContext cx)
    {
        Ignore.valueOf_any(cx);

        return formatDataPath(i.getPath(), cx);
    }

    /**
     * Skip is written before top, each with its own delimiter, so skip 20 and top 10 give
     * "&$skip=20&$top=10". When both are null the result is "".
     */
    static String formatSkipTop(DataQuery qry, DataContext cx, char leadingDelimiter)
    {
        Ignore.valueOf_any(cx);

        Integer skip = qry.getSkipCount();
        Integer top = qry.getTopCount();

        if ((skip == null) && (top == null))
        {
            return "";
        }

        CharBuffer buf = new CharBuffer();

        if (skip != null)
        {
            int skipValue = NullableInt.getValue(skip);

            buf.add(leadingDelimiter); // typically '&' or ';'
            buf.append("$skip=");
            buf.append(IntFunction.toString(skipValue));
        }

        if (top != null)
        {
            int topValue = NullableInt.getValue(top);

            buf.add(leadingDelimiter); // typically '&' or ';'
            buf.append("$top=");
            buf.append(IntFunction.toString(topValue));
        }

        return buf.toString();
    }

    /**
     * Converts the value to JSON through JsonValue.fromDataValue with the context, then percent
     * encodes the JSON text.
     */
    private static String jsonInURL(DataValue expr, DataContext cx)
    {
        JsonElement json = JsonValue.fromDataValue(expr, cx);
        String jsonString = json.toString();

        return StringFunction.percentEncode(jsonString);
    }

    /**
     * Percent encodes the text, then turns each "%27" in the encoded result into "''" inside
     * single quotes, so text that encodes to O%27Neil yields 'O''Neil'.
     */
    private static String singleQuotedText(String text)
    {
        String unquoted = StringFunction.percentEncode(text);

        return CharBuffer.join3("'", StringFunction.replaceAll(unquoted, "%27", "''"), "'");
    }

    /**
     * Collects pre-V4 expand paths depth first: the item's path, prefixed by basePath, then its
     * nested expands with that path as their base. Expanding Orders, then Items, then Product
     * yields "Orders", "Orders/Items" and "Orders/Items/Product". Paths are formatted with
     * DataContext.forConversionToString() rather than the caller's context.
     */
    private static void v3ExpandPaths(
        ExpandItem expand, StringList expandPaths, String basePath)
    {
        String simplePath = formatDataPath(
            expand.getPath(), DataContext.forConversionToString());

        if (basePath.length() != 0)
        {
            simplePath = CharBuffer.join3(basePath, "/", simplePath);
        }

        expandPaths.add(simplePath);

        DataQuery navigationQuery = expand.getQuery();

        if (navigationQuery != null)
        {
            ExpandItemList expandItemList = Default_empty_ExpandItemList.ifNull(
                navigationQuery.getExpandItems());

            if (expandItemList.length() == 0)
            {
                return;
            }

            for (int ix = 0, cx = expandItemList.length(); ix < cx; ++ix)
            {
                v3ExpandPaths(expandItemList.get(ix), expandPaths, simplePath);
            }
        }
    }
}
