package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.statistics.DSRConvert;
import com.sap.smd.jdsr.statistics.DsrIPassport;
import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The DSRPassport gets and sets all data for a DSR passport. The XXXXByte() methods are for extract
 * the information as byte arrays. If the data is accessed by a string, the byte array will convert 
 * to a string. This string will be taken for further accesses.
 */
public class DSRPassport implements DsrIPassport, Serializable 
{
	/**
	 * Serial version identifier for serializing a DSR passport object 
	 */
	private static final long serialVersionUID = -647412149440979208L;
	
	private static final int HEADER_LENGTH = 6;
	
	private int	 traceFlag = 0;
	private int	 serviceType = 0;
	private int actionType = 0;
	
	/*string variables */
	private String systemId = null;
	private String prevSystemId = null;
	private String action = null;
	private String userId = null;
	private String transId = null;
	private String client = null;
	private String connectionId = null;
	private String rootContextId = null;
	protected int  connectionCounter = 0;
	
	/*byte variables for get* by string methods, if byte->string isn't done */
	private byte[] systemIdByte = null;
	private byte[] prevSystemIdByte = null;
	private byte[] actionByte = null;
	private byte[] userIdByte = null;
	private byte[] transIdByte = null;
	private byte[] clientByte = null;
	protected byte[] connectionIdByte = null;
	/**
	 * The default 2 means getData writes the system type entry unless it is set to 0.
	 */
	private int systemType = 2;
	private byte[] rootContextIdByte = null;
	
	private int version = 0;
	
	/**
	 * These hold DSRPassportApplVarPart objects. varItemsLength and varItemsCount are running
	 * totals kept in step with the list by the addVarItem* methods.
	 */
	private ArrayList varItems = new ArrayList();
	private int varItemsLength = 0;
	private int varItemsCount = 0;
	
	/**
	 * Standard constructor creates a DSRPassport with empty values
	 */
	public DSRPassport()
	{
	}
	
	/**
	 * Creates a DSRPassport with input from the parameters
	 * @param version  		version of the passport
	 * @param traceFlag 	see definition of DsrIPassport
	 * @param systemId 		String
	 * @param serviceType 	see definition of DsrIPassport
	 * @param userId 		String
	 * @param action 		String
	 * @param actionType	see definition of DsrIPassport
	 * @param prevSystemId 	String
	 * @param transId 	 	String
	 * @param client 		SAPClient of the application
	 * @param systemType  	see definition of DsrIPassport
	 * @param rootContextId byte array with up to 16 Bytes
	 * @param connectionId 	byte array with up to 16 Bytes
	 * @param connectionCounter 	connection counter
	 */
	public DSRPassport(  int version 
	                   , int traceFlag
					   , String systemId
					   , int serviceType
					   , String userId
					   , String action 
					   , int actionType
					   , String prevSystemId
					   , String transId
					   , String client
					   , int systemType
					   , byte[] rootContextId
					   , byte[] connectionId
					   , int connectionCounter
					   )

	{
		/* transient variables*/
		byte[] systemName    = null;
		byte[] class_name    = null;
		byte[] method_name   = null;
		byte[] user_id       = null;
		byte[] trans_id      = null;
		byte[] client_number = null;

		if (systemId != null)
		{
			// String.getBytes() uses the platform default charset. setByFields then cuts the
			// bytes, so a 40-character systemId keeps only its first 32 bytes.
			systemName = systemId.getBytes();
		}
		
		if (userId != null)
		{
			user_id = userId.getBytes();
		} 
		
		if (action !=  null)
		{
			class_name = action.getBytes();
		}
				
		if (prevSystemId != null)
		{
			method_name = prevSystemId.getBytes();
		}
				
		if (transId != null)
		{
			trans_id = transId.getBytes();
		}
				
		if (client != null)
		{
			client_number = client.getBytes();
		}

		setByFields(  version 
				    , traceFlag
					, systemName
					, serviceType
					, user_id
					, class_name 
					, actionType
					, method_name
					, trans_id
					, client_number
					, systemType
					, rootContextId
					, connectionId
					, connectionCounter
					);
	}

