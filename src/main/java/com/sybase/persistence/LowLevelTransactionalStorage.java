/*
 * Adds explicit begin, commit and rollback steps to the entry store.
 */
package com.sybase.persistence;

abstract class LowLevelTransactionalStorage extends LowLevelStorage {
	abstract void begin();

	abstract void commit();

	abstract void rollback();
}
