/*
 * Holds an XML qualified name as a prefix and a local name, split at the first colon. The full
 * name is not stored: it is rebuilt from the two parts each time it is requested, so it always
 * reflects them. parse and setFullName split a name by the same rule.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

public class XmlName
{
    /**
     * A null prefix gives just the local name. Otherwise the result is prefix, ':' and local name,
     * so prefix "p" and local name "x" give "p:x".
     */
    private String createFullName()
    {
        if (this.getPrefix() != null)
        {
            return CharBuffer.join3(this.getPrefix(), ":", this.getLocalName());
        }
         else
        {
            return this.getLocalName();
        }

    }

    public String getFullName()
    {
        return this.createFullName();
    }

    public String getLocalName()
    {
        return this.localName_;
    }

    public String getPrefix()
    {
        return this.prefix_;
    }

    /**
     * Only the first colon splits the name. "p:x" gives prefix "p" and local name "x", "a:b:c"
     * gives prefix "a" and local name "b:c", and "x" gives a null prefix.
     */
    public static XmlName parse(String name)
    {
        String localName = null;
        String prefix = null;
        int index = StringFunction.indexOf(name, ":");
        if (index == -1)
        {
            return XmlName.create(name, null, name);
        }
         else
        {
            prefix = StringFunction.substring(name, 0, index);
            localName = StringFunction.substring(name, index + 1);
            return XmlName.create(localName, prefix, name);
        }

    }

    /**
     * A value without a colon clears the prefix. A value with one replaces both parts.
     */
    public void setFullName(String value)
    {
        int index = StringFunction.indexOf(value, ":");
        if (index == -1)
        {
            this.setPrefix(null);
            this.setLocalName(value);
        }
         else
        {
            this.setPrefix(StringFunction.substring(value, 0, index));
            this.setLocalName(StringFunction.substring(value, index + 1));
        }

    }

    public void setLocalName(String value)
    {
        this.localName_ = value;
    }

    public void setPrefix(String value)
    {
        this.prefix_ = value;
    }

    public String toString()
    {
        return this.createFullName();
    }

    private static XmlName create(String localName, String prefix, String fullName)
    {
        XmlName $ = new XmlName();
        $.setLocalName(localName);
        $.setPrefix(prefix);
        // setFullName splits fullName again and overwrites the two parts just set. They come out
        // the same, because parse split the name by the same rule.
        $.setFullName(fullName);
        return $;
    }

    private String prefix_;
    private String localName_ = "";
}
