package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * The DSRPassportApplVarPart is for representing an additional Application
 * Part inside the DSRPassport Class. An object of this type contains
 * the applicationID, an internal key if the Application wants to specify
 * more parts and of cause a value. This value could be a integer or a
 * String or a ByteArray.
 */
public class DSRPassportApplVarPart implements Serializable
{
	/**
	 * Serial version identifier for serialize a DSRPassportApplVarPart object 
	 */
	private static final long serialVersionUID = -5957611665212029402L; 
	
	/**
	 * Static definitions of the different types to create with this object
	 * Byte type  
	 */
	private static final int BYTE_TYPE    = 1;
    /**
     * Integer type
     */
	private static final int INTEGER_TYPE  = 2;
	/**
	 * GUID type
	 */
	private static final int GUID_TYPE  = 3;
	/**
	 * String type
	 */
	private static final int STRING_TYPE   = 4;

	/**
	 * Internal representation of the applicationID
	 */
	private int applId;
	/**
	 * Internal representation of the key which is specified by the application
	 */
	private int applKey;
	/**
	 * Internal representation of the value type
	 */
	private int type;
	/**
	 * Internal representation of the length
	 */
	private int length;
	/**
	 * Internal representation of a byte array if type is a byte array
	 */
	private byte[] byteValue;
	/**
	 * Internal representation of the value if type is a integer
	 */
	private int  intValue;
	/**
	 * Internal representation of the value if type is a string
	 */
	private String strValue;
	
	/**
	 * Constructor of the varPart object. A integer value will be set.
	 * After constructing the length will be calculated by the type and length
	 * of the value. This will be complete after setting type and length.
	 * @param applId - for the application itself
	 * @param applKey - internal key if the application wants more parts
	 * @param value - of cause the value itself
	 */
	public DSRPassportApplVarPart(int applId, int applKey, int value)
	{
		// Every field is first reset to a neutral value so that the getters for the other value
		// types return 0, null or "" for this part.
		this.applId = 0;
		this.applKey = 0;
		type = 0;
		length = 0;
		byteValue = null;
		intValue = 0;
		strValue = "";
		
		this.applId = applId;
		this.applKey = applKey;
		type = INTEGER_TYPE;
		intValue = value;
		// The integer length is fixed at 4 + 7 = 11, whatever the value.
		setLength(value);
	}
	
	/**
	 * Constructor of the varPart object. A String value will be set.
	 * After constructing the length will be calculated by the type and length
	 * of the value. This will be complete after setting type and length.
	 * @param applId - for the application itself
	 * @param applKey - internal key if the application wants more parts
	 * @param value - of cause the value itself
	 */
	public DSRPassportApplVarPart(int applId, int applKey, String value)
	{
		this.applId = 0;
		this.applKey = 0;
		type = 0;
		length = 0;
		byteValue = null;
		intValue = 0;
		strValue = "";
		
		this.applId = applId;
		this.applKey = applKey;
		type = STRING_TYPE;
		strValue = value;
		// The length comes from the UTF-8 bytes of the value. A value of "ab" gives 2 + 7 = 9.
		setLength(value);
	}
	
	/**
	 * Constructor of the varPart object. A byte array value will be set.
	 * After constructing the length will be calculated by the type and length
	 * of the value. This will be complete after setting type and length.
	 * @param applId - for the application itself
	 * @param applKey - internal key if the application wants more parts
	 * @param value - of cause the value itself
	 */
	public DSRPassportApplVarPart(int applId, int applKey, byte[] value)
	{
		this.applId = 0;
		this.applKey = 0;
		type = 0;
		length = 0;
		byteValue = null;
		intValue = 0;
		strValue = "";
		
		this.applId = applId;
		this.applKey = applKey;
		type = BYTE_TYPE;
		byteValue = value;
		// The array is stored, not copied, so later changes by the caller show up in getByteArray.
		// A null value throws in setLength.
		setLength(value);
	}
	