    /**
     * Creates a DSRPassport with input from the parameters
	 * @param version  	  version of the passport
	 * @param traceFlag   see definition of DsrIPassport
	 * @param systemId 	  byte array
	 * @param serviceType see definition of DsrIPassport
	 * @param userId 	  byte array
	 * @param action 	  byte array
	 * @param actionType  see definition of DsrIPassport
	 * @param prevSystemId byte array
	 * @param transId 	  byte array
	 * @param client 	  byte array
	 * @param systemType  see definition of DsrIPassport
	 * @param rootContextId  byte array with up to 16 Bytes
	 * @param connectionId  byte array with up to 16 Bytes
	 * @param onnectionCounter  connection counter
     */
	public DSRPassport(  int version 
	                   , int traceFlag
			           , byte[] systemId
			           , int serviceType
			           , byte[] userId
			           , byte[] action 
			           , int actionType
			           , byte[] prevSystemId
			           , byte[] transId
			           , byte[] client
			           , int systemType
					   , byte[] rootContextId
					   , byte[] connectionId
					   , int onnectionCounter
			           )
	{
		setByFields(  version 
				    , traceFlag
					, systemId
					, serviceType
					, userId
					, action 
					, actionType
					, prevSystemId
					, transId
					, client
					, systemType
					, rootContextId
					, connectionId
					, onnectionCounter
					);
	}

	/**
	 * Get passport in encoded form as bytes
	 * @return  passport as byte array
	 */
	@Override
	public byte[] getNetPassport()
	{
		return EncodeDecode.encodeBytePassport(this);
	}

	/**
	 * Encode the passport as bytes into buffer
	 * @param  buffer [in/out]
	 * @param  offset to put it into the buffer
	 * @return encoded data
	 */
	public byte[] getNetPassport(byte[] buffer, int offset)
	{
		return EncodeDecode.encodeBytePassport(this, buffer, offset);
	}
	
	/**
	 * Get the transaction ID
	 * @return the transaction id
	 */
	@Override
	public String getTransId() 
	{
		// The string is built lazily from the bytes on first access and cached. Later byte setters
		// reset it to null so that it is rebuilt.
		if (transId == null)
		{
			if (transIdByte != null)
			{
				transId = new String(transIdByte, 0, transIdByte.length);
			}
		}
		return transId;
	}
    
	/**
	 * Set the trace level flag, bitwise combination of TF_* , optional
	 * @param  tf trace flag
	 */
	@Override
	public void setTraceFlag(int tf)
	{
		traceFlag = tf;
	}

	/**
	 * Get the trace level flag, bitwise combination of see definition of DsrIPassport
	 * @return trace flag
	 */
	@Override
	public int getTraceFlag() 
	{
		return traceFlag;
	}

	/**
	 * Get the service type
	 * @return service type
	 */
	@Override
	public int getService() 
	{
		return serviceType;
	}

	/**
	 * Get the action type
	 * @return action type
	 */
	@Override
	public int getActionType() 
	{
		return actionType;
	}

	/**
	 * Get the component name.
	 * @return component name  
	 */
	@Override
	public String getCompName() 
	{
		// The string is decoded from systemIdByte only while no string is cached. The Internal
		// string setters write just this cache and leave the bytes that getData encodes unchanged.
		if (systemId != null) 
		{
			return systemId;
		}
		else if (systemId == null) 
		{
			if (systemIdByte != null)
			{
				systemId = new String(systemIdByte);
			}
		}
		return systemId;
	}

	/**
	 * Get the component name of the application that correlates to the previous dynamic context.
	 * @return previous component name
	 */
	@Override
	public String getPrevCompName()
	{
		if (prevSystemId != null) 
		{
			return prevSystemId;
		}
		else if (prevSystemId == null)
		{
			if (prevSystemIdByte != null)
			{
				prevSystemId = new String(prevSystemIdByte);
			}
		}
		return prevSystemId;
	}

	/**
	 * Get the action.
	 * @return action
	 */
	@Override
	public String getAction() 
	{
		if (action != null) 
		{
			return action;
		}
		else if(actionByte != null)
		{
			action = new String(actionByte);
		}
		return action;
	}

	/**
	 * Get the user ID.
	 * @return user id
	 */
	@Override
	public String getUserId() 
	{
		if (userId != null)
		{
			return userId;
		}
		else if (userIdByte != null)
		{
			/* create a new string */
			userId = new String(userIdByte);
		}
		return userId;
	}
	
	/**
	 * get the connection counter
	 * @return connectionCounter
	 * */
	@Override
	public int getConnectionCounter()
	{
		return connectionCounter;
	}
	
	/**
	 * Get the client as byte array (at most 3 bytes).
	 * @return client
	 */
	public byte[] getClientNumberBytes() 
	{
		return clientByte;
	}
	
	/**
	 * Get the client.
	 * @return client
	 */
	@Override
	public String getClientNumber() 
	{
		if (client != null)
		{
			return client;
		}
		else
		{
			if (clientByte != null)
			{
				/* create a new string */
				client = new String(clientByte);
			}
		}
		return client;
	}

