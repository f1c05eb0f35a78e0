package com.sap.xscript.core;

/** A {@code CharBuffer} is a dynamic array of 16-bit characters.
 * 
 * <p>A {@code CharBuffer} object contains a literal number of characters, accessed via a {@code get} and {@code set} method.
 * The amount of characters in the buffer can dynamically change during its lifecycle.
 * This means the buffer may expand.</p>
 * 
 * <p>The {@code CharBuffer} allows you efficiently create strings by minimizing number of copies of a char array.</p>
 * 
 * @xtype CharBuffer
 * @xcategory FinalType
 * @xschema schema
 * 
 * @xpackage xs.core
 * @xdocumentation CharBuffer extends com.sap.xscript.core.CharBuffer;
 * 
 * @xexample buffer
 * <div class="example"><div class="title">Create a CharBuffer to concatenate a string</div>
 * <div class="content">
 * This example concatenates a string. It does this by creating a {@code CharBuffer} object first,
 * appending the string parts onto it, and then converting it to a string, instead of using the string operator '+'.
 * <pre class="codeexample">
 * var String key1 = "key1";
 * var String value1 = "value1";
 * var String key2 = "key2";
 * var String value2 = "value2";
 * 
 * getString(key1, value1, key2, value2);
 * 
 * static action    getString(String key1, String value1,
 *                            String key2, String value2){
 * 
 *   var CharBuffer buffer = new CharBuffer();
 *   buffer.append(key1);
 *   buffer.append(":");
 *   buffer.append(value1);
 *   buffer.append(", ");
 *   buffer.append(key2);
 *   buffer.append(":");
 *   buffer.append(value2);
 *   buffer.append(".");
 * 
 *   var String output = buffer.toString();   // Converts from a CharBuffer to a standard string
 *   log.message(output);                     // "key1:value1, key2:value2."
 * }
 * </pre>
 * </div></div>
 * 
 * @see StringBuffer
 */
public class CharBuffer {
  
  /**
   * Construct a {@code CharBuffer} backed by a given native {@code char[]} array.
   * The buffer has the same length as its array.
   *
   * @param buffer A native Java {@code char[]} array.
   */
  public static CharBuffer withArray(final char[] buffer) {
    // The array is shared, not copied, so writes through either side are visible until a resize
    // replaces it.
    return new CharBuffer(buffer, buffer.length);
  }

  /**
   * Construct a {@code CharBuffer} backed by a given native {@code char[]} array.
   * The buffer has the given length.
   * 
   * @param buffer A native Java {@code char[]} array.
   * @param length the length of the character buffer.
   */
  public static CharBuffer withArray(final char[] buffer, int length) {
    return new CharBuffer(buffer, length);
  }

  /**
   * Capacity is the array size, independent of the given length.
   */
  private CharBuffer(char[] buffer, int length) {
    this._buffer = buffer;
    this._capacity = buffer.length;
    this._length = length;
  }  

  /**
   * For internal use only.
   */
  public char[] internalArray() {
    // Returns the live backing array, which may extend past getLength() with stale characters.
    return _buffer;
  }

  private char[] _buffer;
  private int    _capacity;
  private int    _length;
  
  /**
   * Constructs a {@code CharBuffer} with initial length 0 and default initial capacity.
   */
  public CharBuffer() {
    this(16);
  }
  
  /**
   * Constructs a {@code CharBuffer} with initial length 0 and initial capacity {@code capacity}.
   * 
   * @param capacity Defines the capacity of the CharBuffer at its creation.
   */
  public CharBuffer(int capacity) {
    // A capacity of 0 is allowed; the first add grows the array to 2.
    this._buffer = new char[capacity];
    this._capacity = capacity;
    this._length = 0;
  }
  
  /**
   * Appends the {@code char} to the tail of this {@code CharBuffer}.
   * 
   * @param value The {@code char} to be {@code append()}.
   */
  public void add(char value) {
    int length = _length;
    // When full, setLength both grows the array and advances the length, and only then is the
    // character stored at the old length.
    if (length >= _capacity) {
      setLength(length + 1);
      _buffer[length] = value;
    } else {
      _buffer[length] = value;
      ++length;
      this._length = length;
    }
  }
  
