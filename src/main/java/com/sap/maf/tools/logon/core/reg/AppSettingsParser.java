/*
 * Turns an application-settings payload from the server, in XML or JSON, into a map of named
 * settings, using the service's $metadata as the schema. parseCsdlDocument must run first: it
 * parses the metadata into csdlDocument and looks up the Connections entity set, and
 * parseRawSettings reads both fields. parseRawSettings rewrites known payload shapes and decodes
 * the payload into one entity through the xscript library, using the inner data context.
 * generateSettingsProperties then walks that entity's properties: plain properties become
 * AppSettingsProperty entries, and feature vector policy collections become maps of
 * FeatureVectorPolicy built by createPolicyItem. convertXScriptData and convertTypeFromXScript map
 * xscript values and types to Java values and Edm type names.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonElement;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonReader;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Helper class for the <a
 * href="com.sap.maf.tools.logon.core.reg.AppSettings"
 * >AppSettings</a> class.
 */
class AppSettingsParser {

	/**
	 * Each INCORRECT_ constant below is used as a replaceAll pattern, and the matching CORRECT_
	 * constant replaces every match. This one turns each bare <d:element opening into one typed as
	 * Collection(applications.FeatureVectorPolicy).
	 */
	private static final String CORRECT_ELEMENT_TAG = "<d:element m:type=\"Collection(applications.FeatureVectorPolicy)\"";
	/**
	 * Declaration of FeatureVectorPolicy as a typed Collection(...), substituted in
	 * parseCsdlDocument for the CollectionKind form below.
	 */
	private static final String CORRECT_FEATUREVECTOR_POLICY_META = "<Property Name=\"FeatureVectorPolicy\" Type=\"Collection(applications.FeatureVectorPolicy)\" Nullable=\"true\"></Property>";
	/**
	 * Only the prefix is matched, so the type name inside the parentheses is kept when Bag is
	 * rewritten to Collection.
	 */
	private static final String CORRECT_TYPE_DEF = "m:type=\"Collection";
	private static final String LOG_TAG = "AppSettingsParser";

	private static final String INCORRECT_ELEMENT_TAG = "<d:element";
	/**
	 * Used as a regex, so each dot in it matches any character, not only a literal dot.
	 */
	private static final String INCORRECT_FEATUREVECTOR_POLICY_META = "<Property Name=\"FeatureVectorPolicy\" Type=\"applications.FeatureVectorPolicy\" Nullable=\"true\" CollectionKind=\"Collection\"></Property>";
	private static final String INCORRECT_TYPE_DEF = "m:type=\"Bag";
	/**
	 * Set by parseCsdlDocument; its entity type is the schema that every settings payload is
	 * decoded against.
	 */
	private EntitySet connectionsES;
	/**
	 * Null until parseCsdlDocument runs; each data context created in parseRawSettings is built
	 * from it.
	 */
	private CsdlDocument csdlDocument;
	/**
	 * Null when built with the default constructor; in that case ProxyApplicationEndpoint keeps
	 * the value sent by the server.
	 */
	private SMPChannel smpChannel;
	
	/**
	 * Default constructor.
	 */
	protected AppSettingsParser() {

	}

	/**
	 * Main constructor for the parser
	 * 
	 * @param smpChannel
	 *            the channel used to establish communication with the SMP
	 *            server. Used for error reporting and for generating the
	 *            SMP base URL.
	 */
	protected AppSettingsParser(SMPChannel smpChannel) {
		this.smpChannel = smpChannel;
	}

	/**
	 * Initializes the parser to be able to work with the specified server's metadata.
	 * 
	 * @param metaData a string containing the $metadata received from the server.
	 */
	protected void parseCsdlDocument(String metaData) {
		// The metadata is rewritten before parsing so that FeatureVectorPolicy is declared as
		// Collection(applications.FeatureVectorPolicy), a name the inner context's getComplexType
		// can unwrap.
		String replaceAll = metaData.replaceAll(INCORRECT_FEATUREVECTOR_POLICY_META, CORRECT_FEATUREVECTOR_POLICY_META);
		csdlDocument = new CsdlParser().parse(replaceAll, "");
		// parseRawSettings decodes every payload as one entity of this set's type.
		connectionsES = csdlDocument.getEntitySets().get("applications.Container/Connections");
	}

