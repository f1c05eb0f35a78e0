/*
 * Turns a token stream into JSON elements in two ways. readElement parses one whole value
 * recursively into a tree. The begin and end methods, together with the expect methods, let a
 * caller walk through containers token by token. These streaming calls share a stack of frames
 * that records which containers are open, so each end call must match the latest begin call of the
 * same kind. All reading goes through the token stream that the static factories set once, and
 * those factories also fix the optimized flag used when objects are built.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CharStream;

public class JsonElementStream {
  /**
   * Set only by create. When true, readElement keeps keys without '@' in an ordered entry list
   * rather than in the object's map.
   */
  private boolean isOptimized = false;
  /**
   * Holds one frame for each container opened by beginArray or beginObject and not yet closed.
   * readElement never touches it.
   */
  private JsonElementStack stack = new JsonElementStack();
  /**
   * Assigned once by create, and every read goes through getTokenStream.
   */
  private JsonTokenStream tokenStream_;

  /**
   * Private, so instances come only from the fromStream, fromString and fromTokens factories.
   */
  private JsonElementStream() {
    // empty
  }

  /**
   * Consumes '[', pushes an array frame and returns the new, still empty array; the caller then
   * reads the members. Returns null when the next token is a closer, and leaves that token unread
   * so that endArray or endObject can consume it.
   */
  public JsonArray beginArray() {
    final JsonElementStack stack = this.stack;
    final JsonTokenStream tokenStream = getTokenStream();

    JsonToken token;
    token = tokenStream.read();
    switch (token.getType()) {
      case JsonToken.BEGIN_ARRAY: {
        final JsonArray newArray = new JsonArray();
        stack.add(JsonElementStream.arrayFrame(newArray));
        return newArray;
      }

      // The ']' is pushed back, and the open container must be an array. For "[]", a caller gets
      // null here and then calls endArray.
      case JsonToken.END_ARRAY: {
        tokenStream.undoRead(token);
        if (stack.length() != 0) {
          if (this.topStackFrame().getTheArray() == null) {
            throw JsonException
                .withMessage("Top: expected array, found object.");
          }
        } else {
          // A closer with no open container cannot belong to this stream.
          token.throwExpected("[");
        }
        return null;
      }

      case JsonToken.END_OBJECT: {
        tokenStream.undoRead(token);
        if (stack.length() != 0) {
          if (this.topStackFrame().getTheObject() == null) {
            throw JsonException
                .withMessage("Top: expected object, found array.");
          }
        } else {
          token.throwExpected("[");
        }
        return null;
      }

      // The throw after throwExpected gives this branch an end the compiler accepts, so no path
      // falls out of the switch without a value.
      default: {
        token.throwExpected("[");
        throw new UndefinedException();
      }
    }
  }

  /**
   * Follows the same protocol as beginArray for '{'. It pushes an object frame and returns the new
   * empty object, or returns null and leaves a closer unread.
   */
  public JsonObject beginObject() {
    final JsonElementStack stack = this.stack;
    final JsonTokenStream tokenStream = getTokenStream();

    JsonToken token;
    token = tokenStream.read();
    switch (token.getType()) {
      case JsonToken.BEGIN_OBJECT: {
        final JsonObject newObject = new JsonObject();
        stack.add(JsonElementStream.objectFrame(newObject));
        return newObject;
      }

      // Checks that the open container matches the closer seen: a ']' needs an array frame on top.
      case JsonToken.END_ARRAY: {
        tokenStream.undoRead(token);
        if (stack.length() != 0) {
          if (this.topStackFrame().getTheArray() == null) {
            throw JsonException
                .withMessage("Top: expected array, found object.");
          }
        } else {
          token.throwExpected("{");
        }
        return null;
      }

      case JsonToken.END_OBJECT: {
        tokenStream.undoRead(token);
        if (stack.length() != 0) {
          if (this.topStackFrame().getTheObject() == null) {
            throw JsonException
                .withMessage("Top: expected object, found array.");
          }
        } else {
          token.throwExpected("{");
        }
        return null;
      }

      default: {
        token.throwExpected("{");
        throw new UndefinedException();
      }
    }
  }

  /**
   * Pops the array frame and consumes ']'. When still nested, it also consumes the comma that
   * separates this array from a following sibling.
   */
  public void endArray() {
    final JsonElementStack stack = this.stack;

    final JsonElementFrame top = this.topStackFrame();
    if (top.getTheArray() == null) {
      throw JsonException
          .withMessage("top: expected array, found object");
    }

    this.popStackFrame();

    JsonToken token;
    final JsonTokenStream tokenStream = getTokenStream();
    token = tokenStream.read();

    if (token.getType() != JsonToken.END_ARRAY) {
      token.throwExpected("]");
    }

    // Only inside an outer container can there be a sibling to separate, so at top level nothing
    // after the ']' is read. In "[[1],2]" the token after the inner ']' is ',', which expectComma
    // consumes. In "[[1]]" it is ']', which is pushed back for the outer endArray.
    if (stack.length() != 0) {
      JsonToken tokenX = tokenStream.read();
      if (tokenX.getType() != JsonToken.END_ARRAY
          && tokenX.getType() != JsonToken.END_OBJECT) {
        tokenStream.undoRead(tokenX);
        this.expectComma();
      } else {
        tokenStream.undoRead(tokenX);
      }
    }
  }

  /**
   * Mirrors endArray for objects: it pops an object frame, consumes '}' and, when nested, the
   * comma that may follow.
   */
  public void endObject() {
    final JsonElementStack stack = this.stack;

    final JsonElementFrame top = this.topStackFrame();
    if (top.getTheObject() == null) {
      throw JsonException
          .withMessage("Top: expected object, found array.");
    }

    this.popStackFrame();

    JsonToken token;
    final JsonTokenStream tokenStream = getTokenStream();
    token = tokenStream.read();

    if (token.getType() != JsonToken.END_OBJECT) {
      token.throwExpected("}");
    }

    if (stack.length() != 0) {
      JsonToken tokenX = tokenStream.read();
      if (tokenX.getType() != JsonToken.END_ARRAY
          && tokenX.getType() != JsonToken.END_OBJECT) {
        tokenStream.undoRead(tokenX);
        this.expectComma();
      } else {
        tokenStream.undoRead(tokenX);
      }
    }
  }

  /**
   * Each expect method reads exactly one token and fails through throwExpected when the type
   * differs. The typed versions cast the token so the caller can get its value.
   */
  public JsonBooleanToken expectBoolean() {
    final JsonTokenStream tokenStream = getTokenStream();
    JsonToken token = tokenStream.read();

    if (token.getType() != JsonToken.BOOLEAN_VALUE) {
      token.throwExpected("boolean");
    }

    return Any_as_json_JsonBooleanToken.cast(token);
  }

  public void expectColon() {
    final JsonTokenStream tokenStream = getTokenStream();
    JsonToken token = tokenStream.read();

    if (token.getType() != JsonToken.COLON_CHAR) {
      token.throwExpected(":");
    }
  }

  public void expectComma() {
    final JsonTokenStream tokenStream = getTokenStream();
    JsonToken token = tokenStream.read();

    if (token.getType() != JsonToken.COMMA_CHAR) {
      token.throwExpected(",");
    }
  }

  public JsonNumberToken expectNumber() {
    final JsonTokenStream tokenStream = getTokenStream();
    JsonToken token = tokenStream.read();

    if (token.getType() != JsonToken.NUMBER_VALUE) {
      token.throwExpected("number");
    }

    return Any_as_json_JsonNumberToken.cast(token);
  }

  public JsonStringToken expectString() {
    final JsonTokenStream tokenStream = getTokenStream();
    JsonToken token = tokenStream.read();

    if (token.getType() != JsonToken.STRING_VALUE) {
      token.throwExpected("string");
    }

    return Any_as_json_JsonStringToken.cast(token);
  }

  /**
   * The one-argument factories pass false, so objects keep every key in their map.
   */
  public static JsonElementStream fromStream(CharStream source) {
    return fromStream(source, false);
  }

  public static JsonElementStream fromStream(CharStream source, boolean isOptimized) {
    JsonTokenStream tokenStream = JsonTokenStream.fromStream(source);
    return JsonElementStream.create(isOptimized, tokenStream);
  }

  public static JsonElementStream fromString(String source) {
    return fromString(source, false);
  }

  public static JsonElementStream fromString(String source, boolean isOptimized) {
    JsonTokenStream tokenStream = JsonTokenStream.fromString(source);
    return JsonElementStream.create(isOptimized, tokenStream);
  }

  public static JsonElementStream fromTokens(JsonTokenStream tokenStream) {
    return fromTokens(tokenStream, false);
  }

  public static JsonElementStream fromTokens(JsonTokenStream tokenStream, boolean isOptimized) {
    return JsonElementStream.create(isOptimized, tokenStream);
  }

  /**
   * Fails through CheckProperty.isDefined, under the name "JsonElementStream.tokenStream", if the
   * field was never set.
   */
  private JsonTokenStream getTokenStream() {
    return CheckProperty.isDefined(this, "JsonElementStream.tokenStream", this.tokenStream_);
  }

  public boolean isEndArray() {
    return this.getTokenStream().nextIs(JsonToken.END_ARRAY);
  }

  public boolean isEndObject() {
    return this.getTokenStream().nextIs(JsonToken.END_OBJECT);
  }

  /**
   * Compares only the type of tokenStream.peek(); no token is taken through read().
   */
  public boolean lookingAt(int type) {
    final JsonTokenStream tokenStream = this.getTokenStream();
    return tokenStream.peek().getType() == type;
  }

  private void popStackFrame() {
    final JsonElementStack stack = this.stack;
    if (stack.length() == 0) {
      throw JsonException.withMessage("Pop: stack is empty.");
    }
    stack.removeLast();
  }

  /**
   * readArray and readObject parse one full element and then cast it to the requested type.
   */
  public JsonArray readArray() {
    final JsonElement element = this.readElement();
    return Any_as_json_JsonArray.cast(element);
  }

  /**
   * Works by recursive descent. Scalars become JSON values, containers are filled by calling
   * readElement for each member, and JSON null is returned as Java null. Every case returns,
   * throws or breaks out, so the loop body runs once.
   */
  public JsonElement readElement() {
    JsonObject result;
    JsonElement element;
    String name;

    JsonTokenStream tokenStream = this.getTokenStream();
    loop:
    while (true) {
      final JsonToken token = tokenStream.read();
      switch (token.getType()) {
        // Leaves the loop to reach the final return null, so a JSON null member is stored as a
        // null element.
        case JsonToken.NULL_VALUE: {
          break loop;
        }

        case JsonToken.NUMBER_VALUE: {
          final JsonNumberToken t = Any_as_json_JsonNumberToken.cast(token);
          return JsonNumber.of(t.getValue());
        }

        case JsonToken.STRING_VALUE: {
          final JsonStringToken t = Any_as_json_JsonStringToken.cast(token);
          return JsonString.of(t.getValue());
        }

        case JsonToken.BOOLEAN_VALUE: {
          final JsonBooleanToken t = Any_as_json_JsonBooleanToken.cast(token);
          return JsonBoolean.of(t.getValue());
        }

        case JsonToken.BEGIN_OBJECT: {
          result = new JsonObject();
          final boolean optimized = this.isOptimized;
          // The shared empty list stands in until the first plain key. Before anything is added,
          // it is replaced by a fresh list attached with setProperties, so the shared list is
          // never changed.
          JsonObject_EntryList entries = JsonObject_EntryList.empty;

          // Handles "{}" before any key is expected.
          if (tokenStream.endObject()) {
            return result;
          }
          // forever() is always true, so the loop ends only by a return at '}' or by an exception.
          // The throw after the loop only satisfies the compiler.
          while (this.forever()) {
            name = this.expectString().getValue();
            this.expectColon();
            element = this.readElement();
            // In optimized mode, {"a":1,"@t":2} gives a properties list holding a→1 and a map
            // holding only "@t", so get("a") on the result finds nothing.
            if (optimized) {
              // Keys without '@' are kept in order in the properties list.
              if (StringFunction.indexOfChar(name, '@') == -1) {
                if (entries == JsonObject_EntryList.empty) {
                  entries = new JsonObject_EntryList();
                  result.setProperties(entries);
                }
                entries.add(entryOf(element, name));
              } else {
                result.set(name, element);
              }
            } else {
              result.set(name, element);
            }

            // After each member, the object either closes here or must continue with a comma
            // before the next key.
            if (tokenStream.endObject()) {
              return result;
            }
            this.expectComma();
          }
          throw new UndefinedException();
        }

        case JsonToken.BEGIN_ARRAY: {
          final JsonArray array;
          array = new JsonArray();
          // Uses the same member loop for arrays: "[]" returns at once, otherwise elements are
          // added in order and must be separated by commas.
          if (tokenStream.endArray()) {
            return array;
          }
          while (this.forever()) {
            element = this.readElement();
            array.add(element);

            if (tokenStream.endArray()) {
              return array;
            }
            this.expectComma();
          }
          throw new UndefinedException();
        }

        // Any other token, such as a colon or a stray comma, cannot start an element.
        default: {
          token.throwExpected("element");
          throw new UndefinedException();
        }
      }
    }
    return null;
  }

  public JsonObject readObject() {
    final JsonElement element = this.readElement();
    return Any_as_json_JsonObject.cast(element);
  }

  /**
   * Converts the whole next element with JsonValue.toString, whatever its kind.
   */
  public String readString() {
    return JsonValue.toString(this.readElement());
  }

  private void setTokenStream(JsonTokenStream tokenStream) {
    this.tokenStream_ = tokenStream;
  }

  /**
   * Throws rather than return a frame when nothing is open. Both begin methods call it only after
   * checking that the stack is non-empty.
   */
  private JsonElementFrame topStackFrame() {
    final JsonElementStack stack = this.stack;
    if (stack.length() == 0) {
      throw JsonException.withMessage("Top: stack is empty.");
    }
    return stack.last();
  }

  /**
   * A frame carries either an array or an object. The begin and end methods tell the two kinds
   * apart by which getter returns non-null.
   */
  private static JsonElementFrame arrayFrame(JsonArray value) {
    JsonElementFrame element = new JsonElementFrame();
    element.setTheArray(value);
    return element;
  }

  private static JsonElementFrame objectFrame(JsonObject value) {
    JsonElementFrame element = new JsonElementFrame();
    element.setTheObject(value);
    return element;
  }

  /**
   * The only place where isOptimized and the token stream are set.
   */
  private static JsonElementStream create(boolean isOptimized, JsonTokenStream tokenStream) {
    JsonElementStream result = new JsonElementStream();
    result.isOptimized = isOptimized;
    result.setTokenStream(tokenStream);
    return result;
  }

  private static JsonObject_Entry entryOf(JsonElement value, String key) {
    JsonObject_Entry result = new JsonObject_Entry();
    result.setValue(value);
    result.setKey(key);
    return result;
  }

  private boolean forever() {
    return true;
  }
}
