package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UsageException;

/**
 * Fluent builder for a data request. Most option methods mutate this instance and return it, so a
 * shared query object accumulates every call made on it.
 */
public class DataQuery
{
	/*
	 * An entity set requested by this query.
	 */
	private EntitySet entitySet_;

	/*
	 * An entity type of results requested by this query.
	 */
	private EntityType entityType_;

	/*
	 * A data method call requested by this query.
	 */
	private DataMethodCall methodCall_;

	/*
	 * A generic URL resource requested by this query.
	 */
	private String requestPath_;

	/*
	 * The query string which must be appended to the requestPath_ value above
	 * when constructing the full request URL.
	 */
	private String queryString_;

	/**
	 * Set by load() or withKey(); check() rejects a key with no entity set.
	 */
	private EntityKey entityKey_;
	/**
	 * Replaced, not appended to, by path() and property().
	 */
	private DataPath propertyPath_;
	/**
	 * Null means no filter; filter() combines further filters with AND onto this one.
	 */
	private QueryFilter queryFilter_;
	/**
	 * Null until the first non-removed expand item is added.
	 */
	private ExpandItemList expandItems_;
	private SelectItemList selectItems_;
	private DataValueMap aliasValues_;
	private StringMap customOptions_;
	/**
	 * Boxed so that null can mean "not requested", as distinct from zero.
	 */
	private Integer skipCount_;
	private Integer topCount_;
	private Integer pageSize_;
	private SortItemList sortItems_;
	/**
	 * Set by withType().
	 */
	private StructureType derivedType_;

	/*
	 * Whether query response should yield a single entity.
	 */
	private boolean expectSingle_ = false;

	/*
	 * Whether all properties should be loaded.
	 */
	private boolean allSelected_ = false;

	/*
	 * Whether the entity key properties should be loaded.
	 */
	private boolean keySelected_ = false;

	/**
	 * Set by count(); data is not retrieved, only the count.
	 */
	private boolean countOnly_ = false;
	private boolean countInline_ = false;
	private boolean streamResponse_ = false;
	private boolean deltaResponse_ = false;
	/**
	 * Set by withChangeTracking(); deltaResponse_ is set only when a delta link was given.
	 */
	private boolean trackChanges_ = false;
	private Integer dataFormat_;
	private String deltaToken_;
	private String skipToken_;
	private String searchText_;
	private GlobalDateTime deltaTime_;

	/**
	 * Opaque application data, never read by this class.
	 */
	private Object internalData_;

	/*
	 * Zero or more system flags: FLAG_FIX_MISSING_NULL_VALUES,
	 * FLAG_FIX_MISSING_EMPTY_LISTS and the in-upload (0x400),
	 * in-download (0x800) and in-sync-transaction (0x1000) bits.
	 */
	private int systemFlags_ = 0;
	static final int FLAG_FIX_MISSING_NULL_VALUES = 0x1;

	static final int FLAG_FIX_MISSING_EMPTY_LISTS = 0x2;

	/**
	 * Items whose property has been removed from the metadata are dropped silently. The list is
	 * created lazily so that an unexpanded query keeps a null list.
	 */
	private void addExpandItem(ExpandItem aItem) {
		PropertyInfo path = aItem.toProperty();
		if (path != null && path.isRemoved())
			return;

		ExpandItemList items = getExpandItems();
		if (items == null)
			setExpandItems(new ExpandItemList().addThis(aItem));
		else
			items.add(aItem);
	}

