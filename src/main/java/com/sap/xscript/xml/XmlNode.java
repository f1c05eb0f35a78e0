/*
 * Base of the XML node tree. Each subclass reports one of the three type codes below from getType.
 */
package com.sap.xscript.xml;

public abstract class XmlNode
{
    public abstract int getType();

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_ELEMENT = 2;
    public static final int TYPE_TEXT = 3;
}
