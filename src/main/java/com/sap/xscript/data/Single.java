/*
 * Picks the one element of a list. required throws DataServiceException wrapping
 * EmptyListException for zero elements or NotUniqueException for two or more; optional returns
 * null for zero. A list holding one null element also yields null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.EmptyListException;
import com.sap.xscript.core.NotUniqueException;

import java.util.List;

public abstract class Single {

	public static <T> T required(final List<T> list) {

		switch (list.size()) {

			case 0:
				throw DataServiceException.withCause(new EmptyListException());

			case 1:
				return list.get(0);

			default:
				throw DataServiceException.withCause(new NotUniqueException());
		}
	}

	public static <T> T optional(final List<T> list) {

		switch (list.size()) {

			case 0:
				return null;

			case 1:
				return list.get(0);

			default:
				throw DataServiceException.withCause(new NotUniqueException());
		}
	}
}