	/**
	 * Recursively collects the names of properties referenced by a filter expression. A DataPath
	 * contributes its percent-decoded text and that of every parent path, so a nested path also
	 * yields its prefixes. Other value kinds are ignored.
	 */
	private void addFiltered(StringSet aIds, DataValue aItem) {
		if (aItem == null)
			return;
		if (aItem instanceof PropertyInfo)
			aIds.add(((PropertyInfo)aItem).getName());
		else if (aItem instanceof DataPath)
		{
			DataPath path = (DataPath)aItem;
			aIds.add(StringFunction.percentDecode(path.toString()));
			addFiltered(aIds, path.getParentPath());
		}
		else if (aItem instanceof QueryFilter)
			addFiltered(aIds, ((QueryFilter)aItem).getValue());
		else if (aItem instanceof QueryFunctionCall)
		{
			DataValueList args = ((QueryFunctionCall)aItem).getCallArguments();
			int n = args.length();
			for (int i = 0; i < n; i++)
				addFiltered(aIds, args.get(i));
		}
		else if (aItem instanceof QueryOperatorCall)
		{
			DataValueList args = ((QueryOperatorCall)aItem).getCallArguments();
			int n = args.length();
			for (int i = 0; i < n; i++)
				addFiltered(aIds, args.get(i));
		}
	}

	/**
	 * Same rule as addExpandItem: removed properties are skipped and the list is created on first
	 * use.
	 */
	private void addSelectItem(SelectItem aItem) {
		PropertyInfo path = aItem.toProperty();
		if (path != null && path.isRemoved())
			return;

		SelectItemList items = getSelectItems();
		if (items == null)
			setSelectItems(new SelectItemList().addThis(aItem));
		else
			items.add(aItem);
	}

	/**
	 * Same rule as addExpandItem: removed properties are skipped and the list is created on first
	 * use.
	 */
	private void addSortItem(SortItem aItem) {
		PropertyInfo path = aItem.toProperty();
		if (path != null && path.isRemoved())
			return;

		SortItemList items = getSortItems();
		if (items == null)
			setSortItems(new SortItemList().addThis(aItem));
		else
			items.add(aItem);
	}

	/* bind(value) uses the properties set in 'this' to load the same query
	   options for the given entity value. Only entity values are supported.
	*/
	public DataQuery bind(DataValue aTarget) {
		if (aTarget instanceof EntityValue)
			return load((EntityValue)aTarget);
		throw UsageException.withMessage("Binding of non-entity values is not currently supported.");
	}

	/* Check the query for compatibility with an existing model. */
	public void check() {
		// Throws DataQueryException for the first problem found. A removed entity set is checked
		// before a removed method.
		EntitySet set = getEntitySet();
		if (set != null && set.isRemoved())
			throw DataQueryException.withMessage("The query specifies an entity set that has been removed from the latest service metadata!");

		EntityKey key = getEntityKey();
		DataMethodCall method = getMethodCall();
		if (method != null && method.getMethod().isRemoved())
			throw DataQueryException.withMessage("The query specifies a data method that has been removed from the latest service metadata!");

		// A raw request path or query string alone is an acceptable target.
		if (set == null && method == null && getRequestPath() == null && getQueryString() == null)
			throw DataQueryException.withMessage("The query specifies neither entitySet nor methodCall. One of them must be non-null (or the url must be non-null).");

		if (key != null && set == null)
			throw DataQueryException.withMessage("The query specifies an entityKey without specifying an entitySet.");
	}

	/* Do not retrieve data for selected entities, only fill in the count. */
	public DataQuery count() {
		setCountOnly(true);
		return this;
	}

	public DataQuery custom(String aName, String aValue) {
		// The map is created on first use. A repeated name overwrites the earlier value through
		// setThis.
		StringMap opts = Default_new_StringMap.ifNull(getCustomOptions());
		opts = opts.setThis(aName, aValue);
		setCustomOptions(opts);
		return this;
	}

	/*
	 * Expand properties with paths in aProperties. Properties removed from
	 * the metadata are skipped.
	 */
	public DataQuery expand(PropertyPath ... aProperties) {
		// Copied into a list first so that each path is then processed in argument order.
		PropertyPathList props = new PropertyPathList(aProperties.length);
		for (PropertyPath path : aProperties) {
			props.add(path);
		}

		int n = props.length();
		for (int i = 0; i < n; i++)
			addExpandItem(ExpandItem.of(props.get(i)));
		return this;
	}

	public DataQuery expandWithQuery(PropertyPath aProperty, DataQuery aOptions) {
		addExpandItem(ExpandItem.of(aProperty).withQuery(aOptions));
		return this;
	}

