package com.sap.kapsel.browser.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * This class has functions to read local files and convert them into string based on format. Currently "UTF-8" format
 * is used.
 */

class TextManifestParser implements ManifestParser<String> {

    /**
     * Reads file from disk and converts to string
     *
     * @param file is local filesystem file to be loaded
     * @return string representation of file contents
     * @throws IOException file not found or not readable
     */
    @Override
    public String parseFile(File file) throws IOException {

        // Declared outside the try so the finally block can close whichever layers were opened.
        FileInputStream fis = null;
        InputStreamReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {

            fis = new FileInputStream(file);
            // Always decodes as UTF-8, independent of the platform default charset.
            fileReader = new InputStreamReader(fis, "UTF-8");
            bufferedReader = new BufferedReader(fileReader);
            String line = "";
            StringBuilder fileContent = new StringBuilder();

            // readLine strips "\n", "\r" or "\r\n", and the platform separator is appended after
            // every line, including the last. For example, "a\r\nb" becomes "a\nb\n" on Android.
            // An empty file gives "".
            while ((line = bufferedReader.readLine()) != null) {
                fileContent.append(line);
                fileContent.append(System.getProperty("line.separator"));

            }
            return fileContent.toString();
        } finally {

            /** closes all streams */
            closeReader(bufferedReader);
            // Close failures are only logged, so every layer still gets a close attempt and an
            // exception from reading is not masked.
            closeReader(fileReader);
            closeStream(fis);

        }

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
     * Closes filereader, bufferedReader object if not closed.
     * 
     * @param reader filereader, bufferedreader objects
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

}
