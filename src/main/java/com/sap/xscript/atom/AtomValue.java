/*
 * Converts between the in-memory data model (entities, complex values, lists and primitives) and
 * Atom XML trees, in both directions. Version codes below 400 and from 400 upward select different
 * namespaces and some value encodings. On the writing side, formatDocument, formatCall and
 * formatLink build a root element and hand the value to fromDataValue. fromDataValue dispatches on
 * the type code to fromEntityValue, fromComplexValue and the list writers, which call back into it
 * for each nested value. On the reading side, parseDocument and the get* wrappers reach
 * toDataValue or a specific reader, and toDataValue dispatches the same way to toEntityValue,
 * toComplexValue and the list readers. Both directions read shared state from the DataContext: its
 * version code, its bind option bits, its metadata, and a stack of expected entity sets that
 * toEntityValue pushes and pops around each navigation link.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DoubleConstant;
import com.sap.xscript.core.FloatConstant;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;
import com.sap.xscript.data.BasicType;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.ChangedLinkList;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.CustomPath;
import com.sap.xscript.data.CustomPathList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataEquality;
import com.sap.xscript.data.DataInternal;
import com.sap.xscript.data.DataMethodCall;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.DataValueMap;
import com.sap.xscript.data.DataValueMap_Entry;
import com.sap.xscript.data.DataValueMap_EntryList;
import com.sap.xscript.data.DataVersion;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.ErrorResponse;
import com.sap.xscript.data.ErrorResponseList;
import com.sap.xscript.data.ExpectedItem;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.GuidValue;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.QueryFormatter;
import com.sap.xscript.data.QueryParser;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StreamLink;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.data.UnsignedShort;
import com.sap.xscript.data.YearMonthDuration;
import com.sap.xscript.http.HttpAddress;
import com.sap.xscript.xml.XmlAttributeList;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlDuration;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlNode;
import com.sap.xscript.xml.XmlNodeList;

/**
 * AtomValue interprets and formats Atom XML data.
 */
public abstract class AtomValue
{
	/**
	 * The two media types go into the type attribute of navigation links: ATOM_FEED for an inline
	 * collection, ATOM_ENTRY for single-valued links and for binding links.
	 */
	static final String ATOM_ENTRY = "application/atom+xml;type=entry";
	static final String ATOM_FEED = "application/atom+xml;type=feed";
	static final String AUTHOR = "author";
	static final String CONTENT = "content";
	static final String CONTEXT = "context";
	static final String COUNT = "count";
	static final String DELETED_ENTRY = "deleted-entry";
	static final String DELETED_LINK = "deleted-link";
	static final String DELTA = "delta";
	static final String EDIT = "edit";
	static final String EDIT_MEDIA = "edit-media";
	static final String ENTRY = "entry";
	static final String ETAG = "etag";
	static final String FEED = "feed";
	static final String HREF = "href";
	static final String ID = "id";
	static final String INLINE = "inline";
	static final String LINK = "link";
	/**
	 * Prefixed names are written as they stand into element and attribute names, relying on the
	 * xmlns:m and xmlns:d declarations that rootElement, formatCall or formatLink put on the root;
	 * the readers match unprefixed local names such as PROPERTIES, INLINE and COUNT instead.
	 */
	static final String M_CONTEXT = "m:context";
	static final String M_COUNT = "m:count";
	static final String M_DELETED_LINK = "m:deleted-link";
	static final String M_ELEMENT = "m:element";
	static final String M_ETAG = "m:etag";
	static final String M_INLINE = "m:inline";
	static final String M_LINK = "m:link";
	static final String M_NULL = "m:null";
	static final String M_TYPE = "m:type";
	static final String NAME = "name";
	static final String NEXT = "next";
	/**
	 * Used as the href of an inline link when the owning entity lacks a key or an entity set,
	 * since no canonical URL can then be built for it.
	 */
	static final String NO_KEY_HREF = "https://tools.ietf.org/html/rfc4287#section-4.2.7.1";
	static final String NS_DELTA = "http://docs.oasis-open.org/odata/ns/delta";
	static final String PROPERTIES = "properties";
	static final String REASON = "reason";
	static final String REF = "ref";
	static final String REL = "rel";
	static final String RELATIONSHIP = "relationship";
	static final String SCHEME = "scheme";
	static final String SELF = "self";
	static final String SOURCE = "source";
	static final String SRC = "src";
	static final String SUMMARY = "summary";
	static final String TARGET = "target";
	static final String TERM = "term";
	static final String TITLE = "title";
	static final String TYPE = "type";
	static final String T_DELETED_ENTRY = "t:deleted-entry";
	static final String UPDATED = "updated";
	/**
	 * The _RELATED, _EDIT_MEDIA and _MEDIARESOURCE constants are prefixes: a percent-encoded
	 * property name is appended to form a rel value, and the reader strips the prefix for the
	 * context's version code (400 or more picks V4_) to recover the name; the _SCHEME values are
	 * matched whole against a category's scheme attribute.
	 */
	static final String V3_EDIT_MEDIA = "http://schemas.microsoft.com/ado/2007/08/dataservices/edit-media/";
	static final String V3_MEDIARESOURCE = "http://schemas.microsoft.com/ado/2007/08/dataservices/mediaresource/";
	static final String V3_RELATED = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/";
	static final String V3_SCHEME = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
	static final String V4_EDIT_MEDIA = "http://docs.oasis-open.org/odata/ns/edit-media/";
	static final String V4_MEDIARESOURCE = "http://docs.oasis-open.org/odata/ns/mediaresource/";
	static final String V4_RELATED = "http://docs.oasis-open.org/odata/ns/related/";
	static final String V4_SCHEME = "http://docs.oasis-open.org/odata/ns/scheme";

	/**
	 * Picks the runtime complex type of a parsed element from its type attribute, using the text
	 * after any '#'. With no attribute the declared type stands. With metadata the context
	 * resolves the name, and any runtime failure is rethrown as AtomException; without metadata
	 * DataContext.findActualComplex searches from the declared type, which is also the fallback
	 * when it finds nothing.
	 */
	private static ComplexType actualComplexType(XmlElement element, ComplexType defaultType, DataContext context)
	{
		String name = actualTypeName(element, AtomValue.TYPE);
		if (null == name)
		{
			return defaultType;
		}

		if (context.hasMetadata())
		{
			try
			{
				return context.getComplexType(name);
			}
			catch (RuntimeException e)
			{
				throw AtomException.withCause(e);
			}
		}

		ComplexType actualType = DataContext.findActualComplex(defaultType, name);
		if (actualType != null)
		{
			return (ComplexType) NullableObject.getValue(actualType);
		}
		return defaultType;
	}

	/**
	 * Works like actualComplexType but for entries: the name comes from the category element's
	 * term attribute, which fromEntityValue writes with a leading '#' at version 400 or more and
	 * bare below, and actualTypeName accepts both forms.
	 */
	private static EntityType actualEntityType(XmlElement element, EntityType defaultType, DataContext context)
	{
		String name = actualTypeName(element, AtomValue.TERM);
		if (null == name)
		{
			return defaultType;
		}

		if (context.hasMetadata())
		{
			try
			{
				return context.getEntityType(name);
			}
			catch (RuntimeException e)
			{
				throw AtomException.withCause(e);
			}
		}

		EntityType actualType = DataContext.findActualEntity(defaultType, name);
		if (actualType != null)
		{
			return (EntityType) NullableObject.getValue(actualType);
		}
		return defaultType;
	}

	/**
	 * Removes everything up to and including the first '#', so '#NS.Customer' and 'NS.Customer'
	 * both yield 'NS.Customer'; a missing attribute gives null, which both callers take to mean
	 * that the declared type is kept.
	 */
	private static String actualTypeName(XmlElement element, String attrName)
	{
		String name = element.getAttribute(attrName);
		if (null != name)
		{
			int h = StringFunction.indexOf(name, "#");
			if (h != -1)
			{
				name = StringFunction.substring(name, h + 1);
			}
			return name;
		}
		return null;
	}

	/**
	 * Appends m:count, then a self link, then a next link, skipping each one whose value is null;
	 * the list writers call this before adding items, so these elements come before the entries or
	 * m:element children.
	 */
	private static void addCountAndLinks(XmlElement atom, Long countVal, String selfLink, String nextLink)
	{
		if (null != countVal)
		{
			long countOf = NullableLong.getValue(countVal);
			atom.addElement(XmlElement.withName(AtomValue.M_COUNT).addText(LongFunction.toString(countOf)));
		}
		if (null != selfLink)
		{
			atom.addElement(XmlElement.withName(AtomValue.LINK).addAttribute(REL, SELF).addAttribute(HREF, selfLink));
		}
		if (null != nextLink)
		{
			atom.addElement(XmlElement.withName(AtomValue.LINK).addAttribute(REL, NEXT).addAttribute(HREF, nextLink));
		}
	}

	/**
	 * deepInsert and deepUpdate each set exactly one of forInsert and forUpdate, which turns
	 * snapshot mode off in expandChildren; fromEntityValue uses the first for a new or locally
	 * created parent and the second for an update with changed bindings.
	 */
	private static void deepInsert(XmlElement atom, PropertyInfo property, DataValue linkVal, DataContext context,EntityValue contentEntity)
	{
		expandChildren(atom, property, linkVal, context, contentEntity, true, false);
	}

	private static void deepUpdate(XmlElement atom, PropertyInfo property, DataValue linkVal, DataContext context, EntityValue contentEntity)
	{
		expandChildren(atom, property, linkVal, context, contentEntity, false, true);
	}

	/**
	 * Builds a document whose root is an entry element carrying rootElement's namespace
	 * declarations, then fills it from the entity.
	 */
	public static XmlDocument entryDocument(EntityValue value, DataContext context)
	{
		XmlDocument doc = newDocument(rootElement(AtomValue.ENTRY, context));
		fromEntityValue(doc.getRootElement(), value, context);
		return doc;
	}

	/**
	 * Resolves enum text by member lookup; an unknown member raises AtomException naming the type
	 * and the text, instead of returning null, which toDataValue would only report as a generic
	 * parse failure.
	 */
	private static EnumValue enumValue(EnumType type, String text)
	{
		EnumValue value = type.findMember(text);
		if (null == value)
		{
			throw AtomException.withMessage(new CharBuffer().append("Undefined enum member: ").append(type.getName()).append(", ").append(text).toString());
		}
		return value;
	}

	/**
	 * Reads an error element into an ErrorResponse. A missing code or message becomes an empty
	 * string, while a missing target or language stays null. Each 'detail' child under 'details'
	 * is read by this same method, so details may nest. An 'innererror' child is kept only as its
	 * string form and is not parsed.
	 */
	public static ErrorResponse errorResponse(XmlElement rootElement, DataContext context)
	{
		ErrorResponse response = new ErrorResponse();
		XmlElement code = rootElement.getElement("code");
		XmlElement message = rootElement.getElement("message");
		XmlElement target = rootElement.getElement("target");
		XmlElement details = rootElement.getElement("details");

		response.setCode(code != null ? ((XmlElement) NullableObject.getValue(code)).getText() : "");
		response.setMessage(message != null ? ((XmlElement) NullableObject.getValue(message)).getText() : "");
		response.setLanguage(message == null ? null : ((XmlElement) NullableObject.getValue(message)).getAttribute("lang"));
		response.setTarget(target != null ? ((XmlElement) NullableObject.getValue(target)).getText() : null);

		if (details != null)
		{
			response.setDetails(new ErrorResponseList());
			XmlElementList elements = details.elementsNamed("detail");
			for (int i = 0, n = elements.length(); i < n; i++)
			{
				XmlElement error = elements.get(i);
				response.getDetails().add(errorResponse(error, context));
			}
		}

		XmlElement innerError = rootElement.getElement("innererror");
		if (innerError != null)
		{
			response.setInnerDetails(ObjectFunction.toString(innerError));
		}

		return response;
	}