	/**
	 * Get the byte array representation of the var part
	 * @return byte array of this var part
	 */
	public byte[] getByteArray()
	{
		/* prepare byte array and fill first header informations */
		byte[] encodePart = new byte[length];
		// The layout is applId, key, type and length (2 + 2 + 1 + 2 bytes), then the value from
		// offset 7. The total equals length, so a 5-byte value gives 12 bytes.
		ConvertHelper.int2TwoByte(applId, encodePart, 0);
		ConvertHelper.int2TwoByte(applKey, encodePart, 2);
		ConvertHelper.int2OneByte(type, encodePart, 4);
		ConvertHelper.int2TwoByte(length, encodePart, 5);
		
		/* instanciate a byte array for every possible type an add values to buffer */   		
		if (type == BYTE_TYPE || type == GUID_TYPE)
		{
			// GUID parts share the byte path. setType(3) therefore only changes the type byte that
			// is written.
			System.arraycopy(byteValue, 0, encodePart, 7, byteValue.length);
		}
		else if (type == STRING_TYPE)
		{
			// getBytes() here uses UTF-8, the same charset the length was measured in, so
			// the copied bytes fit within length - 7.
			byte[] tmpString = strValue.getBytes(Charset.forName("UTF-8"));
			System.arraycopy(tmpString, 0, encodePart, 7, tmpString.length);
		}
		else if (type == INTEGER_TYPE)
		{	/* for integer values the four bytes are needed */
			ConvertHelper.int2FourByte(intValue, encodePart, 7);
		}
		
		return encodePart;
	}
	
	/**
	 * Get the ApplId for this varPart
	 * @return applId - Application ID
	 */
	public int getApplId()
	{
		return applId;
	}
	
	/**
	 * Get the Key which is internal for the application
	 * @return applKey - Application internal key
	 */
	public int getKey()
	{
		return applKey;
	}
	
	/**
	 * Get the type for this varPart (integer, byte[], GUID or String)
	 * @return type - internal representation of the received or created type
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * Get the length of this varPart
	 * @return length - of the whole varPart with key and additional header information
	 */
	public int getLength()
	{
		return length;
	}
	
	/**
	 * Get the byte[] value of this varPart. This will be null if no byte value was set 
	 * @return byteValue - the byte value, or null
	 */
	public byte[] getBytes()
	{
		return byteValue;
	}
	
	/**
	 * Get the integer value of this varPart. This will be 0 if no integer value was set 
	 * @return intValue - the integer value
	 */
	public int getIntValue()
	{
		return intValue;
	}
	
	/**
	 * Get the String value of this varPart. This will be an empty string if no string value was set 
	 * @return strValue - the string value
	 */
	public String getStrValue()
	{
		return strValue;
	}
	
	/**
	 * Set a new applId for this varPart
	 * @param applId - new Application ID
	 */
	public void setApplId(int applId)
	{
		this.applId = applId;
	}
	
	/**
	 * Set a new Key which is internal for the application
	 * @param applKey - Application internal key
	 */
	public void setKey(int applKey)
	{
		this.applKey = applKey;
	}
	
	/**
	 * Set the type of the value
	 * @param type - for the value of this varPart (integer, byte[], GUID or String)
	 */
	public void setType(int type)
	{
		// Changing the type does not recompute the length. That is only consistent when byte and
		// GUID are switched, because they share the same value field.
		this.type = type;
	}
	
	/**
	 * Set the length of this varPart
	 * @param byteValue - used to get the right length of the varPart
	 */
	public void setLength(byte[] byteValue)
	{
		//overall length of var part is value length + key(2bytes), 
		//application id(2bytes), type(1byte) and length(2bytes) 
		length = byteValue.length + 7;
	}
	
	/**
	 * Set the length of this varPart
	 * @param intValue - integer value, always 4 bytes long
	 */
	public void setLength(int intValue)
	{
		//overall length of var part is integer value(4 bytes) + key(2bytes), 
		//application id(2bytes), type(1byte) and length(2bytes) 
		length = 4 + 7;
	}
	
	/**
	 * Set the length of this varPart
	 * @param strValue - used to get the right length of the varPart
	 */
	public void setLength(String strValue)
	{
		try
		{
			//get length of string converted to byte array
			//because UTF8 characters could possibly take up more than one byte
			byte[] byteArray = strValue.getBytes("UTF-8");
			// If UTF-8 encoding fails, length keeps its previous value, which is 0 when this is
			// called from the constructor.
			length = byteArray.length + 7;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Set the byte[] value of this varPart
	 * @param byteValue - new byte Array
	 */
	public void setByteValue(byte[] byteValue)
	{
		// This does not update the length, so setLength must be called with the new value before
		// getByteArray is used.
		this.byteValue = byteValue;
	}
	
	/**
	 * Set the integer value of this varPart
	 * @param intValue - new integer value
	 */
	public void setIntValue(int intValue)
	{
		this.intValue = intValue;
	}
	
	/**
	 * Set the String value of this varPart
	 * @param strValue - new string Value
	 */
	public void setStrValue(String strValue)
	{
		this.strValue = strValue;
	}
}
