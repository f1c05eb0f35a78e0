/*
 * FileException instances are built by static factories that take a message, a cause or both. Each
 * factory passes both values to the protected constructor and then also records them through
 * setCause and setMessage. withCause leaves the message null, and withMessage leaves the cause
 * null.
 */
package com.sap.xscript.file;

import com.sap.xscript.data.DataStorageException;

public class FileException extends DataStorageException {

    // Object
    protected FileException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileException() {
    }

    // Factory: cause
    public static FileException withCause(RuntimeException cause) {
        return createWithCause(cause);
    }

    // Factory: cause
    public static FileException withCauseAndMessage(RuntimeException cause, String message) {
        return createWithCauseAndMessage(cause, message);
    }

    // Factory: message
    public static FileException withMessage(String message) {
        return createWithMessage(message);
    }

    // Factory: public static FileException withCause(RuntimeException cause)
    private static FileException createWithCause(RuntimeException cause) {
        // The cause is given to the constructor and then also stored through setCause. The message
        // stays null.
        FileException object = new FileException(null, cause);
        object.setCause(cause);
        return object;
    }

    // Factory: public static FileException withCauseAndMessage(RuntimeException cause, String message)
    private static FileException createWithCauseAndMessage(RuntimeException cause, String message) {
        // This factory passes both the message and the cause to the constructor and to the
        // setters.
        FileException object = new FileException(message, cause);
        object.setCause(cause);
        object.setMessage(message);
        return object;
    }

    // Factory: public static FileException withMessage(String message)
    private static FileException createWithMessage(String message) {
        // The cause is null here, so only the message is recorded.
        FileException object = new FileException(message, null);
        object.setMessage(message);
        return object;
    }
}
