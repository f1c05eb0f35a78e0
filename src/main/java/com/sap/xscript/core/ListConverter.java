/*
 * Changes a list's element type by unchecked casts, without checking any element.
 */
package com.sap.xscript.core;

import java.util.ArrayList;
import java.util.List;

public abstract class ListConverter {
  @SuppressWarnings("unchecked")
  public static <T, U> ArrayList<U> convert(List<T> input) {
    // An ArrayList comes back as the same object, so changes made through either reference affect
    // both; any other list is copied.
    if (input instanceof ArrayList<?>) {
      return (ArrayList<U>)input;
    }
    ArrayList<U> output = new ArrayList<U>(input.size());
    for (T object : input) {
      output.add((U)object);
    }
    return output;
  }

}