  /**
   * Appends the {@code String} to the tail of this {@code CharBuffer}.
   * If the {@code String} is {@code null}, then the string "null" is appended instead.
   * 
   * @param value The {@code String} to be {@code append()}.
   */
  public CharBuffer append(String value) {
    if (value == null) {
      // A null string recurses once with the literal "null", appending 4 characters.
      append("null");
    } else {
      int length = _length;
      int total = value.length();
      // Resize before taking the local array reference, so the copy loop writes into the grown
      // array.
      setLength(length + total);
      char[] buffer = _buffer;
      for (int index=0; index<total; ++index) {
        buffer[length + index] = value.charAt(index);
      }
    }
    return this;
  }
  
  private void checkIndex(int index) {
    // Checks against the logical length, so capacity slack is not addressable.
    if (index < 0 || index >= getLength()) {
      Assert.error("CharBuffer: index out of bounds (index = " + IntFunction.toString(index) + ", length = " + IntFunction.toString(getLength()) + ")");
    }
  }
  
  /**
   * Reset a character buffer to 0 length. Does not decrease the capacity.
   * 
   * @see CharBuffer#setLength()
   */
  public void clear() {
    // Characters stay in the array and can reappear if the length is later extended without a
    // resize.
    _length = 0;
  }
  
  /**
   * Return the {@code char} item located at the specified {@code index} of this {@code CharBuffer}.
   * 
   * @param index The 0-based index of the element to be {@code get()}.
   * @return The {@code char} item located at the specified {@code index} of this {@code CharBuffer}.
   * 
   * @xexample get
   * <div class="example"><div class="title">Test if a char is an uppercase character</div>
   * <div class="content">
   * This example outputs a message describing whether the element in the first position of the buffer is uppercase.
   * <pre class="codeexample">
   *    var CharBuffer charBuffer = new CharBuffer();
   *    charBuffer.append('Q');
   *    charBuffer.append('9');
   *    charBuffer.append('w');
   *    var char c = charBuffer.get(0);
   *   
   *    if(charNumeric.isUpper(c)){
   *      log.message("The character is an uppercase.");
   *    }else{
   *      log.message("The character is a lowercase.");
   *    }
   * </pre>
   * </div></div>
   */
  public char get(int index) {
    checkIndex(index);
    return _buffer[index];
  }
  
  /**
   * Return the length of the character buffer.
   * 
   * @return The length of the character buffer.
   */
  public int getLength() {
    return _length;
  }
  
