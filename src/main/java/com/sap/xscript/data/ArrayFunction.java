/*
 * Declares a public abstract class with no members of its own.
 */
package com.sap.xscript.data;

public abstract class ArrayFunction
{
}