	private static void expandChildren(XmlElement atom, PropertyInfo property, DataValue linkVal, DataContext context, EntityValue contentEntity)
	{
		expandChildren(atom, property, linkVal, context, contentEntity, false, false);
	}

	private static void expandChildren(XmlElement atom, PropertyInfo property, DataValue linkVal, DataContext context, EntityValue contentEntity, boolean forInsert)
	{
		expandChildren(atom, property, linkVal, context, contentEntity, forInsert, false);
	}

	/**
	 * Writes the link elements for one navigation property. Snapshot mode, in effect when neither
	 * forInsert nor forUpdate is set, treats every related entity as new, so everything is inlined
	 * and no binding links come out. contentEntity is the owning entity and is used to build the
	 * href of inline links.
	 */
	private static void expandChildren(XmlElement atom, PropertyInfo property, DataValue linkVal, DataContext context, EntityValue contentEntity, boolean forInsert, boolean forUpdate)
	{
		boolean snapShot = forInsert || forUpdate ? false : true;
		Ignore.valueOf_any(contentEntity);

		int version = context.getVersionCode();
		// A null link value produces no element at all, so no m:null navigation link is written
		// here.
		if (null == linkVal)
		{
			return;
		}

		// A collection-valued property gets at most one inline feed link holding all inserted
		// items, followed by one binding link for each remaining item.
		if (property.getType().isList())
		{
			EntityValueList items = Any_as_data_EntityValueList.cast(linkVal);
			// Outside snapshot mode this first loop only decides whether any item needs inlining,
			// so no empty inline feed is written when every item is an existing entity.
			boolean exportLinks = false;

			// Expand all inserted (or snapshot) entries
			for (int i = 0, n = items.length(); i < n; i++)
			{
				EntityValue item = items.get(i);
				if (item.isNew() || item.isLocal() && item.isCreated() || snapShot)
				{
					exportLinks = true;
					break;
				}
			}

			if (exportLinks || snapShot)
			{
				String contentId;
				// The href names the property under the owner's canonical URL: if
				// formatCanonicalURL gives Customers(1) and the property is Orders, the href is
				// Customers(1)/Orders; without both a key and a set, NO_KEY_HREF is used instead.
				if (contentEntity.hasKey()
						&& contentEntity.getEntitySet() != EntitySet.undefined)
				{
					contentId = new CharBuffer()
							.append(QueryFormatter.formatCanonicalURL(contentEntity, context))
							.append("/")
							.append(StringFunction.percentEncode(property.getName()))
							.toString();
				}
				else
				{
					contentId = NO_KEY_HREF;
				}

				XmlElement inline = XmlElement.withName(AtomValue.LINK).addAttribute(AtomValue.REL, new CharBuffer()
						.append(version >= 400 ? AtomValue.V4_RELATED : AtomValue.V3_RELATED)
						.append(StringFunction.percentEncode(property.getName()))
						.toString())
						.addAttribute(AtomValue.TYPE, ATOM_FEED)
						.addAttribute(AtomValue.TITLE, property.getType().getItemType().getName())
						.addAttribute(AtomValue.HREF, contentId);

				XmlElement feed = XmlElement.withName(AtomValue.M_INLINE);
				XmlElement feedEntry = XmlElement.withName(AtomValue.FEED);

				// Only items passing the same test as the first loop go into the feed, in list
				// order; each is written as a full entry by fromEntityValue, which may come back
				// here for that item's own navigation properties.
				for (int i = 0, n = items.length(); i < n; i++)
				{
					EntityValue item = items.get(i);
					if (item.isNew() || item.isLocal() && item.isCreated() || snapShot)
					{
						XmlElement nextEntry = XmlElement.withName(AtomValue.ENTRY);

						// hideQuery and restoreQuery are called in pairs around each nested entry,
						// and the state returned by the first is handed to the second once the
						// child is written.
						Object hqState = hideQuery(context);
						fromEntityValue(nextEntry, item, context);
						restoreQuery(context, hqState);

						feedEntry.addElement(nextEntry);
					}
				}

				feed.addElement(feedEntry);
				inline.addElement(feed);
				atom.addElement(inline);
			}

			// Generate binding links
			for (int i = 0, n = items.length(); i < n; i++)
			{
				EntityValue item = items.get(i);
				// This test is the exact complement of the inlining test, so each item ends up
				// either inlined in the feed or written as a binding link, never both.
				if (item.isNew() || item.isLocal() && item.isCreated() || snapShot)
				{
					continue;
				}

				// In update mode an existing item is bound only when it is a reference; otherwise
				// a warning is logged and the item is skipped, which leaves that binding out of
				// the request rather than failing it. Deleted items are likewise only warned
				// about, since no unbind element is produced.
				if (forUpdate && !item.isReference())
				{
					DebugConsole.warn(new CharBuffer()
							.append("AtomValue: cannot bind entity (")
							.append(item.getEntityType().getName())
							.append(") to collection-valued navigation property (")
							.append(property.getQualifiedName())
							.append(") with OData ")
							.append(DataVersion.asText(version))
							.append(".")
							.toString());
					continue;
				}

				if (forUpdate && item.isDeleted())
				{
					DebugConsole.warn(new CharBuffer()
							.append("AtomValue: cannot unbind entity (")
							.append(item.getEntityType().getName())
							.append(") from collection-valued navigation property (")
							.append(property.getQualifiedName())
							.append(") with OData ")
							.append(DataVersion.asText(version))
							.append(".")
							.toString());
					continue;
				}

				// The binding link's href is the related entity's ID from
				// QueryFormatter.formatEntityID, and its title is the collection's item type name.
				atom.addElement(XmlElement.withName(AtomValue.LINK).addAttribute(AtomValue.REL, new CharBuffer()
						.append(version >= 400 ? AtomValue.V4_RELATED : V3_RELATED)
						.append(StringFunction.percentEncode(property.getName()))
						.toString())
						.addAttribute(AtomValue.HREF, QueryFormatter.formatEntityID(item, context))
						.addAttribute(AtomValue.TYPE, AtomValue.ATOM_ENTRY)
						.addAttribute(AtomValue.TITLE, property.getType().getItemType().getName()));
			}
		}
		else
		{
			// An associate for which isDefault() is true produces no link.
			EntityValue associate = Any_as_data_EntityValue.cast(linkVal);
			if (associate.isDefault())
			{
				return;
			}

			XmlElement next = XmlElement.withName(AtomValue.LINK).addAttribute(REL, new CharBuffer()
					.append(version >= 400 ? AtomValue.V4_RELATED : AtomValue.V3_RELATED)
					.append(StringFunction.percentEncode(property.getName()))
					.toString());

			// A single-valued property yields one link element: a new or locally created
			// associate, or any associate in snapshot mode, is inlined as m:inline with an entry
			// child; otherwise the href points at the existing entity's ID.
			if (associate.isNew() || associate.isLocal() && associate.isCreated() || snapShot)
			{
				String contentId;
				if (contentEntity.hasKey()
						&& contentEntity.getEntitySet() != EntitySet.undefined)
				{
					contentId = new CharBuffer()
							.append(QueryFormatter.formatCanonicalURL(contentEntity, context))
							.append("/")
							.append(StringFunction.percentEncode(property.getName()))
							.toString();
				}
				else
				{
					contentId = NO_KEY_HREF;
				}

				next.addAttribute(HREF, contentId);

				XmlElement inline = XmlElement.withName(AtomValue.M_INLINE);
				XmlElement nextEntry = XmlElement.withName(AtomValue.ENTRY);
				Object hqState = hideQuery(context);
				fromEntityValue(nextEntry, associate, context);
				restoreQuery(context, hqState);

				inline.addElement(nextEntry);
				next.addElement(inline);
			}
			else
			{
				// Unlike the collection case these checks return, because the link element has not
				// yet been added to the parent, so nothing at all is written for this property.
				if (forUpdate && !associate.isReference())
				{
					DebugConsole.warn(new CharBuffer()
							.append("AtomValue: cannot bind entity (")
							.append(associate.getEntityType().getName())
							.append(") to single-valued navigation property (")
							.append(property.getQualifiedName())
							.append(") with OData ")
							.append(DataVersion.asText(version))
							.append(".")
							.toString());
					return;
				}

				if (forUpdate && associate.isDeleted())
				{
					DebugConsole.warn(new CharBuffer()
							.append("AtomValue: cannot unbind entity (")
							.append(associate.getEntityType().getName())
							.append(") from single-valued navigation property (")
							.append(property.getQualifiedName())
							.append(") with OData ")
							.append(DataVersion.asText(version))
							.append(".")
							.toString());
					return;
				}

				next.addAttribute(HREF, QueryFormatter.formatEntityID(associate, context));
			}

			// The title here is the property's own type name, while collection links use the item
			// type's name.
			next.addAttribute(AtomValue.TYPE, AtomValue.ATOM_ENTRY).addAttribute(TITLE, property.getType().getName());
			atom.addElement(next);
		}
	}

	/**
	 * Builds a feed document: rootElement adds the feed's id, title, updated and author from the
	 * expected entity set before fromEntityList appends links and entries.
	 */
	public static XmlDocument feedDocument(EntityValueList entities, DataContext context)
	{
		XmlDocument doc = newDocument(rootElement(AtomValue.FEED, context));
		fromEntityList(doc.getRootElement(), entities, context);
		return doc;
	}

	/**
	 * Wraps each parameter in an element named after it and formats its value with fromDataValue;
	 * the namespace declarations here are fixed and do not depend on the context's version code.
	 */
	public static XmlDocument formatCall(DataMethodCall call, DataContext context)
	{
		XmlElement element = XmlElement.withName("parameters")
				.addAttribute("xmlns:d", "http://docs.oasis-open.org/odata/ns/data")
				.addAttribute("xmlns:m", "http://docs.oasis-open.org/odata/ns/metadata");
		ParameterList parameters = call.getParameters();
		for (int i = 0, n = parameters.length(); i < n; i++)
		{
			Parameter parameter = parameters.get(i);
			XmlElement parameterEntry = XmlElement.withName(parameter.getName());
			fromDataValue(parameterEntry, parameter.getValue(), context);
			element.addElement(parameterEntry);
		}
		return newDocument(element);
	}

