/*
 * Holds the state used while binding, parsing and formatting data against a CSDL document:
 * bind-option bit flags, a version code, alias values, and a stack of expected entity sets with
 * optional derived types. The with* and for* methods change this same instance and return it, so
 * calls can be chained. pushExpected and withExpected grow the stack and popExpected shrinks it,
 * so callers must pair them. Every set, method and type lookup goes through the CSDL document set
 * by the constructor. makeRelative cuts a URI down to the part that begins at a known entity set
 * or data method.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.csdl.CsdlDocument;

public class DataContext {
	/**
	 * Bind options are distinct powers of two, combined with bitwise OR (see allowAlias) and
	 * tested with AND (see prepareToPatch), so several can be active at once.
	 */
	public static final int CHANGES_ONLY = 2;
	public static final int FULL_METADATA = 32;
	public static final int IN_QUERY_STRING = 512;
	public static final int IN_REQUEST_PATH = 256;
	public static final int IS_DELTA_RESPONSE = 1024;
	public static final int KEY_AND_CHANGES = 4;
	public static final int KEY_ONLY = 1;
	public static final int REQUIRES_TYPE = 64;
	public static final int SAP_ENTITY_STATE_ANNOTATIONS = 2048;
	public static final int SEND_TO_CLIENT = 8;
	public static final int SUPPORTS_ALIAS = 128;
	public static final int VALUE_TO_STRING = 16;

	private DataValueMap aliasValues_;
	private String avoidInPaths_;
	private int bindOptions_ = 0;
	private CsdlDocument csdlDocument_;
	private StructureType derivedType_;
	private boolean followNext_ = true;
	/**
	 * The last item is the current expectation, as returned by topExpected.
	 */
	private ExpectedItemList expectedStack = new ExpectedItemList();
	/**
	 * Zero until the constructor copies the document's code; withVersion never sets it back to
	 * zero.
	 */
	private int versionCode_ = 0;

	/**
	 * The document must be non-null, since its version code is read at once.
	 */
	public DataContext(CsdlDocument document) {
		setCsdlDocument(document);
		setVersionCode(document.getVersionCode());
	}

	/**
	 * Stores the value under a generated name and returns that name. The map is fetched, or newly
	 * made when none exists, and stored back so later calls share it. Names count from the map
	 * size: an empty map gives p1, the next call p2.
	 */
	String addAlias(DataValue value) {
		DataValueMap map = Default_new_DataValueMap.ifNull(getAliasValues());
		setAliasValues(map);
		String alias = CharBuffer.join2("p", IntFunction.toString(map.size() + 1));
		map.set(alias, value);
		return alias;
	}

	/**
	 * Only ever adds SUPPORTS_ALIAS; passing false leaves a flag that is already set in place.
	 */
	DataContext allowAlias(boolean allow) {
		if (allow) setBindOptions(getBindOptions() | DataContext.SUPPORTS_ALIAS);
		return this;
	}

	/**
	 * Depth-first search that checks the type itself, then each subtype's whole subtree in list
	 * order, and returns the first type whose name matches, or null. With A having subtypes B and
	 * C, and B having D, a search for D checks A, then B, then D, and stops there.
	 */
	public static ComplexType findActualComplex(ComplexType type, String typeName) {
		if (StringOperator.equal(type.getName(), typeName)) return type;
		ComplexTypeList subtypes = type.getSubtypes();
		if (subtypes != null) {
			int count = subtypes.length();
			for (int i = 0; i < count; i++) {
				ComplexType nested = subtypes.get(i);
				ComplexType result = findActualComplex(nested, typeName);
				if (result != null) return result;
			}
		}
		return null;
	}

	/**
	 * Same depth-first search as findActualComplex, over entity subtypes.
	 */
	public static EntityType findActualEntity(EntityType type, String typeName) {
		if (StringOperator.equal(type.getName(), typeName)) return type;
		EntityTypeList subtypes = type.getSubtypes();
		if (subtypes != null) {
			int count = subtypes.length();
			for (int i = 0; i < count; i++) {
				EntityType nested = subtypes.get(i);
				EntityType result = findActualEntity(nested, typeName);
				if (result != null) return result;
			}
		}
		return null;
	}

	public static DataContext forConversionToString() {
		return new ValueToStringContext();
	}

	/**
	 * A null set pushes nothing, unlike withExpected.
	 */
	public DataContext forEntity(EntitySet entitySet) {
		if (entitySet != null) pushExpected(entitySet);
		return this;
	}

	public DataContext forVersion(int versionCode) {
		return withVersion(versionCode);
	}

	public DataValueMap getAliasValues() {
		return aliasValues_;
	}

	public String getAvoidInPaths() {
		return avoidInPaths_;
	}

	public int getBindOptions() {
		return bindOptions_;
	}

	public ComplexType getComplexType(String name) {
		return getCsdlDocument().getComplexType(name);
	}

	public CsdlDocument getCsdlDocument() {
		return CheckProperty.isDefined(this, "DataContext.csdlDocument", csdlDocument_);
	}

	public DataMethod getDataMethod(String name) {
		return getCsdlDocument().getDataMethod(name);
	}

	public StructureType getDerivedType() {
		return derivedType_;
	}

	public EntitySet getEntitySet(String name) {
		return getCsdlDocument().getEntitySet(name);
	}

	public EntityType getEntityType(String name) {
		return getCsdlDocument().getEntityType(name);
	}

	public boolean getFollowNext() {
		return followNext_;
	}

	/**
	 * Reads the document's method map directly; makeRelative treats a null result as no match.
	 */
	public DataMethod getOptionalDataMethod(String name) {
		return getCsdlDocument().getDataMethods().get(name);
	}

	/**
	 * Searches the document's lookup sets; makeRelative treats a null result as no match.
	 */
	public EntitySet getOptionalEntitySet(String name) {
		return getCsdlDocument().getLookupSets().get(name);
	}

	public String getServiceRoot() {
		return "http://odata.host/";
	}

	public int getVersionCode() {
		return versionCode_;
	}

	public boolean hasMetadata() {
		return true;
	}

	/**
	 * Only the complex and entity type tables are checked.
	 */
	public boolean hasStructureType(String name) {
		CsdlDocument document = getCsdlDocument();
		return (document.getComplexTypes().has(name) || document.getEntityTypes().has(name));
	}

	/**
	 * Replaces an empty or placeholder expectation with a set that QueryParser infers from the
	 * given name. It acts only when the stack is empty or holds a single item whose set is
	 * EntitySet.undefined; that placeholder is removed before the push, so the stack ends with one
	 * item. Returns true only if a set was pushed.
	 */
	public boolean inferEntitySet(String entitySet) {
		if (entitySet != null) {
			ExpectedItemList stack = this.expectedStack;
			int length = stack.length();
			if (length == 0 || (length == 1 && stack.get(0).getEntitySet() == EntitySet.undefined)) {
				EntitySet inferred = QueryParser.inferEntitySet(entitySet, this);
				if (inferred != null) {
					if (length == 1) stack.removeLast();
					pushExpected(inferred);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scans the path after any scheme and host, ending a term at each '/', '?', '(' or ':' and at
	 * the end of the string. The first term that names an entity set or data method marks where
	 * the returned slice begins. Returns null when no term matches.
	 */
	public String makeRelative(String uri) {
		if (uri != null) {
			int start = 0;
			int index = StringFunction.indexOf(uri, "://");
			// With a scheme, scanning starts at the first '/' after it; a URI with nothing after
			// the host gives null.
			if (index != -1) {
				start = StringFunction.indexOfChar(uri, '/', index + 3);
				if (start == -1) return null;
			}
			int count = uri.length();
			int next = start;
			for (int i = start; i <= count; i++) {
				char ch;
				// Treating the end as '/' lets the last segment be tested too.
				if (i == count) ch = '/';
				else ch = uri.charAt(i);
				if ((ch == '/') || (ch == '?') || (ch == '(') || (ch == ':')) {
					String term = StringFunction.percentDecode(StringFunction.substring(uri, next, i));
					if (getOptionalEntitySet(term) != null) return StringFunction.slice(uri, next);
					if (getOptionalDataMethod(term) != null) return StringFunction.slice(uri, next);
					// Other delimiters end a term without moving its start. For svc/Orders(1)?x,
					// svc fails at the first '/', Orders is tested at '(', and the result is
					// Orders(1)?x.
					if (ch == '/') next = i + 1;
				}
			}
		}
		return null;
	}

	public String maybeRelative(String uri) {
		String relative = makeRelative(uri);
		if (relative != null) return relative;
		else return uri;
	}

	public final void popExpected() {
		expectedStack.removeLast();
	}

	/**
	 * Clears the old complex linked to a complex target; other values are left as they are.
	 */
	public void prepareToFormat(DataValue target) {
		if (target instanceof ComplexValue) {
			ComplexValue complex = (ComplexValue) target;
			complex.setOldComplex(null);
		}
	}

	/**
	 * Links the old complex to the new one only when both are complex and CHANGES_ONLY or
	 * KEY_AND_CHANGES is set; otherwise nothing is linked.
	 */
	public void prepareToPatch(DataValue newValue, DataValue oldValue) {
		if ((newValue instanceof ComplexValue) && (oldValue instanceof ComplexValue)) {
			ComplexValue newComplex = (ComplexValue) newValue;
			ComplexValue oldComplex = (ComplexValue) oldValue;
			int options = getBindOptions();
			if (((options & CHANGES_ONLY) != 0) || ((options & KEY_AND_CHANGES) != 0)) {
				newComplex.setOldComplex(oldComplex);
			}
		}
	}

	public final void pushExpected(EntitySet entitySet) {
		pushExpected(entitySet, null);
	}

	/**
	 * derivedType may be null, which is what the one-argument overload passes.
	 */
	public final void pushExpected(EntitySet entitySet, StructureType derivedType) {
		expectedStack.add(newExpectedItem(derivedType, entitySet));
	}

	/**
	 * Tables are tried in a fixed order: builtin, simple, enum, complex, entity. A name found in
	 * more than one resolves to the earliest, and an unknown name gives null.
	 */
	public DataType resolveAnyType(String name) {
		CsdlDocument document = getCsdlDocument();
		DataType builtin = document.getBuiltinTypes().get(name);
		if (builtin != null) return builtin;
		SimpleType simple = document.getSimpleTypes().get(name);
		if (simple != null) return simple;
		EnumType enumType = document.getEnumTypes().get(name);
		if (enumType != null) return enumType;
		ComplexType complex = document.getComplexTypes().get(name);
		if (complex != null) return complex;
		EntityType entity = document.getEntityTypes().get(name);
		if (entity != null) return entity;
		return null;
	}

	public void setAliasValues(DataValueMap aliasValues) {
		aliasValues_ = aliasValues;
	}

	public void setAvoidInPaths(String avoidInPaths) {
		avoidInPaths_ = avoidInPaths;
	}

	public void setBindOptions(int bindOptions) {
		bindOptions_ = bindOptions;
	}

	public void setCsdlDocument(CsdlDocument csdlDocument) {
		csdlDocument_ = csdlDocument;
	}

	public void setDerivedType(StructureType derivedType) {
		derivedType_ = derivedType;
	}

	public void setFollowNext(boolean followNext) {
		followNext_ = followNext;
	}

	public void setVersionCode(int versionCode) {
		versionCode_ = versionCode;
	}

	/**
	 * On an empty stack this returns a new placeholder with EntitySet.undefined and no derived
	 * type without pushing it, so the stack stays empty.
	 */
	public ExpectedItem topExpected() {
		ExpectedItemList stack = this.expectedStack;
		return (stack.length() == 0) ? newExpectedItem(null, EntitySet.undefined) : stack.last();
	}

	public DataContext withExpected(EntitySet entitySet) {
		return withExpected(entitySet, null);
	}

	/**
	 * Always pushes, even a null set; pop it afterwards with popExpected.
	 */
	public DataContext withExpected(EntitySet entitySet, StructureType derivedType) {
		pushExpected(entitySet, derivedType);
		return this;
	}

	public DataContext withOptions(int bindOptions) {
		setBindOptions(bindOptions);
		return this;
	}

	/**
	 * A version code of zero keeps the current one.
	 */
	public DataContext withVersion(int versionCode) {
		if (versionCode != 0) setVersionCode(versionCode);
		return this;
	}

	private static ExpectedItem newExpectedItem(StructureType derivedType, EntitySet entitySet) {
		ExpectedItem item = new ExpectedItem();
		item.setDerivedType(derivedType);
		item.setEntitySet(entitySet);
		return item;
	}
}
