/*
 * Bit flags for CSDL parsing options, combined by bitwise OR into one int; each single flag is a
 * distinct power of two from 1 to 2048.
 */
package com.sap.xscript.csdl;

public abstract class CsdlOption {

    /**
     * 192 covers IGNORE_EDM_ANNOTATIONS and IGNORE_XML_ANNOTATIONS.
     */
    public static final int IGNORE_ALL_ANNOTATIONS = 192;

    /**
     * 56 covers bits 8 through 32: the three reference flags.
     */
    public static final int IGNORE_ALL_REFERENCES = 56;

    public static final int IGNORE_EDM_ANNOTATIONS = 64;

    public static final int IGNORE_EXTERNAL_REFERENCES = 8;

    public static final int IGNORE_INTERNAL_REFERENCES = 16;

    public static final int IGNORE_STANDARD_REFERENCES = 32;

    /**
     * 256, 512 and 1024 are the undefined-term flags; no combined constant covers them.
     */
    public static final int IGNORE_UNDEFINED_TERMS = 256;

    public static final int IGNORE_XML_ANNOTATIONS = 128;

    public static final int PROCESS_MIXED_VERSIONS = 1;

    public static final int RESOLVE_UNDEFINED_TERMS = 512;

    public static final int RETAIN_ORIGINAL_TEXT = 2;

    public static final int RETAIN_RESOLVED_TEXT = 4;

    public static final int TRACE_PARSING_OF_ELEMENTS = 2048;

    public static final int WARN_ABOUT_UNDEFINED_TERMS = 1024;
}