	/**
	 * Chooses the document shape by the value's runtime class: an entity list becomes a feed, an
	 * entity becomes an entry, and anything else becomes an m:value element without the Atom
	 * default namespace. The m:context attribute is added only at version 400 or more.
	 */
	public static XmlDocument formatDocument(DataValue value, DataContext context)
	{
		int version = context.getVersionCode();

		if (value instanceof EntityValueList)
		{
			EntityValueList entities = (EntityValueList) value;
			XmlDocument feed = feedDocument(entities, context);

			XmlElement root = feed.getRootElement();
			EntitySet entitySet = context.topExpected().getEntitySet();
			// The context fragment is added only when the expected item names an entity set; a set
			// whose resource path is People gives $metadata#People, or $metadata#People/$delta for
			// a delta list.
			if (entitySet != EntitySet.undefined && version >= 400)
			{
				String fragment = new CharBuffer()
						.append("$metadata#")
						.append(StringFunction.percentEncode(entitySet.getResourcePath()))
						.toString();

				if (entities.isDelta())
				{
					fragment = new CharBuffer().append(fragment).append("/$delta").toString();
				}

				root.addAttribute(M_CONTEXT, fragment);
			}

			return feed;
		}

		if (value instanceof EntityValue)
		{
			EntityValue entity = (EntityValue) value;
			XmlDocument entry = entryDocument(entity, context);

			XmlElement root = entry.getRootElement();
			EntitySet entitySet = context.topExpected().getEntitySet();
			if (entitySet != EntitySet.undefined && version >= 400)
			{
				String fragment = new CharBuffer()
						.append("$metadata#")
						.append(StringFunction.percentEncode(entitySet.getResourcePath()))
						.append("/$entity")
						.toString();

				root.addAttribute(M_CONTEXT, fragment);
			}

			return entry;
		}

		// isDocument false leaves out the Atom default namespace but still adds the d:, m: and g:
		// declarations.
		XmlElement element = rootElement("m:value", context, false);
		DataType dataType = value.getDataType();
		String typeName = odataName(dataType, context);

		// A type name without a dot is taken as a primitive name and qualified, so Int32 would
		// become Edm.Int32 in the context URL.
		if (!StringFunction.includes(typeName, "."))
		{
			typeName = new CharBuffer().append("Edm.").append(typeName).toString();
		}

		if (version >= 400)
		{
			element.addAttribute(M_CONTEXT, new CharBuffer().append("$metadata#").append(StringFunction.percentEncode(typeName)).toString());
		}

		fromDataValue(element, value, context);
		return newDocument(element);
	}

	/**
	 * Writes a single entity reference: at version 400 or more an m:ref element whose id attribute
	 * holds the entity ID, below that a d:uri element with the ID as its text; parseLink reads
	 * both shapes back.
	 */
	public static XmlDocument formatLink(EntityValue entity, DataContext context)
	{
		int version = context.getVersionCode();
		String querySpec = QueryFormatter.formatEntityID(entity, context);

		XmlElement linkNode = (XmlElement) NullableObject.getValue(version >= 400
				? XmlElement.withName("m:ref")
						.addAttribute("xmlns:m", "http://docs.oasis-open.org/odata/ns/metadata")
						.addAttribute(AtomValue.M_CONTEXT, "http://odata.host/service/$metadata#$ref")
						.addAttribute(AtomValue.ID, querySpec)
				: XmlElement.withName("d:uri")
						.addAttribute("xmlns:d", "http://schemas.microsoft.com/ado/2007/08/dataservices")
						.addText(querySpec));
		return newDocument(linkNode);
	}

	/**
	 * Writes a primitive collection: m:type is Collection(...) around the item type's name,
	 * followed by one m:element child per item, with null items marked m:null by fromDataValue.
	 */
	public static void fromBasicList(XmlElement atom, DataValueList value, DataContext context)
	{
		addCountAndLinks(atom, value.getTotalCount(), value.getReadLink(), value.getNextLink());

		DataType dataType = value.getDataType();
		String typeName = odataName(dataType.getItemType(), context);
		atom.addAttribute(AtomValue.M_TYPE, new CharBuffer().append("Collection(").append(typeName).append(")").toString());

		for (int i = 0, n = value.length(); i < n; i++)
		{
			DataValue item = value.getNullable(i);
			XmlElement base = XmlElement.withName(AtomValue.M_ELEMENT);
			fromDataValue(base, item, context);
			atom.addElement(base);
		}
	}

	/**
	 * Uses the same layout as fromBasicList, but takes the complex item type's qualified name, and
	 * at version 400 or more prefixes the m:type value with '#', giving for example
	 * #Collection(NS.Address).
	 */
	public static void fromComplexList(XmlElement atom, ComplexValueList items, DataContext context)
	{
		addCountAndLinks(atom, items.getTotalCount(), items.getReadLink(), items.getNextLink());

		DataType dataType = items.getDataType();
		DataType itemType = dataType.getItemType();

		int version = context.getVersionCode();
		String mtExtend = version >= 400 ? "#" : "";
		String typeName = Any_as_data_ComplexType.cast(itemType).getQualifiedName();
		atom.addAttribute(AtomValue.M_TYPE, new CharBuffer().append(mtExtend)
				.append("Collection(").append(typeName).append(")").toString());

		for (int i = 0, n = items.length(); i < n; i++)
		{
			ComplexValue item = items.getNullable(i);
			XmlElement base = XmlElement.withName(AtomValue.M_ELEMENT);
			fromComplexValue(base, item, context);
			atom.addElement(base);
		}
	}

	/**
	 * Writes a complex value's structural properties as d: elements. When bind option bit 2 or 4
	 * is set and an old copy exists, only properties whose value differs from the old one are
	 * written, and prepareToPatch receives both values; otherwise every set property is written.
	 * Stream properties and properties with no value set are skipped.
	 */
	public static void fromComplexValue(XmlElement atom, ComplexValue complexVal, DataContext context)
	{
		if (null == complexVal)
		{
			setNull(atom);
			return;
		}

		ComplexValue old = complexVal.getOldComplex();
		ComplexType type = complexVal.getComplexType();
		int bindOptions = context.getBindOptions();
		boolean discoverChanges = (bindOptions & 2) != 0 || (bindOptions & 4) != 0;

		// The type is always written, with a '#' prefix at version 400 or more.
		atom.addAttribute(AtomValue.M_TYPE, new CharBuffer().append(context.getVersionCode() >= 400 ? "#" : "")
				.append(type.getQualifiedName()).toString());

		PropertyInfoList properties = type.getStructuralProperties();
		for (int i = 0, n = properties.length(); i < n; i++)
		{
			PropertyInfo property = properties.get(i);
			if (property.isStream() || !complexVal.hasDataValue(property))
			{
				continue;
			}

			DataValue value = complexVal.getDataValue(property);
			// prepareToFormat runs on each candidate value before the comparison, so it also runs
			// for values that then turn out unchanged and are not written.
			context.prepareToFormat(value);
			boolean changed = true;

			if (discoverChanges && old != null)
			{
				DataValue oldValue = property.getOptionalValue(old);
				if (DataEquality.singleton.equal(value, oldValue) == true)
				{
					changed = false;
				}
				else
				{
					context.prepareToPatch(value, oldValue);
				}
			}

			if (changed == true)
			{
				XmlElement elem = XmlElement.withName(new CharBuffer().append("d:").append(property.getName()).toString());
				fromDataValue(elem, value, context);

				// Type code 1 (string) needs no explicit m:type on a null value.
				if (value == null
						&& property.getType().getCode() != DataType.STRING)
				{
					elem.addAttribute(M_TYPE, odataName(property.getType(), context));
				}

				atom.addElement(elem);
			}
		}

		// Dynamic properties of open types are written after the declared ones, in the map's entry
		// order.
		if (type.isOpenType())
		{
			DataValueMap property = complexVal.getDynamicProperties();
			// Keys present in the old copy but missing now are set to null in the current value's
			// own map, so the loop below writes them as m:null elements; this changes the map of
			// the value being formatted.
			if (discoverChanges && old != null)
			{
				StringList oldKeys = old.getDynamicProperties().keys();
				for (int i = 0, n = oldKeys.length(); i < n; i++)
				{
					String key = oldKeys.get(i);
					if (false == property.has(key))
					{
						property.set(key, null);
					}
				}
			}

			DataValueMap_EntryList entryVal = property.entries();
			for (int i = 0, n = entryVal.length(); i < n; i++)
			{
				DataValueMap_Entry entryItem = entryVal.get(i);
				String key = entryItem.getKey();
				DataValue value = entryItem.getValue();

				if (discoverChanges && old != null)
				{
					DataValue oldValue = old.getDynamicProperties().get(key);
					if (DataEquality.singleton.equal(value, oldValue) == true)
					{
						continue;
					}
					context.prepareToPatch(value, oldValue);
				}

				// Outside change discovery, null dynamic values are left out; during change
				// discovery they are written as m:null, which is how removed keys reach the
				// output.
				if (discoverChanges || value != null)
				{
					XmlElement elem = XmlElement.withName(new CharBuffer().append("d:").append(key).toString());
					fromDataValue(elem, value, context);
					atom.addElement(elem);
				}
			}
		}
	}

