/*
 * A pull parser that reads XML one character at a time from a CharStream and builds elements,
 * comments and text. Each static entry point creates a parser and pulls the first child element of
 * a throwaway XmlElement to find the root start tag, then records it and sets hasRoot.
 * parseDocument and static_parseElement then read the whole tree through readChildren, while
 * startDocument and startElement return the parser so callers can pull children themselves. Names,
 * attribute values, comments, processing instructions and text all share the one buffer field, so
 * pending text must be added to its element before any of those readers clears it. The line
 * counter follows read and unread and ends every error message.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.CharStream;

public class XmlParser {
  private static final String EXPECTED_ROOT = "expected root element";
  private String declaration_;
  private XmlElement rootElement_;
  private CharStream stream;
  private CharBuffer buffer;
  /**
   * When false, text beside child elements is dropped, and only elements with no child elements
   * keep their text.
   */
  private boolean mixed;
  /**
   * Set only by createElementParser; when true, an xml declaration anywhere in the input is an
   * error.
   */
  private boolean elementOnly;
  private int line;
  /**
   * Set once the root start tag is found; any xml declaration after that point is rejected.
   */
  private boolean hasRoot;
  private XmlParser() {
    stream = CharStream.empty;
    buffer = new CharBuffer();
    mixed = true;
    elementOnly = false;
    line = 1;
    hasRoot = false;
  }
  private String atLocation() {
    return CharBuffer.join2(" at line ", IntFunction.toString(line));
  }
  /**
   * Reads one char, first skipping chars at or below space when skip is set, and throws if it is
   * not mustbe; the wrong char is pushed back before the exception.
   */
  private void expectNext(char mustbe, boolean skip) {
    char next;
    do {
      next = read();
    } while (next <= ' ' && skip);
    if (next != mustbe) {
      unread(next);
      throw XmlException.withMessage(CharBuffer.join3(CharBuffer.join3(CharBuffer.join2("found '", CharFunction.toString(next)), "' while expecting '", CharFunction.toString(mustbe)), "'", atLocation()));
    }
  }
  public String getDeclaration() {
    return declaration_;
  }
  public XmlElement getRootElement() {
    return CheckProperty.isDefined(this, "XmlParser.rootElement", rootElement_);
  }
  /**
   * Returns the next comment or child element of element, or null once its end tag is read or at
   * once if the element is self-closing. Text builds up in buffer and is added to element just
   * before a node boundary. Processing instructions are consumed but not returned. With recurse
   * false, only the child's start tag has been read, so its content must be read before calling
   * this again on element.
   */
  public XmlNode nextChild(XmlElement element, boolean recurse) {
    if (element.isEmpty()) {
      return null;
    }
    CharBuffer b = buffer;
    while (true) {
      char ch = read();
      if (ch == '<') {
        if (readMatch('?', false)) {
          // Pending text is added first, because readXmlPI clears the shared buffer.
          if (b.getLength() != 0) {
            element.addText(b.toString());
            b.clear();
          }
          String pi = readXmlPI();
          b.clear();
          // readXmlPI keeps the leading "<?", so a declaration matches this prefix; any other
          // instruction is read and discarded.
          if (StringFunction.startsWith(pi, "<?xml ")) {
            if (elementOnly) {
              throw XmlException.withMessage(CharBuffer.join2("unexpected xml declaration (parsing element only)", atLocation()));
            }
            if (getDeclaration() != null) {
              throw XmlException.withMessage(CharBuffer.join2("unexpected xml declaration (already seen one of these)", atLocation()));
            }
            if (hasRoot) {
              throw XmlException.withMessage(CharBuffer.join2("unexpected xml declaration (already seen root element)", atLocation()));
            }
            setDeclaration(pi);
          }
        }
        else if (readMatch('!', false)) {
          if (readMatch('-', false)) {
            // Only "<!-" has been read so far; the second dash is required before the comment text
            // starts.
            expectNext('-', false);
            if (b.getLength() != 0) {
              element.addText(b.toString());
              b.clear();
            }
            XmlComment comment = XmlComment.withText(readComment());
            b.clear();
            return comment;
          }
          else if (readMatch('[', false)) {
            expectNext('C', false);
            expectNext('D', false);
            expectNext('A', false);
            expectNext('T', false);
            expectNext('A', false);
            expectNext('[', false);
            // CDATA content is appended to the shared buffer with no entity decoding, so it joins
            // the surrounding text and is added at the next node boundary.
            readCData();
          }
          else {
            throw XmlException.withMessage(CharBuffer.join2("expected CDATA section or XML comment", atLocation()));
          }
        }
        else if (readMatch('/', true)) {
          if (b.getLength() != 0) {
            // In mixed mode, text before an end tag is always kept; otherwise it is kept only when
            // the element has no child elements.
            if (mixed || element.hasElements() == false) {
              element.addText(b.toString());
            }
          }
          // Text must already be added here, because readQName clears buffer before collecting the
          // end tag name.
          String nameAsTypedC = ((XmlName)NullableObject.getValue(readQName("element", true, false))).getFullName();
          expectNext('>', true);
          if (StringOperator.notEqual(nameAsTypedC, element.getName())) {
            throw XmlException.withMessage(CharBuffer.join6("start tag <", element.getName(), "> does not match end tag </", nameAsTypedC, ">", atLocation()));
          }
          b.clear();
          // Null tells readChildren and nextChildElement that element is closed.
          return null;
        }
        else {
          if (b.getLength() != 0) {
            if (mixed) {
              element.addText(b.toString());
            }
            b.clear();
          }
          // Pushes '<' back, because nextElement reads it itself.
          unread('<');
          element.setElements(true);
          XmlElement childElement = recurse ? parseElement() : nextElement();
          b.clear();
          return childElement;
        }
      }
      else if (ch == '&') {
        // The '&' is pushed back so readXChar can decode the whole entity; for a supplementary
        // code point, readXChar also appends a high surrogate to buffer ahead of the char it
        // returns.
        unread(ch);
        b.add(readXChar());
      }
      else {
        b.add(ch);
      }
    }
  }
  /**
   * Skips comments from nextChild and returns only child elements, or null at the end of element.
   */
  public XmlElement nextChildElement(XmlElement element, boolean recurse) {
    while (true) {
      XmlNode childNode = nextChild(element, recurse);
      if (childNode == null) {
        return null;
      }
      if (childNode instanceof XmlElement) {
        return (XmlElement)childNode;
      }
    }
  }
  /**
   * Reads one start tag: it skips leading whitespace, requires '<', then reads the name and any
   * name="value" pairs. A '/', after optional whitespace, must be followed directly by '>' and
   * marks the element empty.
   */
  public XmlElement nextElement() {
    char ch;
    do {
      ch = read();
    } while (ch <= ' ');
    if (ch != '<') {
      throw XmlException.withMessage(CharBuffer.join2("expected xml element", atLocation()));
    }
    XmlElement element = XmlElement.withQName((XmlName)NullableObject.getValue(readQName("element", true, false)));
    while (true) {
      XmlName attributeNameC = readQName("attribute", false, true);
      // Null means the next non-space char is '=', '/' or '>', which ends the attribute list.
      if (attributeNameC == null) {
        break;
      }
      String value;
      XmlName attributeName = (XmlName)NullableObject.getValue(attributeNameC);
      expectNext('=', true);
      value = readValue();
      element.addAttributeWithQName(attributeName, value);
    }
    if (readMatch('/', true)) {
      expectNext('>', false);
      element.setEmpty(true);
    }
    else {
      expectNext('>', true);
    }
    // The buffer still holds the last name or value, so it is cleared before nextChild collects
    // text into it.
    buffer.clear();
    return element;
  }
  /**
   * Comments, text and an xml declaration may precede the root, since it is found by pulling the
   * first child element of a throwaway XmlElement.
   */
  public static XmlDocument parseDocument(CharStream source, boolean mixedContent) {
    XmlDocument document;
    XmlParser parser = createParser(source, mixedContent);
    XmlElement element = parser.nextChildElement(new XmlElement(), false);
    if (element == null) {
      throw XmlException.withMessage(CharBuffer.join2(EXPECTED_ROOT, parser.atLocation()));
    }
    parser.setRootElement(element);
    // hasRoot is set before readChildren, so an xml declaration inside the root is rejected.
    parser.hasRoot = true;
    parser.readChildren(element);
    document = createDocument(element, parser.getDeclaration());
    return document;
  }
  public XmlElement parseElement() {
    XmlElement element = nextElement();
    readChildren(element);
    return element;
  }
  /**
   * The end of the stream is never returned as a value; it always throws, and a newline (0x0A)
   * advances line.
   */
  private char read() {
    int chAsTypedC = stream.readChar();
    if (chAsTypedC == -1) {
      throw XmlException.withMessage(CharBuffer.join2("unexpected end of xml", atLocation()));
    }
    if (chAsTypedC == 0x0A) {
      line++;
    }
    return (char)(chAsTypedC & 0xFFFF);
  }
  /**
   * Appends chars to buffer until "]]>", which is consumed but not kept. A "]]" without '>' keeps
   * one ']' and pushes the second back, since it may begin the terminator.
   */
  private void readCData() {
    CharBuffer b = buffer;
    while (true) {
      char ch = read();
      if (ch == ']' && readMatch(']', false)) {
        if (readMatch('>', false)) {
          return;
        }
        unread(']');
      }
      b.add(ch);
    }
  }
  /**
   * Parses children recursively and adds each returned node; text is added inside nextChild
   * itself.
   */
  public void readChildren(XmlElement element) {
    if (element.isEmpty()) {
      return;
    }
    while (true) {
      XmlNode aNode = nextChild(element, true);
      if (aNode == null) {
        return;
      }
      element.addChild((XmlNode)NullableObject.getValue(aNode));
    }
  }
  /**
   * Clears buffer first, which is why nextChild adds pending text beforehand. A "--" not followed
   * by '>' keeps the first dash and pushes the second back.
   */
  private String readComment() {
    CharBuffer b;
    b = buffer;
    b.clear();
    while (true) {
      char ch = read();
      if (ch == '-' && readMatch('-', false)) {
        if (readMatch('>', false)) {
          return b.toString();
        }
        unread('-');
      }
      b.add(ch);
    }
  }
  /**
   * Consumes the next char, after whitespace when skip is set, only if it equals ch; otherwise the
   * char is pushed back.
   */
  private boolean readMatch(char ch, boolean skip) {
    while (true) {
      char next = read();
      if (next <= ' ' && skip) {
        continue;
      }
      if (next == ch) {
        return true;
      }
      unread(next);
      return false;
    }
  }
  /**
   * Accepts chars at or above 'A', digits, and any other char above space except '=', '/' and '>';
   * the first other char ends the name and is pushed back. The last colon splits the name, so
   * "ns:item" gives colonPos 2, prefix "ns", local "item" and full name "ns:item". An empty name
   * throws when mustMatch is set, else it returns null.
   */
  private XmlName readQName(String type, boolean mustMatch, boolean skip) {
    CharBuffer b = buffer;
    b.clear();
    int colonPos;
    colonPos = -1;
    while (true) {
      char next = read();
      if (next >= 'A' || (next >= '0' && next <= '9')) {
        b.add(next);
        continue;
      }
      else if (next <= ' ' && skip && b.getLength() == 0) {
        continue;
      }
      else if (next > ' ' && next != '=' && next != '/' && next != '>') {
        if (next == ':') {
          colonPos = b.getLength();
        }
        b.add(next);
        continue;
      }
      unread(next);
      if (b.getLength() == 0) {
        if (mustMatch) {
          throw XmlException.withMessage(CharBuffer.join4("expected ", type, " name", atLocation()));
        }
        else {
          return null;
        }
      }
      if (colonPos == -1) {
        return createName(b.toString());
      }
      return createQualifiedName(b.getRange(colonPos + 1, b.getLength()), b.getRange(0, colonPos), b.toString());
    }
  }
  /**
   * Reads until the same kind of quote that opened the value, so "it's" is a valid double-quoted
   * value.
   */
  private String readValue() {
    char quote;
    while (true) {
      char ch = read();
      if (ch == '"' || ch == '\'') {
        quote = ch;
        break;
      }
      else if (ch > ' ') {
        throw XmlException.withMessage(CharBuffer.join2(CharBuffer.join2("expected single quote or double quote to begin attribute value, found ", CharFunction.toString(ch)), atLocation()));
      }
    }
    CharBuffer b = buffer;
    b.clear();
    while (true) {
      char ch = read();
      if (ch == quote) {
        break;
      }
      else if (ch == '&') {
        unread(ch);
        b.add(readXChar());
        continue;
      }
      b.add(ch);
    }
    return b.toString();
  }
  /**
   * Decodes one char, or one predefined or numeric entity. "&a" is split on the next char: 'm'
   * means &amp;, anything else must spell &apos;.
   */
  private char readXChar() {
    char ch = read();
    if (ch == '&') {
      char next = read();
      if (next == 'a') {
        if (readMatch('m', false)) {
          expectNext('p', false);
          expectNext(';', false);
          ch = '&';
        }
        else {
          expectNext('p', false);
          expectNext('o', false);
          expectNext('s', false);
          expectNext(';', false);
          ch = '\'';
        }
      }
      else if (next == 'l') {
        expectNext('t', false);
        expectNext(';', false);
        ch = '<';
      }
      else if (next == 'g') {
        expectNext('t', false);
        expectNext(';', false);
        ch = '>';
      }
      else if (next == 'q') {
        expectNext('u', false);
        expectNext('o', false);
        expectNext('t', false);
        expectNext(';', false);
        ch = '"';
      }
      else if (next == '#') {
        ch = readXHash();
      }
      else {
        throw XmlException.withMessage(CharBuffer.join2("invalid xml character escape", atLocation()));
      }
    }
    return ch;
  }
  /**
   * Called after "&#". A leading 'x' selects hex, which accepts a-f and A-F. For example, "&#65;"
   * accumulates 6 then 65, giving 'A'. The range check runs after each digit, so a long entity
   * fails once it passes 0x10FFFF, before int can overflow.
   */
  private char readXHash() {
    boolean xform;
    xform = readMatch('x', false);
    int value = 0;
    while (true) {
      int ch = read();
      if (ch >= '0' && ch <= '9') {
        ch = ch - '0';
      }
      else if (ch < 'a' || ch > 'f' || !xform) {
        if (ch < 'A' || ch > 'F' || !xform) {
          if (ch == ';') {
            break;
          }
          throw XmlException.withMessage(CharBuffer.join3(CharBuffer.join2("unexpected character '", CharFunction.toString((char)ch)), "' in xml character entity", atLocation()));
        }
        else {
          ch = ch + 10 - 'A';
        }
      }
      else {
        ch = ch + 10 - 'a';
      }
      value = value * (xform ? 16 : 10) + ch;
      if (value > 0x10FFFF) {
        throw XmlException.withMessage(CharBuffer.join2("illegal value in xml character entity", atLocation()));
      }
    }
    // For example, &#x1F600; gives pairVal 0xF600, high 0xD83D and a returned low of 0xDE00; the
    // pair comes out in order only because callers collect into this same buffer.
    if (value >= 0x10000) {
      // Supplementary character: the high surrogate goes straight into the buffer, the low one is returned.
      int pairVal = value - 0x10000;
      char high = (char)(0xD800 + pairVal/0x400);
      value = 0xDC00 + pairVal%0x400;
      buffer.add((char)(high & 0xFFFF));
    }
    return (char)(value & 0xFFFF);
  }
  /**
   * Returns the whole instruction with its "<?" and "?>" delimiters.
   */
  private String readXmlPI() {
    CharBuffer b = buffer;
    b.clear();
    b.append("<?");
    while (true) {
      char ch = read();
      if (ch == '?' && readMatch('>', false)) {
        b.append("?>");
        return b.toString();
      }
      b.add(ch);
    }
  }
  public void setDeclaration(String declaration) {
    this.declaration_ = declaration;
  }
  public void setRootElement(XmlElement source) {
    this.rootElement_ = source;
  }
  /**
   * Stops after the root start tag; the caller reads the rest by passing getRootElement() to
   * nextChild or nextChildElement.
   */
  public static XmlParser startDocument(CharStream source, boolean mixedContent) {
    XmlParser parser = createParser(source, mixedContent);
    XmlElement element = parser.nextChildElement(new XmlElement(), false);
    if (element == null) {
      throw XmlException.withMessage(CharBuffer.join2(EXPECTED_ROOT, parser.atLocation()));
    }
    parser.setRootElement(element);
    parser.hasRoot = true;
    return parser;
  }
  /**
   * Like startDocument, but elementOnly is set, so an xml declaration before the root throws.
   */
  public static XmlParser startElement(CharStream source, boolean mixedContent) {
    XmlParser parser = createElementParser(true, source, mixedContent);
    XmlElement element = parser.nextChildElement(new XmlElement(), false);
    if (element == null) {
      throw XmlException.withMessage(CharBuffer.join2(EXPECTED_ROOT, parser.atLocation()));
    }
    parser.setRootElement(element);
    parser.hasRoot = true;
    return parser;
  }
  /**
   * Parses one element with its whole subtree and returns the element instead of a document.
   */
  public static XmlElement static_parseElement(CharStream source, boolean mixedContent) {
    XmlParser parser = createElementParser(true, source, mixedContent);
    XmlElement element = parser.nextChildElement(new XmlElement(), false);
    if (element == null) {
      throw XmlException.withMessage(CharBuffer.join2(EXPECTED_ROOT, parser.atLocation()));
    }
    parser.setRootElement(element);
    parser.hasRoot = true;
    parser.readChildren(element);
    return element;
  }
  /**
   * Undoes the line increment for a newline, so line stays in step with read.
   */
  private void unread(char ch) {
    stream.undoRead(ch);
    if (ch == 0x0A) {
      line--;
    }
  }
  /**
   * Leaves elementOnly false, so an xml declaration is allowed before the root.
   */
  private static XmlParser createParser(CharStream source, boolean mixedContent) {
    XmlParser answer = new XmlParser();
    answer.stream = source;
    answer.mixed = mixedContent;
    return answer;
  }
  private static XmlDocument createDocument(XmlElement root, String declaration) {
    XmlDocument answer = new XmlDocument();
    answer.setRootElement(root);
    answer.setDeclaration(declaration);
    return answer;
  }
  private static XmlName createName(String local) {
    XmlName answer = new XmlName();
    answer.setLocalName(local);
    return answer;
  }
  private static XmlName createQualifiedName(String local, String prefix, String qualifiedName) {
    XmlName answer = new XmlName();
    answer.setLocalName(local);
    answer.setPrefix(prefix);
    answer.setFullName(qualifiedName);
    return answer;
  }
  private static XmlParser createElementParser(boolean isElementOnly, CharStream source, boolean mixedContent) {
    XmlParser answer = new XmlParser();
    answer.elementOnly = isElementOnly;
    answer.stream = source;
    answer.mixed = mixedContent;
    return answer;
  }
}