	/**
	 * Converts data in the XML/JSON format into an internal "representation"
	 * applicationSettings dictionary.
	 * 
	 * @param rawSettings
	 *            the settings payload received from the server.
	 * @param format
	 *            whether the format is XML or JSON.
	 * @throws LogonCoreException if the settings cannot be converted.
	 * 
	 * @return a dictionary containing all entries for the application settings
	 *         retrieved for the server.
	 */
	protected HashMap<String, Object> parseRawSettings(String rawSettings, AppSettings.SETTINGS_INPUT_FORMAT format)
			throws LogonCoreException {

		EntityValue entityValue;

		if (format == AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT) {
			// Example: m:type="Bag(applications.FeatureVectorPolicy)" becomes
			// m:type="Collection(applications.FeatureVectorPolicy)", and the next step turns
			// <d:element> into <d:element m:type="Collection(applications.FeatureVectorPolicy)">.
			String preparedPayload = rawSettings.replaceAll(INCORRECT_TYPE_DEF, CORRECT_TYPE_DEF);
			preparedPayload = preparedPayload.replaceAll(INCORRECT_ELEMENT_TAG, CORRECT_ELEMENT_TAG);

			XmlDocument xmlDoc = XmlDocument.parse(preparedPayload);
			XmlElement rootElement = xmlDoc.getRootElement();
			
			// A fresh context is made for each call and passes the format code and the metadata's
			// version code to the xscript decoder; the codes are 1 for XML and 2 for JSON.
			DataContext dc = new AppSettingsDefaultDataContext(csdlDocument);
			// 1 = XML format
			((AppSettingsDefaultDataContext)dc).setFormat(1);
			((AppSettingsDefaultDataContext)dc).setVersionCode(csdlDocument.getVersionCode());
			// The root XML element is read as a single entity of the Connections type.
			entityValue = AtomValue.getEntity(rootElement, connectionsES.getEntityType(), dc.forEntity(connectionsES));
		} else {
			// Accepted JSON shapes: {"value":[{...}]} uses only the first array item,
			// {"value":{...}} uses that object, and {"d":{...}} uses the inner object. An object
			// with neither key is decoded as it is.
			JsonObject appSettingsJSON = (JsonObject) JsonReader.read(rawSettings);

			JsonElement dValue = appSettingsJSON.get("value");
			if (dValue == null) {
				dValue = appSettingsJSON.get("d");
				if (dValue != null) {
					JsonObject dImpl = (JsonObject) appSettingsJSON.get("d");
					// In the "d" form the policies arrive as {"results":[...]}; the array is
					// lifted up so that FeatureVectorPolicy holds the list directly.
					JsonObject featureVectorPoliciesResult = dImpl.getObject("FeatureVectorPolicy");
					if(featureVectorPoliciesResult != null){
						// unwrap the "results" array of the policies
						JsonArray fvpArray = featureVectorPoliciesResult.getArray("results");
						dImpl.setArray("FeatureVectorPolicy", fvpArray);
					}
					
					appSettingsJSON = dImpl;
				}
			} else if (dValue instanceof JsonArray) {
				// Only the first entry of a value array is used; any later entries are ignored.
				appSettingsJSON = (JsonObject) ((JsonArray) dValue).get(0);
			} else
				appSettingsJSON = (JsonObject) dValue;

			DataContext dc = new AppSettingsDefaultDataContext(csdlDocument);
			// 2 = JSON format
			((AppSettingsDefaultDataContext)dc).setFormat(2);
			((AppSettingsDefaultDataContext)dc).setVersionCode(csdlDocument.getVersionCode());
			entityValue = JsonValue.getEntity(appSettingsJSON, connectionsES.getEntityType(), dc.forEntity(connectionsES));
		}
		return generateSettingsProperties(entityValue);
	}

