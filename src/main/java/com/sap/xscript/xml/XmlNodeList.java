/*
 * A typed list of XmlNode values, stored in the untyped list that ListBase supplies. Reads cast
 * elements back through Any_as_xml_XmlNode, and writes go straight to the backing list. share
 * wraps an existing ListBase: it copies out the entries that are XmlNode objects, then hands the
 * source to shareWith with a flag saying whether any entry had another type. Iteration goes
 * through a GenericList view built over this list.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlNodeList extends ListBase implements Iterable<XmlNode> {
  public static final XmlNodeList empty = new XmlNodeList(Integer.MIN_VALUE);
  public XmlNodeList() {
    this(4);
  }
  
  public XmlNodeList(int capacity) {
    super(capacity);
  }
  
  public void add(XmlNode itemToAdd) {
    getUntypedList().add(itemToAdd);
  }
  
  public void addAll(XmlNodeList sourceList) {
    getUntypedList().addAll(sourceList.getUntypedList());
  }
  
  /**
   * Returns this list after adding, so several additions can be chained in one expression.
   */
  public XmlNodeList addThis(XmlNode itemToAdd) {
    add(itemToAdd);
    return this;
  }
  
  /**
   * Delegates to slice(0), so the result is a new XmlNodeList filled from this one's backing list,
   * not this instance.
   */
  public XmlNodeList copy() {
    return slice(0);
  }
  
  public XmlNode first() {
    return Any_as_xml_XmlNode.cast(getUntypedList().first());
  }
  
  public static XmlNodeList from(List<XmlNode> source) {
    return share(new GenericList<XmlNode>(source).toAnyList());
  }
  
  public XmlNode get(int index) {
    return Any_as_xml_XmlNode.cast(getUntypedList().get(index));
  }
  
  public boolean includes(XmlNode item) {
    return indexOf(item) != -1;
  }
  
  public int indexOf(XmlNode token) {
    return indexOf(token, 0);
  }
  
  public int indexOf(XmlNode token, int startAt) {
    return getUntypedList().indexOf(token, startAt);
  }
  
  public void insertAll(int index, XmlNodeList sourceList) {
    getUntypedList().insertAll(index, sourceList.getUntypedList());
  }
  
  public void insertAt(int index, XmlNode itemToAdd) {
    getUntypedList().insertAt(index, itemToAdd);
  }
  
  @Override
  public Iterator<XmlNode> iterator() {
    return toGeneric().iterator();
  }
  
  public XmlNode last() {
    return Any_as_xml_XmlNode.cast(getUntypedList().last());
  }
  
  public int lastIndexOf(XmlNode token) {
    return lastIndexOf(token, Integer.MAX_VALUE);
  }
  
  public int lastIndexOf(XmlNode token, int toIndex) {
    return getUntypedList().lastIndexOf(token, toIndex);
  }
  
  public void set(int index, XmlNode item) {
    getUntypedList().set(index, item);
  }
  
  public static XmlNodeList share(ListBase source) {
    UntypedList list_ = source.getUntypedList();
    int length = list_.length();
    XmlNodeList answer = new XmlNodeList(length);
    // Stays false only when every source entry is an XmlNode; an entry of any other type is not
    // added to answer and only raises this flag for shareWith.
    boolean needsConversion = false;
    for (int i = 0; i < length; i++) {
      Object o = list_.get(i);
      if (o instanceof XmlNode) {
        answer.add((XmlNode)o);
      }
      else {
        needsConversion = true;
      }
    }
    answer.shareWith(source, needsConversion);
    return answer;
  }
  
  public XmlNode single() {
    return Any_as_xml_XmlNode.cast(getUntypedList().single());
  }
  
  public XmlNodeList slice(int start) {
    return slice(start, Integer.MAX_VALUE);
  }
  
  public XmlNodeList slice(int start, int endExclusive) {
    UntypedList list_ = getUntypedList();
    // The untyped list turns the requested bounds into offsets, and their difference sizes the new
    // list, so addRange copies exactly that span.
    int startOffset = list_.startRange(start);
    int endOffset = list_.endRange(endExclusive);
    int size = endOffset - startOffset;
    XmlNodeList answer = new XmlNodeList(size);
    answer.getUntypedList().addRange(list_, startOffset, endOffset);
    return answer;
  }
  
  public List<XmlNode> toGeneric() {
    return new GenericList<XmlNode>(this);
  }
}
