package com.sap.mobile.lib.sdmpersistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * An object that writes its state as text and reads it back.
 */
@Deprecated
public interface ISDMPersistable {

	void write(BufferedWriter writer) throws SDMPersistenceException;

	/**
	 * Has to accept exactly what write produced, in the same order.
	 */
	void read(BufferedReader reader) throws SDMPersistenceException;
}