	/**
	 * Builds one policy from an EntityValue (navigation case) or a ComplexValue (complex
	 * collection case); any other type fails the cast. Eight property names, matched ignoring
	 * case, go to dedicated setters as strings. Every other property goes to the
	 * additional-properties map, keyed by its exact name.
	 */
	private FeatureVectorPolicy createPolicyItem(Object entityProperties, PropertyInfoList propertyInfoList) throws LogonCoreException {
		
		FeatureVectorPolicy policy = new FeatureVectorPolicy();
		HashMap<String, AppSettingsReadOnlyProperty> otherProperties = new HashMap<String, AppSettingsReadOnlyProperty>();

		for (int i = 0; i < propertyInfoList.length(); i++) {
			PropertyInfo propertyInfo = propertyInfoList.get(i);
			DataValue dataValue;
			if (entityProperties instanceof EntityValue) {
				EntityValue propertyValue = (EntityValue)entityProperties;
				dataValue = propertyValue.getValue(propertyInfo);
			} else {
				ComplexValue propertyValue = (ComplexValue)entityProperties;
				dataValue = propertyValue.getValue(propertyInfo);
			}
			Object value = convertXScriptData(dataValue);
			// Known fields get the value's toString(). They get an empty string when the value is
			// null or is a nested complex or entity value, since convertXScriptData returns null
			// for those.
			final String settingValue = (value != null) ? value.toString() : ""; //$NON-NLS-1$

			if (propertyInfo.getName().equalsIgnoreCase("Id")) { //$NON-NLS-1$
				policy.setId(settingValue);
			} else if (propertyInfo.getName().equalsIgnoreCase("Name")) { //$NON-NLS-1$
				policy.setName(settingValue);
			} else if (propertyInfo.getName().equalsIgnoreCase("PluginName")) { //$NON-NLS-1$
				policy.setPluginName(settingValue);
			} else if (propertyInfo.getName().equalsIgnoreCase("Description")) { //$NON-NLS-1$
				policy.setDescription(settingValue);
			} else if (propertyInfo.getName().equalsIgnoreCase("JSModule")) { //$NON-NLS-1$
				policy.setJsModule(settingValue);
			} else if (propertyInfo.getName().equalsIgnoreCase("DisplayName")) { //$NON-NLS-1$
				policy.setDisplayName(settingValue);
			} else if (propertyInfo.getName().equalsIgnoreCase("WhiteList")) { //$NON-NLS-1$
				policy.setWhitelist(settingValue);
			} else if (propertyInfo.getName().equalsIgnoreCase("Version")) { //$NON-NLS-1$
				policy.setVersion(settingValue);
			} else {
				// Unknown properties keep the converted object itself, not its string, together
				// with their metadata flags and Edm type name.
				AppSettingsReadOnlyProperty entry = new AppSettingsReadOnlyProperty(value);
				entry.setName(propertyInfo.getName());
				entry.setNullable(propertyInfo.isNullable());
				entry.setReadOnly(propertyInfo.getReadOnly());
				entry.setTypeName(convertTypeFromXScript(propertyInfo.getType()));
				otherProperties.put(propertyInfo.getName(), entry);
			}
		}
		policy.setAdditionalProperties(otherProperties);
		return policy;
	}
	
