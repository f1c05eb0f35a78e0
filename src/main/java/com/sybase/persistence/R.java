package com.sybase.persistence;

public final class R
{
	private R() {}
}
