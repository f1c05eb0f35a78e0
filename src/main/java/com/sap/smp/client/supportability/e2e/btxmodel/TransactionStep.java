/*
 * Holds the data of one transaction step and writes it out as a `TransactionStep` XML element
 * through `serialize`. That data is an id, a name, a time, trace flags, CPU counters, lists of
 * events, client traces and messages, an optional screenshot, an optional performance counter
 * collector and two timestamp strings. The three lists start empty and are returned as the live
 * instances, so callers fill them through the getters; no add methods exist. `serialize` fails
 * unless name, id and time are set. It then writes the attributes that are present, followed by
 * the children in a fixed order, each child indented three spaces deeper than the element.
 */
package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.BTXSerializationException;
import com.sap.smp.client.supportability.e2e.guid.IGuid;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TransactionStep
{
    /**
     * Returned as-is by `getEventList`; its entries are serialized in insertion order, directly
     * after the opening tag.
     */
    protected  List<Event> eventList = new ArrayList<Event>();
    protected List<ClientTraceType> clientTraceList = new ArrayList<ClientTraceType>();
    protected List<Message> messageList = new ArrayList<Message>();
    protected String id;
    protected String time;
    protected String traceflags;
    protected String name;
    protected BigInteger kcpu;
    protected BigInteger ucpu;
    protected String reqType;
    protected String clickLeftButtonTimestamps;
    protected Screenshot screenshot;
    protected PerformanceCounterDataCollector performanceCounterDataCollector;
    protected String pressEnterTimestamps;
    /**
     * Package-private, read and written only through `setIndex` and `getIndex`; `serialize` does
     * not write it.
     */
    int           index;

    /**
     * Set only by the constructor, with no setter, and not part of the serialized output.
     */
    private IGuid rootContextID;

    /**
     * No arguments are checked here; a null name, id or time is reported only when `serialize`
     * runs.
     */
    public TransactionStep(String id, String name, String time, String tracingFlags, IGuid rootContextID)
    {
        this.id = id;
        this.name = name;
        this.time = time;
        this.traceflags = tracingFlags;
        this.rootContextID = rootContextID;
    }

    public List<Event> getEventList()
    {
        return eventList;
    }

    public List<ClientTraceType> getClientTraceList()
    {
        return clientTraceList;
    }

    public String getClickLeftButtonTimestamps()
    {
        return clickLeftButtonTimestamps;
    }

    public void setClickLeftButtonTimestamps(String clickLeftButtonTimestamps)
    {
        this.clickLeftButtonTimestamps = clickLeftButtonTimestamps;
    }

    public Screenshot getScreenshot()
    {
        return screenshot;
    }

    public void setScreenshot(Screenshot screenshot)
    {
        this.screenshot = screenshot;
    }

    public PerformanceCounterDataCollector getPerformanceCounterDataCollector()
    {
        return performanceCounterDataCollector;
    }

    public void setPerformanceCounterDataCollector(PerformanceCounterDataCollector performanceCounterDataCollector)
    {
        this.performanceCounterDataCollector = performanceCounterDataCollector;
    }

    public String getPressEnterTimestamps()
    {
        return pressEnterTimestamps;
    }

    public void setPressEnterTimestamps(String pressEnterTimestamps)
    {
        this.pressEnterTimestamps = pressEnterTimestamps;
    }

    public List<Message> getMessageList()
    {
        return messageList;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getTraceflags()
    {
        return traceflags;
    }

    public void setTraceflags(String traceflags)
    {
        this.traceflags = traceflags;
    }

    public BigInteger getUcpu()
    {
        return ucpu;
    }

    public void setUcpu(BigInteger ucpu)
    {
        this.ucpu = ucpu;
    }

    public BigInteger getKcpu()
    {
        return kcpu;
    }

    public void setKcpu(BigInteger kcpu)
    {
        this.kcpu = kcpu;
    }

    public String getReqType()
    {
        return reqType;
    }

    public void setReqType(String reqType)
    {
        this.reqType = reqType;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }
    
    public IGuid getRootContextID()
    {
    	return this.rootContextID;
    }

    /**
     * Returns the element with no trailing newline. For example, indent "", name "A", id "1", time
     * "t" and nothing else set gives `<TransactionStep name="A" id="1" time="t">`, a newline, then
     * `</TransactionStep>`.
     */
    public String serialize(String indent) throws BTXSerializationException
    {
        // The required fields are checked in the order name, id, time, so only the first missing
        // one is named in the exception.
        if(name == null)
        {
            throw new BTXSerializationException("Serialization failed for TransactionStep. Required field name is missing.", null);
        }
        if(id == null)
        {
            throw new BTXSerializationException("Serialization failed for TransactionStep. Required field id is missing.", null);
        }
        if(time == null)
        {
            throw new BTXSerializationException("Serialization failed for TransactionStep. Required field time is missing.", null);
        }
        StringBuilder localBuffer = new StringBuilder();
        localBuffer.append(indent + "<TransactionStep name=\""
                + name + "\" id=\""
                + id + "\" time=\""
                + time + "\"");

        // Optional attributes are added only when non-null, always in the order traceflags, ucpu,
        // kcpu; each BigInteger is written in decimal through its `toString`.
        if(traceflags != null)
        {
            localBuffer.append(" traceflags=\"" + traceflags + "\"");
        }
        if(ucpu != null)
        {
            localBuffer.append(" ucpu=\"" + ucpu + "\"");
        }
        if(kcpu != null)
        {
            localBuffer.append(" kcpu=\"" + kcpu + "\"");
        }
        // The start tag is always closed with `>` and a newline, so even a step with no children
        // gets a separate closing tag.
        localBuffer.append(">\n");

        for(Event event : eventList)
        {
            // Each child is given the indent plus three spaces and followed by a newline, because
            // the child's own output is joined without one.
            localBuffer.append(event.serialize(indent + "   "));
            localBuffer.append("\n");
        }

        for(ClientTraceType clientTrace : clientTraceList)
        {
            localBuffer.append(clientTrace.serialize(indent + "   "));
            localBuffer.append("\n");
        }

        // The two timestamp strings are written as inline text elements that carry their own
        // indent and trailing newline, unlike the nested objects.
        if(clickLeftButtonTimestamps != null)
        {    
            localBuffer.append(indent + "   <click_leftButton_timestamps>" + clickLeftButtonTimestamps + "</click_leftButton_timestamps>\n");
        }

        // Optional children are skipped entirely when null, and their position between the list
        // sections stays fixed.
        if(screenshot != null)
        {
            localBuffer.append(screenshot.serialize(indent + "   "));
            localBuffer.append("\n");
        }

        if(performanceCounterDataCollector != null)
        {
            localBuffer.append(performanceCounterDataCollector.serialize(indent + "   "));
            localBuffer.append("\n");
        }

        if(pressEnterTimestamps != null)
        {    
            localBuffer.append(indent + "   <press_enter_timestamps>" + pressEnterTimestamps + "</press_enter_timestamps>\n");
        }

        for(Message message : messageList)
        {
            localBuffer.append(message.serialize(indent + "   "));
            localBuffer.append("\n");
        }

        // No newline follows the closing tag; a parent that nests this element adds one, as this
        // method does for its own children.
        localBuffer.append(indent + "</TransactionStep>");
        return localBuffer.toString();
    }
}