	/**
	 * Result map keys are property names from the metadata. Each value is either an
	 * AppSettingsProperty for a plain property, or a HashMap from policy id to FeatureVectorPolicy
	 * for navigation properties and for the complex list named FeatureVectorPolicy.
	 */
	private HashMap<String, Object> generateSettingsProperties(EntityValue entityValue) throws LogonCoreException {
		HashMap<String, Object> pairMap = new HashMap<String, Object>();
		PropertyInfoList propertyInfoList = entityValue.getEntityType().getPropertyList();

		for (int i = 0; i < propertyInfoList.length(); i++) {
			PropertyInfo propertyInfo = propertyInfoList.get(i);
			// A navigation property is read as a list of entities, and each entity becomes a
			// policy built from its structural properties. A null value leaves no entry for that
			// name.
			if (propertyInfo.isNavigation()) {
				HashMap<String, FeatureVectorPolicy> featureVectorPoliciesHashMap = new HashMap<String, FeatureVectorPolicy>();
				DataValue dataValue = entityValue.getValue(propertyInfo);
				if (dataValue != null) {
					EntityValueList nestedList = (EntityValueList)dataValue; 
					for (int j = 0; j < nestedList.length(); j++) {
						EntityValue policyEntity = nestedList.get(j);
						FeatureVectorPolicy newPolicyItem = createPolicyItem(policyEntity, policyEntity.getEntityType().getStructuralProperties());
						if (newPolicyItem != null) {
							// Policies are keyed by id, so of two policies with the same id only
							// the last one is kept. Policies without an Id share the empty-string
							// key.
							featureVectorPoliciesHashMap.put(newPolicyItem.getId(), newPolicyItem);
						}
					}
					pairMap.put(propertyInfo.getName(), featureVectorPoliciesHashMap);
				} 
			} else
			if (propertyInfo.getDataType().isComplexList()) {
				// feature vector policies come as a complex collection of the connection
				if (propertyInfo.getName().equalsIgnoreCase("FeatureVectorPolicy")) {
					// Same id-keyed map as in the navigation case, built from complex values
					// instead of entities.
					HashMap<String, FeatureVectorPolicy> featureVectorPoliciesHashMap = new HashMap<String, FeatureVectorPolicy>();
					ComplexValueList complexList = entityValue.getComplexList(propertyInfo);

					final int complexListLength = complexList.length();
					for (int j = 0; j < complexListLength; j++) {
						ComplexValue featureVectorPolicyCV = complexList.get(j);
						ComplexType featureVectorPolicyCT = featureVectorPolicyCV.getComplexType();
						PropertyInfoList featureVectorPolicyPIL = featureVectorPolicyCT
								.getStructuralProperties();
						
						FeatureVectorPolicy newPolicyItem = createPolicyItem(featureVectorPolicyCV, featureVectorPolicyPIL);
						if (newPolicyItem != null) {
							featureVectorPoliciesHashMap.put(newPolicyItem.getId(), newPolicyItem);
						}
					}
					pairMap.put(propertyInfo.getName(), featureVectorPoliciesHashMap);
				} else {
					// other complex lists are only logged
					writeLog("other complex type found " + propertyInfo.getName());
				}
			} else {
				// real property
				Object value = convertXScriptData(entityValue.getValue(propertyInfo));
				// AppSettingsProperty is used so that the value can be replaced later; replacing
				// it marks the entry dirty.
				AppSettingsProperty property = new AppSettingsProperty(value);
				property.setName(propertyInfo.getName());
				property.setNullable(propertyInfo.isNullable());
				property.setReadOnly(propertyInfo.getReadOnly());
				property.setTypeName(convertTypeFromXScript(propertyInfo.getType()));
				// the proxy application endpoint is replaced by the base URL generated by the channel
				if(smpChannel != null && propertyInfo.getName().equals("ProxyApplicationEndpoint")){
					// setValue marks this entry dirty, so a replaced endpoint reports isDirty() as
					// true.
					property.setValue(smpChannel.generateSMPBaseURL());
				}
				
				pairMap.put(propertyInfo.getName(), property);
			}
		}
		return pairMap;
	}

	/**
	 * Maps string, binary, boolean, byte, short, int and long to their Edm names; short becomes
	 * Edm.Int16, int Edm.Int32 and long Edm.Int64. Every other code, including decimal and date
	 * types, falls through to Edm.Complex.
	 */
	private String convertTypeFromXScript(DataType t) throws LogonCoreException {
		int typeCode;
		String propertyType = "Edm.Complex";
		try {
			typeCode = t.getCode();
			switch (typeCode) {
			case DataType.STRING:
				propertyType = "Edm.String";
				break;
			   case DataType.BINARY: 
				   return "Edm.Binary";
			   case DataType.BOOLEAN: 
				   return "Edm.Boolean";
			   case DataType.BYTE: 
				   return "Edm.Byte";
			   case DataType.SHORT: 
				   return "Edm.Int16";
			   case DataType.INT: 
				   return "Edm.Int32";
			   case DataType.LONG: 
				   return "Edm.Int64";
			}
		} catch (RuntimeException re) {
			// A runtime failure while reading the type code is logged, then rethrown as
			// LogonCoreException with the cause attached.
			writeLog("unknown data type found: " + t.getName()); //$NON-NLS-1$
			throw new LogonCoreException(LOG_TAG, "unknown data type found: " + t.getName(), re); //$NON-NLS-1$
		}
		return propertyType;
	}
	
