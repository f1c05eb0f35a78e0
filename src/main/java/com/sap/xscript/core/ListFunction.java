/*
 * Static list operations for the script runtime, acting on java.util.List. Index and emptiness
 * checks run before each delegated call, so bad input raises ListIndexException,
 * EmptyListException or NotUniqueException in place of Java's own exceptions. Most methods change
 * the list passed in, while copy and slice return new ArrayLists.
 */
package com.sap.xscript.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListFunction {
  public static <T> void add(List<T> list, T element) {
    list.add(element);
  }

  public static <T> void addAll(List<T> list1, List<T> list2) {
    list1.addAll(list2);
  }

  /**
   * Returns the same list so that calls can be chained.
   */
  public static <T> List<T> addThis(List<T> list, T element) {
    list.add(element);
    return list;
  }

  public static <T> void clear(List<T> list) {
    list.clear();
  }

  /**
   * This is a shallow copy, so the elements themselves are shared.
   */
  public static <T> List<T> copy(List<T> list) {
    List<T> result = new ArrayList<T>(list.size());
    result.addAll(list);
    return result;
  }

  public static <T> T first(List<T> list) {
    if (list.size() == 0) {
      throw new EmptyListException();
    }
    return list.get(0);
  }

  public static <T> T get(List<T> list, int index) {
    int length = list.size();
    if (index < 0 || index >= length) {
      throw new ListIndexException();
    }
    return list.get(index);
  }

  /**
   * Hashes the text from toString, so lists whose elements print the same get the same hash.
   */
  public static <T> int hashCode(List<T> list) {
    return PearsonHashing.hashString(toString(list));
  }

  public static <T> boolean includes(List<T> list, T element) {
    return indexOf(list, element) != -1;
  }

  /**
   * Each list element's own equals decides a match; the first matching index is returned, or -1
   * when there is none.
   */
  public static <T> int indexOf(List<T> list, T element) {
    int length = list.size();
    for (int i = 0; i < length; i++) {
      Object object = list.get(i);
      if (object.equals(element)) {
        return i;
      }
    }
    return -1;
  }

  public static <T> void insertAt(List<T> list, int index, T object) {
    int length = list.size();
    // The index may equal the size, which appends at the end; insertAll uses the same rule.
    if (index < 0 || index > length) {
      throw new ListIndexException();
    }
    list.add(index, object);
  }

  public static <T> void insertAll(List<T> list1, int index, List<T> list2) {
    int length = list1.size();
    if (index < 0 || index > length) {
      throw new ListIndexException();
    }
    list1.addAll(index, list2);
  }

  public static <T> T last(List<T> list) {
    int length = list.size();
    if (length == 0) {
      throw new EmptyListException();
    }
    return list.get(length - 1);
  }

  /**
   * Scans from the end, so the highest matching index is returned.
   */
  public static <T> int lastIndexOf(List<T> list, T element) {
    int length = list.size();
    for (int i = length - 1; i >= 0; i--) {
      T object = list.get(i);
      if (object.equals(element)) {
        return i;
      }
    }
    return -1;
  }

  public static <T> void removeAt(List<T> list, int index) {
    // There is no bound check here, so a bad index surfaces as List.remove's
    // IndexOutOfBoundsException.
    list.remove(index);
  }

  public static <T> void removeFirst(List<T> list) {
    if (list.size() == 0) {
      throw new EmptyListException();
    }
    list.remove(0);
  }

  public static <T> void removeLast(List<T> list) {
    int length = list.size();
    if (length == 0) {
      throw new EmptyListException();
    }
    list.remove(length - 1);
  }

  public static <T> void removeRange(List<T> list, int begin, int end) {
    int length = list.size();
    // Begin >= end removes nothing: on five elements (1, 3) removes indexes 1 and 2, while (3, 1)
    // is a no-op.
    if (begin < 0 || begin > length || end < 0 || end > length) {
      throw new ListIndexException();
    }
    if (begin < end) {
      // Clearing the subList view removes that range from the backing list.
      list.subList(begin, end).clear();
    }
  }

  public static <T> void reverse(List<T> list) {
    Collections.reverse(list);
  }

  public static <T> void set(List<T> list, int index, T object) {
    int length = list.size();
    if (index < 0 || index >= length) {
      throw new ListIndexException();
    }
    list.set(index, object);
  }

  /**
   * Throws EmptyListException when there are no elements and NotUniqueException for two or more.
   */
  public static <T> T single(List<T> list) {
    int length = list.size();
    if (length == 0) {
      throw new EmptyListException();
    }
    if (length != 1) {
      throw new NotUniqueException();
    }
    return list.get(0);
  }

  public static <T> List<T> slice(List<T> list, int begin) {
    return slice(list, begin, list.size());
  }

  public static <T> List<T> slice(List<T> list, int begin, int end) {
    int length = list.size();
    if (begin < 0 || begin > length || end < 0 || end > length) {
      throw new ListIndexException();
    }
    // Clamping keeps the capacity non-negative when begin > end, which ArrayList would reject;
    // such a slice is simply empty, e.g. slice(list, 3, 1) returns [].
    List<T> result = new ArrayList<T>(Math.max(end - begin, 0));
    if (begin < end) {
      result.addAll(list.subList(begin, end));
    }
    return result;
  }

  public static <T> void sort(List<T> list) {
    throw new NotImplementedException();
  }

  public static <T> void sortWith(List<T> list, Comparer comparer) {
    throw new NotImplementedException();
  }

  public static <T> String toString(List<T> list) {
    // The elements are copied into an UntypedList, and its toString gives the text.
    UntypedList buffer = new UntypedList(list.size());
    for (T object : list) {
      buffer.add(object);
    }
    return buffer.toString();
  }

  /**
   * True only when both are the same list object; contents are not compared.
   */
  public static <T> boolean equals(List<T> list1, List<T> list2) {
    return list1 == list2;
  }

}
