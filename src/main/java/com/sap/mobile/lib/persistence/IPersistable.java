package com.sap.mobile.lib.persistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * An object that writes its state as text and reads it back.
 */
@Deprecated
public interface IPersistable {

	void write(BufferedWriter writer) throws PersistenceException;

	void read(BufferedReader reader) throws PersistenceException;
}
