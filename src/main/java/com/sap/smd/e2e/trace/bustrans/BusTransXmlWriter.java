/*
 * Builds one business-transaction trace at a time as an XML document held in memory. The single
 * shared instance expects its callbacks in order: transactionStarted opens the document,
 * transactionStepStarted and transactionStepFinished bracket steps, messageFinished adds Message
 * elements, and transactionFinished closes the root, after which getTransactionXML returns the
 * bytes. The inner XmlWriter acts as a SAX XMLReader, so an identity Transformer hands it a
 * serializing ContentHandler. Every later write pushes SAX events straight into that handler,
 * which streams into a ByteArrayOutputStream. Step start elements wait until the step's first
 * message, and a full client trace set beforehand is written once at the next document start.
 */
package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.util.ILog;
import com.sap.smd.e2e.trace.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Main class for managing BusinessTransactionTraces.
 * Collects the traced information of a business transaction (messages,
 * transaction steps and client traces) and writes it as XML with the
 * structure of BusinessTransactions via a XMLWriter.  <br>
 * The complete XML can only be retrieved after all relevant information is
 * collected i.e. after the call of transactionFinished.
 */

public final class BusTransXmlWriter
{
  /**
   * With the UTC zone set in getDateFormat, a Date of 0 milliseconds formats as 01.01.1970
   * 00:00:00.000 UTC.
   */
  public static final String DATEPATTERN_TZ = "dd.MM.yyyy HH:mm:ss.SSS z";
  /** DateFormatter */
  public final DateFormat DATEFORMATTER_TZ = getDateFormat();
  private static final ILog _logger = LogFactory.getLogger(BusTransXmlWriter.class);
  
  /**
   * Header name for the time of the first received byte.
   */  
  public static final String FIRSTBYTERECEIVEDHEADER = "BTXW_firstByteReceived";

  /**
   * Header name for the time of the last received byte.
   */  
  public static final String LASTBYTERECEIVEDHEADER = "BTXW_lastByteReceived";

  /**
   * Header name for the time of the first byte sent.
   */  
  public static final String FIRSTBYTESENTHEADER = "BTXW_firstByteSent";

  /**
   * Header name for the time of the last byte sent.
   */  
  public static final String LASTBYTESENTHEADER = "BTXW_lastByteSent";
    
  /**
   * Created lazily by getInstance; every caller of getInstance shares this object and its
   * transaction state.
   */
  private static BusTransXmlWriter self = null;
  
  
  /** Helper class to hold client trace data */
  private class ClientTraceInfo {
    /**
     * Never null when messageFinished builds the info, but an empty string still suppresses the
     * ClientTrace element.
     */
    String trace;

    String contentType;

    String format;
  }

  /**
   * Read only in transactionStarted; 0, the default, counts as off.
   */
  private int _traceFlag;

  /**
   * Overwritten by transactionStarted with the result's client host before the root element is
   * written, which reads it.
   */
  private String _clientHost = "Mobile SDK Client";

  /**
   * Set true only after transactionFinished has written the document end; while false,
   * getTransactionXML returns null.
   */
  private boolean isXmlReady = false;

  /**
   * Only stored by the two setters and returned by its accessor; no other code in this class reads
   * it.
   */
  private boolean isBusinessTransactionTracingStarted = false;

  /**
   * Client trace text waiting for the next document; the inner writer clears it once it has been
   * written.
   */
  private String fullClientTrace;

  /**
   * Content type of the pending full client trace; it is not cleared, so it carries over to later
   * documents.
   */
  private String clientTraceContentType = "text/plain";

  private String clientTraceFormat;

  /**
   * In-memory target of the serializer, replaced at each transactionStarted.
   */
  private ByteArrayOutputStream _xmlOut;
  
  /**
   * Step whose start element is not yet written; non-null between transactionStepStarted and the
   * next message or step end.
   */
  private ITransactionStepResult _pendingTransactionStepResult = null;

  private BusTransXmlWriter()
  {
    // hide constructor for singleton
  }

