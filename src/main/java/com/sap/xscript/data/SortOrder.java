/*
 * Maps the two sort directions to the codes 1 and 2 and back; of() throws IllegalArgumentException
 * for any other code, such as 0.
 */
package com.sap.xscript.data;

public enum SortOrder
{
	ASCENDING(1),
	DESCENDING(2);

	private int value;
	SortOrder(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return value;
	}

	public static SortOrder of(int value)
	{
		switch (value)
		{
		case 1:
			return ASCENDING;
		case 2:
			return DESCENDING;
		}
		throw new IllegalArgumentException("SortOrder.of(" + value + ")");
	}
}