	public StringSet expandedProperties() {
		StringSet ret = new StringSet();
		ExpandItemList items = getExpandItems();
		if (items != null)
		{
			int n = items.length();
			for (int i = 0; i < n; i++)
				{
				PropertyInfo path = items.get(i).toProperty();
				if (path != null)
					ret.add(path.getName());
				}
		}
		return ret;
	}

	public boolean expandsProperty(PropertyInfo aProperty) {
		ExpandItemList items = getExpandItems();
		if (items != null)
		{
			int n = items.length();
			for (int i = 0; i < n; i++)
				{
				// Only items that resolve to a single property can match; deeper paths give null
				// from toProperty and never match.
				if (NullableObject.hasValue(items.get(i).toProperty(), aProperty))
					return true;
				}
		}
		return false;
	}

	/*
	 * Fetch only entities that match the given filter. If the current query
	 * already has a filter defined, the new one will be combined with the
	 * old one using AND logic.
	 */
	public DataQuery filter(QueryFilter aFilter) {
		QueryFilter existing = getQueryFilter();
		if (existing == null)
			setQueryFilter(aFilter);
		else
			setQueryFilter(existing.and(aFilter));
		return this;
	}

	public StringSet filteredProperties() {
		StringSet ret = new StringSet();
		QueryFilter filter = getQueryFilter();
		addFiltered(ret, filter);
		return ret;
	}

	public boolean filtersProperty(PropertyInfo aProperty) {
		return filteredProperties().has(aProperty.getName());
	}

	public DataQuery from(EntitySet aSet) {
		setEntitySet(aSet);
		return this;
	}

	/* Set 'this' query to the given entity set if none has been set yet. */
	public DataQuery fromDefault(EntitySet aSet) {
		if (getEntitySet() == null)
			setEntitySet(aSet);
		return this;
	}

	public DataValueMap getAliasValues() {
		return aliasValues_;
	}

	public boolean getAllSelected() {
		return allSelected_;
	}

	public boolean getCountInline() {
		return countInline_;
	}

	public boolean getCountOnly() {
		return countOnly_;
	}

	public StringMap getCustomOptions() {
		return customOptions_;
	}

	public Integer getDataFormat() {
		return dataFormat_;
	}

	public boolean getDeltaResponse() {
		return deltaResponse_;
	}

	public GlobalDateTime getDeltaTime() {
		return deltaTime_;
	}

	public String getDeltaToken() {
		return deltaToken_;
	}

	/*
	 * A derived type for the entities requested by this query.
	 */
	public StructureType getDerivedType() {
		return derivedType_;
	}

	public EntityKey getEntityKey() {
		return entityKey_;
	}

	/*
	 * Entity set requested by this query.
	 */
	public EntitySet getEntitySet() {
		return entitySet_;
	}

	/*
	 * An entity type of results requested by this query.
	 */
	public EntityType getEntityType() {
		return entityType_;
	}

	public ExpandItemList getExpandItems() {
		return expandItems_;
	}

	public boolean getExpectSingle() {
		return expectSingle_;
	}

	boolean getInDownload() {
		// The 0x800 bit marks in-download, as listed on systemFlags_.
		return (getSystemFlags() & 0x800) != 0x0;
	}

	boolean getInSyncTran() {
		return (getSystemFlags() & 0x1000) != 0x0;
	}

	boolean getInUpload() {
		return (getSystemFlags() & 0x400) != 0x0;
	}

	/* Access to custom, application specific data. Anything can be set here
	   and later retrieved. */
	public Object getInternalData() {
		return internalData_;
	}

	public boolean getKeySelected() {
		return keySelected_;
	}

	public DataMethodCall getMethodCall() {
		return methodCall_;
	}

	public Integer getPageSize() {
		return pageSize_;
	}

	public DataPath getPropertyPath() {
		return propertyPath_;
	}

	public QueryFilter getQueryFilter() {
		return queryFilter_;
	}

	public String getQueryString() {
		return queryString_;
	}