  /**
   * The first call creates the instance, and every later call returns that same object.
   */
  public static BusTransXmlWriter getInstance()
  {
    if (self == null)
    {
      self = new BusTransXmlWriter();
    }
    return self;
  }

  private static DateFormat getDateFormat()
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat(DATEPATTERN_TZ);
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return dateFormat;
  }
  
  /**
   * Delegates with connection type "EEM", which becomes the clientType attribute of the root
   * element.
   */
  public void transactionStarted(ITransactionResult result) 
  {
    transactionStarted(result, "EEM");
  }
  
  public void transactionStarted(ITransactionResult result, String connectionType) 
  {
    // A fresh buffer per transaction drops the output of any earlier one; getTransactionXML reads
    // from this buffer.
    _xmlOut = new ByteArrayOutputStream();
    try
    {
      // The identity transform calls setContentHandler on _writer with a serializer bound to
      // _xmlOut, then calls parse, which returns at once; the handler stays stored in _writer, so
      // later SAX calls from this class are serialized into _xmlOut.
      Transformer serializer = TransformerFactory.newInstance().newTransformer();
      serializer.transform(new SAXSource(_writer, new InputSource()), new StreamResult(_xmlOut));
    } 
    catch (TransformerConfigurationException e)
    {
      // On failure the method returns before the root element is written, and _writer keeps
      // whatever handler it held before.
      _logger.traceThrowableT(500, "scriptStarted(...)", "XMLWriter could not be initialized.", e);
      return;
    }
    catch (TransformerException e)
    {
      _logger.traceThrowableT(500, "scriptStarted(...)", "XMLWriter could not be initialized.", e);
      return;
    }
        
     String time = DATEFORMATTER_TZ.format(new Date(result.getStartTimestamp()));
     // Must come before startBusinessTransaction, which reads _clientHost for the clientHost
     // attribute.
     _clientHost = result.getClientHost();
    // write the root element
    try
    {
      // The ta_trace_disabled argument is derived as _traceFlag == 0, so the default flag of 0
      // passes true.
      _writer.startBusinessTransaction(result.getBusTransName(), time, result.getBusTransId(), _traceFlag == 0, connectionType);
    } catch (SAXException e)
    {
      _logger.traceThrowableT(500, "scriptStarted(...)", "XML Writing beginning of document failed.", e);
    }
  }


  public void messageFinished(IMessageResult result)
  {
    
    // A step start stored by transactionStepStarted is written here, on the first message after
    // it, so the TransactionStep element opens just before its first Message; this runs even when
    // result is null.
    if (_pendingTransactionStepResult!=null){
      writeTransactionStepStarted();
    }

    if (result == null)
    {
      _logger.warningT("messageFinished", "MessageResult is null - skipped");
      return;
    }

    String requestLine = result.getRequestLine();
    String requestHeader = result.getRequestHeader();
    ClientTraceInfo clientTrace = null;
    // Client trace info is built only when the result carries a trace; otherwise null is passed
    // and the message gets no ClientTrace element.
    if (result.getClientTrace() != null)
    {
      clientTrace = new ClientTraceInfo();
      clientTrace.trace = result.getClientTrace();
      clientTrace.contentType = result.getClientTraceContentType();
      clientTrace.format = result.getClientTraceFormat();
    }

    long duration = result.getDuration();
    String returnCode = Integer.toString(result.getResponseCode());
    String rcvdBytes = Long.toString(result.getRecBytes());
    String sentBytes = Long.toString(result.getSentBytes());
    String msgProtocol = result.getProtocolForBusTransXml();

    // A zero time counts as not recorded and becomes null, which makes addMessageElement omit the
    // element; for example 0 yields no firstByteSent element, while 1000 yields 01.01.1970
    // 00:00:01.000 UTC.
    String firstByteSent = (result.getFirstByteSent() != 0) ? DATEFORMATTER_TZ.format(new Date(result.getFirstByteSent()))
        : null;
    String lastByteSent = (result.getLastByteSent() != 0) ? DATEFORMATTER_TZ.format(new Date(result.getLastByteSent()))
        : null;
    String firstByteReceived = (result.getFirstByteRcvd() != 0) ? DATEFORMATTER_TZ.format(new Date(result
        .getFirstByteRcvd()))
        : null;
    String lastByteReceived = (result.getLastByteRcvd() != 0) ? DATEFORMATTER_TZ.format(new Date(result
        .getLastByteRcvd()))
        : null;

    // The start time is formatted without a zero check, so a zero start is written as the epoch in
    // UTC.
    String timestamp = DATEFORMATTER_TZ.format(new Date(result.getStartAll()));

    // An empty body fails the length check in addMessageElement, so no requestBody element comes
    // from here.
    String requestBody = "";

    String responseFileName = result.getResponseFileName();
    String responseHeader = result.getResponseHeader();

    String returnCodeString = "" + result.getResponseCode();

    String dsrGuid = result.getDsrGuid();
    String addinfo = result.getAdditionalInfo();

    try
    {
      _writer.addMessageElement(result.getIndex(), result.getName(), dsrGuid, timestamp,
          duration, returnCodeString, rcvdBytes, sentBytes, requestLine, requestHeader, requestBody,
          responseHeader, responseFileName, addinfo, firstByteSent, lastByteSent,
          firstByteReceived, lastByteReceived, clientTrace, msgProtocol);
    } catch (SAXException e)
    {
      _logger.traceThrowableT(500, "messageFinished", "XML Writing of message failed.", e);
    } catch (Throwable e)
    {
      _logger.traceThrowableT(500, "messageFinished", "XML Writing of message failed.", e);
    }
  }

  public void transactionFinished(ITransactionResult result)
  {
    _logger.infoT("scriptStopped(...)", "entering");
    try
    {
      // Closes the root and ends the document; isXmlReady is set only if both end events were
      // accepted.
      _writer.endBusinessTransaction();
      isXmlReady = true;
    } catch (SAXException e)
    {
      _logger.traceThrowableT(500, "scriptStopped(...)", "XML Writing end of document failed.", e);
    }
  }

  public byte[] getTransactionXML(){
    byte[] data = null;
    // Returns null until transactionFinished has closed a document; otherwise a copy of the
    // buffer's bytes. Closing a ByteArrayOutputStream has no effect, so the buffer stays usable.
    if (isXmlReady){
      try {
        data = _xmlOut.toByteArray();
        _xmlOut.close();
        _xmlOut.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return data;
  }
  
  public void transactionStepFinished(ITransactionStepResult transactionStepResult)
  {
    // A null pending step means messageFinished already wrote the step start, so the element is
    // closed here. Otherwise the step had no message: the stored start is dropped and no
    // TransactionStep element appears at all. For example, started then finished with no message
    // in between leaves nothing in the XML.
    if (_pendingTransactionStepResult==null)
    {
      try
      {
        _writer.endTransactionStep();
      } 
      catch (SAXException e)
      {
        _logger.traceThrowableT(500, "transactionStepFinished(...)", "XML Writing end of document failed.", e);
      }
    }
    else
    {
      _pendingTransactionStepResult = null;
    }
  }


  private void writeTransactionStepStarted()
  {
    ITransactionStepResult transactionStepResult = _pendingTransactionStepResult;
    // The step's own start time becomes its time attribute, not the time of the message that
    // triggers the write.
    String timestamp = DATEFORMATTER_TZ.format(new Date(transactionStepResult.getStartTime()));
    try
    {
        _writer.startTransactionStep(transactionStepResult.getName(), timestamp, transactionStepResult.getTransactionStepId(), transactionStepResult.getTraceFlagAsString(), transactionStepResult.getRequestType());
    } 
    catch (SAXException e)
    {
      _logger.traceThrowableT(500, "writeTransactionStepStarted(...)", "XML Writing end of document failed.", e);
    }
    // Cleared even when writing failed, so the next message does not reopen the step, and
    // transactionStepFinished will then emit an end element.
    _pendingTransactionStepResult = null;
  }
  
  public void transactionStepStarted(ITransactionStepResult transactionStepResult)
  {
    // Only stores the step, leaving the write to messageFinished; a second call before any message
    // replaces the stored step, so the earlier one never appears.
    _pendingTransactionStepResult = transactionStepResult;
  }
  
  /**
   * Trace flag for all transactionSteps
   * 
   * @param val 0 = off, otherwise on
   */
  public void setTraceFlag(int val)
  {
    // Read only in transactionStarted, so a change applies to the next transaction's root, not the
    // one in progress.
    this._traceFlag = val;
  }


  /**
   * Sets fully assembled trace content that is written at the start of the
   * next transaction xml
   */
  public void addFullClientTrace(String clientTrace, String clientTraceContentType,
      String clientTraceContentFormat)
  {
    // Kept until the next startBusinessTransaction, which writes it as the first child of the root
    // and then clears it; a null or empty string writes nothing.
    fullClientTrace = clientTrace;
    // A null content type keeps the previous value, initially "text/plain", while the format is
    // replaced even by null.
    if (clientTraceContentType != null) 
      this.clientTraceContentType = clientTraceContentType;
    clientTraceFormat = clientTraceContentFormat;
  }

  /**
   * @return the isBusinessTransactionTracingStarted
   */
  public boolean isBusinessTransactionTracingStarted()
  {
    return isBusinessTransactionTracingStarted;
  }

  /**
   * Enables business transaction tracing.
   */
  public void setBusinessTransactionTracingOn()
  {
        this.isBusinessTransactionTracingStarted = true;
  }
  
  /**
   * Disables business transaction tracing.
   */
  public void setBusinessTransactionTracingOff()
  {
    this.isBusinessTransactionTracingStarted = false;
  } 


  /** XML writer implementation **/
  private class XmlWriter implements XMLReader
  {

    /**
     * Element and attribute names used by the inner writer; all are in the empty namespace NSU,
     * with the same string used as local and qualified name.
     */
    private static final String ROOT = "BusinessTransaction";

    private static final String MESSAGE = "Message";

    private static final String PROTOCOL = "protocol";

    private static final String FIRST_BYTE_RCVD = "firstByteReceived";

    private static final String LAST_BYTE_RCVD = "lastByteReceived";

    private static final String FIRST_BYTE_SENT = "firstByteSent";

    private static final String LAST_BYTE_SENT = "lastByteSent";

    private static final String SENT = "sent";

    /**
     * Attribute type passed with every attribute this writer emits.
     */
    private static final String CDATA = "CDATA";

    private static final String TA_STEP = "TransactionStep";

    private static final String RESFILE = "responseFile";

    private static final String RCVD = "rcvd";

    private static final String RESHEADER = "responseHeader";
    
    private static final String REQ_BODY = "requestBody";

    private static final String REQHEADER = "requestHeader";

    private static final String RETCODE = "returnCode";

    private static final String DURATION = "duration";

    private static final String TIMESTAMP = "x-timestamp";

    private static final String REQUESTLINE = "requestLine";

    private static final String ADDITIONAL_INFO = "additionalInfo";

    private static final String AUTO_TRACE_COLLECTION = "autoTraceCollection";
    
    private static final String CLIENT_TRACE = "ClientTrace";
    
    private static final String CLIENT_TYPE = "clientType";
    

    /**
     * Set by the Transformer during transactionStarted through setContentHandler; every write
     * method calls into it, so writes need a successful transactionStarted first.
     */
    private ContentHandler _handler;

    /**
     * Shared empty attribute list for the text-only elements written by output.
     */
    private final Attributes EMPTY_ATTS = new AttributesImpl();

    /**
     * Id of the step most recently opened; only used to fill that element's id attribute.
     */
    private String _transactionStepId;

    /**
     * XML namespace
     */
    private static final String NSU = "";

    public XmlWriter()
    {
    }

    public void startBusinessTransaction(String businessTransactionName, String time, IGuid id,
        boolean ta_trace_disabled, String clientType) throws SAXException
    {
      // Opens the SAX document; endBusinessTransaction issues the matching endDocument.
      _handler.startDocument();
      AttributesImpl atts = new AttributesImpl();
      // A fixed xmlVersion value is written into every root element.
      atts.addAttribute(NSU, "xmlVersion", "xmlVersion", CDATA, "7.0.20");
      atts.addAttribute(NSU, "name", "name", CDATA, businessTransactionName);
      atts.addAttribute(NSU, "time", "time", CDATA, time);
      // The transaction GUID is written in its hex form.
      atts.addAttribute(NSU, "id", "id", CDATA, id.getHex());
      atts.addAttribute(NSU, "clientHost", "clientHost", CDATA, _clientHost);
      // The clientType attribute is left out when null.
      if (clientType!=null)
        atts.addAttribute(NSU, CLIENT_TYPE, CLIENT_TYPE, CDATA, clientType);
      _handler.startElement(NSU, ROOT, ROOT, atts);
      // The pending full client trace becomes the first child of the root, before any step or
      // message, and is cleared so that it appears in one document only.
      if (BusTransXmlWriter.this.fullClientTrace != null
          && !"".equals(BusTransXmlWriter.this.fullClientTrace))
      {

        writeClientTrace(CLIENT_TRACE, BusTransXmlWriter.this.fullClientTrace.toCharArray(), BusTransXmlWriter.this.clientTraceContentType,
            BusTransXmlWriter.this.clientTraceFormat);
        BusTransXmlWriter.this.fullClientTrace = null; // clear client trace
      }
    }

    public void endBusinessTransaction() throws SAXException
    {
      // Any TransactionStep still open must be closed first, because the handler receives end
      // events strictly in the order they are issued.
      _handler.endElement(NSU, ROOT, ROOT);
      _handler.endDocument();
    }


    public void startTransactionStep(String transactionStepName, String time, String transactionStepId,
        String traceflag, String request_type) throws SAXException
    {

      AttributesImpl atts;
      _transactionStepId = transactionStepId;

      atts = new AttributesImpl();
      atts.addAttribute(NSU, "name", "name", CDATA, transactionStepName);
      atts.addAttribute(NSU, "id", "id", CDATA, _transactionStepId);
      atts.addAttribute(NSU, "time", "time", CDATA, time);
      atts.addAttribute(NSU, "traceflags", "traceflags", CDATA, traceflag);
      atts.addAttribute(NSU, "reqType", "reqType", CDATA, request_type);

      // The element stays open, so Message elements written until endTransactionStep nest inside
      // it.
      _handler.startElement(NSU, TA_STEP, TA_STEP, atts);
    }

    public void endTransactionStep() throws SAXException
    {
      // Closes the TransactionStep most recently opened by startTransactionStep.
      _handler.endElement(NSU, TA_STEP, TA_STEP);
    }

    private void writeClientTrace(String fileName, char[] clientTrace, String contentType, String format)
        throws SAXException
    {
      AttributesImpl atts = new AttributesImpl();
      // The fileName attribute takes the name passed in; both callers pass the element name
      // ClientTrace.
      atts.addAttribute(NSU, "fileName", "fileName", CDATA, fileName);
      // Content type and format attributes are written only when present.
      if (contentType!=null)
        atts.addAttribute(NSU, "content-type", "content-type", CDATA, contentType);
      if (format!=null)
        atts.addAttribute(NSU, "format", "format", CDATA, format);
      _handler.startElement(NSU, CLIENT_TRACE, CLIENT_TRACE, atts);
      // The whole trace goes out as one text node, which the serializer escapes as character data.
      _handler.characters(clientTrace, 0, clientTrace.length);
      _handler.endElement(NSU, CLIENT_TRACE, CLIENT_TRACE);
    }

    /**
     * Adds a single Message(request/response-pair) to the document
     * 
     * @param reqId
     *          the index of this request
     * @param name
     *          Name of the message
     * @param dsrId
     *          the DSR GUID of the message
     * @param timestamp
     *          the time of start
     * @param duration
     *          the duration of the call
     * @param returnCode
     *          the return code of the call
     * @param recBytes
     *          number of received bytes
     * @param sentBytes
     *          number of sent bytes
     * @param requestLine
     *          the request line
     * @param requestHeader
     *          http-details of the request
     * @param requestBody
     *          the data sent
     * @param respHeader
     *          http-details of the response
     * @param responseFileName
     *          the name of the returned payload file
     * @param additionalInfo
     *          additional information
     * @param firstByteSent
     *          timestamp of the first byte that was sent, formatted with DATEPATTERN_TZ
     * @param lastByteSent
     *          timestamp of the last byte that was sent, formatted with DATEPATTERN_TZ
     * @param firstByteReceived
     *          timestamp of the first byte that was received, formatted with DATEPATTERN_TZ
     * @param lastByteReceived
     *          timestamp of the last byte that was received, formatted with DATEPATTERN_TZ
     * @param clientTraceInfo
     *          client trace, can be <code>null</code>
     * @param protocol
     *          the protocol used to perform this call
     * @throws SAXException
     */
    public void addMessageElement(int reqId, String name, String dsrId, String timestamp,
        long duration, String returnCode, String recBytes, String sentBytes, String requestLine,
        String requestHeader, String requestBody, String respHeader, String responseFileName,
        String additionalInfo, String firstByteSent, String lastByteSent, String firstByteReceived,
        String lastByteReceived, ClientTraceInfo clientTraceInfo, String protocol) throws SAXException
    {
      AttributesImpl atts = new AttributesImpl();
      AttributesImpl atts2;

      atts.addAttribute(NSU, "id", "id", CDATA, Integer.toString(reqId));
      atts.addAttribute(NSU, "name", "name", CDATA, name);
      atts.addAttribute(NSU, "dsrGuid", "dsrGuid", CDATA, dsrId);
      atts.addAttribute(NSU, PROTOCOL, PROTOCOL, CDATA, protocol);
      // Message carries id, name, dsrGuid and protocol attributes; its children follow a fixed
      // order: timing and sizes, then request and response details, then the client trace and
      // finally responseFile.
      _handler.startElement(NSU, MESSAGE, MESSAGE, atts);

      output(TIMESTAMP, timestamp);
      output(DURATION, Long.toString(duration));
      output(RETCODE, returnCode);
      output(SENT, sentBytes);
      output(RCVD, recBytes);
      // Null byte timestamps, which come from zero times in messageFinished, leave their elements
      // out.
      if (firstByteSent != null)
        output(FIRST_BYTE_SENT, firstByteSent);
      if (lastByteSent != null)
        output(LAST_BYTE_SENT, lastByteSent);
      if (firstByteReceived != null)
        output(FIRST_BYTE_RCVD, firstByteReceived);
      if (lastByteReceived != null)
        output(LAST_BYTE_RCVD, lastByteReceived);

      // requestLine is always written; a null value still yields an element, without text, through
      // output.
      output(REQUESTLINE, requestLine);
      if (requestHeader != null && requestHeader.length() > 0)
        output(REQHEADER, requestHeader);
      if (requestBody != null && requestBody.length() > 0)
        output(REQ_BODY, requestBody);
      // A response header needs at least three characters; for example "OK" (2) is skipped and
      // "200" is written.
      if(respHeader!=null && respHeader.length() >= 3)
        output(RESHEADER, respHeader);
      
      if (additionalInfo != null)
      {
        output(ADDITIONAL_INFO, additionalInfo);
      }

      // An empty trace text is skipped; messageFinished builds the info only for a non-null trace,
      // so toCharArray has a value to work on.
      if (clientTraceInfo != null && !"".equals(clientTraceInfo.trace))
      {
          writeClientTrace(CLIENT_TRACE, clientTraceInfo.trace.toCharArray(), clientTraceInfo.contentType,
              clientTraceInfo.format);
      }
      // responseFile is an empty element that carries the file name in its name attribute.
      if (responseFileName != null)
      {
        atts2 = new AttributesImpl();
        atts2.addAttribute(NSU, "name", "name", CDATA, responseFileName);
        _handler.startElement(NSU, RESFILE, RESFILE, atts2);
        _handler.endElement(NSU, RESFILE, RESFILE);
      }
      _handler.endElement(NSU, MESSAGE, MESSAGE);
    }

    private void output(String name, String textdata) throws SAXException
    {
      // The start tag comes before the text, so when textdata is null the catch below still lets
      // endElement run, leaving an element with no text, such as requestLine without content.
      _handler.startElement(NSU, name, name, EMPTY_ATTS);
      try
      {
        _handler.characters(textdata.toCharArray(), 0, textdata.length());
      } catch (NullPointerException ne)
      {
        // Logs the element name together with the null value that caused the failure.
        _logger.traceThrowableT(500, "output", "Name: " + name + " textdata: " + textdata, ne);
      }
      _handler.endElement(NSU, name, name);
    }

    /**
     * @see org.xml.sax.XMLReader#getContentHandler()
     */
    public ContentHandler getContentHandler()
    {
      // Returns the serializer handler installed by the Transformer, or null before any
      // transactionStarted.
      return _handler;
    }

    /**
     * @see org.xml.sax.XMLReader#getDTDHandler()
     */
    public DTDHandler getDTDHandler()
    {
      // DTD, entity and error handling are not supported: these getters return null and the
      // matching setters discard their argument.
      return null;
    }

    /**
     * @see org.xml.sax.XMLReader#getEntityResolver()
     */
    public EntityResolver getEntityResolver()
    {
      return null;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.XMLReader#getErrorHandler()
     */
    public ErrorHandler getErrorHandler()
    {
      return null;
    }

    /**
     * @see org.xml.sax.XMLReader#getFeature(java.lang.String)
     */
    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException
    {
      // Reports every feature as off, for any name, without throwing.
      return false;
    }

    /**
     * @see org.xml.sax.XMLReader#getProperty(java.lang.String)
     */
    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException
    {
      // No properties are supported; every name yields null.
      return null;
    }

    /**
     * @see org.xml.sax.XMLReader#parse(org.xml.sax.InputSource)
     */
    public void parse(InputSource input) throws IOException, SAXException
    {
      // no input document
    }

    /**
     * @see org.xml.sax.XMLReader#parse(java.lang.String)
     */
    public void parse(String systemId) throws IOException, SAXException
    {
      // no input document
    }

    /**
     * @see org.xml.sax.XMLReader#setContentHandler(org.xml.sax.ContentHandler)
     */
    public void setContentHandler(ContentHandler handler)
    {
      // The Transformer calls this before parse; the stored handler is the sink for every later
      // write of this class, while both parse methods do nothing.
      _handler = handler;
    }

    /**
     * @see org.xml.sax.XMLReader#setDTDHandler(org.xml.sax.DTDHandler)
     */
    public void setDTDHandler(DTDHandler handler)
    {
      // there is no handler
    }

    /**
     * @see org.xml.sax.XMLReader#setEntityResolver(org.xml.sax.EntityResolver)
     */
    public void setEntityResolver(EntityResolver resolver)
    {
      // there is no resolver
    }

    /**
     * @see org.xml.sax.XMLReader#setErrorHandler(org.xml.sax.ErrorHandler)
     */
    public void setErrorHandler(ErrorHandler handler)
    {
      // Nothing to do here
    }

    /**
     * @see org.xml.sax.XMLReader#setFeature(java.lang.String, boolean)
     */
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException,
        SAXNotSupportedException
    {
      // Nothing to do here
    }

    /**
     * @see org.xml.sax.XMLReader#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty(String name, Object value) throws SAXNotRecognizedException,
        SAXNotSupportedException
    {
      // Nothing to do here
    }
  }

  /**
   * One writer per outer instance; as an inner class it reads the outer fields _clientHost,
   * fullClientTrace, clientTraceContentType and clientTraceFormat directly when writing the root.
   */
  private final XmlWriter _writer = new XmlWriter();

}