	/**
	 * Writes one value into the given element, dispatching on its type code: string and path types
	 * get only text, primitives get m:type plus text, and geo, entity, complex and list values are
	 * delegated. A null value becomes m:null, and an unhandled code throws UsageException.
	 */
	public static void fromDataValue(XmlElement atom, DataValue value, DataContext context)
	{
		if (null == value)
		{
			setNull(atom);
			return;
		}

		DataType type = value.getDataType();
		int code = type.getCode();
		// Cases are DataType type codes.
		switch (code)
		{
			case DataType.STRING:
			case DataType.PATH:
			case DataType.PATH_EXPRESSION:
			case DataType.ANNOTATION_PATH:
			case DataType.STRUCTURAL_PATH:
			case DataType.NAVIGATION_PATH:
			case DataType.DYNAMIC_PATH:
			{
				atom.addText(value.toString());
				break;
			}
			case DataType.BINARY:
			{
				// Base64 output is padded only at version 400 or more.
				boolean usePadding = context.getVersionCode() >= 400;
				atom.addAttribute(M_TYPE, odataName(type, context));
				atom.addText(Base64Binary.formatPadSafe(BinaryValue.unwrap(value), true, usePadding));
				break;
			}
			case DataType.BOOLEAN:
			case DataType.CHAR:
			case DataType.BYTE:
			case DataType.SHORT:
			case DataType.INT:
			case DataType.LONG:
			case DataType.INTEGER:
			case DataType.DECIMAL:
			case DataType.UNSIGNED_BYTE:
			case DataType.UNSIGNED_SHORT:
			{
				atom.addAttribute(M_TYPE, odataName(type, context));
				atom.addText(value.toString());
				break;
			}
			case DataType.FLOAT:
			{
				atom.addAttribute(M_TYPE, odataName(type, context));
				// Floats and doubles are written with toString3; on the reading side toDataValue
				// recognizes INF, -INF and NaN separately before numeric parsing.
				atom.addText(Any_as_data_FloatValue.cast(value).toString3());
				break;
			}
			case DataType.DOUBLE:
			{
				atom.addAttribute(M_TYPE, odataName(type, context));
				atom.addText(Any_as_data_DoubleValue.cast(value).toString3());
				break;
			}
			case DataType.ENUM_VALUE:
			case DataType.GUID_VALUE:
			case DataType.LOCAL_DATE:
			case DataType.LOCAL_DATE_TIME:
			case DataType.GLOBAL_DATE_TIME:
			{
				atom.addAttribute(M_TYPE, odataName(type, context));
				atom.addText(value.toString());
				break;
			}
			case DataType.LOCAL_TIME:
			{
				atom.addAttribute(M_TYPE, odataName(type, context));
				// Below version 400 a time of day is written as a day-time duration built from its
				// hour, minute, second and nanosecond fields; parseTimeV3 turns such text back
				// into a LocalTime through XmlDuration.
				if (context.getVersionCode() < 400)
				{
					LocalTime time = Any_as_data_LocalTime.cast(value);
					DayTimeDuration duration = DayTimeDuration.of(1, 0, time.getHour(), time.getMinute(), time.getSecond(), time.getNano());
					atom.addText(duration.toString());
				}
				else
				{
					atom.addText(value.toString());
				}
				break;
			}
			case DataType.DAY_TIME_DURATION:
			case DataType.YEAR_MONTH_DURATION:
			{
				atom.addAttribute(M_TYPE, odataName(type, context));
				atom.addText(value.toString());
				break;
			}
			case DataType.GEOGRAPHY_POINT:
			case DataType.GEOGRAPHY_MULTI_POINT:
			case DataType.GEOGRAPHY_LINE_STRING:
			case DataType.GEOGRAPHY_MULTI_LINE_STRING:
			case DataType.GEOGRAPHY_POLYGON:
			case DataType.GEOGRAPHY_MULTI_POLYGON:
			case DataType.GEOGRAPHY_COLLECTION:
			case DataType.GEOMETRY_POINT:
			case DataType.GEOMETRY_MULTI_POINT:
			case DataType.GEOMETRY_LINE_STRING:
			case DataType.GEOMETRY_MULTI_LINE_STRING:
			case DataType.GEOMETRY_POLYGON:
			case DataType.GEOMETRY_MULTI_POLYGON:
			case DataType.GEOMETRY_COLLECTION:
			{
				atom.addAttribute(M_TYPE, odataName(type, context));
				// GeoAtom writes the geometry content into the element after its m:type attribute
				// has been set.
				GeoAtom.format(atom, value);
				break;
			}
			// Entity, complex and list values are written into the given element itself, so the
			// caller picks its name: entry, a d: property name, m:element or a parameter name.
			case DataType.ENTITY_VALUE:
			{
				fromEntityValue(atom,Any_as_data_EntityValue.cast(value), context);
				break;
			}
			case DataType.COMPLEX_VALUE:
			{
				fromComplexValue(atom, Any_as_data_ComplexValue.cast(value), context);
				break;
			}
			case DataType.DATA_VALUE_LIST:
			{
				fromBasicList(atom, Any_as_data_DataValueList.cast(value), context);
				break;
			}
			case DataType.COMPLEX_VALUE_LIST:
			{
				fromComplexList(atom, Any_as_data_ComplexValueList.cast(value), context);
				break;
			}
			case DataType.ENTITY_VALUE_LIST:
			{
				fromEntityList(atom, Any_as_data_EntityValueList.cast(value), context);
				break;
			}
			default:
			{
				throw UsageException.withMessage(new CharBuffer().append("unexpected type code: ").append(IntFunction.toString(code)).toString());
			}
		}
	}

	/**
	 * Writes a feed's body: count and links, an optional delta link, one entry per item, and for
	 * delta lists the changed links at the end. The delta link's rel is NS_DELTA at version 400 or
	 * more and the plain word delta below.
	 */
	public static void fromEntityList(XmlElement atom, EntityValueList entities, DataContext context)
	{
		int version = context.getVersionCode();
		addCountAndLinks(atom, entities.getTotalCount(), entities.getReadLink(), entities.getNextLink());

		String deltaLink = entities.getDeltaLink();
		if (deltaLink != null)
		{
			atom.addElement(XmlElement.withName(AtomValue.LINK)
					.addAttribute(AtomValue.REL, version >= 400 ? AtomValue.NS_DELTA : AtomValue.DELTA)
					.addAttribute(AtomValue.HREF, deltaLink));
		}

		for (int i = 0, n = entities.length(); i < n; i++)
		{
			EntityValue item = entities.getNullable(i);
			// The entry is always built first with fromEntityValue; for a deleted item in a delta
			// list it is then discarded and replaced by a tombstone element.
			XmlElement entry = XmlElement.withName(AtomValue.ENTRY);
			fromEntityValue(entry, item, context);

			if (entities.isDelta() && item != null)
			{
				// A deleted item becomes a t:deleted-entry carrying its set's context, its ID as
				// ref, and its delta time as when, or the current time if none is stored. Its
				// reason is changed if the item is also flagged updated, otherwise deleted.
				// rootElement declares the t: prefix only when bind option bit 0x400 is set.
				if (item.isDeleted())
				{
					String set = new CharBuffer().append("#").append(StringFunction.percentEncode(item.getEntitySet().getResourcePath())).append("/").append("$deleted-entry").toString();
					String id = QueryFormatter.formatEntityID(item, context);
					String when = item.getDeltaTime() != null ? NullableObject.toString(item.getDeltaTime()) : GlobalDateTime.now().toString();
					String reason = item.isUpdated() ? "changed" : "deleted";
					entry = XmlElement.withName(AtomValue.T_DELETED_ENTRY)
							.addAttribute(AtomValue.M_CONTEXT, set)
							.addAttribute(AtomValue.REF, id)
							.addAttribute("when", when)
							.addAttribute("reason", reason);
				}
				else
				{
					// A surviving item in a delta list gets a context built from its own entity
					// set, such as #People/$entity, rather than from the feed's set.
					String set = new CharBuffer().append("#").append(StringFunction.percentEncode(item.getEntitySet().getResourcePath())).append("/").append("$entity").toString();
					entry.addAttribute(AtomValue.M_CONTEXT, set);
				}
			}

			atom.addElement(entry);
		}

		// Changed links are written after all entries. Each names its source set in m:context with
		// /$link or /$deleted-link, plus the source entity ID and the source property name; the
		// target attribute appears only when the target has a defined entity type and a key.
		if (entities.isDelta())
		{
			ChangedLinkList links = entities.getChangedLinks();
			for (int i = 0, n = links.length(); i < n; i++)
			{
				ChangedLink link = links.get(i);
				EntityValue source = link.getSource();
				EntityValue target = link.getTarget();
				XmlElement linkElem = XmlElement.withName(link.isDeleted() ? AtomValue.M_DELETED_LINK : AtomValue.M_LINK)
						.addAttribute(AtomValue.M_CONTEXT, new CharBuffer().append("$metadata#")
								.append(source.getEntitySet().getResourcePath())
								.append(link.isDeleted() ? "/$deleted-link" : "/$link")
								.toString())
						.addAttribute(AtomValue.SOURCE, QueryFormatter.formatEntityID(source, context))
						.addAttribute(AtomValue.RELATIONSHIP, link.getSourceProperty().getName());

				if (target.getEntityType() != EntityType.undefined && target.hasKey())
				{
					linkElem.addAttribute(AtomValue.TARGET, QueryFormatter.formatEntityID(target, context));
				}

				atom.addElement(linkElem);
			}
		}
	}

