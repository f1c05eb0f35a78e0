/*
 * Orders two SimpleType objects by getName, which is the qualified name, using
 * StringFunction.compareTo; both arguments go through Any_as_data_SimpleType.cast before their
 * names are read.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

class SimpleTypeList_SortByName
	extends Comparer {

	public int compare(final Object lhs, final Object rhs) {

		final SimpleType s_lhs = Any_as_data_SimpleType.cast(lhs);
		final SimpleType s_rhs = Any_as_data_SimpleType.cast(rhs);

		return StringFunction.compareTo(s_lhs.getName(), s_rhs.getName());
	}

	public static final SimpleTypeList_SortByName singleton = new SimpleTypeList_SortByName();
}
