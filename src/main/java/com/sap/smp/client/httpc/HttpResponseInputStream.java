package com.sap.smp.client.httpc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an HTTP response stream. While reading, this stream
 * periodically checks whether the conversation has been cancelled. Marking,
 * resetting and closing are not allowed.
 *
 */
final class HttpResponseInputStream extends FilterInputStream {

    private static final int CHECK_FEQ = 1024;
    private final CancellationCallback cancellationCallback;
    /**
     * Counts down bytes left before the next cancellation check; it only resets after a check.
     */
    private int checkCounter = CHECK_FEQ;

    HttpResponseInputStream(CancellationCallback cancellationCallback, InputStream in) {
        super(in);
        this.cancellationCallback = cancellationCallback;
    }

    @Override
    public synchronized void mark(int readLimit) {
        throw new UnsupportedOperationException("Marking the input stream of a response is not allowed");
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new UnsupportedOperationException("Resetting the input stream of a response is not allowed");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Reads and returns single byte from the wrapped input stream, checking
     * for cancellation every now and then.
     */
    @Override
    public int read() throws IOException {
        checkCounter--;
        // A single-byte read is counted before reading, so the check can run even when the stream
        // is already at its end.
        if (checkCounter == 0) {
            if (cancellationCallback.isCancelled()) {
                throw new CancelledException();
            }
            checkCounter = CHECK_FEQ;
        }
        return super.read();
    }

    /**
     * Reads this stream into the provided buffer, checking for cancellation
     * every now and then.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // Bytes are counted after the read, so the check covers data already in the caller's
        // buffer; an end of stream (-1) or a zero-length read does not count.
        int actualNumberOfBytes = super.read(buffer, offset, count);
        if (actualNumberOfBytes > 0) {
            checkCounter -= actualNumberOfBytes;
            // A read larger than the interval still triggers only one check, and the counter
            // restarts at the full interval.
            if (checkCounter <= 0) {
                if (cancellationCallback.isCancelled()) {
                    throw new CancelledException();
                }
                checkCounter = CHECK_FEQ;
            }
        }
        return actualNumberOfBytes;
    }

    /**
     * Closing this stream is explicitly not allowed.
     */
    @Override
    public void close() throws IOException {
        // Closing is refused, so the wrapped connection stream is never closed through this
        // object.
        throw new UnsupportedOperationException("Closing the input stream of a response is not allowed");
    }
}
