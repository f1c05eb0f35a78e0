package com.sap.smp.client.httpc.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper around an input stream with linearly growing buffer capacity.
 * The capacity remains stable unless the user marks the stream, which ensures rollback, 
 * for a large enough buffer. Once a read operation goes beyond the boundary of mark, 
 * this means that the user is certain that rollback will never be needed in the 
 * foreseeable future. At this position the buffer returns to its initial size. 
 * If not, the stable buffer size coexists with the mark
 * and needs no deallocation when reset is invoked.  
 *
 */
public class LinearBufferedInputStream extends FilterInputStream {

	private final int bufferSize;
	
	private byte[] buf;
	
	private int count;
	private int pos;
	private final byte[] singleByteReadBuf = new byte[1];
	
	/**
	 * A value of -1 or less means not marked; mark sets a positive limit and leaving the marked
	 * region sets it back to -1.
	 */
	private int readLimit = -1;
	
	/**
	 * Wraps the specified InputStream. The initial buffer size
	 * is bufferSize bytes.
	 */
	public LinearBufferedInputStream(InputStream in, int bufferSize) {
		super(in);
		
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("Buffer size is not positive: " + bufferSize);
		}
		
		this.bufferSize = bufferSize;
		this.buf = new byte[bufferSize];
	}

	@Override
	public int read() throws IOException {
		// Goes through the three-argument read, so a single-byte read follows the same mark logic.
		int result = read(this.singleByteReadBuf);
		if (result > 0) {
			result = 0xFF & this.singleByteReadBuf[0];
		}
		else {
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Reads up to len bytes of data from this buffered input stream 
	 * into an array of bytes. 
	 */
	@Override
	public int read(final byte[] b, int off, int len) throws IOException {
		// Support for marked stream
		if (this.readLimit > 0) {
			// A mark can be activated in two ways:
			// 1.) By performing a read operation of len less than the total capacity 
			// available in the buffer. This changes the read position without driving its
			// value over the readLimit value.
			// 2.) Performing a read operation with len greater than the total buffer capacity.
			// Due to no way to shift all data into a [0;buffer.length) interval and 
			// automatically increase the buffer capacity this algorithms works 
			// as follows: shift the whole stream data, add the new data and do
			// do an extra read() call to lock any future shifting of the data buffer.
			//
			// Anyway if the new position is above the read limit move the buffered data
			// into a new array and prepare the buffer to jump forward to the buffer
			// initial capacity.
			
			int availData = this.count - this.pos;
			int result = 0;
			
			// Read from memory buffer
			if (availData > 0) {
				int delta = Math.min(availData, len);
				
				System.arraycopy(this.buf, this.pos, b, off, delta);
				this.pos += delta;
				
				result += delta;
				off += delta;
				len -= delta;
				
				// Reading past the mark limit ends the mark: unread bytes move to a buffer of the
				// initial size.
				if (this.pos > this.readLimit) {
					byte[] newBuf = this.buf;
					
					// Return to the initial buffer size
					if (this.buf.length != this.bufferSize) {
						newBuf = new byte[this.bufferSize];
					}
					
					this.count -= this.pos;
					if (this.count > 0) {
						System.arraycopy(this.buf, this.pos, newBuf, 0, this.count);
					}
					
					// Now that we do not want to read or mark anymore switch to basic buffer
					// for further read operations
					this.buf = newBuf;
					this.pos = 0;
					this.readLimit = -1;
					
					if (len > 0) {
						// Recursive call, now unmarked, so it uses the standard path for the rest
						// of the request.
						delta = read(b, off, len);
						if (delta > 0) {
							result += delta;
						}
						// When exiting mark reading must end too 
						len = 0;
					}
				}
			}
			
			// Read from data source
			if (len > 0) {
				if (this.in != null) {
					if (this.pos + len > this.buf.length) {
						int cap = this.bufferSize;
						
						// Rounds up to a whole multiple of the initial size. For example, with a
						// size of 100, pos 30 and len 150 give 180, so 2 * 100 = 200 bytes.
						int minutesCount = (this.pos + len) / cap + ((this.pos + len) % cap > 0 ? 1 : 0);
						int newSize = minutesCount * cap;
						
						byte[] newBuf = new byte[newSize];
						
						if (this.count > 0) {
							System.arraycopy(this.buf, 0, newBuf, 0, this.count);
						}
						this.buf = newBuf;
					}
					
					// Bytes from the source are stored in buf as well as copied out, so reset can
					// replay them from offset 0.
					int delta = this.in.read(this.buf, this.pos, len);
					
					if (delta > 0) {
						this.count += delta;
						result += delta;
						
						System.arraycopy(this.buf, this.pos, b, off, delta);
						
						this.pos += delta;
						
						// Exceeding the read limit
						if (this.pos > this.readLimit) {
							// Buffered bytes are dropped here because everything read was already
							// delivered to the caller.
							this.buf = new byte[this.bufferSize];
							this.count = 0;
							this.pos = 0;
							this.readLimit = -1;
						}
					}
					else {
						// A null in marks end of stream; later reads see it and return -1.
						this.in = null;
					}
				}
			}
			
			return result > 0 ? result : -1;
		}
		else {
			// Standard buffered read operation
			int result = 0;
			int avail = this.count - this.pos;
			
			if (avail <= 0) {
				// Refills the internal buffer only for small reads; reads of bufferSize or more go
				// straight to the source.
				if (this.pos == this.count && len < this.bufferSize) {
					if (this.in == null) {
						return -1;
					}
					avail = this.in.read(this.buf);
					if (avail <= 0) {
						this.in = null;
						return -1;
					}
					
					this.pos = 0;
					this.count = avail;
				}
			}
			
			if (avail > 0) {
				int cnt = Math.min(len, avail);

				System.arraycopy(this.buf, this.pos, b, off, cnt);
				this.pos += cnt;
				
				result += cnt;
				off += cnt;
				len -= cnt;
			}
			
			if (len > 0) {
				if (this.in != null) {
					// This is a direct read from the source into the caller's array, bypassing
					// buf.
					int cnt = this.in.read(b, off, len);
					
					if (cnt > 0) {
						result += cnt;
					}
					else {
						this.in = null;
					}
				}
			}
			
			return result > 0 ? result : -1;
		}
	}
	
	/**
	 * Returns the maximum number of bytes that can be read from the buffered 
	 * input stream without blocking. 
	 */
	@Override
	public int available() throws IOException {
		int result = this.count - this.pos;
		if (this.in != null) {
			result += this.in.available();
		}

		return result;
	}
	
	/**
	 * Closes this input stream and releases any system resources 
	 * associated with the stream.
	 */
	@Override
	public void close() throws IOException {
		if (this.in != null) {
			this.in.close();
		}
		this.in = null;
	}

	/**
	 * See the general contract of the mark method of InputStream. 
	 */
	@Override
	public void mark(int readlimit) {
		if (readlimit <= 0) {
			throw new IllegalArgumentException("Read limit should be positive");
		}
		
		this.readLimit = readlimit;
		
		// Moves unread data to index 0 so that reset, which sets pos to 0, returns to the mark
		// point.
		pushBackData();
	}

	/**
	 * Marking is always supported.
	 */
	@Override
	public boolean markSupported() {
		return true;
	}

	/**
	 * See the general contract of the reset method of InputStream. 
	 */
	@Override
	public void reset() throws IOException {
		if (this.readLimit <= 0) {
			throw new IOException("Stream is not marked");
		}
		
		// Rewinds to the start of buf, which holds the data from the mark point onward.
		this.pos = 0;		
	}
	
	/**
	 * Shifts all marked but not processed data in the beginning of the buffer.
	 */
	private void pushBackData() {
		if (this.pos > 0) {
			this.count = this.count - this.pos;
			
			if (this.count > 0) {
				System.arraycopy(this.buf, this.pos, this.buf, 0, this.count);
			}
			
			this.pos = 0;
		}
	}
}
