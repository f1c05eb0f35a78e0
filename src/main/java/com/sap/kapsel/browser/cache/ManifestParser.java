package com.sap.kapsel.browser.cache;

import java.io.File;
import java.io.IOException;

/**
 * Simple interface to parse manifest files.
 */
interface ManifestParser<T> {

    /**
     * parses given file and returns either text or Map representation.
     * 
     * @param file
     * @return either text or Map representation based on generic type.
     * @throws IOException
     */
    public T parseFile(File file) throws IOException;
}
