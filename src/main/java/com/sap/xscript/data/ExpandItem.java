package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;

/**
 * Pairs a DataPath with an optional DataQuery that says what to expand. of builds an item from a
 * PropertyPath, leaving the query null until setQuery or withQuery sets it. toProperty and
 * toRequiredProperty resolve the path to a single property.
 */
public class ExpandItem {

	public DataPath getPath() {
		return CheckProperty.isDefined(this, "ExpandItem.path", path_);
	}

	public DataQuery getQuery() {
		return query_;
	}

	public DataQuery getRequiredQuery() {
		return Default_new_DataQuery.ifNull(getQuery());
	}

	public void setPath(DataPath path) {
		path_ = path;
	}

	public void setQuery(DataQuery query) {
		query_ = query;
	}

	public PropertyInfo toProperty() {
		// A path whose getParentPath is null has one step, so its defined property is returned; a
		// path with a parent yields null.
		DataPath path = getPath();
		return path.getParentPath() == null ? path.getDefinedProperty() : null;
	}

	public PropertyInfo toRequiredProperty() {
		PropertyInfo property = toProperty();
		if (property == null) {
			// Reached for any path with a parent step; the message embeds this item's toString
			// output.
			throw UndefinedException.withMessage(CharBuffer.join2("Expand item does not reference a simple property path: ", ObjectFunction.toString(this)));
		}
		return property;
	}
	
	public String toString() {
		// Only the path is written; the query does not appear in the output.
		AnyMap json = new AnyMap();
		json.set("@type", StringValue.of("ExpandItem"));
		json.set("path", StringValue.of(getPath().toString()));
		return json.toString();
	}
	
	public ExpandItem withQuery(DataQuery query) {
		// Fluent form of setQuery that returns this item for chaining.
		setQuery(query);
		return this;
	}

	public static ExpandItem of(PropertyPath path) {
		return newWithPath(path.toPath());
	}

	private DataPath path_;
	private DataQuery query_;
	
	private static ExpandItem newWithPath(DataPath path) {
		ExpandItem expandItem = new ExpandItem();
		expandItem.setPath(path);
		return expandItem;
	}
}