	/*
	 * Generic, possibly relative URL where the query request should be
	 * evaluated.
	 */
	public String getRequestPath() {
		return requestPath_;
	}

	/**
	 * Throws UndefinedException rather than returning null, for callers that cannot proceed
	 * without a key.
	 */
	EntityKey getRequiredEntityKey() {
		EntityKey ret = getEntityKey();
		if (ret == null)
			throw UndefinedException.withMessage("This query requires an entity key, but none has been provided.");
		return ret;
	}

	EntitySet getRequiredEntitySet() {
		EntitySet ret = getEntitySet();
		if (ret == null)
			throw UndefinedException.withMessage("This query requires an entity set, but none has been provided.");
		return ret;
	}

	public String getSearchText() {
		return searchText_;
	}

	public SelectItemList getSelectItems() {
		return selectItems_;
	}

	public Integer getSkipCount() {
		return skipCount_;
	}

	public String getSkipToken() {
		return skipToken_;
	}

	public SortItemList getSortItems() {
		return sortItems_;
	}

	public boolean getStreamResponse() {
		return streamResponse_;
	}

	public int getSystemFlags() {
		return systemFlags_;
	}

	public Integer getTopCount() {
		return topCount_;
	}

	public boolean getTrackChanges() {
		return trackChanges_;
	}

	/**
	 * Builds the request URL from the path and query string. A leading "/" is stripped so the
	 * result stays relative. Example: path "/Items", query "?$top=1" gives "Items?$top=1". The
	 * query string keeps its own "?" from setUrl. Returns null only when both parts are null; a
	 * lone query gives just the query string.
	 */
	public String getUrl() {
		String url = getRequestPath();
		String query = getQueryString();
		if (url == null && query == null)
			return null;

		url = StringDefault.emptyIfNull(url);
		if (StringFunction.startsWith(url, "/"))
			url = StringFunction.substring(url, 1);
		if (query != null)
			url = CharBuffer.join2(url, query);
		return url;
	}

	boolean hasExpandProperty(PropertyInfo aProperty) {
		ExpandItemList items = getExpandItems();
		if (items != null)
		{
			int n = items.length();
			for (int i = 0; i < n; i++)
				{
				if (NullableObject.hasValue(items.get(i).toProperty(), aProperty))
					return true;
				}
		}
		return false;
	}

	boolean hasSelectProperty(PropertyInfo aProperty) {
		// selectAll() implies every property is selected, even with no select items.
		if (getAllSelected())
			return true;

		SelectItemList items = getSelectItems();
		if (items != null)
		{
			int n = items.length();
			for (int i = 0; i < n; i++)
				{
				if (NullableObject.hasValue(items.get(i).toProperty(), aProperty))
					return true;
				}
		}
		return false;
	}

	/*
	 * Also request the total number of matching entities inline with the
	 * result.
	 */
	public DataQuery inlineCount() {
		setCountInline(true);
		return this;
	}

	/*
	 * Call the given DataMethod without parameters.
	 */
	public DataQuery invoke(DataMethod aMethod) {
		return invoke(aMethod, ParameterList.empty);
	}

	/*
	 * Call the given DataMethod with the given parameters.
	 */
	public DataQuery invoke(DataMethod aMethod, ParameterList aParameters) {
		setMethodCall(createMethodCall(aMethod, aParameters));
		// The method's entity set is used only when none is set, so an explicit from() wins
		// regardless of call order.
		if (getEntitySet() == null)
			setEntitySet(aMethod.getEntitySet());
		return this;
	}

	/*
	 * Load the given entity. The two forms:
	 *     load(entity) 
	 * and load(entity, pp) will load the entity or the property
	 * pp of the entity along with the given selection, expansion, etc. options.
	 */
	public DataQuery load(EntityValue aEntity) {
		return load(aEntity, null);
	}

