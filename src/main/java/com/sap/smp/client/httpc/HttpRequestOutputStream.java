package com.sap.smp.client.httpc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream of a request. This implementation of a FilterOutputStream
 * counts the bytes written and periodically checks whether the
 * conversation has been cancelled.
 *
 */
final class HttpRequestOutputStream extends FilterOutputStream {

	/**
	 * Cancellation is checked about once per this many bytes, not on every write.
	 */
	private static final int CHECK_FEQ = 1024;
	private final CancellationCallback cancellationCallback;
	private long byteCounter;
	private int checkCounter = CHECK_FEQ;

	HttpRequestOutputStream(CancellationCallback cancellationCallback, OutputStream out) {
		super(out);
		this.cancellationCallback = cancellationCallback;
		byteCounter = 0L;
	}

	/**
	 * Writes a single byte to the wrapped stream, checking for
	 * cancellation every now and then.
	 */
	@Override
	public void write(final int oneByte) throws IOException {
		//  Check for user cancellation every now and then
		byteCounter++;
		checkCounter--;
		if (checkCounter == 0) {
			if (cancellationCallback.isCancelled()) {
				throw new CancelledException();
			}
			checkCounter = CHECK_FEQ;
		}
		super.write(oneByte);
	}

	/**
	 * Writes a buffer to the wrapped stream, checking for
	 * cancellation every now and then.
	 */
	@Override
	public void write(final byte[] buffer, final int offset, final int count)
		throws IOException {
		// Check for user cancellation every now and then
		byteCounter += count;
		// A large buffer makes the counter negative; it is reset to the full interval, not carried
		// over, so checks happen at most once per write.
		checkCounter -= count;
		if (checkCounter <= 0) {
			if (cancellationCallback.isCancelled()) {
				// The check runs before the write, so a cancelled buffer is never passed on to the
				// wrapped stream.
				throw new CancelledException();
			}
			checkCounter = CHECK_FEQ;
		}
		out.write(buffer, offset, count);
	}

	/**
	 * Closing this stream is explicitly not allowed.
	 */
	@Override
	public void close() throws IOException {
		// The connection's underlying stream stays open; closing through this wrapper always
		// throws.
		throw new UnsupportedOperationException("Closing the output stream of a request is not allowed");
	}

	long getByteCounter() {
		return byteCounter;
	}
}