	/**
	 * Unwraps an xscript value into a plain Java object. Scalar types return their getValue
	 * result, date and time types return a Calendar, and nested complex or entity values return
	 * null, as does null input. Other type codes raise LogonCoreException, and runtime failures
	 * such as a failed cast are wrapped in one.
	 */
	private Object convertXScriptData(DataValue propertyInfo) throws LogonCoreException {
		if (propertyInfo == null) {
			return null;
		}
		Object ret = null;
		int typeCode;
		try {
			typeCode = propertyInfo.getDataType().getCode();
		   switch (typeCode) {
		    case DataType.STRING:
		     ret = ((StringValue)propertyInfo).getValue();
		     break;
		    case DataType.BINARY:
		     ret = ((BinaryValue)propertyInfo).getValue();
		     break;
		    case DataType.BOOLEAN:
		     ret = ((BooleanValue)propertyInfo).getValue();
		     break;
		    case DataType.CHAR:
		     ret = ((CharValue)propertyInfo).getValue();
		     break;
		    case DataType.BYTE:
		     ret = ((ByteValue)propertyInfo).getValue();
		     break;
		    case DataType.SHORT:
		     ret = ((ShortValue)propertyInfo).getValue();
		     break;
		    case DataType.INT:
		     ret = ((IntValue)propertyInfo).getValue();
		     break;
		    case DataType.LONG:
		     ret = ((LongValue)propertyInfo).getValue();
		     break;
		    case DataType.INTEGER:
		    	ret = ((IntegerValue)propertyInfo).getValue();
			     break;
		   case DataType.DECIMAL:
			   ret = ((DecimalValue)propertyInfo).getValue();
			     break;
		   case DataType.FLOAT:
			   ret = ((FloatValue)propertyInfo).getValue();
			     break;
		   case DataType.DOUBLE:
			   ret = ((DoubleValue)propertyInfo).getValue();
			     break;
		    case DataType.UNSIGNED_BYTE:
		     ret = ((UnsignedByte)propertyInfo).getValue();
		     break;
		   case DataType.LOCAL_DATE:
			   // Calendar.getInstance uses the default time zone, and clear() resets every field
			   // so only the fields set below carry data. Example: month 3 in the value is stored
			   // as Calendar.MONTH 2.
			   final LocalDate localDate = (LocalDate)propertyInfo;
			   Calendar cal = Calendar.getInstance();
			   cal.clear();
			   cal.set(Calendar.YEAR, localDate.getYear());
			   cal.set(Calendar.MONTH,localDate.getMonth()-1); //Java Calendar months are in range 0-11
			   cal.set(Calendar.DAY_OF_MONTH,localDate.getDay());
			   return cal;
		   case DataType.LOCAL_TIME:
			   // Only the time fields are set; the date fields keep their cleared defaults.
			   final LocalTime localTime = (LocalTime)propertyInfo;
			   Calendar timeCal = Calendar.getInstance();
			   timeCal.clear();
			   timeCal.set(Calendar.HOUR_OF_DAY,localTime.getHour());
			   timeCal.set(Calendar.MINUTE,localTime.getMinute() );
			   timeCal.set(Calendar.SECOND,localTime.getSecond());
			   // Nanoseconds divided by 1,000,000 give milliseconds; 5,000,000 ns is stored as 5 ms.
			   timeCal.set(Calendar.MILLISECOND,localTime.getNano()/1000000);
			   return timeCal;
		   case DataType.LOCAL_DATE_TIME:
			   // Besides date and time, day of week and day of year are also copied from the
			   // value, and nanoseconds are truncated to whole milliseconds as in the time case.
			   final LocalDateTime dateTime = (LocalDateTime)propertyInfo;
			   Calendar calendar = Calendar.getInstance();
			   calendar.clear();
			   calendar.set(Calendar.YEAR, dateTime.getYear());
			   calendar.set(Calendar.MONTH,dateTime.getMonth() - 1); //Java Calendar months are in range 0-11
			   calendar.set(Calendar.DAY_OF_MONTH,dateTime.getDay());
			   calendar.set(Calendar.DAY_OF_WEEK,dateTime.getDayOfWeek());
			   calendar.set(Calendar.DAY_OF_YEAR,dateTime.getDayOfYear());
			   calendar.set(Calendar.HOUR,dateTime.getHour());
			   calendar.set(Calendar.MINUTE,dateTime.getMinute() );
			   calendar.set(Calendar.SECOND,dateTime.getSecond());
			   calendar.set(Calendar.MILLISECOND,dateTime.getNano() / 1000000);
			   return calendar;
		   case DataType.GLOBAL_DATE_TIME:
			   // Fields are copied exactly as in the local date-time case, into a Calendar in the
			   // default time zone.
			   final GlobalDateTime gTime = (GlobalDateTime)propertyInfo;
			   Calendar gCalendar = Calendar.getInstance();
			   gCalendar.clear();
			   gCalendar.set(Calendar.YEAR, gTime.getYear());
			   gCalendar.set(Calendar.MONTH,gTime.getMonth() - 1); //Java Calendar months are in range 0-11
			   gCalendar.set(Calendar.DAY_OF_MONTH,gTime.getDay());
			   gCalendar.set(Calendar.DAY_OF_WEEK,gTime.getDayOfWeek());
			   gCalendar.set(Calendar.DAY_OF_YEAR,gTime.getDayOfYear());
			   gCalendar.set(Calendar.HOUR,gTime.getHour());
			   gCalendar.set(Calendar.MINUTE,gTime.getMinute() );
			   gCalendar.set(Calendar.SECOND,gTime.getSecond());
			   gCalendar.set(Calendar.MILLISECOND,gTime.getNano() / 1000000);
			   return gCalendar;
		    // Nested values are handled by generateSettingsProperties and createPolicyItem, so
		    // here they convert to null.
		    case DataType.COMPLEX_VALUE: case DataType.ENTITY_VALUE:	   case DataType.COMPLEX_VALUE_LIST: case DataType.ENTITY_VALUE_LIST: // not converted
		    	return null;
		   default:
		    {
		     // The thrown exception carries the unrecognized type name in its message.
		     writeLog("Unrecognized data type: " + propertyInfo.getDataType().getName());
		     throw new LogonCoreException("Unrecognized data type", "type is: " + propertyInfo.getDataType().getName());
		    }
		   }
		  }
		  catch(RuntimeException re) {
			  writeLog("Exception occured during parsing appsettings: " + re.getMessage());
			  throw new LogonCoreException("Exception occured during parsing appsettings", re.getMessage(), re);
		  }
		  return ret;
	}