	/**
	 * get the system type (default=2)
	 * see all possible values in the interface for all
	 * @return SystemTypeInternal
	 */
	@Override
	public int getSystemType()
	{
		return systemType;
	}

	/**
	 * Get the component name as byte array.
	 * @return component name
	 */
	public byte[] getSystemIdBytes() 
	{
		return systemIdByte;
	}
	
	/**
	 * Get the component name of the application that correlates to the previous dynamic context as byte array.
	 * @return previous component name
	 */
	public byte[] getPrevSystemIdBytes() 
	{
		return prevSystemIdByte;
	}
	
	/**
	 * Get the user ID.
	 * @return user id
	 */
	public byte[] getUserIdBytes() 
	{
		return userIdByte;
	}
	
	/**
	 * Get the transaction Id as byte array.
	 * @return transaction id
	 */
	public byte[] getTransIdBytes() 
	{
		return transIdByte;
	}
	
	/**
	 * Get the action as byte array.
	 * @return action
	 */
	public byte[] getActionBytes() 
	{
		return actionByte;
	}
	
	/**
	 * Get the ID of the root context, if available. Optional.
	 * @return the root context ID
	 */
	@Override
	public byte[] getRootContextIdBytes() 
	{
		return rootContextIdByte;
	}
	
	/**
	 * Get the ID of the connection, if available. Optional.
	 * @return the connection ID
	 */
	@Override
	public byte[] getConnectionIdBytes() 
	{
		return connectionIdByte;
	}
	
	/**
	 * Get the ID of the connection, if available. Optional.
	 * @return the connection ID as hex coded string
	 */
	@Override
	public String getConnectionIdHex() 
	{
		// This is a lazy hex cache. setConnectionIdBytesInternal clears it, but setByFields does
		// not.
		if (connectionId == null && connectionIdByte != null)
		{
			connectionId = ConvertHelper.byteArrayToHex(connectionIdByte);
		}
		return connectionId;
	}
	
	/**
	 * Get the ID of the root context, if available. Optional.
	 * @return the root context ID as hex coded string
	 */
	@Override
	public String getRootContextIdHex() 
	{
		if (rootContextId == null && rootContextIdByte != null)
		{
			rootContextId = ConvertHelper.byteArrayToHex(rootContextIdByte);
		}
		return rootContextId;
	}
	
	public void setVesrionInternal(int version)
	{
		this.version = version;
	}

	public void setTraceFlagInternal(int traceFlagInternal)
	{
		traceFlag = traceFlagInternal;
	}
	
	public void setSystemIdInternal(String systemIdInternal)
	{
		systemId = systemIdInternal;		
	}
	
	public void setServiceTypeInternal(int serviceTypeInternal)
	{
		serviceType = serviceTypeInternal;
	}
	
	public void setUserIdInternal(String userIdInternal)
	{
		userId = userIdInternal;
	}

	public void setActionInternal(String actionInternal)
	{
		action =  actionInternal;
	}
	
	public void setActionTypeInternal(int actionTypeInternal)
	{
		actionType = actionTypeInternal;
	}

	public void setPrevSystemIdInternal(String prevSystemIdInternal)
	{
		prevSystemId = prevSystemIdInternal;
	}
	
	public void setTransIdInternal(String transIdInternal)
	{
		/* check transId parameter */
		if (transIdInternal != null)
		{
			// The cut is taken on the character count while the bytes come from getBytes(), and
			// the string keeps its full, uncut value.
			int length = transIdInternal.length();
			/* check the length of the string */
			if (length > 32)
			{
				length = 32;
			}
			transId = transIdInternal;
			transIdByte = new byte[length];
			
			System.arraycopy( transIdInternal.getBytes(), 0, transIdByte, 0, length);
		}	
	}
	
	public void setTransIdBytesInternal(byte[] transIdInternal)
	{
		// The input is copied and cut to 32 bytes, and the string cache is dropped so that
		// getTransId decodes the new bytes.
		int length = transIdInternal.length;
		if (length > 32)
		{
			length = 32;
		}	
		
		transIdByte = new byte[length];
		System.arraycopy(transIdInternal, 0, transIdByte, 0, length);
		transId = null; /* string is no longer valid*/
	}
		
	public void setClientBytesInternal(byte[] clientInternal)
	{
		int length = clientInternal.length;
		// The client is kept to at most 3 bytes. Longer input is cut, not rejected.
		if (length > 3)
		{
			length = 3;
		}	
		
		clientByte = new byte[length];
		System.arraycopy(clientInternal, 0, clientByte, 0, length);
		client = null; /* string is no longer valid*/
	}
	