	public DataQuery load(EntityValue aEntity, PropertyPath aPath) {
		// A keyed entity is addressed by its key. Otherwise its read link is preferred over its
		// edit link, and an entity with none of these is rejected.
		if (aEntity.hasKey())
			setEntityKey(aEntity.getEntityKey());
		else
		{
			String url = aEntity.getReadLink();
			if (url != null)
				setUrl(url);
			else
			{
				url = aEntity.getEditLink();
				if (url != null)
					setUrl(url);
				else
					throw UsageException.withMessage("The entity to be loaded must have a valid entityKey, readLink or editLink!");
			}
			// Without a key the property path must go into the URL itself. Example: link
			// "Items(1)" with path "Name" gives "Items(1)/Name".
			if (aPath != null)
				setUrl(NullableString.getValue(getUrl()) + "/" + QueryFormatter.formatDataPath(aPath.toPath(), DataContext.forConversionToString()));
		}

		EntitySet entitySet = aEntity.getEntitySet();
		// The undefined marker is not copied, so an entity set set earlier is kept.
		if (entitySet != EntitySet.undefined)
			setEntitySet(entitySet);
		setEntityType(aEntity.getEntityType());
		if (aPath != null)
			setPropertyPath(aPath.toPath());
		return this;
	}

	/*
	 * Sort the entities of the query result by aValue in ascending order.
	 */
	public DataQuery orderBy(QueryValue aValue) {
		return orderBy(aValue, SortOrder.ASCENDING);
	}

	/*
	 * Sort the entities of the query result by aValue in the given order.
	 * Properties removed from the metadata are skipped.
	 */
	public DataQuery orderBy(QueryValue aValue, SortOrder aOrder) {
		addSortItem(createSortItem(aValue, aOrder));
		return this;
	}

	/* Set the page size. */
	public DataQuery page(int aSize) {
		setPageSize(aSize);
		return this;
	}

	/* Changes the path component to aPath. */
	public DataQuery path(DataPath aPath) {
		setPropertyPath(aPath);
		return this;
	}

	/* Change the path component to aProperty. */
	public DataQuery property(PropertyInfo aProperty) {
		setPropertyPath(aProperty.toPath());
		return this;
	}

	public DataQuery search(String aText) {
		setSearchText(aText);
		return this;
	}

	/*
	 * When fetching entities, only return a subset of all properties.
	 * Properties removed from the metadata are skipped.
	 */
	public DataQuery select(PropertyPath ... aProperties) {
		PropertyPathList props = new PropertyPathList(aProperties.length);
		for (PropertyPath path : aProperties) {
			props.add(path);
		}

		int n = props.length();
		for (int i = 0; i < n; i++)
			addSelectItem(SelectItem.of(props.get(i)));
		return this;
	}

	/*
	 * When fetching entities, return all available properties.
	 */
	public DataQuery selectAll() {
		setAllSelected(true);
		return this;
	}

	public DataQuery selectKey() {
		setKeySelected(true);
		return this;
	}

	public StringSet selectedProperties() {
		StringSet ret = new StringSet();
		SelectItemList items = getSelectItems();
		if (items != null)
		{
			int n = items.length();
			for (int i = 0; i < n; i++)
				{
				PropertyInfo path = items.get(i).toProperty();
				if (path != null)
					ret.add(path.getName());
				}
		}
		if (getAllSelected())
		{
			// Expands selectAll into explicit select items for the structural properties not yet
			// listed. This mutates the query and needs an entity set, otherwise it throws.
			// Repeated calls add nothing new, because names already present are skipped.
			PropertyInfoList allProps = getRequiredEntitySet().getEntityType().getStructuralProperties();
			int n = allProps.length();
			for (int i = 0; i < n; i++)
				{
				PropertyInfo prop = allProps.get(i);
				String id = prop.getName();
				if (!ret.has(id))
					{
					select(prop);
					ret.add(id);
					}
				}
		}
		if (getKeySelected())
		{
			// Key properties are added the same way. The ret set prevents duplicating properties
			// that selectAll already added.
			PropertyInfoList allProps = getRequiredEntitySet().getEntityType().getKeyProperties();
			int n = allProps.length();
			for (int i = 0; i < n; i++)
				{
				PropertyInfo prop = allProps.get(i);
				String id = prop.getName();
				if (!ret.has(id))
					{
					select(prop);
					ret.add(id);
					}
				}
		}
		return ret;
	}

