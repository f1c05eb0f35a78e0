package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Asks several detectors in turn and returns the first charset found. Each detector reads the response from the
 * same position: the buffered response stream is marked before and reset after each detector.
 */
public final class CompositeTextBasedResponseDetector implements ITextBasedResponseDetector {

	private final ITextBasedResponseDetector[] detectors;

	private InputStream stream;

	/**
	 * @param detectors
	 *            the detectors in the order they are asked; <code>null</code> elements are skipped.
	 */
	public CompositeTextBasedResponseDetector(ITextBasedResponseDetector... detectors) {
		// Cloned, so changing the caller's array later cannot change the detectors; a null array
		// means none, and detection returns null.
		this.detectors = detectors == null ? new ITextBasedResponseDetector[0] : detectors.clone();
	}

	/**
	 * Sets the buffered stream below the response stream of the event, which is marked and reset around each
	 * detector.
	 */
	void useInputStream(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public Charset performDetection(IReceiveEvent event) throws IOException {
		for (ITextBasedResponseDetector detector : this.detectors) {
			if (detector == null) {
				continue;
			}
			if (this.stream != null) {
				// The read limit of Integer.MAX_VALUE keeps the mark valid however much a detector
				// reads.
				this.stream.mark(Integer.MAX_VALUE);
			}
			Charset charset;
			try {
				charset = detector.performDetection(event);
			} finally {
				if (this.stream != null) {
					// Reset in finally, so the position is restored even when a detector throws.
					this.stream.reset();
				}
			}
			if (charset != null) {
				return charset;
			}
		}
		return null;
	}
}
