/*
 * Keeps one XML element in memory: its name parts, an attribute list and a child node list, with
 * both lists created only when first requested. The add and set methods change the tree and return
 * the element, so calls can be chained. The lookup methods search only direct children, and a name
 * matches either a node's local name or its full name. appendTo writes the tree as markup, either
 * compact or indented, and resolveNamespaces walks the tree once to bind each prefix to a
 * namespace URI. The type codes 1, 2 and 3 that appear here are the comment, element and text
 * constants of XmlNode.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringMap_Entry;
import com.sap.xscript.data.StringMap_EntryList;

public class XmlElement extends XmlNode
{
    /**
     * Returns 2, which is XmlNode.TYPE_ELEMENT. appendTo and the lookup methods use this code to
     * pick out element children.
     */
    public int getType()
    {
        return 2;
    }

    /**
     * Appends the attribute without looking for one of the same name, so the element can end up
     * holding two. setAttribute is the method that updates an existing attribute in place.
     */
    public XmlElement addAttribute(String name, String value)
    {
        this.getAttributes().add(XmlAttribute.withName(name).andValue(value));
        return this;
    }

    public XmlElement addAttributeWithQName(XmlName name, String value)
    {
        this.getAttributes().add(XmlAttribute.withQName(name).andValue(value));
        return this;
    }

    public XmlElement addChild(XmlNode child)
    {
        this.getChildNodes().add(child);
        return this;
    }

    /**
     * Pads single-line text with one space on each side, but only when the text neither starts nor
     * ends with a space. For example, "note" becomes " note " and is written as "<!-- note -->".
     * Multi-line text and text such as "a " are stored unchanged.
     */
    public XmlElement addComment(String text)
    {
        if ((StringFunction.indexOf(text, "\n") == -1) && (!(StringFunction.startsWith(text, " "))) && (!(StringFunction.endsWith(text, " "))))
        {
            text = CharBuffer.join3(" ", text, " ");
        }

        return this.addChild(XmlComment.withText(text));
    }

    public XmlElement addElement(XmlElement element)
    {
        return this.addChild(element);
    }

    /**
     * Children are appended in list order. Ignore.valueOf_any discards the element that addChild
     * returns.
     */
    public XmlElement addElements(XmlElementList elements)
    {
        int length = elements.length();
        {
            int i = 0;
            while (i < length)
            {
                Ignore.valueOf_any(this.addChild(elements.get(i)));
                i = i + 1;
            }

        }

        return this;
    }

    /**
     * Writes indent spaces. Zero or a negative value writes nothing, which lets -1 stand for
     * compact output without needing a separate check.
     */
    static void addIndent(CharBuffer out, int indent)
    {
        {
            int i = 0;
            while (i < indent)
            {
                out.add(' ');
                i = i + 1;
            }

        }
    }

    /**
     * Empty text adds no node. An empty text node would still count as mixed content in appendTo
     * and would turn off indentation.
     */
    public XmlElement addText(String text)
    {
        if (text.length() != 0)
        {
            this.addChild(XmlText.withText(text));
        }

        return this;
    }

    /**
     * An indent of -1 gives compact output with no newlines. toString uses this form.
     */
    public void appendTo(CharBuffer out)
    {
        XmlElement.this.appendTo(out, -1);
    }

    /**
     * When indent is 0 or more, the element gets its own line, its children are indented two
     * spaces deeper, and its closing tag returns to the element's own level. For example, an
     * element a with one child b at indent 0 is written as "<a>\n  <b/>\n</a>\n".
     */
    public void appendTo(CharBuffer out, int indent)
    {
        XmlElement.addIndent(out, indent);
        // indent_ is the indentation passed to children. It stays -1 when this element is compact,
        // so compact output carries down to every descendant.
        int indent_ = -1;
        if (indent >= 0)
        {
            indent_ = indent + 2;
        }

        out.add('<');
        out.append(this.getName());
        // Reads the field directly instead of calling getAttributes, so that writing the element
        // never creates an empty attribute list.
        XmlAttributeList attributes = this.my_attributes;
        if (attributes != null)
        {
            {
                int i = 0;
                int length = attributes.length();
                while (i < length)
                {
                    XmlAttribute attribute = attributes.get(i);
                    out.add(' ');
                    out.append(attribute.getName());
                    out.append("=\"");
                    // Attribute values go through writeText, which also escapes double quotes.
                    // This matters because the value is wrapped in double quotes.
                    XmlElement.this.writeText(out, attribute.getValue());
                    out.append("\"");
                    i = i + 1;
                }

            }

        }

        XmlNodeList childNodes = this.my_childNodes;
        // Only a null child list produces a self-closing tag. Once getChildNodes has created a
        // list, even an empty one, the element is written as "<a></a>".
        if (childNodes == null)
        {
            out.append("/>");
            if (indent >= 0)
            {
                out.add('\n');
            }

        }
         else
        {
            out.add('>');
            boolean mixed = false;
            // Looks for text children only in indented mode, because compact output never inserts
            // whitespace that could alter text.
            if (indent >= 0)
            {
                {
                    int i = 0;
                    int length = childNodes.length();
                    while (i < length)
                    {
                        XmlNode node = childNodes.get(i);
                        if (node.getType() == 3)
                        {
                            mixed = true;
                            break;
                        }

                        i = i + 1;
                    }

                }

            }

            if (!mixed)
            {
                if (indent >= 0)
                {
                    out.add('\n');
                }

            }

            // mixed content is written without indentation
            if (mixed)
            {
                // Setting indent_ to -1 makes nested elements compact as well. It also suppresses
                // the indentation before this element's closing tag further down.
                indent_ = -1;
            }

            {
                int i = 0;
                int length = childNodes.length();
                while (i < length)
                {
                    XmlNode node = childNodes.get(i);
                    int type = node.getType();
                    if (type == 1)
                    {
                        // Comment text is written as it is, without escaping.
                        XmlComment comment = Any_as_xml_XmlComment.cast(node);
                        XmlElement.addIndent(out, indent_);
                        out.append("<!--");
                        out.append(comment.getText());
                        out.append("-->");
                        if (indent_ >= 0)
                        {
                            out.add('\n');
                        }

                    }
                     else if (type == 2)
                    {
                        XmlElement child = Any_as_xml_XmlElement.cast(node);
                        child.appendTo(out, indent_);
                    }
                     else if (type == 3)
                    {
                        XmlText text = Any_as_xml_XmlText.cast(node);
                        XmlElement.this.writeText(out, text.getText());
                    }
                     else
                    {
                        // Any node type other than 1, 2 or 3 cannot be written and raises an
                        // exception.
                        throw new UndefinedException();
                    }

                    i = i + 1;
                }

            }

            // The closing tag is indented only when the children were written on their own lines.
            // It uses this element's own indent, not the child indent.
            if (indent_ >= 0)
            {
                XmlElement.addIndent(out, indent);
            }

            out.append("</");
            out.append(this.getName());
            out.add('>');
            if (indent >= 0)
            {
                out.add('\n');
            }

        }

    }

    /**
     * Looks only at direct element children, keeping their order. A name such as "x" matches both
     * "x" and "p:x" through the local name. When nothing matches, the result is an empty list,
     * never null.
     */
    public XmlElementList elementsNamed(String name)
    {
        XmlElementList found = new XmlElementList();
        XmlNodeList children = this.my_childNodes;
        if (children != null)
        {
            {
                int i = 0;
                int length = children.length();
                while (i < length)
                {
                    XmlNode node = children.get(i);
                    if (node.getType() == 2)
                    {
                        XmlElement element = Any_as_xml_XmlElement.cast(node);
                        if (StringOperator.equal(element.getLocalName(), name) || StringOperator.equal(element.getName(), name))
                        {
                            found.add(element);
                        }

                    }

                    i = i + 1;
                }

            }

        }

        return found;
    }

    /**
     * Returns the same result as elementsNamed, so the search covers direct children only.
     */
    public XmlElementList findElements(String name)
    {
        return this.elementsNamed(name);
    }

    /**
     * Returns the value of the first attribute whose local name or full name equals name. It
     * returns null when there is no such attribute, and it never creates the attribute list.
     */
    public String getAttribute(String name)
    {
        XmlAttributeList attributes = this.my_attributes;
        if (attributes != null)
        {
            {
                int i = 0;
                int length = attributes.length();
                while (i < length)
                {
                    XmlAttribute attribute = attributes.get(i);
                    if (StringOperator.equal(attribute.getLocalName(), name) || StringOperator.equal(attribute.getName(), name))
                    {
                        return attribute.getValue();
                    }

                    i = i + 1;
                }

            }

        }

        return null;
    }

    /**
     * Creates and stores the list on first call, so later additions go into this element. An empty
     * attribute list writes nothing.
     */
    public XmlAttributeList getAttributes()
    {
        XmlAttributeList attributes = this.my_attributes;
        if (attributes == null)
        {
            attributes = new XmlAttributeList();
            this.my_attributes = attributes;
        }

        return attributes;
    }

    /**
     * Creates and stores the list on first call. From then on the element is no longer written as
     * self-closing, even while the list stays empty.
     */
    public XmlNodeList getChildNodes()
    {
        XmlNodeList childNodes = this.my_childNodes;
        if (childNodes == null)
        {
            childNodes = new XmlNodeList();
            this.my_childNodes = childNodes;
        }

        return childNodes;
    }

    /**
     * Collects the direct comment children (type 1) into a new list, leaving the children
     * themselves in place.
     */
    public XmlCommentList getComments()
    {
        XmlCommentList result = new XmlCommentList();
        XmlNodeList children = this.my_childNodes;
        if (children != null)
        {
            {
                int i = 0;
                int length = children.length();
                while (i < length)
                {
                    XmlNode node = children.get(i);
                    if (node.getType() == 1)
                    {
                        result.add(Any_as_xml_XmlComment.cast(node));
                    }

                    i = i + 1;
                }

            }

        }

        return result;
    }

    /**
     * Finds the first direct element child that matches by local or full name, the same rule
     * elementsNamed uses. Returns null when there is none.
     */
    public XmlElement getElement(String name)
    {
        XmlNodeList children = this.my_childNodes;
        if (children != null)
        {
            {
                int i = 0;
                int length = children.length();
                while (i < length)
                {
                    XmlNode node = children.get(i);
                    if (node.getType() == 2)
                    {
                        XmlElement element = Any_as_xml_XmlElement.cast(node);
                        if (StringOperator.equal(element.getLocalName(), name) || StringOperator.equal(element.getName(), name))
                        {
                            return element;
                        }

                    }

                    i = i + 1;
                }

            }

        }

        return null;
    }

    /**
     * Collects every direct element child, in order, and skips text and comment children.
     */
    public XmlElementList getElements()
    {
        XmlElementList result = new XmlElementList();
        XmlNodeList children = this.my_childNodes;
        if (children != null)
        {
            {
                int i = 0;
                int length = children.length();
                while (i < length)
                {
                    XmlNode node = children.get(i);
                    if (node.getType() == 2)
                    {
                        result.add(Any_as_xml_XmlElement.cast(node));
                    }

                    i = i + 1;
                }

            }

        }

        return result;
    }

    public String getLocalName()
    {
        return this.localName_;
    }

    public String getName()
    {
        return this.name_;
    }

    public String getNamespaceURI()
    {
        return this.namespaceURI_;
    }

    public String getPrefix()
    {
        return this.prefix_;
    }

    /**
     * Only a null value counts as missing, so an attribute present with an empty value is
     * returned. The exception message names both the attribute and this element.
     */
    public String getRequiredAttribute(String name)
    {
        String value = this.getAttribute(name);
        if (value == null)
        {
            throw XmlException.withMessage(CharBuffer.join5("Missing required attribute '", name, "' in element '", this.getName(), "'"));
        }

        return value;
    }

    /**
     * Throws XmlException when getElement finds no direct child with that name. The message names
     * both the element searched for and this element.
     */
    public XmlElement getRequiredElement(String name)
    {
        XmlElement value = this.getElement(name);
        if (value == null)
        {
            throw XmlException.withMessage(CharBuffer.join5("Missing required element '", name, "' in element '", this.getName(), "'"));
        }

        return value;
    }

    /**
     * Joins the text of direct text children only and leaves out text inside nested elements. For
     * example, <a>x<b>y</b>z</a> gives "xz". With no text children the result is "".
     */
    public String getText()
    {
        CharBuffer text = new CharBuffer();
        XmlNodeList children = this.my_childNodes;
        if (children != null)
        {
            {
                int i = 0;
                int length = children.length();
                while (i < length)
                {
                    XmlNode node = children.get(i);
                    if (node.getType() == 3)
                    {
                        text.append(Any_as_xml_XmlText.cast(node).getText());
                    }

                    i = i + 1;
                }

            }

        }

        return text.toString();
    }

    /**
     * Returns a flag that changes only through setElements. It is not computed from the child
     * list.
     */
    boolean hasElements()
    {
        return this.hasElements_;
    }

    public boolean hasPrefix()
    {
        return this.getPrefix() != null;
    }

    /**
     * Returns a flag that changes only through setEmpty. Children added later do not update it.
     */
    boolean isEmpty()
    {
        return this.isEmpty_;
    }

    /**
     * Parses with ignoreWhitespace set to false. parseMixed passes true unless the caller says
     * otherwise.
     */
    public static XmlElement parse(String xml)
    {
        CharStream inputStream = CharStream.fromString(xml);
        return XmlParser.static_parseElement(inputStream, false);
    }

    public static XmlElement parseMixed(String xml)
    {
        return XmlElement.parseMixed(xml, true);
    }

    public static XmlElement parseMixed(String xml, boolean ignoreWhitespace)
    {
        CharStream inputStream = CharStream.fromString(xml);
        return XmlParser.static_parseElement(inputStream, ignoreWhitespace);
    }

    /**
     * Removes every attribute that matches by local or full name, not just the first. After each
     * removeAt, the later items shift down one place, so i and length are both reduced to avoid
     * skipping the next item. For example, matches at index 0 and 1 are both removed.
     */
    public void removeAttribute(String name)
    {
        XmlAttributeList attributes = this.my_attributes;
        if (attributes != null)
        {
            {
                int i = 0;
                int length = attributes.length();
                while (i < length)
                {
                    XmlAttribute attribute = attributes.get(i);
                    if (StringOperator.equal(attribute.getLocalName(), name) || StringOperator.equal(attribute.getName(), name))
                    {
                        attributes.removeAt(i);
                        i = i - 1;
                        length = length - 1;
                    }

                    i = i + 1;
                }

            }

        }

    }

    /**
     * ns holds the prefix bindings currently in scope and is shared across the whole recursion.
     * defaultns is passed by value, so a new default namespace reaches only this subtree. The
     * first pass applies this element's xmlns declarations. The second pass assigns namespaces to
     * attributes. Then the element and its children are resolved, and finally the prefixes that
     * were rebound are restored.
     */
    private void resolve(StringMap ns, String defaultns)
    {
        StringMap old = null;
        XmlAttributeList attributes = this.my_attributes;
        if (attributes != null)
        {
            {
                int i = 0;
                int length = attributes.length();
                while (i < length)
                {
                    XmlAttribute attribute = attributes.get(i);
                    String key = attribute.getName();
                    if (StringFunction.startsWith(key, "xmlns"))
                    {
                        String value = attribute.getValue();
                        int keylen = key.length();
                        // A length of 5 is exactly "xmlns", which declares the default namespace.
                        // Only names longer than 6 characters with ':' at index 5, such as
                        // "xmlns:p", bind a prefix. "xmlns:" on its own and names like "xmlnsx"
                        // are ignored.
                        if (keylen == 5)
                        {
                            defaultns = value;
                        }
                         else if (keylen > 6)
                        {
                            if (key.charAt(5) == ':')
                            {
                                String prefix = StringFunction.substring(key, 6);
                                if (old == null)
                                {
                                    old = new StringMap();
                                }

                                // Saves the binding that was in effect before this element, with
                                // "" recording that the prefix was unbound. The restore step uses
                                // this to decide whether to put the old value back or delete the
                                // prefix.
                                old.set(prefix, StringDefault.emptyIfNull(ns.get(prefix)));
                                ns.set(prefix, value);
                            }

                        }

                    }

                    i = i + 1;
                }

            }

            // The second pass runs only after every declaration on this element has been applied,
            // so an attribute can use a prefix declared after it on the same element.
            int length = attributes.length();
            {
                int i = 0;
                while (i < length)
                {
                    XmlAttribute attribute = attributes.get(i);
                    String key = attribute.getName();
                    if (StringFunction.startsWith(key, "xmlns"))
                    {
                        int keylen = key.length();
                        // The declaration attributes themselves get no namespace. Because continue
                        // skips the increment at the bottom of the loop, i has to be advanced
                        // here.
                        if ((keylen == 5) || ((keylen > 6) && (key.charAt(5) == ':')))
                        {
                            attribute.setNamespaceURI(null);
                            {
                                i = i + 1;
                                continue;
                            }

                        }

                    }

                    String prefix = attribute.getPrefix();
                    if (prefix != null)
                    {
                        String value = ns.get(prefix);
                        if (value == null)
                        {
                            throw XmlException.withMessage(CharBuffer.join5("qualified attribute '", attribute.getName(), "' is invalid because the namespace prefix '", prefix, "' is not bound"));
                        }

                        attribute.setNamespaceURI(value);
                    }
                     else
                    {
                        // An unprefixed attribute gets no namespace, even when a default namespace
                        // is in scope.
                        attribute.setNamespaceURI(null);
                    }

                    i = i + 1;
                }

            }

        }

        // The element's own prefix is resolved after its declarations, so xmlns:p="u" on <p:x>
        // binds the element to "u".
        String prefix = this.getPrefix();
        if (prefix != null)
        {
            String value = ns.get(prefix);
            if (value == null)
            {
                throw XmlException.withMessage(CharBuffer.join5("qualified element '", this.getName(), "' is invalid because the namespace prefix '", prefix, "' is not bound"));
            }

            this.setNamespaceURI(value);
        }
         else
        {
            this.setNamespaceURI(defaultns);
        }

        XmlNodeList children = this.my_childNodes;
        if (children != null)
        {
            {
                int i = 0;
                int length = children.length();
                while (i < length)
                {
                    XmlNode child = children.get(i);
                    if (child instanceof XmlElement)
                    {
                        XmlElement childElem = (XmlElement)child;
                        // The same map is passed down, so bindings declared on this element are
                        // visible to all of its descendants.
                        childElem.resolve(ns, defaultns);
                    }

                    i = i + 1;
                }

            }

        }

        // Restoring the saved bindings keeps this element's prefix declarations from reaching its
        // siblings.
        if (old != null)
        {
            StringMap_EntryList entries = old.entries();
            {
                int i = 0;
                int length = entries.length();
                while (i < length)
                {
                    StringMap_Entry entry = entries.get(i);
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (value.length() == 0)
                    {
                        Ignore.valueOf_boolean(ns.delete(key));
                    }
                     else
                    {
                        ns.set(key, value);
                    }

                    i = i + 1;
                }

            }

        }

    }

    /**
     * Starts with only the "xml" prefix bound and no default namespace. Any other prefix that is
     * used without being declared raises XmlException.
     */
    public void resolveNamespaces()
    {
        StringMap ns = new StringMap();
        ns.set("xml", "http://www.w3.org/XML/1998/namespace");
        this.resolve(ns, null);
    }

    /**
     * Matches on the full name only, unlike getAttribute. The first match is updated in place, and
     * otherwise a new attribute is appended. For example, with "p:a" present, setAttribute("a", v)
     * adds a separate "a".
     */
    public XmlElement setAttribute(String name, String value)
    {
        XmlAttributeList atts = this.getAttributes();
        int length = atts.length();
        {
            int i = 0;
            while (i < length)
            {
                XmlAttribute current = atts.get(i);
                if (StringOperator.equal(current.getName(), name))
                {
                    current.setValue(value);
                    return this;
                }

                i = i + 1;
            }

        }

        this.addAttribute(name, value);
        return this;
    }

    /**
     * Matches attributes against the full name built from the XmlName, such as "p:a".
     */
    public XmlElement setAttributeWithQName(XmlName name, String value)
    {
        XmlAttributeList atts = this.getAttributes();
        int length = atts.length();
        {
            int i = 0;
            while (i < length)
            {
                XmlAttribute current = atts.get(i);
                if (StringOperator.equal(current.getName(), name.getFullName()))
                {
                    current.setValue(value);
                    return this;
                }

                i = i + 1;
            }

        }

        this.addAttributeWithQName(name, value);
        return this;
    }

    /**
     * Passing null makes the element hold no attribute list again.
     */
    public void setAttributes(XmlAttributeList value)
    {
        this.my_attributes = value;
    }

    /**
     * Passing null brings back the self-closing form in appendTo.
     */
    public void setChildNodes(XmlNodeList value)
    {
        this.my_childNodes = value;
    }

    void setElements(boolean value)
    {
        this.hasElements_ = value;
    }

    void setEmpty(boolean value)
    {
        this.isEmpty_ = value;
    }

    public void setLocalName(String value)
    {
        this.localName_ = value;
    }

    public void setName(String value)
    {
        this.name_ = value;
    }

    public void setNamespaceURI(String value)
    {
        this.namespaceURI_ = value;
    }

    public void setPrefix(String value)
    {
        this.prefix_ = value;
    }

    public String toString()
    {
        CharBuffer out = new CharBuffer();
        this.appendTo(out);
        return out.toString();
    }

    /**
     * XmlName.parse splits the name at the first colon. For example, "p:x" gives prefix "p", local
     * name "x" and full name "p:x".
     */
    public static XmlElement withName(String name)
    {
        return XmlElement.withQName(XmlName.parse(name));
    }

    public static XmlElement withQName(XmlName name)
    {
        return XmlElement.create(name.getLocalName(), name.getPrefix(), name.getFullName());
    }

    /**
     * Escapes <, >, & and ", and writes any other single char unchanged, including the apostrophe.
     * Chars in the high-surrogate range are combined with the following char into a numeric
     * reference.
     */
    private void writeText(CharBuffer out, String text)
    {
        int i = 0;
        int length = text.length();
        while (i < length)
        {
            char chr = text.charAt(i);
            if (chr == '<')
            {
                out.append("&lt;");
            }
             else if (chr == '>')
            {
                out.append("&gt;");
            }
             else if (chr == '&')
            {
                out.append("&amp;");
            }
             else if (chr == '"')
            {
                out.append("&quot;");
            }
             else if ((chr >= 55296) && (chr <= 56319))
            {
                if ((i + 1) < length)
                {
                    // surrogate pair is written as a numeric character reference
                    int high = (chr - 55296) * 1024;
                    i = i + 1;
                    char nextchr = text.charAt(i);
                    int low = nextchr - 56320;
                    // Example: high 0xD83D and low 0xDE00 give (0x3D*1024) + 65536 + 0x200 =
                    // 128512, written as "&#128512;". The following char is assumed to be a low
                    // surrogate and is not checked.
                    int codePoint = high + 65536 + low;
                    out.append("&#");
                    out.append(IntFunction.toString(codePoint));
                    out.add(';');
                }
                 else
                {
                    // A high surrogate in the last position has no following char, so it is
                    // written unchanged.
                    out.add(chr);
                }

            }
             else
            {
                out.add(chr);
            }

            i = i + 1;
        }

    }

    /**
     * Sets the three name parts. The namespace URI stays null until resolve runs.
     */
    private static XmlElement create(String localName, String prefix, String name)
    {
        XmlElement $ = new XmlElement();
        $.setLocalName(localName);
        $.setPrefix(prefix);
        $.setName(name);
        return $;
    }

    /**
     * name_ and localName_ start as "". prefix_ starts as null, and hasPrefix treats null as
     * meaning no prefix.
     */
    private String name_ = "";
    private String namespaceURI_;
    private String prefix_;
    private String localName_ = "";
    /**
     * Both lists stay null until a getter or setter assigns them. appendTo relies on a null child
     * list to choose the self-closing form.
     */
    private XmlAttributeList my_attributes;
    private XmlNodeList my_childNodes;
    private boolean isEmpty_ = false;
    private boolean hasElements_ = false;
}
