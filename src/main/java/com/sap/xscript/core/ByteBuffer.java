package com.sap.xscript.core;

/**
 * A {@code ByteBuffer} is a dynamic array of 8-bit signed bytes, which can be any one of {@code -128, -127, -126, ..., 125, 126, 127}.
 * This is used to read or write 8-bit {@code byte} arrays.
 * <p>A {@code ByteBuffer} object contains a literal number of bytes, accessed via a get and set method.
 * The amount of bytes in the buffer can dynamically change during its lifecycle.
 * This means the buffer may expand to accommodate additional data.</p>
 * @xtype ByteBuffer
 * @xcategory FinalType
 * @xschema schema
 * @xdocumentation ByteBuffer extends com.sap.xscript.core.ByteBuffer;
 * 
 * @xexample filestore
 * <div class="example"><div class="title">Splitting a file</div><div class="content">If a file stored in the variable 'filestoreLocation' exists, start reading it to get the first part of the file, and write it to a new file. Adjust the buffer size to split the file at the correct position.
 * <pre class="codeexample">
 * export action main(value String filestoreLocation) returns Integer {
 *   var Integer valueChunkLen = 10;
 *   // Use a buffer with a corresponding length to read binary
 *   var ByteBuffer buffer = new ByteBuffer(valueChunkLen);
 *   var File file = new File(filestoreLocation);
 *   if(file.exists()){
 *     var StreamReader reader = file.getReader();
 *     var Integer bytesRead = reader.read(buffer, 0, valueChunkLen);
 *     var File writeFile = new File(filestoreLocation+".part");
 *     if(!writeFile.exists()){ 
 *       writeFile.create(true);
 *     }
 *     var StreamWriter writer = writeFile.getWriter();
 *     writer.write(buffer);
 *     writer.close();
 *     return bytesRead;
 *   }
 *   return 0;
 * } </pre></div></div>
 * @see StringBuffer
 */
public class ByteBuffer {
  
  /**
   * Construct a {@code ByteBuffer} backed by a given native {@code byte[]} array.
   * The buffer has the same length as its array.
   * 
   * @param buffer A native Java {@code byte[]} array.
   */
  public static ByteBuffer withArray(final byte[] buffer) {
    // The array is shared, not copied, so later writes through either the array or the buffer are
    // seen by the other until a resize replaces the backing array.
    return new ByteBuffer(buffer, buffer.length);
  }

  /**
   * Construct a {@code ByteBuffer} backed by a given native {@code byte[]} array.
   * The buffer has the given length.
   * 
   * @param buffer A native Java {@code byte[]} array.
   * @param length the length of the byte buffer.
   */
  public static ByteBuffer withArray(final byte[] buffer, int length) {
    return new ByteBuffer(buffer, length);
  }

  /**
   * Capacity is taken from the array, not from length, so a length below the array size leaves
   * room to grow without reallocating.
   */
  private ByteBuffer(byte[] buffer, int length) {
    this._buffer = buffer;
    this._capacity = buffer.length;
    this._length = length;
  }

  /**
   * For internal use only.
   */
  public byte[] internalArray() {
    // Returns the live backing array, which may be longer than getLength(); bytes past the length
    // are stale or zero.
    return _buffer;
  }

  private byte[] _buffer;

  private int _capacity;

  private int _length;

  /**
   * Constructs a byte array with initial length 0 and default initial capacity.
   */
  public ByteBuffer() {
    this(16);
  }

  /**
   * Constructs a byte array with initial length 0 and initial capacity {@code capacity}.
   */
  public ByteBuffer(int capacity) {
    // A capacity of 0 is accepted; the first add then grows the array to 2, because setLength
    // doubles the new length.
    this._buffer = new byte[capacity];
    this._capacity = capacity;
    this._length = 0;
  }

  /**
   * Appends the {@code byte} to the tail of this {@code ByteBuffer}.
   * 
   * @param value The byte to be appended to this {@code ByteBuffer}.
   * @xexample buffer
   * <div class="example"><div class="title">Add two bytes to the buffer</div><div class="content">This example adds a negative byte and then a positive byte to the buffer.
   * <pre class="codeexample">
   * var ByteBuffer buffer = new ByteBuffer();
   *  buffer.add(-124); // Appends a -124 byte onto a {@code ByteBuffer}.
   *  buffer.add(23); // Appends a +23 onto a {@code ByteBuffer}.
   *  var Integer len = buffer.length; // len is now 2 </pre></div></div>
   */
  public void add(byte value) {
    int length = _length;
    // When full, setLength grows the array and sets the length before the byte is stored, so the
    // store at the old length lands in the new array.
    if (length >= this._capacity) {
      this.setLength(length + 1);
      this._buffer[length] = value;
    } else {
      this._buffer[length] = value;
      ++length;
      this._length = length;
    }
  }

  /**
   * Append the {@code values} array of bytes onto a {@code ByteBuffer}. 
   * If a {@code null} array is specified, then the string "null" is added instead.
   * 
   * @param values The bytes to append to a {@code ByteBuffer}.
   * @xexample buffer
   * <div class="example"><div class="title">Add elements to the buffer</div><div class="content">This example appends an array with three elements to the buffer. If the array is <code>null</code> however, the string "null" is added instead. 
   * <pre class="codeexample">
   * var ByteBuffer buffer = new ByteBuffer();
   * var Integer size = 3;
   * buffer.append(new byte[](3)); // Appends a new makeshift array with three empty elements.
   * var Integer len = buffer.length; // len is now 3.
   * buffer.append(null);
   * len = buffer.length; // len is now 7.
   * var Integer value = buffer[4];
   * var String msg = "The value [4] is a " + value + " because a null byte was passed.\n";
   * log.message(msg);
   * </pre></div></div> 
   */
  public void append(byte[] values) {
    if (values == null) {
      // A null array appends the four ASCII bytes of "null", so the length grows by 4.
      this.add((byte)'n');
      this.add((byte)'u');
      this.add((byte)'l');
      this.add((byte)'l');
    } else {
      int length = _length;
      int total = values.length;
      // Grow first so that the local buffer taken on the next line is the resized array; taking it
      // before setLength would write into the old, too-short array.
      this.setLength(length + total);
      byte[] buffer = this._buffer;
      for (int index = 0; index < total; ++index) {
        buffer[length + index] = values[index];
      }
    }
  }