	/**
	 * Errors go to MAFLogger when supportability is off. Otherwise they go to the channel's
	 * smpLogger, which requires smpChannel to be set.
	 */
	private void writeLog(String logMessage) {
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability() ) {
			MAFLogger.e(LOG_TAG, logMessage);
		} else {
			smpChannel.smpLogger.logError(logMessage);
		}
	}
	
	/**
	 * Data context handed to the xscript decoders. Type lookups are answered from the parsed
	 * metadata, and it carries a format code that is 0 until parseRawSettings sets 1 for XML or 2
	 * for JSON.
	 */
	class AppSettingsDefaultDataContext extends DataContext{
		private CsdlDocument csdl;
		private int format;

		public AppSettingsDefaultDataContext(CsdlDocument csdl){
			super(csdl);
			format = 0;
			this.csdl = csdl;
		}
		
		public CsdlDocument getCsdl(){
			return csdl;
		}
		
		public int getFormat(){
			return format;
		}
		
		public void setFormat(int value){
			format = value;
		}
		
		@Override
		public ComplexType getComplexType(String complexTypeName){
			// Collection-wrapped names are unwrapped before lookup. Example:
			// "Collection(applications.FeatureVectorPolicy)" loses the 11-character prefix and
			// everything from the first ")" on, giving "applications.FeatureVectorPolicy". A name
			// with the prefix must also contain a closing parenthesis.
			String collectionPrefix = "Collection(";
			if(complexTypeName.startsWith(collectionPrefix)){
				int index1 = collectionPrefix.length();
				int index2 = complexTypeName.indexOf(")", index1);
				String simpleTypeName = complexTypeName.substring(index1, index2);
				return getCsdl().getComplexType(simpleTypeName);
			}else
				return getCsdl().getComplexType(complexTypeName);
		}
		
		@Override
		public EntityType getEntityType(String entityTypeName){
			return getCsdl().getEntityType(entityTypeName);
		}
		
		@Override
		public EntitySet getEntitySet(String entitySetName){
			return getCsdl().getEntitySet(entitySetName);
		}
		
		public Object getDocument(DataType type, String string){
			return null;
		}
		
	}
}