	/**
	 * Writes one entity as an Atom entry: id, the properties chosen by the bind options,
	 * custom-mapped Atom elements, default title, author and updated, navigation links, category,
	 * edit and self links, content with m:properties, and stream links when bit 8 is set. Media
	 * entities put m:properties beside a content element that has src; other entities nest it
	 * inside content.
	 */
	public static void fromEntityValue(XmlElement atom, EntityValue entity, DataContext context)
	{
		if (null == entity)
		{
			setNull(atom);
			return;
		}

		int version = context.getVersionCode();
		int bindOptions = context.getBindOptions();
		// Bind option bit 1 writes only key properties; bit 2 or 4 selects update mode, which
		// compares with the old entity; bit 4 (or 1) also lets keys through. With none of these
		// bits every set property is written. For example, options 2 give forUpdate true,
		// patchKeys false and snapShot false, so keys are skipped and other properties are written
		// only when they differ from the old values.
		boolean freeBinding = (bindOptions & 1) != 0;
		boolean forUpdate = (bindOptions & 2) != 0 || (bindOptions & 4) != 0;
		boolean patchKeys = freeBinding || (bindOptions & 4) != 0;
		boolean snapShot = false == forUpdate;

		EntityType type = entity.getEntityType();
		CustomPathList customPaths = type.getCustomPaths();
		XmlElement idElement = XmlElement.withName(AtomValue.ID);

		// The id text is a stored ID used as is when it is absolute or starts with odata:, a
		// relative stored ID prefixed with the service root, odata:entry: plus the canonical URL
		// when a key exists, or otherwise odata:new.
		String entityId = entity.getEntityID();

		if (entityId != null)
		{
			if (HttpAddress.isAbsolute(entityId)
					|| StringFunction.startsWith(entityId, "odata:"))
			{
				idElement.addText(entityId);
			}
			else
			{
				String serviceRoot = context.getServiceRoot();
				idElement.addText(new CharBuffer().append(serviceRoot).append(entityId).toString());
			}
		}
		else
		{
			if (entity.hasKey())
			{
				entityId = new CharBuffer().append("odata:entry:").append(QueryFormatter.formatCanonicalURL(entity, context)).toString();
				idElement.addText(entityId);
			}
			else
			{
				idElement.addText("odata:new");
			}
		}
		atom.addElement(idElement);

		// A media entity advertises its stream's media type on the content element when that type
		// is set; every other case uses application/xml.
		String mediaType = type.isMedia() && entity.getMediaStream().getMediaType() != null
				? NullableString.getValue(entity.getMediaStream().getMediaType())
				: "application/xml";
		XmlElement contentElem = XmlElement.withName(AtomValue.CONTENT).addAttribute(AtomValue.TYPE, mediaType);
		XmlElement props = XmlElement.withName("m:properties");
		EntityValue old = entity.getOldEntity();
		PropertyInfoList properties = type.getPropertyList();
		boolean hasStreams = (bindOptions & 8) != 0;

		for (int i = 0, n = properties.length(); i < n; i++)
		{
			PropertyInfo property = properties.get(i);
			// Only structural, non-stream properties that have a value set are candidates here;
			// navigation and stream properties are handled by later loops.
			if (!property.isStructural() || property.isStream()
					|| !entity.hasDataValue(property))
			{
				continue;
			}

			DataValue value = entity.getDataValue(property);
			// A null value on a non-nullable property is dropped instead of being written as
			// m:null.
			if (value == null && !property.isNullable())
			{
				continue;
			}
			context.prepareToFormat(value);
			boolean changed = false;

			if (freeBinding)
			{
				// This branch is tested first, so with bit 1 only key properties are written,
				// whatever the other bits are.
				changed = property.isKey();
			}
			else if (snapShot)
			{
				changed = true;
			}
			else if (property.isKey() && !patchKeys)
			{
				changed = false;
			}
			else
			{
				// This branch is reached only in update mode, for a non-key property or for a key
				// when patchKeys is set, and both cases need the old entity, so a missing one
				// raises UsageException. Keys are always sent; other properties are sent only when
				// DataEquality finds a difference, after prepareToPatch has seen both values.
				if (null == old)
				{
					throw UsageException.withMessage("Attempted to update (patch) an entity without 'old' values.");
				}
				if (property.isKey())
				{
					changed = true;
				}
				else
				{
					DataValue oldValue = property.getOptionalValue(old);
					if (DataEquality.singleton.equal(value, oldValue) == true)
					{
						changed = false;
					}
					else
					{
						context.prepareToPatch(value, oldValue);
						changed = true;
					}
				}
			}

			if (changed == false)
			{
				continue;
			}

			// A property with a custom path is also written as an Atom element, or as a child of
			// one, outside m:properties.
			CustomPath customPath = property.getCustomPath();

			if (customPath != null)
			{
				// A LocalDateTime value is converted by toGlobal before it is written into the
				// Atom element.
				if(value instanceof LocalDateTime)
					value = ((LocalDateTime) value).toGlobal(0);

				XmlElement atomElement;
				String childName = customPath.getAtomChild();
				// With a child name, the value goes into that child under the named Atom element,
				// reusing an element of that name already on the entry when one is found; without
				// a child name, the value is the Atom element's own content.
				if (childName != null)
				{
					XmlElement childElem = atom.getElement(customPath.getAtomElement());
					if (childElem == null)
					{
						childElem = XmlElement.withName(customPath.getAtomElement());
					}
					XmlElement location = (XmlElement) NullableObject.getValue(childElem);
					atomElement = XmlElement.withName(childName);
					fromDataValue(atomElement, value, context);
					location.addElement(atomElement);
					atom.addElement(location);
				}
				else
				{
					atomElement = XmlElement.withName(customPath.getAtomElement());
					fromDataValue(atomElement, value, context);
					atom.addElement(atomElement);
				}

				// Custom-mapped Atom elements are written without attributes.
				XmlElement added = (XmlElement) NullableObject.getValue(atomElement);
				// fromDataValue may have added m:type, and setNull may have added m:null; both are
				// cleared by replacing the attribute list with an empty one.
				if (added.getAttributes().length() != 0)
				{
					added.setAttributes(new XmlAttributeList());
				}

				// Unless the path keeps the value in content, the property is not also written
				// into m:properties; toEntityValue mirrors this by reading such properties back
				// from the Atom elements.
				if (false == customPath.getKeepInContent())
				{
					continue;
				}
			}

			XmlElement field = XmlElement.withName(new CharBuffer().append("d:").append(property.getName()).toString());
			fromDataValue(field, value, context);
			// Type code 1 (string) needs no explicit m:type on a null value.
			if (value == null
					&& property.getType().getCode() != DataType.STRING)
			{
				field.addAttribute(M_TYPE, odataName(property.getType(), context));
			}

			props.addElement(field);
		}

		// Dynamic properties are handled as in fromComplexValue but keyed on update mode: keys
		// that existed in the old entity and are gone now are put into the entity's map as null,
		// so they are written as m:null.
		if (type.isOpenType())
		{
			DataValueMap dynamicProperties = entity.getDynamicProperties();
			if (forUpdate && old != null)
			{
				StringList oldKeys = old.getDynamicProperties().keys();
				for (int i = 0, n = oldKeys.length(); i < n; i++)
				{
					String key = oldKeys.get(i);
					if (false == dynamicProperties.has(key))
					{
						dynamicProperties.set(key, null);
					}
				}
			}

			DataValueMap_EntryList entryVal = dynamicProperties.entries();
			for (int i = 0, n = entryVal.length(); i < n; i++)
			{
				DataValueMap_Entry entryItem = entryVal.get(i);
				String key = entryItem.getKey();
				DataValue value = entryItem.getValue();

				if (forUpdate && old != null)
				{
					DataValue oldValue = old.getDynamicProperties().get(key);
					if (DataEquality.singleton.equal(value, oldValue) == true)
					{
						continue;
					}
					context.prepareToPatch(value, oldValue);
				}

				if (forUpdate || value != null)
				{
					XmlElement field = XmlElement.withName(new CharBuffer().append("d:").append(key).toString());
					fromDataValue(field, value, context);
					props.addElement(field);
				}
			}
		}

		// Custom paths may already have produced title, author or updated, so each default is
		// added only when the type has no custom paths or that element is still missing; the
		// default author has an empty name and updated is the current time.
		if (customPaths == null
				|| atom.getElement(AtomValue.TITLE) == null)
		{
			String title = type.getLocalName();
			atom.addElement(XmlElement.withName(AtomValue.TITLE).addAttribute(TYPE, "text").addText(title));
		}

		if (customPaths == null
				|| atom.getElement(AtomValue.AUTHOR) == null)
		{
			atom.addElement(XmlElement.withName(AtomValue.AUTHOR).addElement(XmlElement.withName(AtomValue.NAME)));
		}

		if (customPaths == null
				|| atom.getElement(AtomValue.UPDATED) == null)
		{
			atom.addElement(XmlElement.withName(AtomValue.UPDATED).addText(GlobalDateTime.now().toString()));
		}

		// Navigation links are written only for properties with a value set. A new or locally
		// created entity inlines related entities through deepInsert; an existing entity gets
		// links only in update mode with hasChangedBindings true, through deepUpdate. In snapshot
		// mode an existing entity's navigation properties produce nothing here.
		for (int i = 0, n = properties.length(); i < n; i++)
		{
			PropertyInfo property = properties.get(i);
			if (!property.isNavigation()
					|| !entity.hasDataValue(property))
			{
				continue;
			}

			if (entity.isNew() || entity.isLocal() && entity.isCreated())
			{
				DataValue nextLink = entity.getDataValue(property);
				if (nextLink == null)
				{
					continue;
				}

				deepInsert(atom, property, nextLink, context, entity);
			}
			else if (forUpdate && entity.hasChangedBindings())
			{
				DataValue linkVal = entity.getDataValue(property);
				if (linkVal == null)
				{
					continue;
				}
				deepUpdate(atom, property, linkVal, context, entity);
			}
		}

		// The category term carries the qualified type name, with a '#' prefix and V4_SCHEME at
		// version 400 or more; actualEntityType strips the '#' when reading it back.
		if (version >= 400)
		{
			String typeName = new CharBuffer().append("#").append(type.getQualifiedName()).toString();
			atom.addElement(XmlElement.withName("category").addAttribute(AtomValue.SCHEME, AtomValue.V4_SCHEME).addAttribute(AtomValue.TERM, typeName));
		}
		else
		{
			atom.addElement(XmlElement.withName("category").addAttribute(AtomValue.SCHEME, AtomValue.V3_SCHEME).addAttribute(AtomValue.TERM, type.getQualifiedName()));
		}

		String linkUrl = entity.getEditLink();
		if (linkUrl != null)
		{
			atom.addElement(XmlElement.withName(AtomValue.LINK).addAttribute(AtomValue.REL, AtomValue.EDIT).addAttribute(AtomValue.HREF, linkUrl));
		}
		linkUrl = entity.getReadLink();
		if (null != linkUrl)
		{
			atom.addElement(XmlElement.withName(AtomValue.LINK).addAttribute(AtomValue.REL, AtomValue.SELF).addAttribute(AtomValue.HREF, linkUrl));
		}
		// For a media entity the content src is the stream's read link, falling back to its edit
		// link and then to the canonical URL plus /$value; the edit-media link carries the
		// stream's ETag as m:etag when one is known.
		if (type.isMedia())
		{
			linkUrl = entity.getMediaStream().getEditLink();
			if (null != linkUrl)
			{
				XmlElement editMedia = XmlElement.withName(AtomValue.LINK).addAttribute(AtomValue.REL, AtomValue.EDIT_MEDIA).addAttribute(AtomValue.HREF, linkUrl);
				String tag = entity.getMediaStream().getEntityTag();
				if (null != tag)
				{
					editMedia.addAttribute(AtomValue.M_ETAG, tag);
				}
				atom.addElement(editMedia);
			}
			String mediaReadLink = entity.getMediaStream().getReadLink();
			if (null != mediaReadLink)
			{
				linkUrl = mediaReadLink;
			}
			if (null == linkUrl)
			{
				linkUrl = new CharBuffer().append(QueryFormatter.formatCanonicalURL(entity, context)).append("/$value").toString();
			}
			contentElem.addAttribute(AtomValue.SRC, linkUrl);
			atom.addElement(contentElem);
			atom.addElement(props);
		}
		else
		{
			// A non-media entry nests m:properties inside content, which is where toEntityValue
			// looks for it.
			atom.addElement(contentElem);
			contentElem.addElement(props);
		}

		if (hasStreams)
		{
			// Each stream property gets two links: a media-resource link with the read URL, and an
			// edit-media link with the edit URL and ETag. A missing edit link defaults to the
			// canonical URL plus '/' and the encoded property name, and a missing read link reuses
			// the edit link.
			String editMediaPrefix = version >= 400 ? AtomValue.V4_EDIT_MEDIA : AtomValue.V3_EDIT_MEDIA;
			String mediaResourcePrefix = version >= 400 ? AtomValue.V4_MEDIARESOURCE : AtomValue.V3_MEDIARESOURCE;

			PropertyInfoList streamProperties = type.getStreamProperties();
			for (int i = 0, n = streamProperties.length(); i < n; i++)
			{
				PropertyInfo property = streamProperties.get(i);
				String name = StringFunction.percentEncode(property.getName());
				StreamLink stream = entity.getStreamLink(property);

				String editLink = stream.getEditLink();
				if (editLink == null)
				{
					editLink = new CharBuffer().append(QueryFormatter.formatCanonicalURL(entity, context)).append("/").append(name).toString();
				}
				String readLink = stream.getReadLink();
				if (readLink == null)
				{
					readLink = editLink;
				}

				atom.addElement(XmlElement.withName(AtomValue.LINK).addAttribute(AtomValue.REL, new CharBuffer().append(mediaResourcePrefix).append(name).toString())
					.addAttribute(AtomValue.TITLE, property.getName()).addAttribute(AtomValue.HREF, readLink));
				XmlElement editMedia = XmlElement.withName(AtomValue.LINK).addAttribute(AtomValue.REL, new CharBuffer().append(editMediaPrefix).append(name).toString())
					.addAttribute(AtomValue.TITLE, property.getName()).addAttribute(AtomValue.HREF, editLink);

				String tag = stream.getEntityTag();
				if (null != tag)
				{
					editMedia.addAttribute(AtomValue.M_ETAG, tag);
				}
				atom.addElement(editMedia);
			}
		}
	}

	/**
	 * The get* methods are public entry points that delegate directly to the matching to* readers.
	 */
	public static ComplexValue getComplex(XmlElement complex, ComplexType type, DataContext context)
	{
		return toComplexValue(complex, type, context);
	}

	public static ComplexValueList getComplexList(XmlElement complexList, DataType dataType, DataContext context)
	{
		return toComplexList(complexList, dataType, context);
	}

	public static EntityValue getEntity(XmlElement entry, EntityType type, DataContext context)
	{
		return toEntityValue(entry, type, context);
	}

	public static EntityValueList getEntityList(XmlElement feed, DataType dataType, DataContext context)
	{
		return toEntityList(feed, dataType, context);
	}

	/**
	 * Returns the attribute's value, or null when the element has no such attribute.
	 */
	static String getOptionalAttribute(XmlElement rootElement, String attrName)
	{
		String attrVal = rootElement.getAttribute(attrName);
		if (null != attrVal)
		{
			return attrVal;
		}
		return null;
	}