  private void checkIndex(int index) {
    // Bounds are checked against the logical length, not the capacity, so slots past the length
    // can't be read or written.
    if (index < 0 || index >= this.getLength()) {
      Assert.error("ByteBuffer: index out of bounds (index = " + IntFunction.toString(index) + ", length = " + IntFunction.toString(this.getLength()) + ")");
    }
  }

  /**
   * Reset a byte array to 0 length. Does not decrease the capacity.
   * 
   * @see ByteBuffer#setLength()
   */
  public void clear() {
    // Old bytes stay in the array and reappear if setLength later extends the length without a
    // resize.
    this._length = 0;
  }

  /**
   * Return the {@code byte} item located at the specified {@code index} of this {@code ByteBuffer}.
   * 
   * @param index 0-based index into the array.
   * @return A byte value at the <code>index</code> index.
   */
  public byte get(int index) {
    this.checkIndex(index);
    return this._buffer[index];
  }

  /** Return the length of the byte array. **/
  public int getLength() {
    return this._length;
  }

  /**
   * Return a range of values of the byte array as a new byte array. 
   * 
   * @param start The 0-based index of the start of the return range (inclusive)
   * @param end The 0-based end index of the return a range (exclusive)
   * 
   * @return The bytes from the index {@code start} (inclusive) to the index {@code end} (exclusive).
   */
  public byte[] getRange(int start, int end) {
    if (start == end) {
      // Any equal start and end returns the shared empty constant, without checking that start is
      // in range.
      return BinaryConstant.empty;
    }
    // Slices the backing array directly with no check against the length, so an end past the
    // length returns stale bytes.
    return BinaryFunction.slice(this._buffer, start, end);
  }

  /**
   * Reverse the sequence of elements in a byte array. Operates on the byte array.
   * @xexample buffer
   * <div class="example"><div class="title">Reverse the order of a buffer</div><div class="content">This example reverts the order of the elements of a buffer.
   * <pre class="codeexample">
   * var ByteBuffer buffer = new ByteBuffer();
   * buffer.add(69); // E
   * buffer.add(66); // B
   * buffer.add(65); // A
   * buffer.add(68); // D
   * buffer.reverse(); // D, A, B, E
   * </pre></div></div>
   */
  public void reverse() {
    int length = this.getLength();
    // Integer division leaves the middle byte of an odd length in place; for a length of 5,
    // indexes 0 and 1 swap with 4 and 3.
    int limit = length / 2;
    for (int index = 0; index < limit; ++index) {
      int other = length - index - 1;
      byte lhs = this.get(index);
      this.set(index, this.get(other));
      this.set(other, lhs);
    }
  }

  /**
   * Set the {@code byte} item at the given {@code index} of this {@code ByteBuffer}.
   * 
   * @param index The 0-based index corresponding with the element to be set.
   * @param value The {@code byte} to be used to set the element.
   */
  public void set(int index, byte value) {
    this.checkIndex(index);
    this._buffer[index] = value;
  }

  /**
   * Changes the length of this {@code ByteBuffer} object dynamically. 
   * If the new length is shorter than the current size, the array will be truncated. 
   * Increasing the length may cause a resize of the internal array. However, future calls to {@code setLength()} will not cause a resize anymore as long the array doesn't exceed its capacity again.
   *
   * @param newLength The new length of the byte array.
   */
  public void setLength(int newLength) {
    if (newLength >= this._capacity) {
      // Doubling the requested length amortises growth: setLength(16) on a capacity of 16
      // allocates 32. Since the condition is >=, reaching exactly the capacity also reallocates.
      int capacity = newLength * 2;
      byte[] buffer = new byte[capacity];
      // Only the old length is copied, so bytes beyond it (for example, after a truncation) are
      // lost on resize and read as zero.
      System.arraycopy(this._buffer, 0, buffer, 0, this._length);
      this._buffer = buffer;
      this._capacity = capacity;
    }
    this._length = newLength;
  }

  /**
   * Set a range of values of a {@code byte} array into a {@code ByteBuffer}.
   * 
   * @param start The 0-based index of the start of the element to where a range is copied (inclusive).
   * @param values The byte items to be added into the {@code ByteBuffer}.
   */
  public void setRange(int start, byte[] values) {
    int length = this.getLength();
    int total = values.length;
    // The full check runs only when the range may fall outside; an end exactly at the length also
    // takes this path, and passes.
    if (start < 0 || start + total >= length) {
      this.checkIndex(start);
      // The last written index is start + total - 1; for start 2 and 3 values, this checks indexes
      // 2 and 4.
      this.checkIndex(start + total - 1);
    }
    byte[] buffer = this._buffer;
    for (int index = 0; index < total; ++index) {
      buffer[start + index] = values[index];
    }
  }

  /**
   * Converts the {@code ByteBuffer} object to a {@code byte[]} array.
   * 
   * @return Return the {@code ByteBuffer} object as a native Java {@code byte[]} array.
   */
  public byte[] toBinary() {
    // Returns a new array of exactly the length bytes, or the shared empty constant when the
    // length is 0.
    return this.getRange(0, this._length);
  }
}