	public void setSystemTypeInternal(int systemTypeInternal)
	{
		systemType = systemTypeInternal;
	}
	
	public void setRootContextIdBytesInternal(byte[] rootContextIdInternal)
	{
		int length = rootContextIdInternal.length;
		// Both context IDs are kept to at most 16 bytes. Shorter arrays are stored at their own
		// length without padding.
		if (length > 16)
		{
			length = 16;
		}	
		
		rootContextIdByte = new byte[length];
		System.arraycopy(rootContextIdInternal, 0, rootContextIdByte, 0, length);
		rootContextId = null; /* string is no longer valid*/
	}
		
	public void setConnectionIdBytesInternal(byte[] connectionIdInternal)
	{
		int length = connectionIdInternal.length;
		if (length > 16)
		{
			length = 16;
		}	
		
		connectionIdByte = new byte[length];
		System.arraycopy(connectionIdInternal, 0, connectionIdByte, 0, length);
		connectionId = null; /* string is no longer valid*/
	}
	
	public void setConnectionCounterInternal(int connectionCounterInternal)
	{
		connectionCounter = connectionCounterInternal;
	}
	
	
	/**
	 * Set the DSRPassport by another DSRPassport
	 * @param passport
	 */
	public void setPassport(DSRPassport passport)
	{
		// The version is always set to 3 here. The connection ID and counter are passed as null
		// and 0, so the connection ID is kept as is, and the counter becomes 0.
		setByFields(  3
					, passport.getTraceFlag() 
					, passport.getSystemIdBytes() 
					, passport.getService()
					, passport.getUserIdBytes()
					, passport.getActionBytes() 
					, passport.getActionType()
					, passport.getPrevSystemIdBytes() 
					, passport.getTransIdBytes()
					, passport.getClientNumberBytes()
					, passport.getSystemType()
					, passport.getRootContextIdBytes()
					, null
					, 0
				   );
		/* if the parameter passport contains var items, this will be also set */
		int count = passport.getVarItemsCount();
		
		// The var items are re-parsed from their encoded bytes instead of sharing the other
		// passport's list objects. They are appended to any items this passport already holds.
		if (count != 0)
		{
			byte [] buffer = passport.getBytesVarItems();
			/* set the var items */
			setVarItems(count, buffer);		
		}
	}
	
	public void setByFields (  int version
            , int traceFlag
            , byte[] systemId
            , int serviceType
            , byte[] userId
            , byte[] action 
            , int actionType
            , byte[] prevSystemId
            , byte[] transId
            , byte[] client
            , int systemType
			, byte[] rootContextId
			, byte[] connectionId
			, int connectionCounter
            )
	{
		// Byte fields are copied, not shared, and cut to a per-field maximum: 32 bytes by default,
		// 40 for action, 3 for client and 16 for the context and connection IDs.
		int length;		
		int defaultLength = 32;

		/* set the values */
		this.version	= version;
		this.traceFlag  = traceFlag;

		// A null argument leaves the current byte field unchanged rather than clearing it.
		if (systemId != null)
		{
			length = systemId.length;
			if (length > defaultLength)
			{
				length = defaultLength;
			}
			systemIdByte = new byte[length];
			// Only the byte form is set. The cached string form (systemId) is not reset, so a
			// string set earlier is still returned by getCompName.
			System.arraycopy(systemId, 0, systemIdByte, 0, length);
		}
		
		this.serviceType = serviceType;

		if (userId != null)
		{
			length = userId.length;
			if (length > defaultLength)
			{
				length = defaultLength;
			}
			userIdByte = new byte[length];
			System.arraycopy(userId, 0, userIdByte, 0, length);
		}
		
		if (action != null)
		{
			int maxLength = 40;
			length = action.length;
			if (length > maxLength)
			{
				length = maxLength;
			}
			actionByte = new byte[length];
			System.arraycopy(action, 0, actionByte, 0, length);
		}
		
		this.actionType  = actionType;

		if (prevSystemId != null)
		{
			length = prevSystemId.length;
			if (length > defaultLength)
			{
				length = defaultLength;
			}
			prevSystemIdByte = new byte[length];
			System.arraycopy(prevSystemId, 0, prevSystemIdByte, 0, length);
		}
    	
						
		if (transId != null)
		{
			length = transId.length;
			if (length > defaultLength)
			{
				length = defaultLength;
			}
			transIdByte = new byte[length];
			System.arraycopy(transId, 0, transIdByte, 0, length);
		}

		// From here on defaultLength is reused with smaller limits, so the order of these blocks
		// matters.
		defaultLength = 3;
		
		if (client != null)
		{
			length = client.length;
			if (length > defaultLength)
			{
				length = defaultLength;
			}
			clientByte = new byte[length];
			System.arraycopy(client, 0, clientByte, 0, length);
		}		
			
		this.systemType = systemType;
		defaultLength = 16;
		
		if (rootContextId != null)
		{
			length = rootContextId.length;
			if (length > defaultLength)
			{
				length = defaultLength;
			}
			rootContextIdByte = new byte[length];
			System.arraycopy(rootContextId, 0, rootContextIdByte, 0, length);
		}		
		
		if (connectionId != null)
		{
			length = connectionId.length;
			if (length > defaultLength)
			{
				length = defaultLength;
			}
			connectionIdByte = new byte[length];
			System.arraycopy(connectionId, 0, connectionIdByte, 0, length);
		}		
		
		this.connectionCounter = connectionCounter;
	}
	
