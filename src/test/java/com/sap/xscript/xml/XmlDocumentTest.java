/*
 * Parses XML with a declaration, a comment, entity and character references and a CDATA section.
 * It then writes the document compactly and pretty-printed, and reparses the compact output to
 * check that nothing changes.
 */
package com.sap.xscript.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlDocumentTest {

    @Test
    public void parsesTextAndWritesItBack() {
        XmlDocument document = XmlDocument.parse("<?xml version=\"1.0\"?><a x=\"1 &amp; 2\"><!-- c -->"
                + "<b>t &lt; u &#65;&apos;</b><c><![CDATA[<raw>]]></c></a>");
        XmlElement root = document.getRootElement();
        assertEquals("1 & 2", root.getAttribute("x"));
        assertEquals("t < u A'", root.getElement("b").getText());
        assertEquals("<raw>", root.getElement("c").getText());
        // CDATA content is read as plain text, so on output it is escaped rather than kept as
        // CDATA. The apostrophe reference is written as a bare quote.
        assertEquals("<?xml version=\"1.0\"?>\n<a x=\"1 &amp; 2\"><!-- c --><b>t &lt; u A'</b><c>&lt;raw&gt;</c></a>",
                document.toString());
        assertEquals("<?xml version=\"1.0\"?>\n<a x=\"1 &amp; 2\">\n  <!-- c -->\n  <b>t &lt; u A'</b>\n"
                + "  <c>&lt;raw&gt;</c>\n</a>\n", XmlPretty.printDocument(document));
        assertEquals(document.toString(), XmlDocument.parse(document.toString()).toString());
    }
}