	/**
	 * Unlike hasSelectProperty, this ignores the allSelected_ flag and looks only at explicit
	 * items.
	 */
	public boolean selectsProperty(PropertyInfo aProperty) {
		SelectItemList items = getSelectItems();
		if (items != null)
		{
			int n = items.length();
			for (int i = 0; i < n; i++)
				{
				if (NullableObject.hasValue(items.get(i).toProperty(), aProperty))
					return true;
				}
		}
		return false;
	}

	public void setAliasValues(DataValueMap aValue) {
		aliasValues_ = aValue;
	}

	public void setAllSelected(boolean aValue) {
		allSelected_ = aValue;
	}

	public void setCountInline(boolean aValue) {
		countInline_ = aValue;
	}

	public void setCountOnly(boolean aValue) {
		countOnly_ = aValue;
	}

	public void setCustomOptions(StringMap aValue) {
		customOptions_ = aValue;
	}

	public void setDataFormat(Integer aValue) {
		dataFormat_ = aValue;
	}

	public void setDeltaResponse(boolean aValue) {
		deltaResponse_ = aValue;
	}

	public void setDeltaTime(GlobalDateTime aValue) {
		deltaTime_ = aValue;
	}

	public void setDeltaToken(String aValue) {
		deltaToken_ = aValue;
	}

	public void setDerivedType(StructureType aValue) {
		derivedType_ = aValue;
	}

	public void setEntityKey(EntityKey aValue) {
		entityKey_ = aValue;
	}

	public void setEntitySet(EntitySet aValue) {
		entitySet_ = aValue;
	}

	public void setEntityType(EntityType aValue) {
		entityType_ = aValue;
	}

	public void setExpandItems(ExpandItemList aValue) {
		expandItems_ = aValue;
	}

	public void setExpectSingle(boolean aValue) {
		expectSingle_ = aValue;
	}

	/**
	 * Only the 0x800 bit changes; other flags are preserved.
	 */
	void setInDownload(boolean aFlag) {
		if (aFlag)
			setSystemFlags(getSystemFlags() | 0x800);
		else 
			setSystemFlags(getSystemFlags() & (~0x800));
	}

	void setInSyncTran(boolean aFlag) {
		if (aFlag)
			setSystemFlags(getSystemFlags() | 0x1000);
		else 
			setSystemFlags(getSystemFlags() & (~0x1000));
	}

	void setInUpload(boolean aFlag) {
		if (aFlag)
			setSystemFlags(getSystemFlags() | 0x400);
		else 
			setSystemFlags(getSystemFlags() & (~0x400));
	}

	public void setInternalData(Object aValue) {
		internalData_ = aValue;
	}

	public void setKeySelected(boolean aValue) {
		keySelected_ = aValue;
	}

	public void setMethodCall(DataMethodCall aValue) {
		methodCall_ = aValue;
	}

	public void setPageSize(Integer aValue) {
		pageSize_ = aValue;
	}

	public void setPropertyPath(DataPath aValue) {
		propertyPath_ = aValue;
	}

	public void setQueryFilter(QueryFilter aValue) {
		queryFilter_ = aValue;
	}

	public void setQueryString(String aValue) {
		queryString_ = aValue;
	}

	public void setRequestPath(String aValue) {
		requestPath_ = aValue;
	}

	public void setSearchText(String aValue) {
		searchText_ = aValue;
	}

	public void setSelectItems(SelectItemList aValue) {
		selectItems_ = aValue;
	}

	public void setSkipCount(Integer aValue) {
		skipCount_ = aValue;
	}

	public void setSkipToken(String aValue) {
		skipToken_ = aValue;
	}

	public void setSortItems(SortItemList aValue) {
		sortItems_ = aValue;
	}

	public void setStreamResponse(boolean aValue) {
		streamResponse_ = aValue;
	}

	public void setSystemFlags(int aValue) {
		systemFlags_ = aValue;
	}