	/**
	 * Throws AtomException naming both the attribute and the element when the attribute is absent;
	 * parseLink and toEntityValue use it for ids and hrefs that must be present.
	 */
	static String getRequiredAttribute(XmlElement rootElement, String attrName)
	{
		String attrVal = rootElement.getAttribute(attrName);
		if (attrVal == null)
		{
			throw AtomException.withMessage(new CharBuffer().append("Missing required attribute '").append(attrName).append("' in element '").append(rootElement.getName()).append("'")
		.toString());
		}
		return attrVal;
	}

	public static DataValue getValue(XmlElement value, DataType dataType, DataContext context)
	{
		return toDataValue(value, dataType, context);
	}

	public static DataValueList getValueList(XmlElement list, DataType dataType, DataContext context)
	{
		return toBasicList(list, dataType, context);
	}

	/**
	 * Returns the state object that expandChildren later passes to restoreQuery.
	 */
	private static Object hideQuery(DataContext context)
	{
		Ignore.valueOf_any(context);
		return null;
	}

	/**
	 * A missing element counts as null, as does an element whose null attribute matches true; the
	 * readers check this before looking at any text.
	 */
	private static boolean isNull(XmlElement element)
	{
		if (null == element)
		{
			return true;
		}
		return NullableString.hasValue(element.getAttribute("null"), "true");
	}

	/**
	 * Type names come from DataInternal.odataTypeName, with its third argument true for version
	 * codes below 400.
	 */
	private static String odataName(DataType type, DataContext context)
	{
		int version = context.getVersionCode();
		return DataInternal.odataTypeName(type, context, version < 400, false);
	}

	/**
	 * Returns null for a missing root; otherwise reads the root as a value of the expected type.
	 */
	public static DataValue parseDocument(XmlElement rootElement, DataType exportType, DataContext context)
	{
		if (rootElement == null)
		{
			return null;
		}

		return toDataValue(rootElement, exportType, context);
	}

	/**
	 * Reads an entity reference written by formatLink: the trimmed text below version 400, or the
	 * required id attribute at 400 or more. URLs starting with '$' are Content-ID references and
	 * are rejected. A URL the canonical parser accepts yields that entity with its canonical URL
	 * as read link; any other URL yields an empty entity of exportType in the expected set, with
	 * the URL passed through maybeRelative as read link. Either way the result is marked as a
	 * reference.
	 */
	public static EntityValue parseLink(XmlElement element, EntityType exportType, DataContext context)
	{
		int version = context.getVersionCode();
		EntitySet entitySet = context.topExpected().getEntitySet();
		String url = null;

		if (version < 400)
		{
			url = StringFunction.trim(element.getText());
		}
		else
		{
			url = getRequiredAttribute(element, ID);
		}

		if (StringFunction.startsWith(url, "$"))
		{
			throw AtomException.withMessage(new CharBuffer().append("Invalid Content-ID reference in link: ").append(url).append(".").toString());
		}

		EntityValue entity = QueryParser.parseCanonicalURL(url, context);
		if (entity != null)
		{
			entity.setReadLink(QueryFormatter.formatCanonicalURL(entity, context));
			entity.setReference(true);
			return entity;
		}

		entity = EntityValue.ofType(exportType).inSet(entitySet);
		entity.setReadLink(context.maybeRelative(url));
		entity.setReference(true);
		return entity;
	}

	/**
	 * Reads every child element as a link, in document order, into a list whose item type is
	 * exportType.
	 */
	public static EntityValueList parseLinks(XmlElement element, EntityType exportType, DataContext context)
	{
		EntityValueList result = new EntityValueList().withItemType(exportType);
		XmlElementList elements = element.getElements();
		for (int i = 0, n = elements.length(); i < n; i++)
		{
			XmlElement entry = elements.get(i);
			result.add(parseLink(entry, exportType, context));
		}

		return result;
	}

	/**
	 * Text ending in Z, or having a '+' or '-' at index 10 or later, carries an offset, so it is
	 * parsed as a global date-time, normalized and converted to local time; starting the search at
	 * index 10 skips the hyphens of a leading yyyy-mm-dd date part. Other text is parsed as a
	 * plain local date-time.
	 */
	private static LocalDateTime parseLocalDT(String text)
	{
		if (StringFunction.endsWith(text, "Z") || StringFunction.indexOf(text, "+", 10) != -1 || StringFunction.indexOf(text, "-", 10) != -1)
		{
			GlobalDateTime gdt = GlobalDateTime.parse(text);
			return gdt != null ? gdt.normalize().toLocal() : null;
		}
		else
		{
			return LocalDateTime.parse(text);
		}
	}

	/**
	 * Parses the duration form written for times below version 400; an unparsable value gives
	 * null, which toDataValue turns into a parse error.
	 */
	private static LocalTime parseTimeV3(String text)
	{
		XmlDuration time = XmlDuration.parse(text);
		return time != null ? time.toTime() : null;
	}

	/**
	 * Maps an open property's type attribute to a DataType, and a missing attribute means string.
	 * Collection(X) resolves X and wraps it in a list: Collection(Edm.Int32) loses its
	 * 11-character prefix and closing parenthesis, leaving Edm.Int32. A leading '#' is dropped and
	 * the rest resolved again. Dotted names are resolved as given, and bare names get Edm.
	 * prepended, so Int32 is looked up as Edm.Int32. An unresolved name throws AtomException.
	 */
	private static DataType resolveOpenType(String typeName, DataContext context)
	{
		if (typeName == null)
		{
			return BasicType.STRING;
		}

		if (StringFunction.startsWith(typeName, "Collection(") && StringFunction.endsWith(typeName, ")"))
		{
			String itemType = StringFunction.slice(typeName, 11, -1);
			return DataType.listOf(resolveOpenType(itemType, context));
		}

		DataType type = null;

		if (StringFunction.startsWith(typeName, "#"))
		{
			String localName = StringFunction.substring(typeName, 1);
			type = resolveOpenType(localName, context);
		}
		else if (StringFunction.startsWith(typeName, "Edm."))
		{
			type = context.resolveAnyType(typeName);
		}
		else if (StringFunction.includes(typeName, "."))
		{
			type = context.resolveAnyType(typeName);
		}
		else
		{
			String qualifiedName = new CharBuffer().append("Edm.").append(typeName).toString();
			type = context.resolveAnyType(qualifiedName);
		}

		if (type == null)
		{
			throw AtomException.withMessage(new CharBuffer().append("Unknown data type: ").append(typeName).toString());
		}

		return type;
	}

	private static void restoreQuery(DataContext context, Object hqState)
	{
		Ignore.valueOf_any(context);
		Ignore.valueOf_any(hqState);
	}

	private static XmlElement rootElement(String name, DataContext context)
	{
		return rootElement(name, context, true);
	}

