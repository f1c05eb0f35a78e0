/*
 * Pairs a QueryValue with a SortOrder, ascending by default. getPath and toProperty convert the
 * value between DataPath and PropertyInfo, returning null when it fits neither, and
 * toRequiredProperty is the throwing form of toProperty.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.UndefinedException;

public class SortItem {

	public SortOrder getOrder() {

		return order_;
	}

	public DataPath getPath() {

		// A DataPath is returned as is, a PropertyInfo is wrapped by DataPath.of, and any other
		// value gives null.
		final QueryValue value = getValue();

		if (value instanceof DataPath) {

			return (DataPath)value;
		}

		if (value instanceof PropertyInfo) {

			return DataPath.of((PropertyInfo)value);
		}

		return null;
	}

	public QueryValue getValue() {

		return CheckProperty.isDefined(this, "SortItem.value", value_);
	}

	public static SortItem of(final QueryValue value) {

		return SortItem.create(value);
	}

	public void setOrder(final SortOrder order) {

		order_ = order;
	}

	public void setValue(final QueryValue value) {

		value_ = value;
	}

	public PropertyInfo toProperty() {

		// A PropertyInfo is returned as is; a DataPath gives its defined property only when it has
		// no parent path; anything else gives null.
		final QueryValue value = this.getValue();

		if (value instanceof PropertyInfo) {

			return (PropertyInfo)value;
		}

		if (value instanceof DataPath) {

			final DataPath path = (DataPath)value;

			if (path.getParentPath() == null) {

				return path.getDefinedProperty();
			}
		}

		return null;
	}

	public PropertyInfo toRequiredProperty() {

		final PropertyInfo property = this.toProperty();

		if (property == null) {

			throw UndefinedException.withMessage(CharBuffer.join2("Sort item does not reference a simple property path: ", ObjectFunction.toString(this)));
		}

		return property;
	}

	public String toString() {

		final AnyMap result = new AnyMap();
		final QueryValue value = this.getValue();
		final SortOrder order = this.getOrder();

		result.set("@type", StringValue.of("SortItem"));
		result.set("value", StringValue.of(value.toString()));
		// Any order other than ASCENDING, null included, prints as "descending".
		result.set("order", StringValue.of(order == SortOrder.ASCENDING ? "ascending" : "descending"));
		return result.toString();
	}

	private static SortItem create(final QueryValue value) {

		final SortItem result = new SortItem();

		// Only the value is set, so the order keeps its ASCENDING default.
		result.setValue(value);
		return result;
	}

	private QueryValue value_;
	private SortOrder order_ = SortOrder.ASCENDING;
}