	/**
	 * Get DSRPassport data.
	 * @param buffer
	 * @param offset - offset from the beginning of the buffer array
	 * @return the length of the DSRPassport data, 0 on error
	 */
	public int getData(byte[] buffer, int offset)
	{
		try
		{
			int ptr = offset;
			int fillLength;
			// The header takes HEADER_LENGTH (6) bytes: a four-byte marker here, then a two-byte
			// total length that is only written at offset + 4 once every field is in place.
			DSRConvert.int2FourByte(234565432, buffer, ptr);
			ptr += HEADER_LENGTH;
					
			// Each integer field is written as a tag byte, a type byte 0 and four value bytes, 6
			// bytes in all, and is skipped entirely while it is 0.
			if (traceFlag != 0)
			{
				buffer[ptr] = 26;          
				ptr++;
				buffer[ptr] = 0;
				ptr++;
				DSRConvert.int2FourByte(traceFlag, buffer, ptr);
				ptr += 4;
			}
			
			if (serviceType != 0)
			{
				buffer[ptr] = 11;   
				ptr++;
				buffer[ptr] = 0;
				ptr++;
				DSRConvert.int2FourByte(serviceType, buffer, ptr);
				ptr += 4;
			}
						
			if (actionType != 0)
			{
				buffer[ptr] = 1;   
				ptr++;
				buffer[ptr] = 0;
				ptr++;
				DSRConvert.int2FourByte(actionType, buffer, ptr);
				ptr += 4;
			}
			
			if (connectionCounter != 0)
			{
				buffer[ptr] = 34;   
				ptr++;
				buffer[ptr] = 0;
				ptr++;
				DSRConvert.int2FourByte(connectionCounter, buffer, ptr);
				ptr += 4;
			}
			
			// systemType defaults to 2, so this entry is present unless a caller sets it to 0.
			if (systemType != 0)
			{
				buffer[ptr] = 38;
				ptr++;  
				buffer[ptr] = 0;
				ptr++;
				DSRConvert.int2FourByte(systemType, buffer, ptr);
				ptr += 4;
			}
																								
			/* if systemId was set then it will be added to buffer */
			if (systemIdByte != null)
			{
				buffer[ptr] = 17;
				ptr++;  
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(systemIdByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(systemIdByte, 0, buffer, ptr, systemIdByte.length);
				ptr += systemIdByte.length;
			}
	
			/* if prevSystemId was set then it will be added to buffer */
			if (prevSystemIdByte != null)
			{  
				buffer[ptr] = 27;   
				ptr++;
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(prevSystemIdByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(prevSystemIdByte, 0, buffer, ptr, prevSystemIdByte.length);
				ptr += prevSystemIdByte.length;
			}		
						
			/* if actionByte was set then it will be added to buffer */
			if (actionByte != null)
			{   
				buffer[ptr] = 0;   
				ptr++;
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(actionByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(actionByte, 0, buffer, ptr, actionByte.length);
				ptr += actionByte.length;
			}
						
			/* if userIdByte was set then it will be added to buffer */
			if (userIdByte != null)
			{
				buffer[ptr] = 14;  
				ptr++; 
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(userIdByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(userIdByte, 0, buffer, ptr, userIdByte.length);
				ptr += userIdByte.length;
			}
			
			/* if transIdByte was set then it will be added to buffer */
			if (transIdByte != null)
			{
				buffer[ptr] = 13;   
				ptr++;
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(transIdByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(transIdByte, 0, buffer, ptr, transIdByte.length);
				ptr += transIdByte.length;
			}
			
			/* if clientNumber was set then it will be added to buffer */
			if (clientByte != null)
			{
				buffer[ptr] = 33;   
				ptr++;
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(clientByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(clientByte, 0, buffer, ptr, clientByte.length);
				ptr += clientByte.length;
			}

			/* if connectionId was set then it will be added to buffer */
			if (connectionIdByte != null)
			{
				buffer[ptr] = 35;   
				ptr++;
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(connectionIdByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(connectionIdByte, 0, buffer, ptr, connectionIdByte.length);
				ptr += connectionIdByte.length;
			}
			
			/* if rootContextId was set then it will be added to buffer */
			if (rootContextIdByte != null)
			{
				buffer[ptr] = 39;   
				ptr++;
				buffer[ptr] = 2;
				ptr++;
				DSRConvert.int2TwoByte(rootContextIdByte.length, buffer, ptr);
				ptr += 2;
				System.arraycopy(rootContextIdByte, 0, buffer, ptr, rootContextIdByte.length);
				ptr += rootContextIdByte.length;
			}

			// fillLength includes the 6 header bytes. With only traceFlag set it is 6 + 6 = 12.
			fillLength = ptr - offset;
			/* write the filled length in the header */
			DSRConvert.int2TwoByte(fillLength, buffer, offset + 4);

			return fillLength;
		}
		catch(Exception e)
		{}
		
		return 0;
	
	}
	
	/**
	 * Get DSRPassport data, with the encoded passport put into a single array entry
	 * @param buffer
	 * @param offset - offset from the beginning of the buffer array
	 * @return the length of the passport data, 0 on error
	 */
	public int getPassportArrayData(byte[] buffer, int offset)
	{
		try
		{
			int ptr = offset;
			// This has the same 6-byte header layout as getData, with a different four-byte
			// marker.
			DSRConvert.int2FourByte(567898765, buffer, ptr);
			ptr += 6;
			int fillLength;
		
			/* add the passport header data */
			byte[] passportData = EncodeDecode.encodeBytePassport(this);
			
			// The whole encoded passport becomes one entry with tag 36, type 3 and a two-byte
			// length. If encoding yields null, only the 6-byte header is written.
			if (passportData != null)
			{	/* put tag for array */
				buffer[ptr] = 36;
				ptr++;
				/* set data type */
				buffer[ptr] = 3;
				ptr++;
				/* set length */
				int length = passportData.length;
				DSRConvert.int2TwoByte(length, buffer, ptr);
				ptr += 2;
				/* put passport data in buffer */
				System.arraycopy(passportData, 0, buffer, ptr, length);
				ptr += length;
			}
			
			// The length written at offset + 4 counts the header plus the entry, so a 40-byte
			// encoded passport gives 6 + 4 + 40 = 50.
			fillLength = ptr - offset;
			/* write the filled length in the header */
			DSRConvert.int2TwoByte(fillLength, buffer, offset + 4);
			
			return fillLength;
		}
		catch(Exception e)
		{}
		
		return 0;
	}
	
	/**
	 * Return the variable items as DSRPassportApplVarPart[]
	 */
	public DSRPassportApplVarPart[] getVarItems()
	{
		/* create new array */
		DSRPassportApplVarPart[] varPart = new DSRPassportApplVarPart[varItems.size()];
		/* return the list */
		return (DSRPassportApplVarPart[])varItems.toArray(varPart);
	}

	/**
	 * Add a byte variable item of the passport as array
	 * @param applId	 - ApplicationID 
	 * @param varId		 - Item Key
	 * @param value 	 - Item Value
	 */
	@Override
	public void addVarItemBytes(int applId, int varId, byte[] value)
	{
		/* new var part object*/
		DSRPassportApplVarPart varPart;
		/* create new object */ 
		varPart = new DSRPassportApplVarPart(applId, varId, value);
		/* add the new var part */
		varItems.add(varPart);
		/* calculate the new length of the var part */
		varItemsLength += varPart.getLength();
		/* increase the variable counter */
		varItemsCount++;
	}
	
	/**
	 * Add an integer variable item of the passport
	 * @param applId	 - ApplicationID 
	 * @param varId		 - Item Key
	 * @param value 	 - Item Value
	 */
	@Override
	public void addVarItemInteger(int applId, int varId, int value)
	{
		/* new var part object*/
		DSRPassportApplVarPart varPart;
		/* create new object */ 
		varPart	= new DSRPassportApplVarPart(applId, varId, value);
		/* add the new var part */
		varItems.add(varPart);
		/* calculate the new length of the var part */
		varItemsLength += varPart.getLength();
		/* increase the variable counter */
		varItemsCount++;		
	}
	
	/**
	 * Add a variable string item of the passport
	 * @param applId	 - ApplicationID 
	 * @param varId		 - Item Key
	 * @param value 	 - Item Value
	 */
	@Override
	public void addVarItemString(int applId, int varId, String value)
	{
		/* new var part object*/
		DSRPassportApplVarPart varPart;
		/* create new object */ 
		varPart	= new DSRPassportApplVarPart(applId, varId, value);
		/* add the new var part */
		varItems.add(varPart);
		/* calculate the new length of the var part */
		varItemsLength += varPart.getLength();
		/* increase the variable counter */
		varItemsCount++;		
	}
	
	/**
	 * Add a byte variable item of the passport as array.
	 * Warning! If the value is more than 16 bytes then only the first 16 bytes will be taken!
	 * @param applId	 - ApplicationID 
	 * @param varId		 - Item Key
	 * @param value 	 - Item Value
	 */
	@Override
	public void addVarItemGUID(int applId, int varId, byte[] value)
	{
		/* new var part object*/
		DSRPassportApplVarPart varPart;
		/* create new object */ 
		if (value.length > 16)
		{
			// Values longer than 16 bytes are cut to their first 16 bytes before the part is
			// built, so the stored length is at most 16 + 7 = 23.
			byte buffer[] = new byte[16];
			System.arraycopy(value, 0, buffer, 0, 16);
			varPart = new DSRPassportApplVarPart(applId, varId, buffer);
		}
		else
		{
			varPart = new DSRPassportApplVarPart(applId, varId, value);
		}
		// The byte[] constructor sets type 1, so the type is changed to 3 afterwards. The length
		// already computed stays valid because it does not depend on the type.
		varPart.setType(3);
		/* add the new var part */
		varItems.add(varPart);
		/* calculate the new length of the var part */
		varItemsLength += varPart.getLength();
		/* increase the variable counter */
		varItemsCount++;
	}
	
	/**
	 * Return the var item with the given application id and key
	 * @param applId - ApplicationID
	 * @param varId	 - Item Key
	 * @return the matching var item, null if none is found
	 */
	public DSRPassportApplVarPart getItem(int applId, int varId)
	{
		// This is a linear scan that returns the first match in insertion order. Duplicate applId
		// and key pairs are allowed by the add methods, and later ones are never returned here.
		int count = varItems.size();
		/* new var part object*/
		DSRPassportApplVarPart varPart;

		for (int i = 0; i < count; i++)
		{
			varPart = (DSRPassportApplVarPart)varItems.get(i);

			if ((varPart.getApplId() == applId) && (varPart.getKey() == varId))
			{
				return varPart;
			}
		}
		return null;
	}

	/**
	 * Set the variable items of the passport
	 * @param count	 - number of var items in the byte array
	 * @param byteArray - encoded var items
	 */
	public void setVarItems(int count, byte[] byteArray)
	{
		// The loop stops early when setVarItem returns -1, or when fewer than the 7 header bytes
		// remain. This means a short or damaged array yields fewer items than count, without an
		// error.
		int offset = 0;
		/* put the all var items to array */	
		for (int i = 0; i < count && offset >= 0 && offset + 7 <= byteArray.length; i++)
		{
			// Each parsed item goes through the addVarItem* methods, so varItemsLength and
			// varItemsCount grow as well. Calling this on a passport that already has items
			// appends rather than replaces.
			offset = setVarItem(byteArray, offset);
		}
	}

	/**
	 * Set the variable items of the passport
	 * @param varPart - [in] byte array with a single var part
	 * @param offset  - [in] start offset to check and get the var part
	 * @return offset + length which was read from the var part, or -1 if the var part does not fit into the array
	 */
	private int setVarItem(byte[] varPart, int offset)
	{
		/* length of the var part*/
		int length;
		/* type of te var part*/
		int type;
		/* application id */
		int applId;
		/* application internal identifier */
		int applKey;
		/* variable item ofsset to var part */
		int varOffset = offset;

		// The part header is applId (2 bytes), key (2 bytes), type (1 byte) and total length (2
		// bytes), 7 bytes in all, matching DSRPassportApplVarPart.getByteArray.
		applId = ConvertHelper.twoByte2Int(varPart, varOffset);
		varOffset += 2;
		
	 	applKey = ConvertHelper.twoByte2Int(varPart, varOffset);
		varOffset += 2;
		
		type   = ConvertHelper.oneByte2Int(varPart, varOffset);
		varOffset += 1;
		
		length = ConvertHelper.twoByte2Int(varPart, varOffset);
		varOffset += 2;
		
		/* get the value of the varpart */
		if (type == 2)
		{
			// Integer parts always carry exactly four value bytes. The encoded length field is
			// read but not used for them.
			if (varOffset + 4 > varPart.length)
			{
				return -1;
			}
			int value;
			/* get the integer value */
			value = ConvertHelper.fourByte2Int(varPart, varOffset);
			varOffset += 4;
			/* set the integer value */
			addVarItemInteger(applId, applKey, value);
		}
		else
		{
			// The stored length includes the 7 header bytes, so a length field of 12 means 5 value
			// bytes. A value below 7, or one that runs past the array, returns -1.
			length -= 7;
			if (length < 0 || length > varPart.length - varOffset)
			{
				return -1;
			}
			byte[] value = new byte[length];
			System.arraycopy(varPart, varOffset, value, 0, length);
			varOffset += length;
			// An unknown type still advances the offset past its value bytes but adds no item.
			if (type == 1)
			{
				addVarItemBytes(applId, applKey, value);
			}
			else if (type == 4)
			{
				// The bytes are decoded as UTF-8, the charset they are encoded with.
				addVarItemString(applId, applKey, new String(value, Charset.forName("UTF-8")));
			}
			else if (type == 3)
			{
				/* check if the received GUID is bigger than 16 byte an if -> shorten it to 16 */
				addVarItemGUID(applId, applKey, value);
			}
		}
		
		// The returned offset is where the next part starts.
		return varOffset;
	}

	/**
	 * Get the var section length
	 * @return var section length
	 */
	public int getVarItemsLength()
	{
		return varItemsLength;
	}
	
	/**
	 * Get the number of var items
	 * @return var item count
	 */
	public int getVarItemsCount()
	{
		return varItemsCount;
	}
	
	/**
	 * Get the all Var Parts of this passport as byte array
	 * @return all Var Parts as Byte array
	 */
	public byte[] getBytesVarItems()
	{
		int size  = varItems.size();
		// The array is sized from varItemsLength, the sum of each part's getLength(). Each part's
		// getByteArray() also returns getLength() bytes, so the copies fill it exactly.
		byte[] byteArray = new byte[varItemsLength];
		int offset     = 0;
		/* new var part object*/
		DSRPassportApplVarPart varPart;
		/* put the all var items to array */	
		for (int i = 0; i < size; i++)
		{
			/* get the varPart */
			varPart = (DSRPassportApplVarPart)varItems.get(i);
			/* get the value as byte array */
			byte[] varArray = varPart.getByteArray();
			/* add the var part to array */
			System.arraycopy(varArray, 0, byteArray, offset, varArray.length);
			/* increase the array cursor */
			offset += varArray.length;
		}
		/* return the parts array */
		return byteArray;
	}
	
	/**
	 * Get the passport version
	 * @return version
	 */
	public int getPassportVersion()
	{
		return version;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#addSATToTraceFlag()
	 */
	@Override
	public void addSATToTraceFlag()
	{
		//not implemented for plain passport
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#clear()
	 */
	@Override
	public void clear()
	{
		//not implemented for plain passport
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#isSATSetInTraceFlag()
	 */
	@Override
	public boolean isSATSetInTraceFlag()
	{
		//not implemented for plain passport
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#isValid()
	 */
	@Override
	public boolean isValid() 
	{
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#removeSATFromFraceFlag()
	 */
	@Override
	public void removeSATFromFraceFlag()
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setAction(java.lang.String)
	 */
	@Override
	public boolean setAction(String action)
	{
		//not implemented for plain passport
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setActionType(int)
	 */
	@Override
	public void setActionType(int actionTypeInternal)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setByNetPassport(byte[])
	 */
	@Override
	public boolean setByNetPassport(byte[] passportData)
	{
		//not implemented for plain passport
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setByPassport(com.sap.smd.jdsr.statistics.DsrIPassport)
	 */
	@Override
	public void setByPassport(DsrIPassport ppt)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setCompName(java.lang.String)
	 */
	@Override
	public boolean setCompName(String systemId)
	{
		//not implemented for plain passport
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setConnectionCounter(int)
	 */
	@Override
	public void setConnectionCounter(int connectionCounter)
	{
	
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setConnectionIdBytes(byte[])
	 */
	@Override
	public void setConnectionIdBytes(byte[] connectionId)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setPrevCompName(java.lang.String)
	 */
	@Override
	public boolean setPrevCompName(String prevSystemId)
	{
		//not implemented for plain passport
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setService(int)
	 */
	@Override
	public void setService(int serviceType)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setTransId(java.lang.String)
	 */
	@Override
	public boolean setTransId(String transId)
	{
		//not implemented for plain passport
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.smd.jdsr.statistics.DsrIPassport#setUserId(java.lang.String)
	 */
	@Override
	public boolean setUserId(String userId)
	{
		//not implemented for plain passport
		return false;
	}
	
}
