package com.sap.kapsel.browser.cache;

import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse loaded json files to generate a map of filename and checksum. This parser uses android {@link JsonReader} to
 * parse streaming json.
 */
class JsonManifestParser implements ManifestParser<Map<String, String>> {

    @Override
    public Map<String, String> parseFile(File file) throws FileNotFoundException, IOException {
        return parseJson(file);
    }

    /**
     * Loads and parse json streams representing downloaded manifest file.
     *
     * @param file local file
     * @return returns Map of file name and its checksum
     * @throws IOException if the file can't be read or parsed
     */
    private Map<String, String> parseJson(File file) throws FileNotFoundException, IOException {

        // Declared outside the try so the finally block can close whichever layers were opened
        // before a failure; layers never opened stay null and are skipped.
        FileInputStream fis = null;
        InputStreamReader fileReader = null;
        BufferedReader streamReader = null;
        JsonReader jsonReader = null;

        // TreeMap keeps entries sorted by file name; if a name appears twice, the later value
        // overwrites the earlier one.
        Map<String, String> map = new TreeMap<>();

        try {
            fis = new FileInputStream(file);
            fileReader = new InputStreamReader(fis, "UTF-8");
            streamReader = new BufferedReader(fileReader);
            jsonReader = new JsonReader(streamReader);

            // The top-level value must be a single JSON object; anything else makes the reader
            // throw, and an empty object yields an empty map.
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Each value must be a string or a number (returned as its text); an object,
                // array, boolean or null value makes the reader throw.
                String value = jsonReader.nextString();
                map.put(name, value);
            }

            jsonReader.endObject();

        } catch (FileNotFoundException fileerror) {

            throw fileerror;

        } catch (IOException ioerror) {
            throw ioerror;

        } finally {
            /** closes all streams */
            closeReader(jsonReader);
            // Each close helper skips null and only logs an IOException, so a failing close never
            // stops the later ones or replaces an exception thrown by the try block.
            closeReader(streamReader);
            closeReader(fileReader);
            closeStream(fis);

        }
        return map;
    }

    /**
     * Closes inputstream if not closed.
     * 
     * @param stream inputstream from where files are loaded
     */
    private void closeStream(final InputStream stream) {

        try {
            if (stream != null) {
                stream.close();
            }

        } catch (IOException e) {
            DynamicCacheManager.clientLogger.logDebug("Error closing streams : " + e.toString());
        }

    }

    /**
     * Closes filereader, streamreader object if not closed.
     * 
     * @param reader filereader, streamreader objects
     */
    private void closeReader(final java.io.Reader reader) {

        try {
            if (reader != null) {
                reader.close();
            }

        } catch (IOException e) {
            DynamicCacheManager.clientLogger.logDebug("Error closing file streams : " + e.toString());
        }

    }

    /**
     * Closes jsonreader if not closed.
     * 
     * @param reader json reader to close
     */
    private void closeReader(final JsonReader reader) {

        try {
            if (reader != null) {
                reader.close();
            }

        } catch (IOException e) {
            DynamicCacheManager.clientLogger.logDebug("Error closing json streams : " + e.toString());
        }

    }

    /**
     * Parses json to get filename and checksum.
     *
     * @param json input json
     * @return Map of file name and its checksum
     */
    Map<String, String> parseJson(JSONObject json) throws JSONException {
        Map<String, String> map = new TreeMap<>();
        // names() returns null for an empty object, which is why the loop is guarded and an empty
        // map is returned.
        JSONArray manifestArray = json.names();

        // map each asset name to its checksum
        String assetName;
        if (manifestArray != null) {
            for (int i = 0; i < manifestArray.length(); i++) {
                try {
                    assetName = manifestArray.getString(i);
                    // getString coerces non-string values to text, so numbers and nested values
                    // are stored in their string form rather than rejected.
                    String assetChecksum = json.getString(assetName);
                    map.put(assetName, assetChecksum);
                } catch (JSONException je) {
                    throw je;
                }
            }
        }
        return map;
    }

}
