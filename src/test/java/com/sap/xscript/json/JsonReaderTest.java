/*
 * Reads JSON text into elements and writes it back in compact and pretty form. It checks escapes,
 * null array entries, key order and number text, then checks that empty containers parse while
 * trailing commas raise JsonException.
 */
package com.sap.xscript.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class JsonReaderTest {

    @Test
    public void readsTextAndWritesItBack() {
        JsonElement element = JsonReader.read(
                "{\"name\":\"O'Neil \\u00e4\\n\",\"n\":[1,2.50,true,null],\"o\":{\"b\":1,\"a\":\"x/y\"}}");
        JsonObject object = JsonObject.fromElement(element);
        assertEquals("O'Neil \u00e4\n", object.getString("name"));
        // A JSON null becomes a Java null entry in the array.
        assertNull(object.getArray("n").get(3));
        // keys() keeps the order of the source text even though the writers sort the keys.
        assertEquals("[\"name\",\"n\",\"o\"]", object.keys().toString());
        // keys are written sorted, numbers keep their text
        String compact = "{\"n\":[1,2.50,true,null],\"name\":\"O'Neil \u00e4\\n\",\"o\":{\"a\":\"x/y\",\"b\":1}}";
        // The compact writer escapes the newline but writes the non-ASCII character and the slash
        // unescaped.
        assertEquals(compact, JsonWriter.write(element));
        assertEquals("{\n  \"n\": [1, 2.50, true, null],\n  \"name\": \"O'Neil \u00e4\\n\",\n  \"o\":\n  {\n"
                + "    \"a\": \"x/y\",\n    \"b\": 1\n  }\n}", JsonPretty.print(element));
        // Re-reading the pretty form must give the same compact text, so the pretty printer adds
        // only whitespace.
        assertEquals(compact, JsonWriter.write(JsonReader.read(JsonPretty.print(element))));
    }

    @Test
    public void trailingCommasFailWhileEmptyObjectsAndArraysParse() {
        assertEquals("{\"a\":{},\"b\":[]}", JsonWriter.write(JsonReader.read("{\"a\":{},\"b\":[]}")));
        assertThrows(JsonException.class, () -> JsonReader.read("{\"a\":1,}"));
        assertThrows(JsonException.class, () -> JsonReader.read("[1,]"));
    }
}