	/**
	 * Creates a root element whose namespace declarations depend on the version code. isDocument
	 * adds the Atom default namespace, and bind option bit 0x400 adds the t: prefix used by
	 * deleted entries.
	 */
	private static XmlElement rootElement(String name, DataContext context, boolean isDocument)
	{
		int version = context.getVersionCode();
		XmlElement root = XmlElement.withName(name);

		if (isDocument)
		{
			root.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
		}

		if (version < 400)
		{
			root.addAttribute("xmlns:d", "http://schemas.microsoft.com/ado/2007/08/dataservices");
			root.addAttribute("xmlns:m", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		}
		else
		{
			root.addAttribute("xmlns:d", "http://docs.oasis-open.org/odata/ns/data");
			root.addAttribute("xmlns:m", "http://docs.oasis-open.org/odata/ns/metadata");
		}

		root.addAttribute("xmlns:g", "http://www.opengis.net/gml");

		int bindOptions = context.getBindOptions();
		if ((bindOptions & 0x400) != 0)
		{
			root.addAttribute("xmlns:t", "http://purl.org/atompub/tombstones/1.0");
		}

		// A feed root gets id, title, updated and an empty author here, so they come before
		// whatever fromEntityList appends; a set whose resource path is People gives the id
		// odata:feed:People.
		if (StringOperator.equal(name, AtomValue.FEED))
		{
			EntitySet entitySet = context.topExpected().getEntitySet();
			String feedId = new CharBuffer()
					.append("odata:feed:")
					.append(StringFunction.percentEncode(entitySet.getResourcePath()))
					.toString();
			root.addElement(XmlElement.withName(AtomValue.ID).addText(feedId));
			root.addElement(XmlElement.withName(AtomValue.TITLE).addAttribute(AtomValue.TYPE, "text").addText(entitySet.getName()));
			root.addElement(XmlElement.withName(AtomValue.UPDATED).addText(GlobalDateTime.now().toString()));
			root.addElement(XmlElement.withName(AtomValue.AUTHOR).addElement(XmlElement.withName(AtomValue.NAME)));
		}

		return root;
	}

	/**
	 * Adds m:null=true only when getAttribute finds no null attribute on the element.
	 */
	private static void setNull(XmlElement node)
	{
		if (null == node.getAttribute("null"))
		{
			node.addAttribute(AtomValue.M_NULL, "true");
		}
	}

	/**
	 * Reads a primitive collection. A missing or null element gives an empty list of the export
	 * type rather than null. Only children named element are read, each as the export type's item
	 * type, so a null item stays null in the list.
	 */
	public static DataValueList toBasicList(XmlElement atom, DataType exportType, DataContext context)
	{
		if (atom == null || isNull(atom))
		{
			return new DataValueList(0).withType(exportType);
		}

		DataValueList list = new DataValueList(atom.getChildNodes().length()).withType(exportType);
		DataType itemType = exportType.getItemType();
		XmlElementList items = atom.elementsNamed("element");

		for (int i = 0, n = items.length(); i < n; i++)
		{
			XmlElement itemElem = items.get(i);
			list.addNullable(toDataValue(itemElem, itemType, context));
		}

		return list;
	}

	/**
	 * Works like toBasicList for complex items, but checks the export type first, so a wrong type
	 * throws even when the element is missing.
	 */
	public static ComplexValueList toComplexList(XmlElement atom, DataType exportType, DataContext context)
	{
		if (!exportType.isComplexList())
		{
			throw AtomException.withMessage(new CharBuffer().append("expected complex list type (parameter), found ").append(ObjectFunction.toString(exportType)).toString());
		}

		if (atom == null || isNull(atom))
		{
			return new ComplexValueList(0).withType(exportType);
		}

		ComplexValueList list = new ComplexValueList(atom.getChildNodes().length()).withType(exportType);
		DataType itemType = exportType.getItemType();
		XmlElementList items = atom.elementsNamed("element");

		for (int i = 0, n = items.length(); i < n; i++)
		{
			XmlElement itemElem = items.get(i);
			list.addNullable(toComplexValue(itemElem, Any_as_data_ComplexType.cast(itemType), context));
		}

		return list;
	}

	/**
	 * Builds a complex value of the type named by the element's type attribute, or of the declared
	 * type. Children are matched by local name to declared properties; unknown names become
	 * dynamic properties on open types and are ignored on other types.
	 */
	public static ComplexValue toComplexValue(XmlElement atom, ComplexType defaultType, DataContext context)
	{
		if (atom == null || isNull(atom))
		{
			return null;
		}

		ComplexType actualType = actualComplexType(atom, defaultType, context);
		ComplexValue complex = ComplexValue.ofType(actualType);

		XmlElementList elements = atom.getElements();
		for (int i = 0, n = elements.length(); i < n; i++)
		{
			XmlElement elem = elements.get(i);
			String name = elem.getLocalName();
			PropertyInfo property = actualType.getPropertyMap().get(name);
			if (property != null)
			{
				complex.setDataValue(property, toDataValue(elem, property.getType(), context));
			}
			else if (actualType.isOpenType())
			{
				DataType type = resolveOpenType(elem.getAttribute(TYPE), context);
				DataValue item = toDataValue(elem, type, context);
				complex.getDynamicProperties().set(name, item);
			}
		}

		return complex;
	}

	/**
	 * Parses one element as the given type, dispatching on the type code. A missing element or one
	 * marked null returns null. Every branch that leaves the value null, including unknown codes
	 * through the default branch, ends in AtomException.cannotParse with the element text and type
	 * name, so a present, non-null element never yields null.
	 */
	public static DataValue toDataValue(XmlElement element, DataType type, DataContext context)
	{
		DataValue value = null;

		if (element == null || isNull(element))
		{
			return null;
		}

		// Cases are DataType type codes.
		switch (type.getCode())
		{
			case DataType.BINARY:
			{
				// Binary text is trimmed first, so whitespace around the Base64 content does not
				// reach the decoder.
				value = BinaryValue.ofNullable(Base64Binary.parse(StringFunction.trim(element.getText())));
				break;
			}
			case DataType.BOOLEAN:
			{
				Boolean valueOf = SchemaFormat.parseBoolean(element.getText());
				value = BooleanValue.ofNullable(valueOf);
				break;
			}
			case DataType.BYTE:
			{
				Byte valueOf = SchemaFormat.parseByte(element.getText());
				value = ByteValue.ofNullable(valueOf);
				break;
			}
			case DataType.CHAR:
			{
				char charValue = StringFunction.toChar(element.getText());
				value = CharValue.of(charValue);
				break;
			}
			case DataType.SHORT:
			{
				Short valueOf = SchemaFormat.parseShort(element.getText());
				value = ShortValue.ofNullable(valueOf);
				break;
			}
			case DataType.INT:
			{
				Integer valueOf = SchemaFormat.parseInt(element.getText());
				value = IntValue.ofNullable(valueOf);
				break;
			}
			case DataType.LONG:
			{
				Long valueOf = SchemaFormat.parseLong(element.getText());
				value = LongValue.ofNullable(valueOf);
				break;
			}
			case DataType.INTEGER:
			{
				value = IntegerValue.ofNullable(SchemaFormat.parseInteger(element.getText()));
				break;
			}
			case DataType.DECIMAL:
			{
				value = DecimalValue.ofNullable(SchemaFormat.parseDecimal(element.getText()));
				break;
			}
			case DataType.UNSIGNED_BYTE:
			{
				value = UnsignedByte.ofNullable(SchemaFormat.parseUnsignedByte(element.getText()));
				break;
			}
			case DataType.UNSIGNED_SHORT:
			{
				value = UnsignedShort.ofNullable(SchemaFormat.parseUnsignedShort(element.getText()));
				break;
			}
			case DataType.FLOAT:
			{
				String s = element.getText();
				// The spellings INF, -INF and NaN are matched exactly before SchemaFormat parses
				// the number.
				switch (s)
				{
					case "INF":
						value = FloatValue.of(FloatConstant.positiveInfinity());
						break;
					case "-INF":
						value = FloatValue.of(FloatConstant.negativeInfinity());
						break;
					case "NaN":
						value = FloatValue.of(FloatConstant.nan());
						break;
					default:
						Float valueOf = SchemaFormat.parseFloat(s);
						value = FloatValue.ofNullable(valueOf);
						break;

				}
				break;
			}
			case DataType.DOUBLE:
			{
				String s = element.getText();
				switch (s)
				{
					case "INF":
						value = DoubleValue.of(DoubleConstant.positiveInfinity());
						break;
					case "-INF":
						value = DoubleValue.of(DoubleConstant.negativeInfinity());
						break;
					case "NaN":
						value = DoubleValue.of(DoubleConstant.nan());
						break;
					default:
						Double valueOf = SchemaFormat.parseDouble(s);
						value = DoubleValue.ofNullable(valueOf);
						break;

				}
				break;
			}
			case DataType.STRING:
			{
				String text = element.getText();
				value = StringValue.of(text);
				break;
			}
			case DataType.ENUM_VALUE:
			{
				EnumType exportType = Any_as_data_EnumType.cast(type);
				value = enumValue(exportType, element.getText());
				break;
			}
			case DataType.GUID_VALUE:
			{
				GuidValue guidVal = GuidValue.parse(element.getText());
				value = guidVal;
				break;
			}
			case DataType.LOCAL_DATE:
			{
				LocalDate dateVal = LocalDate.parse(element.getText());
				value = dateVal;
				break;
			}
			case DataType.LOCAL_TIME:
			{
				// The time format depends on the version code: below 400 it is the duration form
				// written by fromDataValue, otherwise ordinary time text.
				value = context.getVersionCode() < 400
						? parseTimeV3(element.getText())
						: LocalTime.parse(element.getText());
				break;
			}
			case DataType.LOCAL_DATE_TIME:
			{
				LocalDateTime localDT = parseLocalDT(element.getText());
				value = localDT;
				break;
			}
			case DataType.GLOBAL_DATE_TIME:
			{
				GlobalDateTime globalDT = GlobalDateTime.parse(element.getText());
				value = globalDT;
				break;
			}
			case DataType.DAY_TIME_DURATION:
			{
				DayTimeDuration dayTime = DayTimeDuration.parse(element.getText());
				value = dayTime;
				break;
			}
			case DataType.YEAR_MONTH_DURATION:
			{
				YearMonthDuration yearAndMonth = YearMonthDuration.parse(element.getText());
				value = yearAndMonth;
				break;
			}
			case DataType.GEOGRAPHY_VALUE:
			case DataType.GEOGRAPHY_POINT:
			case DataType.GEOGRAPHY_MULTI_POINT:
			case DataType.GEOGRAPHY_LINE_STRING:
			case DataType.GEOGRAPHY_MULTI_LINE_STRING:
			case DataType.GEOGRAPHY_POLYGON:
			case DataType.GEOGRAPHY_MULTI_POLYGON:
			case DataType.GEOGRAPHY_COLLECTION:
			case DataType.GEOMETRY_VALUE:
			case DataType.GEOMETRY_POINT:
			case DataType.GEOMETRY_MULTI_POINT:
			case DataType.GEOMETRY_LINE_STRING:
			case DataType.GEOMETRY_MULTI_LINE_STRING:
			case DataType.GEOMETRY_POLYGON:
			case DataType.GEOMETRY_MULTI_POLYGON:
			case DataType.GEOMETRY_COLLECTION:
			{
				value = GeoAtom.parse(element, type);
				break;
			}
			// Structured and list types delegate to the matching reader with the same element.
			case DataType.ENTITY_VALUE:
			{
				value = toEntityValue(element, Any_as_data_EntityType.cast(type), context);
				break;
			}
			case DataType.COMPLEX_VALUE:
			{
				value = toComplexValue(element, Any_as_data_ComplexType.cast(type), context);
				break;
			}
			case DataType.DATA_VALUE_LIST:
			{
				value = toBasicList(element, type, context);
				break;
			}
			case DataType.COMPLEX_VALUE_LIST:
			{
				value = toComplexList(element, type, context);
				break;
			}
			case DataType.ENTITY_VALUE_LIST:
			{
				value = toEntityList(element, type, context);
				break;
			}
			default:
			{
				break;
			}
		}

		if (value == null)
		{
			throw AtomException.cannotParse(element.getText(), type.getName());
		}

		return value;
	}

	/**
	 * Reads a feed. The export type must be an entity list, and a missing element gives an empty
	 * list. AtomDeltaStream.parseItem classifies each child element: links set the next, read or
	 * delta link, changed links are collected, entities are appended, null results are skipped,
	 * and any other object throws UndefinedException. A count child sets the total count.
	 */
	public static EntityValueList toEntityList(XmlElement element, DataType exportType, DataContext context)
	{
		EntityValueList entities = null;
		if (!exportType.isEntityList())
		{
			throw AtomException.withMessage(new CharBuffer().append("expected entity list type (parameter), found ").append(ObjectFunction.toString(exportType)).toString());
		}
		if (element == null)
		{
			return new EntityValueList(0).withType(exportType);
		}

		int version = context.getVersionCode();
		entities = new EntityValueList().withType(exportType);

		for (XmlElement next = element; next != null; next = null)
		{
			XmlElement items = (XmlElement) NullableObject.getValue(next);
			if (version >= 400)
			{
				// At version 400 or more, a context attribute from which the context can infer an
				// entity set also switches the list's item type to that set's entity type.
				String contextUrl = items.getAttribute(CONTEXT);
				if (context.inferEntitySet(contextUrl))
				{
					EntitySet entitySet = context.topExpected().getEntitySet();
					entities.withItemType(entitySet.getEntityType());
				}
			}
			XmlElementList elements = items.getElements();
			for (int i = 0, n = elements.length(); i < n; i++)
			{
				XmlElement xent = elements.get(i);
				Object parsedValue = AtomDeltaStream.parseItem(xent, context, Any_as_data_EntityType.cast(exportType.getItemType()));
				if (parsedValue == null)
				{
					continue;
				}

				if (parsedValue instanceof AtomLink)
				{
					AtomLink parsedLink = (AtomLink) parsedValue;
					// Link types: 1 = delta, 2 = next, 3 = self.
					switch (parsedLink.getType())
					{
						case AtomLink.NEXT_LINK:
						{
							entities.setNextLink(context.maybeRelative(parsedLink.getUrl()));
							break;
						}
						case AtomLink.READ_LINK:
						{
							entities.setReadLink(context.maybeRelative(parsedLink.getUrl()));
							break;
						}
						case AtomLink.DELTA_LINK:
						{
							entities.setDeltaLink(context.maybeRelative(parsedLink.getUrl()));
							break;
						}
						default:
						{
							throw new UndefinedException();
						}
					}
				}
				else if (parsedValue instanceof ChangedLink)
				{
					ChangedLink cl = (ChangedLink) parsedValue;
					// While the list's changed links are still the static ChangedLinkList.empty
					// instance, a new list is installed before the first add, so that static
					// instance is never added to.
					if (entities.getChangedLinks() == ChangedLinkList.empty)
					{
						entities.setChangedLinks(new ChangedLinkList());
					}
					entities.getChangedLinks().add(cl);
				}
				else if (parsedValue instanceof EntityValue)
				{
					entities.add((EntityValue) parsedValue);
				}
				else
				{
					throw new UndefinedException();
				}
			}

			XmlElement countElem = items.getElement("count");
			if (countElem != null)
			{
				// The count text is parsed with SchemaFormat.toInt and widened to long for
				// setTotalCount.
				int countVal = SchemaFormat.toInt(countElem.getText());
				entities.setTotalCount((long) countVal);
			}
		}

		return entities;
	}

	/**
	 * Reads an entry into a new entity. The entity set comes from the expected item, or from the
	 * entry's context attribute when none is expected. The type is then narrowed by the expected
	 * derived type and by the category term. Properties, custom-mapped Atom elements and links are
	 * read in that order, and rememberOld is called once everything is set.
	 */
	public static EntityValue toEntityValue(XmlElement entry, EntityType type, DataContext context)
	{
		if (entry == null)
		{
			return null;
		}

		int version = context.getVersionCode();
		ExpectedItem expected = context.topExpected();
		EntitySet entitySet = expected.getEntitySet();
		EntityType entityType = type;

		if (entitySet == EntitySet.undefined)
		{
			String contextUrl = entry.getAttribute(CONTEXT);
			if (context.inferEntitySet(contextUrl))
			{
				expected = context.topExpected();
				entitySet = expected.getEntitySet();
				entityType = entitySet.getEntityType();
			}
		}

		StructureType derivedType = expected.getDerivedType();
		if (derivedType instanceof EntityType)
		{
			entityType = (EntityType) derivedType;
		}

		String relatedNs = version >= 400 ? AtomValue.V4_RELATED : AtomValue.V3_RELATED;
		String schemeNs = version >= 400 ? AtomValue.V4_SCHEME : AtomValue.V3_SCHEME;
		String editMedia = version >= 400 ? AtomValue.V4_EDIT_MEDIA : AtomValue.V3_EDIT_MEDIA;
		String mediaResource = version >= 400 ? AtomValue.V4_MEDIARESOURCE : AtomValue.V3_MEDIARESOURCE;

		XmlElement category = null;
		XmlElement content = null;
		XmlNodeList elements = entry.getChildNodes();
		// A single pass finds the category with this version's scheme and the content element;
		// when several match, the last one wins.
		for (int i = 0, n = elements.length(); i < n; i++)
		{
			XmlNode node = elements.get(i);
			if (node instanceof XmlElement)
			{
				XmlElement element = (XmlElement) node;
				if (StringOperator.equal(element.getLocalName(), "category") &&  true == NullableString.hasValue(element.getAttribute(AtomValue.SCHEME), schemeNs))
				{
					category = element;
				}
				else
				{
					if (StringOperator.equal(element.getLocalName(), AtomValue.CONTENT))
					{
						content = element;
					}
				}
			}
		}

		// Both id and content are required and raise AtomException when absent, while a category
		// is optional and only narrows the type.
		XmlElement idNode = entry.getElement(AtomValue.ID);
		if (idNode == null)
		{
			throw AtomException.withMessage("atom entry missing id element");
		}
		idNode = (XmlElement) NullableObject.getValue(idNode);

		if (category != null)
		{
			entityType = actualEntityType((XmlElement) NullableObject.getValue(category), entityType, context);
		}

		if (content == null)
		{
			throw AtomException.withMessage("atom entry missing content element");
		}
		content = (XmlElement) NullableObject.getValue(content);

		// Media entries keep their properties beside the content element.
		XmlElement propsParent = entityType.isMedia() ? entry : content;
		// A missing properties element raises an error naming the parent that was searched, entry
		// or content.
		XmlElement props = propsParent.getElement(AtomValue.PROPERTIES);
		if (props == null)
		{
			throw AtomException.withMessage(new CharBuffer().append(propsParent.getLocalName()).append(" element missing properties element").toString());
		}
		props = (XmlElement) NullableObject.getValue(props);

		// The entity is created in the resolved set, with its ID passed through maybeRelative and
		// its ETag taken from the entry's etag attribute.
		EntityValue entity = EntityValue.ofType(entityType).inSet(entitySet);
		entity.setEntityID(context.maybeRelative(idNode.getText()));
		entity.setEntityTag(entry.getAttribute(ETAG));

		// For media entries the content element's type and src give the main stream's media type
		// and read link.
		if (entityType.isMedia())
		{
			entity.getMediaStream().setMediaType(content.getAttribute(AtomValue.TYPE));
			entity.getMediaStream().setReadLink(context.maybeRelative(content.getAttribute(SRC)));
		}

		entity.setSystemFlags(0);
		XmlElementList propertyValues = props.getElements();
		// Names not declared on the type are kept as dynamic properties only on open types; on
		// other types they are dropped.
		for (int i = 0, n = propertyValues.length(); i < n; i++)
		{
			XmlElement pv = propertyValues.get(i);
			String pname = pv.getLocalName();
			PropertyInfo property = entityType.getPropertyMap().get(pname);

			if (property != null)
			{
				entity.setDataValue(property, toDataValue(pv, property.getType(), context));
			}
			else
			{
				if (entityType.isOpenType())
				{
					DataType pvType = resolveOpenType(pv.getAttribute(TYPE), context);
					DataValue pvValue = toDataValue(pv, pvType, context);
					entity.getDynamicProperties().set(pname, pvValue);
				}
			}
		}

		// Properties mapped to Atom elements and not kept in content are read from the entry
		// itself, after m:properties, so they override any value read there. The element is found
		// by the path's element name and, when given, its child name; a missing element leaves the
		// property as it was.
		CustomPathList customPaths = entityType.getCustomPaths();
		if (customPaths != null)
		{
			for (int i = 0, n = customPaths.length(); i < n; i++)
			{
				CustomPath path = customPaths.get(i);
				if (path.getKeepInContent())
				{
					continue;
				}

				XmlElement selector = entry.getElement(path.getAtomElement());
				if (selector != null)
				{
					String atomChild = path.getAtomChild();
					if (atomChild != null)
					{
						selector = ((XmlElement) NullableObject.getValue(selector)).getElement(atomChild);
					}
				}

				if (selector != null)
				{
					PropertyInfo property = path.getMyProperty();
					entity.setDataValue(property, toDataValue(selector, property.getType(), context));
				}
			}
		}

		// Rel values are checked in order: edit, edit-media and self as exact matches, then this
		// version's media-resource, edit-media and related prefixes; rels matching none are
		// ignored. For a prefix match, the rest of the rel, percent-decoded, is the property name.
		XmlElementList linkElements = entry.elementsNamed(AtomValue.LINK);
		for (int i = 0, n = linkElements.length(); i < n; i++)
		{
			XmlElement linkNode = linkElements.get(i);

			String linkRel = linkNode.getAttribute(REL);
			if (linkRel == null)
			{
				continue;
			}

			if (StringOperator.equal(linkRel, EDIT))
			{
				entity.setEditLink(context.maybeRelative(linkNode.getAttribute(HREF)));
				continue;
			}

			if (StringOperator.equal(linkRel, EDIT_MEDIA))
			{
				// An exact edit-media rel sets the main media stream's ETag and edit link.
				entity.getMediaStream().setEntityTag(linkNode.getAttribute(ETAG));
				entity.getMediaStream().setEditLink(context.maybeRelative(linkNode.getAttribute(HREF)));
				continue;
			}

			if (StringOperator.equal(linkRel, SELF))
			{
				entity.setReadLink(context.maybeRelative(linkNode.getAttribute(HREF)));
				continue;
			}

			if (StringFunction.startsWith(linkRel, mediaResource))
			{
				String propertyName = StringFunction.substring(linkRel, mediaResource.length());
				propertyName = StringFunction.percentDecode(propertyName);
				PropertyInfo property = entityType.getProperty(propertyName);
				StreamLink targetLink = entity.getStreamLink(property);
				String linkWhere = linkNode.getAttribute(HREF);
				targetLink.setReadLink(context.maybeRelative(linkWhere));
				continue;
			}

			if (StringFunction.startsWith(linkRel, editMedia))
			{
				String propertyName = StringFunction.substring(linkRel, editMedia.length());
				propertyName = StringFunction.percentDecode(propertyName);
				PropertyInfo property = entityType.getProperty(propertyName);
				StreamLink targetLink = entity.getStreamLink(property);
				String linkWhere = linkNode.getAttribute(HREF);
				String linkTag = linkNode.getAttribute(ETAG);
				targetLink.setEditLink(context.maybeRelative(linkWhere));
				targetLink.setEntityTag(linkTag);
				continue;
			}
			// For a related link the target set comes from the owning set's path binding for the
			// property, through Default_undefined_EntitySet.ifNull, and is pushed as expected so
			// nested entries resolve against it. It is popped once the link is handled. Undeclared
			// property names are skipped.
			if (StringFunction.startsWith(linkRel, relatedNs))
			{
				String propertyName = StringFunction.substring(linkRel, relatedNs.length());
				propertyName = StringFunction.percentDecode(propertyName);
				PropertyInfo property = entityType.getPropertyMap().get(propertyName);
				if (property != null)
				{
					EntitySet targetSet = Default_undefined_EntitySet.ifNull(entitySet.getPathBindings().get(property.getName()));
					context.pushExpected(targetSet);

					XmlElement inline = linkNode.getElement(AtomValue.INLINE);
					if (inline != null)
					{
						String readLink = context.maybeRelative(linkNode.getAttribute(HREF));

						// An inline collection reads each entry of the inline feed; a missing feed
						// leaves an empty list that still carries the link's read link.
						if (property.getType().isList())
						{
							DataType listItemType = property.getType().getItemType();
							EntityValueList targetList = new EntityValueList().withType(property.getType());
							targetList.setReadLink(readLink);

							XmlElement feed = inline.getElement(FEED);
							if (feed != null)
							{
								XmlElementList items = feed.elementsNamed(ENTRY);
								for (int k = 0, m = items.length(); k < m; k++)
								{
									XmlElement e = items.get(k);
									EntityValue val = toEntityValue(e, Any_as_data_EntityType.cast(listItemType), context);
									targetList.addNullable(val);
								}
							}

							property.setEntityList(entity, targetList);
						}
						else
						{
							// An inline single entry is read recursively and given the link's href
							// as read link; an empty inline sets a nullable property to null and
							// leaves a non-nullable one unset.
							XmlElement entryOne = inline.getElement(ENTRY);
							if (entryOne != null)
							{
								EntityValue single = (EntityValue) NullableObject.getValue(toEntityValue(entryOne, property.getEntityType(), context));
								single.setReadLink(readLink);
								property.setEntity(entity, single);
							}
							else
							{
								if (property.isNullable())
								{
									property.setNullableEntity(entity, null);
								}
							}
						}

					}
					else
					{
						// Without inline content the href is required. A collection becomes an
						// empty list flagged as a reference. A single link becomes a reference
						// entity from the canonical URL parser or, when that fails, an empty
						// entity of the property's type in the target set.
						String linkHref = getRequiredAttribute(linkNode, HREF);
						if (property.getType().isList())
						{
							EntityValueList targetList = new EntityValueList().withType(property.getType());
							targetList.setReference(true);
							targetList.setReadLink(context.maybeRelative(linkHref));
							property.setEntityList(entity, targetList);
						}
						else
						{
							EntityValue reference = QueryParser.parseCanonicalURL(linkHref, context);
							if (reference != null)
							{
								reference.setReference(true);
								reference.setReadLink(linkHref);
								property.setEntity(entity, reference);
							}
							else
							{
								reference = EntityValue.ofType(property.getEntityType()).inSet(targetSet);
								reference.setReference(true);
								reference.setReadLink(context.maybeRelative(linkHref));
								property.setEntity(entity, reference);
							}
						}
					}

					context.popExpected();
				}
			}
		}

		entity.rememberOld();
		return entity;
	}

	/**
	 * Wraps the given root element in a new XmlDocument.
	 */
	private static XmlDocument newDocument(XmlElement root)
	{
		XmlDocument doc = new XmlDocument();
		doc.setRootElement(root);
		return doc;
	}
}
