/*
 * Typed list of XmlElement built on ListBase. Each method passes the call on to the untyped list
 * and casts the elements it reads back with Any_as_xml_XmlElement. Besides the list operations, it
 * converts to and from java.util.List and can wrap another ListBase through share.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlElementList extends ListBase implements Iterable<XmlElement>
{
    public XmlElementList()
    {
        super(4);
    }

    public XmlElementList(int size)
    {
        super(size);
    }

    public void add(XmlElement value)
    {
        this.getUntypedList().add(value);
    }

    public void addAll(XmlElementList other)
    {
        this.getUntypedList().addAll(other.getUntypedList());
    }

    public XmlElementList addThis(XmlElement value)
    {
        this.add(value);
        return this;
    }

    /**
     * Builds a new list through slice(0), covering every element in order.
     */
    public XmlElementList copy()
    {
        return this.slice(0);
    }

    public XmlElement first()
    {
        return Any_as_xml_XmlElement.cast(this.getUntypedList().first());
    }

    /**
     * Wraps the Java list in a GenericList and passes the resulting untyped list to share.
     */
    public static XmlElementList from(List<XmlElement> other)
    {
        GenericList<XmlElement> list = new GenericList<XmlElement>(other);
        return XmlElementList.share(list.toAnyList());
    }

    public XmlElement get(int index)
    {
        return Any_as_xml_XmlElement.cast(this.getUntypedList().get(index));
    }

    public boolean includes(XmlElement element)
    {
        return this.indexOf(element) != -1;
    }

    public int indexOf(XmlElement search)
    {
        return this.indexOf(search, 0);
    }

    public int indexOf(XmlElement search, int start)
    {
        return this.getUntypedList().indexOf(search, start);
    }

    public void insertAll(int index, XmlElementList values)
    {
        this.getUntypedList().insertAll(index, values.getUntypedList());
    }

    public void insertAt(int index, XmlElement value)
    {
        this.getUntypedList().insertAt(index, value);
    }

    /**
     * Iterates through a GenericList view created by toGeneric.
     */
    public Iterator<XmlElement> iterator()
    {
        return this.toGeneric().iterator();
    }

    public XmlElement last()
    {
        return Any_as_xml_XmlElement.cast(this.getUntypedList().last());
    }

    public int lastIndexOf(XmlElement search)
    {
        // Passes Integer.MAX_VALUE as the start position to the two-argument form.
        return this.lastIndexOf(search, 2147483647);
    }

    public int lastIndexOf(XmlElement search, int start)
    {
        return this.getUntypedList().lastIndexOf(search, start);
    }

    public void set(int index, XmlElement value)
    {
        this.getUntypedList().set(index, value);
    }

    public XmlElement single()
    {
        return Any_as_xml_XmlElement.cast(this.getUntypedList().single());
    }

    public XmlElementList slice(int start)
    {
        // Passes Integer.MAX_VALUE as the end, so the slice runs to whatever limit endRange
        // allows.
        return this.slice(start, 2147483647);
    }

    /**
     * The bounds are first normalized by startRange and endRange. The new list is then sized to
     * end - start and filled with that range of elements.
     */
    public XmlElementList slice(int start, int end)
    {
        UntypedList list = this.getUntypedList();
        start = list.startRange(start);
        end = list.endRange(end);
        XmlElementList other = new XmlElementList(end - start);
        other.getUntypedList().addRange(list, start, end);
        return other;
    }

    public List<XmlElement> toGeneric()
    {
        return new GenericList<XmlElement>(this);
    }

    /**
     * Copies each item that is an XmlElement into a new list of the same length. If any item is
     * something else, genericlist becomes true, and that flag is passed to shareWith along with
     * the source list.
     */
    public static XmlElementList share(ListBase other)
    {
        UntypedList elements = other.getUntypedList();
        int len = elements.length();
        XmlElementList list = new XmlElementList(len);
        boolean genericlist = false;
        {
            int i = 0;
            while (i < len)
            {
                Object val = elements.get(i);
                if (val instanceof XmlElement)
                {
                    list.add((XmlElement)val);
                }
                 else
                {
                    genericlist = true;
                }

                i = i + 1;
            }

        }

        list.shareWith(other, genericlist);
        return list;
    }

    public static final XmlElementList empty = new XmlElementList(Integer.MIN_VALUE);
}