  /**
   * Return an immutable string of a range of values of the char buffer.
   * 
   * @param start The 0-based index of the start of the return range (inclusive).
   * @param end The 0-based end index of the return a range (exclusive).
   * 
   * @return A String object which has a stored range of chars in the buffer between index {@code start} (inclusive) and {@code end} (exclusive).
   */
  public String getRange(int start, int end) {
    if (start == end) {
      // Equal bounds return "" regardless of whether start is in range.
      return "";
    }
    // A single character up to 255 is served from StringCache.CHAR_VALUES, avoiding a new String;
    // higher characters fall through.
    if ((start + 1) == end) {
      char c = _buffer[start];
      if (c <= 255) {
        return StringCache.CHAR_VALUES[c];
      }
    }
    // The String constructor copies the characters, so the result is immutable even though the
    // buffer is not. It range-checks against the array, not the logical length.
    return new String(_buffer, start, end - start);
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only two strings. 
   * 
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from two pieces of strings.
   */
  public static String join2(String part1, String part2) {
    // The size hint counts a null part as 4, matching the "null" that append writes. The total is
    // exact, so joining never resizes unless the total reaches capacity.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    // Because setLength grows on >=, reaching exactly this capacity still reallocates once, to
    // double. Joining "ab" and "cd" sizes 4, then the second append reallocates to 8.
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    return result.toString();
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only three strings. 
   *
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * @param part3 The third part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from three pieces of strings.
   */
  public static String join3(String part1, String part2, String part3) {
    // Same sizing as join2: a null part counts 4 for its "null" text.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    length += NullableString.lengthWithDefault(part3, 4);
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    result.append(part3);
    return result.toString();
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only four strings. 
   *
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * @param part3 The third part of the string to be added into a {@code CharBuffer}.
   * @param part4 The fourth part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from four pieces of strings.
   */
  public static String join4(String part1, String part2, String part3, String part4) {
    // Same sizing as join2: a null part counts 4 for its "null" text.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    length += NullableString.lengthWithDefault(part3, 4);
    length += NullableString.lengthWithDefault(part4, 4);
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    result.append(part3);
    result.append(part4);
    return result.toString();
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only five strings. 
   *
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * @param part3 The third part of the string to be added into a {@code CharBuffer}.
   * @param part4 The fourth part of the string to be added into a {@code CharBuffer}.
   * @param part5 The fifth part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from five pieces of strings.
   */
  public static String join5(String part1, String part2, String part3, String part4, String part5) {
    // Same sizing as join2: a null part counts 4 for its "null" text.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    length += NullableString.lengthWithDefault(part3, 4);
    length += NullableString.lengthWithDefault(part4, 4);
    length += NullableString.lengthWithDefault(part5, 4);
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    result.append(part3);
    result.append(part4);
    result.append(part5);
    return result.toString();
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only six strings. 
   *
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * @param part3 The third part of the string to be added into a {@code CharBuffer}.
   * @param part4 The fourth part of the string to be added into a {@code CharBuffer}.
   * @param part5 The fifth part of the string to be added into a {@code CharBuffer}.
   * @param part6 The sixth part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from six pieces of strings.
   */
  public static String join6(String part1, String part2, String part3, String part4, String part5, String part6) {
    // Same sizing as join2: a null part counts 4 for its "null" text.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    length += NullableString.lengthWithDefault(part3, 4);
    length += NullableString.lengthWithDefault(part4, 4);
    length += NullableString.lengthWithDefault(part5, 4);
    length += NullableString.lengthWithDefault(part6, 4);
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    result.append(part3);
    result.append(part4);
    result.append(part5);
    result.append(part6);
    return result.toString();
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only seven strings. 
   *
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * @param part3 The third part of the string to be added into a {@code CharBuffer}.
   * @param part4 The fourth part of the string to be added into a {@code CharBuffer}.
   * @param part5 The fifth part of the string to be added into a {@code CharBuffer}.
   * @param part6 The sixth part of the string to be added into a {@code CharBuffer}.
   * @param part7 The seventh part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from seven pieces of strings.
   */
  public static String join7(String part1, String part2, String part3, String part4, String part5, String part6, String part7) {
    // Same sizing as join2: a null part counts 4 for its "null" text.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    length += NullableString.lengthWithDefault(part3, 4);
    length += NullableString.lengthWithDefault(part4, 4);
    length += NullableString.lengthWithDefault(part5, 4);
    length += NullableString.lengthWithDefault(part6, 4);
    length += NullableString.lengthWithDefault(part7, 4);
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    result.append(part3);
    result.append(part4);
    result.append(part5);
    result.append(part6);
    result.append(part7);
    return result.toString();
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only eight strings. 
   *
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * @param part3 The third part of the string to be added into a {@code CharBuffer}.
   * @param part4 The fourth part of the string to be added into a {@code CharBuffer}.
   * @param part5 The fifth part of the string to be added into a {@code CharBuffer}.
   * @param part6 The sixth part of the string to be added into a {@code CharBuffer}.
   * @param part7 The seventh part of the string to be added into a {@code CharBuffer}.
   * @param part8 The eighth part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from eight pieces of strings.
   */
  public static String join8(String part1, String part2, String part3, String part4, String part5, String part6, String part7, String part8) {
    // Same sizing as join2: a null part counts 4 for its "null" text.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    length += NullableString.lengthWithDefault(part3, 4);
    length += NullableString.lengthWithDefault(part4, 4);
    length += NullableString.lengthWithDefault(part5, 4);
    length += NullableString.lengthWithDefault(part6, 4);
    length += NullableString.lengthWithDefault(part7, 4);
    length += NullableString.lengthWithDefault(part8, 4);
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    result.append(part3);
    result.append(part4);
    result.append(part5);
    result.append(part6);
    result.append(part7);
    result.append(part8);
    return result.toString();
  }
  
  /**
   * Construct a string from multiple pieces of strings. 
   * Joining only nine strings. 
   *
   * @param part1 The first part of the string to be added into a {@code CharBuffer}.
   * @param part2 The second part of the string to be added into a {@code CharBuffer}.
   * @param part3 The third part of the string to be added into a {@code CharBuffer}.
   * @param part4 The fourth part of the string to be added into a {@code CharBuffer}.
   * @param part5 The fifth part of the string to be added into a {@code CharBuffer}.
   * @param part6 The sixth part of the string to be added into a {@code CharBuffer}.
   * @param part7 The seventh part of the string to be added into a {@code CharBuffer}.
   * @param part8 The eighth part of the string to be added into a {@code CharBuffer}.
   * @param part9 The ninth part of the string to be added into a {@code CharBuffer}.
   * 
   * @return A string value from nine pieces of strings.
   */
  public static String join9(String part1, String part2, String part3, String part4, String part5, String part6, String part7, String part8, String part9) {
    // Same sizing as join2: a null part counts 4 for its "null" text.
    int length = NullableString.lengthWithDefault(part1, 4);
    length += NullableString.lengthWithDefault(part2, 4);
    length += NullableString.lengthWithDefault(part3, 4);
    length += NullableString.lengthWithDefault(part4, 4);
    length += NullableString.lengthWithDefault(part5, 4);
    length += NullableString.lengthWithDefault(part6, 4);
    length += NullableString.lengthWithDefault(part7, 4);
    length += NullableString.lengthWithDefault(part8, 4);
    length += NullableString.lengthWithDefault(part9, 4);
    CharBuffer result = new CharBuffer(length);
    result.append(part1);
    result.append(part2);
    result.append(part3);
    result.append(part4);
    result.append(part5);
    result.append(part6);
    result.append(part7);
    result.append(part8);
    result.append(part9);
    return result.toString();
  }
  
  /**
   * Reverse the sequence of elements in a character array. Operates on the array.
   * 
   * @xexample reverse
   * <div class="example"><div class="title">Reverse a {@code CharBuffer}</div>
   * <div class="content">
   * This example creates a buffer, then reverses the buffer.
   * <pre class="codeexample">
   *    var CharBuffer charBuffer = new CharBuffer(5);
   *    charBuffer.add('d');
   *    charBuffer.add('r');
   *    charBuffer.add('a');
   *    charBuffer.add('w');
   *    charBuffer.reverse();
   * </pre>
   * </div></div>
   */
  public void reverse() {
    int length = this.getLength();
    // The middle character of an odd length stays put; "draw" becomes "ward" with two swaps.
    int limit = length / 2;
    for (int index=0; index<limit; ++index) {
      int other = length - index - 1;
      // Reverses UTF-16 units one by one, so surrogate pairs end up in reversed order.
      char lhs = this.get(index);
      this.set(index, this.get(other));
      this.set(other, lhs);
    }
  }
  
  /**
   * Set the {@code char} item at the given {@code index} of this {@code CharBuffer}.
   * 
   * @param index The 0-based index of the element to be set.
   * @param value The {@code char} to be {@code set()}.
   */
  public void set(int index, char value) {
    checkIndex(index);
    _buffer[index] = value;
  }
  
  /**
   * Changes the {@code length} of this {@code CharBuffer} object dynamically. 
   * If the new {@code length} is shorter than the current size, the array will be truncated. 
   * Increasing the {@code length} may cause a resize of the internal array. However, future calls to {@code setLength()} will not cause a resize anymore as long the array does not exceed its capacity again.
   * 
   * @param newLength The new {@code length} of the character buffer.
   */
  public void setLength(int newLength) {
    if (newLength >= _capacity) {
      // Doubles the requested length, not the old capacity; a length that equals the capacity also
      // triggers growth.
      int capacity = newLength * 2;
      char[] buffer = new char[capacity];
      // Copies only the current logical length, so characters past it are dropped on resize.
      System.arraycopy(_buffer, 0, buffer, 0, _length);
      _buffer = buffer;
      _capacity = capacity;
    }
    _length = newLength;
  }
  
  /**
   * Set a range of values of a character array into a {@code CharBuffer}.
   * 
   * @param start The 0-based index of the start of the element to where a range is copied (inclusive).
   * @param value The {@code String} whose characters are copied into the {@code CharBuffer}.
   */
  public void setRange(int start, String value) {
    int length = getLength();
    int total = value.length();
    // The bounds check is skipped when the range lies strictly inside; an empty value at start 0
    // of an empty buffer still fails checkIndex(0).
    if (start < 0 || start + total >= length) {
      checkIndex(start);
      // This checks the last written index, start + total - 1.
      checkIndex(start + total - 1);
    }
    char[] buffer = _buffer;
    for (int index=0; index<total; ++index) {
      buffer[start + index] = value.charAt(index);
    }
  }
  
  /**
   * Converts the {@code CharBuffer} object to a {@code String}.
   * 
   * @return A string object representing a String object of the elements of the {@code CharBuffer} object.
   */
  @Override
  public String toString() {
    // Goes through getRange, so a one-character buffer may return a cached string.
    return getRange(0, _length);
  }
}