	public void setTopCount(Integer aValue) {
		topCount_ = aValue;
	}

	public void setTrackChanges(boolean aValue) {
		trackChanges_ = aValue;
	}

	/* Set the URL directly into 'this', splitting it at the first '?' into
	   request path and query string. */
	public void setUrl (String aUrl)
	{
		// A null URL clears both parts. A URL without "?" clears any earlier query string.
		if (aUrl != null)
		{
			int q = StringFunction.indexOf(aUrl, "?");
			if (q != -1)
			{
				setRequestPath(StringFunction.slice(aUrl, 0, q));
				// The query string keeps the leading "?". Example: "A?b=1" splits into "A" and
				// "?b=1".
				setQueryString(StringFunction.slice(aUrl, q));
			}
			else
			{
				setRequestPath(aUrl);
				setQueryString(null);
			}
		}
		else
		{
			setRequestPath(null);
			setQueryString(null);
		}
	}

	/*
	 * Skip the given number of entities.
	 */
	public DataQuery skip(int aCount) {
		setSkipCount(aCount);
		return this;
	}

	public StringSet sortedByProperties() {
		StringSet ret = new StringSet();
		SortItemList items = getSortItems();
		if (items != null)
		{
			int n = items.length();
			for (int i = 0; i < n; i++)
				{
				PropertyInfo path = items.get(i).toProperty();
				if (path != null)
					ret.add(path.getName());
				}
		}
		return ret;
	}

	/* Do not read the response as a whole, but return a stream. */
	public DataQuery stream() {
		setStreamResponse(true);
		return this;
	}

	/*
	 * Additionally sort the entities of the query result by aValue in
	 * ascending order, after the previous sort items.
	 */
	public DataQuery thenBy(QueryValue aValue) {
		return thenBy(aValue, SortOrder.ASCENDING);
	}

	/*
	 * Additionally sort the entities of the query result by aValue in the
	 * given order, after the previous sort items.
	 */
	public DataQuery thenBy(QueryValue aValue, SortOrder aOrder) {
		// Identical to orderBy. Sort items keep insertion order, so call order defines sort
		// priority.
		return orderBy(aValue, aOrder);
	}

	@Override public String toString() {
		return QueryFormatter.format(this, DataContext.forConversionToString());
	}

	/*
	 * Return at most the first N entities that match the query.
	 */
	public DataQuery top(int aCount) {
		setTopCount(aCount);
		return this;
	}

	/*
	 * Fetch only entities that match the given filter. If the current query
	 * already has a filter defined, the new one will be combined with the
	 * old one using AND logic.
	 */
	public DataQuery where(QueryFilter aFilter) {
		return filter(aFilter);
	}

	/* Request tracking changes to the result set. */
	public DataQuery withChangeTracking() {
		return withChangeTracking(null);
	}

	/* Request tracking changes. A non-null delta link is used as the request
	   URL and marks the response as a delta response. */
	public DataQuery withChangeTracking(String aDeltaToken) {
		// A null token clears any existing URL.
		setUrl(aDeltaToken);
		setTrackChanges(true);
		setDeltaResponse(aDeltaToken != null);
		return this;
	}

	public DataQuery withKey(EntityKey aKey) {
		setEntityKey(aKey);
		return this;
	}

	public DataQuery withType(StructureType aType) {
		setDerivedType(aType);
		return this;
	}

	/* Just set the URL, especially a relative one. */
	public DataQuery withURL(String aUrl) {
		setUrl(aUrl);
		return this;
	}

	/**
	 * The parameter list is stored as given.
	 */
	private static DataMethodCall createMethodCall(DataMethod aMethod, ParameterList aParameter) {
		DataMethodCall ret = new DataMethodCall();
		ret.setMethod(aMethod);
		ret.setParameters(aParameter);
		return ret;
	}

	private static SortItem createSortItem(QueryValue aValue, SortOrder aOrder) {
		SortItem ret = new SortItem();
		ret.setValue(aValue);
		ret.setOrder(aOrder);
		return ret;
	}
}
