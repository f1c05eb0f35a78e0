/*
 * Error for XML data. withMessage passes the message to the constructor and also sets it through
 * setMessage, with a null cause.
 */
package com.sap.xscript.xml;

import com.sap.xscript.data.DataFormatException;

public class XmlException extends DataFormatException
{
    protected XmlException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public XmlException()
    {
    }

    public static XmlException withMessage(String msg)
    {
        return XmlException.create(msg);
    }

    private static XmlException create(String msg)
    {
        XmlException $ = new XmlException(msg, null);
        $.setMessage(msg);
        return $;
    }
}
